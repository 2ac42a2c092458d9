/*
 * Logs a user in on CameraTestBase with devices made on CloudServerStandIn, then checks the device
 * list: its rows, MQTT logins and subscriptions, pull-to-refresh, live video, removal, shared
 * devices, the drawer pages, and routing of MQTT messages. Messages are fed to NativeAgent's
 * callback directly, and each helper idles the main looper afterwards so that UI work posted by a
 * message runs before the asserts.
 */
package com.selnevik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.selnevik.CameraTestBase;
import com.selnevik.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.database.Account;
import com.selnevik.database.AccountManager;
import com.selnevik.event.OnConnectCallbackDIB;
import com.selnevik.fragment.EditeAccountFragment;
import com.selnevik.fragment.MySharesFragment;
import com.selnevik.fragment.OthersFragment;
import com.selnevik.p70.R;
import com.selnevik.p70.activity.P70ApWifiActivity;
import com.selnevik.p70.fragment.IP116AuthFragment;
import com.selnevik.p70.fragment.IP116sLiveVideoFragment;
import com.selnevik.p70.fragment.IP116sSettingFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The device list, its drawer, and the MQTT push service behind it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest extends CameraTestBase {

	private static final String ANN = "ann@mail.example";
	private static final String BOB = "bob@mail.example";
	/**
	 * An alarm as the callback receives it: message.response holds a second JSON document as a
	 * string, with deviceID, itemEvent, timeStamp, timeZone and dst. Tests replace P70A to make
	 * alarms for other devices.
	 */
	private static final String ALARM = "{\"message\":{\"response\":\"{\\\"deviceID\\\":\\\"P70A\\\","
			+ "\\\"itemEvent\\\":\\\"A1\\\",\\\"timeStamp\\\":1700000000,\\\"timeZone\\\":\\\"8\\\",\\\"dst\\\":\\\"0\\\"}\"}}";

	private static View row(IP116sMainActivity main, int position) {
		ListView list = (ListView) main.findViewById(R.id.ip116_devices_list_lv);
		// A new row is built from the adapter on every call, so a row that is not laid out still
		// works and always shows the adapter's current data.
		return list.getAdapter().getView(position, null, list);
	}

	private static String name(View row) {
		return ((TextView) row.findViewById(R.id.device_name_tv)).getText().toString();
	}

	private static Fragment shown(IP116sMainActivity main) {
		// Idling first runs any committed fragment transaction, so the lookup sees the new page.
		ShadowLooper.idleMainLooper();
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private static void mqtt(String topic, String message) {
		// The message enters as callback status 0, code 0 with an empty gid, so routing can only
		// go by topic and body.
		NativeAgent.getInstance().onMqttMessageCallback(0, 0, "7", "", topic, message);
		ShadowLooper.idleMainLooper();
	}

	private static void pull(View view) {
		long t = SystemClock.uptimeMillis();
		// All four events share time t. The drag goes down from y 0 to 500 and then to 1000 at x
		// 10, ending with an up, which the pull-to-refresh view takes as a pull.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 500, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 1000, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 1000, 0));
	}

	@Test
	public void listShowsTheAccountsDevicesAndRefreshes() throws Exception {
		account(ANN, "secret1");
		device(ANN, "P70A", "Door");
		device(ANN, "P70B", null);
		IP116sMainActivity main = login(ANN, "secret1", 2);
		assertEquals("Door", name(row(main, 0)));
		// A device without an alias shows "HD WiFi Camera".
		assertEquals("HD WiFi Camera", name(row(main, 1)));
		assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.device_status_ic).getVisibility());
		assertEquals(View.GONE, row(main, 0).findViewById(R.id.device_share).getVisibility());
		// PushMsgService logged each device in on its MQTT client
		List<String> clients = new ArrayList<String>();
		for (OnConnectCallbackDIB e : events(OnConnectCallbackDIB.class)) {
			clients.add(e.getGid());
		}
		assertTrue(clients.toString(), clients.containsAll(Arrays.asList("P70A", "P70B")));
		assertEquals(1, NativeAgent.AccountManager.getAccount("P70A").getMqttStatus());
		// and each device answered online on it
		assertEquals(1, NativeAgent.AccountManager.getAccount("P70A").getOnline());
		assertEquals(1, NativeAgent.AccountManager.getAccount("P70B").getOnline());
		// and the phone has the alarm pushes of both
		waitFor(() -> cloud.getSubscriptions(SystemUtility.getMyUUID()).containsAll(Arrays.asList("P70A", "P70B")));

		// The device is added on the server only after login, so it can only show up through the
		// refresh.
		device(ANN, "P70C", "Garage");
		pull(main.findViewById(R.id.pull_to_refresh));
		// One second of looper time runs any delayed refresh work before the wait for the third
		// account.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		waitFor(() -> NativeAgent.AccountManager.getAccountList().size() == 3);
		ShadowLooper.idleMainLooper();
		assertEquals("Garage", name(row(main, 2)));
	}

	@Test
	public void rowOpensLiveVideoAndTheDeviceCanBeRemoved() throws Exception {
		account(ANN, "secret1");
		device(ANN, "P70A", "Door");
		device(ANN, "P70B", "Yard");
		IP116sMainActivity main = login(ANN, "secret1", 2);
		row(main, 1).performClick();
		assertTrue(shown(main) instanceof IP116sLiveVideoFragment);
		// Opening a row makes it the cached current device and marks it P2P connected.
		assertEquals("P70B", NativeAgent.getCache().getIP116DeviceId());
		assertTrue(NativeAgent.AccountManager.getAccount("P70B").isP2PConnect());

		main.findViewById(R.id.add_dev).performClick();
		// The add button only starts the camera's Wi-Fi setup screen, which is checked without
		// being built.
		assertEquals(P70ApWifiActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// the device's settings, as the live screen opens them
		main.getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, new IP116sSettingFragment()).addToBackStack(null).commit();
		shown(main).getView().findViewById(R.id.ip116s_delete_device_rlt).performClick();
		// After the confirm, the device is removed on the server first and from the local list
		// later, and the current device moves to the one that remains.
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_1).performClick();
		waitFor(() -> !call("getDevicelist2?email=" + ANN, null).contains("P70B"));
		waitFor(() -> NativeAgent.AccountManager.getAccountList().size() == 1);
		ShadowLooper.idleMainLooper();
		assertEquals(1, ((ListView) main.findViewById(R.id.ip116_devices_list_lv)).getAdapter().getCount());
		assertEquals("P70A", NativeAgent.getCache().getIP116DeviceId());
	}

	@Test
	public void sharedDeviceOutsideItsDaysOpensTheAuthPage() throws Exception {
		account(ANN, "secret1");
		account(BOB, "secret2");
		device(BOB, "P70S", "Shop");
		// Shares P70S with Ann only for a period that is already over.
		ok("addDevice2?email=" + BOB + "&deviceID=P70S&auth=" + ANN + "&beginTime=2020-01-01&endTime=2020-01-02", null);
		IP116sMainActivity main = login(ANN, "secret1", 1);
		assertEquals(View.VISIBLE, row(main, 0).findViewById(R.id.device_share).getVisibility());
		row(main, 0).performClick();
		assertTrue(shown(main) instanceof IP116AuthFragment);
		// A share outside its period opens the auth page and does not connect.
		assertFalse(NativeAgent.AccountManager.getAccount("P70S").isP2PConnect());
	}

	@Test
	public void drawerOpensAccountSharesAndOthers() throws Exception {
		account(ANN, "secret1");
		account(BOB, "secret2");
		device(ANN, "P70A", "Door");
		ok("addDevice2?email=" + ANN + "&deviceID=P70A&auth=" + BOB, null);
		device(BOB, "P70S", "Shop");
		ok("addDevice2?email=" + BOB + "&deviceID=P70S&auth=" + ANN, null);
		// the name Ann gives the shared device goes before its owner's
		ok("setDeviceAlias?email=" + ANN + "&deviceID=P70S&alias=Shed", null);
		IP116sMainActivity main = login(ANN, "secret1", 2);
		// The name Ann gives the device wins over Bob's Shop.
		assertEquals("Shed", NativeAgent.AccountManager.getAccount("P70S").getNickName());
		main.findViewById(R.id.left_menu_title).performClick();
		assertTrue(shown(main) instanceof EditeAccountFragment);
		main.findViewById(R.id.tvMyShares).performClick();
		Fragment shares = shown(main);
		assertTrue(shares instanceof MySharesFragment);
		ListView list = (ListView) shares.getView().findViewById(R.id.my_shares_lv);
		assertEquals(2, list.getAdapter().getCount());
		// Row 0 is Ann's own device shared to Bob, and row 1 is Bob's device shared to Ann.
		View mine = list.getAdapter().getView(0, null, list);
		assertEquals("Door", ((TextView) mine.findViewById(R.id.share_name_tv)).getText().toString());
		assertEquals(main.getString(R.string.selnevik_share_to, BOB),
				((TextView) mine.findViewById(R.id.share_user_tv)).getText().toString());
		View theirs = list.getAdapter().getView(1, null, list);
		assertEquals(main.getString(R.string.selnevik_share_from, BOB),
				((TextView) theirs.findViewById(R.id.share_user_tv)).getText().toString());
		main.findViewById(R.id.tvAbout).performClick();
		assertTrue(shown(main) instanceof OthersFragment);
	}

	@Test
	public void alarmShowsItsDialogInFrontAndANoticeBehind() throws Exception {
		account(ANN, "secret1");
		device(ANN, "P70A", "Door");
		login(ANN, "secret1", 1);
		mqtt("00s/01/x/300/P70A/post/101", ALARM);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Activity detected by [Door] at", ((TextView) dialog.findViewById(R.id.pushmsg_name)).getText().toString());
		// The time is timeStamp shown in the message's timeZone "8".
		assertEquals("06:13:20 GMT+08:00", ((TextView) dialog.findViewById(R.id.pushmsg_time)).getText().toString());

		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(new ArrayList<ActivityManager.RunningAppProcessInfo>());
		mqtt("00s/01/x/300/P70A/post/101", ALARM);
		List<Notification> notes = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		assertEquals(1, notes.size());
		assertEquals("Activity detected by [Door] at", shadowOf(notes.get(0)).getContentTitle().toString());
		assertEquals("06:13:20 GMT+08:00", shadowOf(notes.get(0)).getContentText().toString());
	}

	@Test
	public void messagesAreRoutedByTopic() throws Exception {
		account(ANN, "secret1");
		device(ANN, "P70A", "Door");
		IP116sMainActivity main = login(ANN, "secret1", 1);
		Dialog before = ShadowDialog.getLatestDialog();
		// an alarm of a device not in the list, or while no password is kept, shows nothing
		mqtt("00s/01/x/300/P70Z/post/101", ALARM.replace("P70A", "P70Z"));
		// An empty password counts as no kept password.
		NativeAgent.getCache().setPassword("");
		mqtt("00s/01/x/300/P70A/post/101", ALARM);
		assertEquals(before, ShadowDialog.getLatestDialog());
		// any other kind is the device's state
		mqtt("00s/01/x/300/P70A/post/102", "{\"msg\":\"{\\\"online\\\":\\\"1\\\",\\\"rssi\\\":\\\"-40\\\"}\"}");
		assertEquals(1, NativeAgent.AccountManager.getAccount("P70A").getOnline());
		assertEquals("-40", NativeAgent.getInstance().getMemoryCache().get("P70Arssi"));
		// the user's topic: a login elsewhere, then a device added
		mqtt("/t0/s2c/" + ANN, "{\"msg\":\"acc_login\",\"param\":\"{\\\"udid\\\":\\\"other-phone\\\"}\"}");
		assertEquals(main.getString(R.string.selnevik_user_login),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.user_login_name)).getText().toString());
		device(ANN, "P70B", "Yard");
		// devad makes the app reload the list, so the device added on the server becomes the
		// second account.
		mqtt("/t0/s2c/" + ANN, "{\"msg\":\"devad\",\"param\":\"{}\"}");
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		waitFor(() -> NativeAgent.AccountManager.getAccountList().size() == 2);
	}

	@Test
	public void accountsOfOnePositionKeepTheirOrderWhenSorted() {
		// The three accounts all keep the default position. After sorting they stay in the order
		// they were added, so the sort keeps equal positions in place.
		AccountManager manager = new AccountManager(RuntimeEnvironment.getApplication());
		for (String id : new String[] {"P70A", "P70B", "P70C"}) {
			Account ac = new Account();
			ac.setGid(id);
			manager.addAccount(ac);
		}
		manager.sortAccountList();
		assertEquals("P70A", manager.getAccountList().get(0).getGid());
		assertEquals("P70C", manager.getAccountList().get(2).getGid());
	}
}
