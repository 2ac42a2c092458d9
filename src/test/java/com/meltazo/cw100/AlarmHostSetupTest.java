package com.meltazo.cw100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListAdapter;

import com.demo.constant.Constant;
import com.demo.constant.CwReListener;
import com.demo.constant.Net;
import com.demo.constant.SendData;
import com.demo.constant.SocketConnect;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import alarmhost.AlarmHostStandIn;

/**
 * Setting the alarm host up (Login in AP mode, OnePurch one-key) and reaching it through the
 * server (Net), against the host stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmHostSetupTest {

	AlarmHostStandIn host = new AlarmHostStandIn();
	/**
	 * The key the host is expected to give back, its device id with "00" appended; tests compare
	 * the stored Keyvalue with it.
	 */
	String key = host.getDeviceId() + "00";

	@Before
	public void startHost() throws Exception {
		// Closed first as well, in case an earlier test left Net connected.
		Net.getClose();
		// Another test run on this machine may hold the host's ports for a while
		for (int i = 0; ; i++) {
			try {
				host.start("127.0.0.1");
				break;
			} catch (java.net.BindException e) {
				// Retries once a second and rethrows the BindException after 90 retries, about a
				// minute and a half.
				if (i == 90) {
					throw e;
				}
				Thread.sleep(1000);
			}
		}
		// A fixed Wi-Fi connection to HomeNet, which OnePurch shows in its SSID field.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("HomeNet");
		shadowOf(info).setMacAddress("a4:5e:60:01:02:03");
		shadowOf(wifi()).setConnectionInfo(info);
	}

	@After
	public void stopHost() {
		Net.getClose();
		// udpflag is static and outlives the test, so it is cleared here.
		SocketConnect.udpflag = false;
		host.stop();
	}

	private static WifiManager wifi() {
		return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Constant.FileName, Context.MODE_PRIVATE);
	}

	/** The field the user types in; Robolectric's activity tells its focus only when given it. */
	private static void typingIn(Activity activity, View field) {
		field.requestFocus();
		shadowOf(activity).setCurrentFocus(field);
	}

	@Test
	public void apModeSetupSendsThePickedWifiAndGoesOnThroughTheServer() throws Exception {
		// The nameless network must be left out of the list, leaving two rows, and HomeNet at -50
		// must come before Far at -80, since row 0 is picked and expected to be HomeNet.
		shadowOf(wifi()).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance("Far", "00:00:00:00:00:01", "[WPA2-PSK]", -80, 2412),
				ShadowScanResult.newInstance("", "00:00:00:00:00:02", "", -40, 2412),
				ShadowScanResult.newInstance("HomeNet", "00:00:00:00:00:03", "[WPA2-PSK]", -50, 2437)));
		Login login = Robolectric.buildActivity(Login.class).setup().get();

		login.Btn_pull.performClick();
		Waits.until("the Wi-Fi list", () -> login.wifilistview.getVisibility() == View.VISIBLE);
		ListAdapter list = login.wifilistview.getAdapter();
		assertEquals(2, list.getCount());
		login.wifilistview.performItemClick(list.getView(0, null, login.wifilistview), 0, 0);
		assertEquals("HomeNet", login.Username.getText().toString());
		assertEquals(View.GONE, login.wifilistview.getVisibility());

		login.Password.setText("secret123");
		typingIn(login, login.Password);
		// Dispose sends the typed SSID and password to the host, and the key the host answers with
		// ends up in Keyvalue.
		login.Dispose.performClick();
		assertEquals(View.VISIBLE, login.showlayout.getVisibility());
		Waits.until("the host's answer", () -> key.equals(prefs().getString(Constant.Keyvalue, "")));
		assertEquals("HomeNet", host.getWifiSsid());
		assertEquals("secret123", host.getWifiPassword());

		// The host now joins the router; the screen asks the server 45 s later
		Waits.interruptSleep("com.meltazo.cw100.Login$Handlers$1");
		login.handlers.sendEmptyMessage(3);
		assertEquals(MainMenu.class.getName(), Waits.nextStartedActivity(login).getComponent().getClassName());
		assertEquals("127.0.0.1", prefs().getString(Constant.KeyServerIp, ""));
		assertEquals("30008", prefs().getString(Constant.KeyServerPort, ""));
		assertEquals("127.0.0.1", prefs().getString(Constant.InsideAddress, ""));
		assertEquals(login.getString(R.string.finishpurched), login.Notice.getText().toString());
	}

	@Test
	public void loginRefusesAnEmptySsidAndReportsHostErrors() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// An empty SSID must stop Dispose before anything is sent: the button stays enabled,
		// one-key stays offered and Net holds no sent data.
		login.Username.setText("");
		typingIn(login, login.Password);
		login.Dispose.performClick();
		assertTrue(login.Dispose.isEnabled());
		assertEquals(View.VISIBLE, login.OneConfig.getVisibility());
		assertNull(Net.lastSendData);

		// A main-address reply that names no server is passed over
		login.replyListener.senddata("CGS0");
		assertEquals("", prefs().getString(Constant.KeyServerIp, ""));

		// A bare "00" reply raises the exceptionerror dialog and leaves Dispose enabled for
		// another try.
		login.replyListener.senddata("00");
		AlertDialog error = Waits.nextAlertDialog(null);
		assertEquals(login.getString(R.string.exceptionerror), shadowOf(error).getMessage());
		assertTrue(login.Dispose.isEnabled());
	}

	@Test
	public void oneKeySetupFindsTheHostOverUdpAndGoesOnToMainMenu() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		typingIn(login, login.Password);
		// On Login, OneConfig only starts OnePurch; the test then builds OnePurch itself, because
		// Robolectric does not launch the started intent.
		login.OneConfig.performClick();
		assertEquals(OnePurch.class.getName(), Waits.nextStartedActivity(login).getComponent().getClassName());

		OnePurch purch = Robolectric.buildActivity(OnePurch.class).setup().get();
		assertEquals("HomeNet", purch.Username.getText().toString());
		purch.Password.setText("secret123");
		purch.OneConfig.performClick();
		assertEquals(View.GONE, purch.Apmode.getVisibility());

		// SmartLink hands the network on; the screen searches 10 s later
		Waits.interruptSleep("com.meltazo.cw100.OnePurch$6$1");
		purch.hand.sendEmptyMessage(4);
		assertEquals(MainMenu.class.getName(), Waits.nextStartedActivity(purch).getComponent().getClassName());
		assertEquals("HomeNet", host.getWifiSsid());
		assertEquals("secret123", host.getWifiPassword());
		// One-key must leave the same key and server entries that AP mode leaves.
		assertEquals(key, prefs().getString(Constant.Keyvalue, ""));
		assertEquals("127.0.0.1", prefs().getString(Constant.KeyServerIp, ""));
		assertEquals("30008", prefs().getString(Constant.KeyServerPort, ""));
		assertEquals("127.0.0.1", prefs().getString(Constant.InsideAddress, ""));
	}

	@Test
	public void oneKeySetupThatTimesOutOffersApModeOrRetryThenLogin() throws Exception {
		OnePurch purch = Robolectric.buildActivity(OnePurch.class).setup().get();
		purch.Password.setText("short");
		// This join is expected to fail, which brings the first dialog offering AP mode and
		// re-enables OneConfig.
		purch.OneConfig.performClick();

		AlertDialog first = Waits.nextAlertDialog(null);
		assertEquals(purch.getString(R.string.Unabletojointhenetworkpleasemakesure), shadowOf(first).getMessage());
		assertEquals(purch.getString(R.string.tryapmode), first.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals(View.VISIBLE, purch.Apmode.getVisibility());
		assertTrue(purch.OneConfig.isEnabled());
		first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper lets the dismissal run before the retry.
		ShadowLooper.idleMainLooper();

		purch.OneConfig.performClick();
		AlertDialog second = Waits.nextAlertDialog(first);
		assertEquals(purch.getString(R.string.Unabletojointhenetworkpleasetryotherway), shadowOf(second).getMessage());
		// A second failure asks for another way; its positive button starts Login and finishes
		// OnePurch.
		second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Login.class.getName(), shadowOf(purch).getNextStartedActivity().getComponent().getClassName());
		assertTrue(purch.isFinishing());
	}

	@Test
	public void commandSentThroughNetComesBackThroughCwReListener() throws Exception {
		GC.context = RuntimeEnvironment.getApplication();
		// Net reads the key and server from these statics and preferences, so they are set before
		// anything is sent.
		Constant.preferences = prefs();
		prefs().edit().putString(Constant.Keyvalue, key).putString(Constant.KeyServerIp, "127.0.0.1")
				.putString(Constant.KeyServerPort, "30008").commit();
		final LinkedBlockingQueue<String> replies = new LinkedBlockingQueue<String>();
		CwReListener.setListener(new CwReListener.SendData() {
			@Override
			public void senddata(String data) {
				replies.add(data);
			}
		});

		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo active = network.getActiveNetworkInfo();
		// With no active network, getSendNeiwai answers "AAAA" through the listener and leaves the
		// host's mode at "0".
		shadowOf(network).setActiveNetworkInfo(null);
		Net.getSendNeiwai(SendData.SetMode("0000", key, "1"));
		assertEquals("AAAA", replies.take());
		assertEquals("0", host.getMode());
		shadowOf(network).setActiveNetworkInfo(active);

		// Not connected: Net connects to the stored server and logs in first
		Net.getSendNeiwai(SendData.SetMode("0000", key, "1"));
		Waits.until("the login reply", () -> !replies.isEmpty());
		// The first reply is the host's login answer, carrying the key and the server address, not
		// an answer to the SetMode.
		assertEquals("CGWPSC500000" + key + "T09127.0.0.1", replies.take());

		Net.getSendNeiwai(SendData.SetMode("0000", key, "1"));
		Waits.until("the arm reply", () -> !replies.isEmpty());
		// The repeated send goes over the open connection and arms the host, whose mode becomes
		// "1".
		assertEquals("CGWPSC530000" + key + "1", replies.take());
		assertEquals("1", host.getMode());
	}
}
