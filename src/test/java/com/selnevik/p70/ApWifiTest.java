/*
 * Drives the access-point setup screen from start to end. setUp signs up an account and logs in
 * with no devices. It opens P70ApWifiActivity from the add button, pages through the three-page
 * guide, and picks Office from the camera's scanned networks with its password. The standin.wifi
 * property lists name:signal:security entries for the camera's scan, and standin.ap_device names
 * the camera that answers. Tests change standin.wifi mid-run to put Office in or out of reach.
 * They then check the cloud's device list, the device's online flag and the page the screen
 * reaches as the looper clock runs on.
 */
package com.selnevik.p70;

import static com.selnevik.p70.CameraHarness.idle;
import static com.selnevik.p70.CameraHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnevik.NativeAgent;
import com.selnevik.activity.IP116sMainActivity;
import com.selnevik.p70.activity.P70ApWifiActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Adding a camera through its access point, from the device list's add button: the guide, the
 * camera's networks from the native stand-in, the Wi-Fi setting, then the success or failure page.
 */
@RunWith(RobolectricTestRunner.class)
public class ApWifiTest {

	/** The id the camera on its access point gives in its scan. */
	private final String CAMERA = CameraHarness.newDevice("P70AP");
	private static final String EMAIL = "ap@mail.example";
	private CameraHarness h;
	private IP116sMainActivity main;
	private P70ApWifiActivity ap;

	@Before
	public void setUp() throws Exception {
		// The properties are cleared in tearDown, so a later test in the same process does not see
		// this scan.
		System.setProperty("standin.wifi", "Cafe:30:NONE,Home:80:WPA2,Office:55:WPA");
		System.setProperty("standin.ap_device", CAMERA);
		h = new CameraHarness();
		h.signUp(EMAIL);
		main = h.login(EMAIL, 0);
		main.findViewById(R.id.add_dev).performClick();
		// next() takes the intent the add button started and fails unless it is for
		// P70ApWifiActivity.
		ap = h.next(main, P70ApWifiActivity.class);
		assertEquals("1/3", text(R.id.ip116s_ap_guide_page_tv));
		ap.findViewById(R.id.ip116s_ap_guide_next_btn).performClick();
		// Two taps move the guide from page 1 to page 3, where the Wi-Fi button shows.
		ap.findViewById(R.id.ip116s_ap_guide_next_btn).performClick();
		assertEquals("3/3", text(R.id.ip116s_ap_guide_page_tv));
		assertEquals(View.VISIBLE, ap.findViewById(R.id.ip116s_ap_guide_wifi_btn).getVisibility());
		pickOffice();
	}

	/** From the guide's last page: the camera's networks, Office picked and its password typed. */
	private void pickOffice() {
		ap.findViewById(R.id.ip116s_ap_guide_next_btn).performClick();
		// Runs the work the page change posted before the clock is moved on.
		idle();
		// the screen asks the camera for its networks after 6 s
		CameraHarness.idle(6100);
		ap.findViewById(R.id.ip116s_process_set_wifi_tv).performClick();
		ListView list = (ListView) ap.findViewById(R.id.ip116s_wifilist_lv);
		assertEquals(View.VISIBLE, list.getVisibility());
		String[] names = new String[list.getCount()];
		for (int i = 0; i < names.length; i++) {
			names[i] = ((IP116sSSIDInfoSeri) list.getItemAtPosition(i)).getWifiSsid();
		}
		// Sorted by signal, strongest first (Home 80, Office 55, Cafe 30), with the Others entry
		// always last.
		assertEquals("[Home, Office, Cafe, Others]", java.util.Arrays.toString(names));
		// Row 1 is Office in the order above, and the field then shows the picked name.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals("Office", text(R.id.ip116s_process_set_wifi_tv));
		((EditText) ap.findViewById(R.id.ip116s_process_set_pwd_et)).setText("office-key");
	}

	/** Sends the network to the camera; the phone is then back on its own network. */
	private void send() {
		ap.findViewById(R.id.ip116s_next_btn).performClick();
		// Checked before the broadcast, while the screen still waits for the phone's own network.
		assertEquals(View.VISIBLE, ap.findViewById(R.id.ip116_connecting_pbar).getVisibility());
		// Tells the app that connectivity changed, as when the phone rejoins its own network after
		// the camera's access point.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@After
	public void tearDown() {
		System.clearProperty("standin.wifi");
		System.clearProperty("standin.ap_device");
		// finish() closes the screens and stops the cloud server, so each test starts from a fresh
		// harness.
		h.finish();
	}

	private String text(int id) {
		return ((TextView) ap.findViewById(id)).getText().toString();
	}

	@Test
	public void cameraOnTheRouterIsAddedAndListed() throws Exception {
		// the camera joins, and the app adds it to the account
		send();
		waitFor("added", () -> NativeAgent.AccountManager.getAccount(CAMERA) != null);
		// The cloud's list for the email is checked as well, so the add reached the server and not
		// only NativeAgent's accounts.
		assertTrue(h.cloud("getDevicelist2?email=" + EMAIL).contains(CAMERA));
		assertEquals(1, NativeAgent.AccountManager.getAccount(CAMERA).getOnline());
		// 600 ms more of looper time lets the screen move on to its success page.
		idle(600);
		assertEquals(ap.getString(R.string.ip116_process_success_title), text(R.id.ip116s_title_center_tv));
		waitFor("done", () -> text(R.id.ip116s_success_tv).equals(ap.getString(R.string.ip116_process_success)));
		ap.findViewById(R.id.ip116s_success_done_btn).performClick();
		assertTrue(ap.isFinishing());
		assertEquals(1, ((ListView) main.findViewById(R.id.ip116_devices_list_lv)).getCount());
	}

	@Test
	public void cameraNotSeenWithinAMinuteFailsAndARetryOnItsNetworkAddsIt() throws Exception {
		// Office out of the camera's reach: it is added to the account, but never comes online
		System.setProperty("standin.wifi", "Cafe:30:NONE,Home:80:WPA2");
		// With Office gone from the scan, the camera is added to the account but never joins, so
		// it stays offline.
		send();
		waitFor("added", () -> NativeAgent.AccountManager.getAccount(CAMERA) != null);
		// 61 s of looper time passes the minute the screen waits for the camera, which brings the
		// failure title.
		CameraHarness.idle(61000);
		assertEquals(ap.getString(R.string.ip116_process_connect_failed), text(R.id.ip116s_title_center_tv));
		assertEquals(0, NativeAgent.AccountManager.getAccount(CAMERA).getOnline());
		// Retry returns to the guide's last page, so pickOffice can run again from there.
		ap.findViewById(R.id.ip116s_fail_retry_btn).performClick();
		idle();
		assertEquals("3/3", text(R.id.ip116s_ap_guide_page_tv));
		// in reach again: the camera joins after the send and reports online
		System.setProperty("standin.wifi", "Cafe:30:NONE,Home:80:WPA2,Office:55:WPA");
		pickOffice();
		send();
		waitFor("success", () -> ap.getString(R.string.ip116_process_success_title).equals(text(R.id.ip116s_title_center_tv)));
		assertEquals(1, NativeAgent.AccountManager.getAccount(CAMERA).getOnline());
		// a new setup from the device list starts at the first page
		ap.finish();
		main.findViewById(R.id.add_dev).performClick();
		ap = h.next(main, P70ApWifiActivity.class);
		// A new screen from the add button starts at page 1, whatever page the finished one
		// reached.
		assertEquals("1/3", text(R.id.ip116s_ap_guide_page_tv));
	}

	/** Back from the network list to the guide's last page, and on to a new list page. */
	private void listAgain() {
		ap.findViewById(R.id.ip116s_title_left_imgb).performClick();
		idle();
		assertEquals("3/3", text(R.id.ip116s_ap_guide_page_tv));
		// Next on page 3 opens a new list page, whose scan starts its own 6 s wait.
		ap.findViewById(R.id.ip116s_ap_guide_next_btn).performClick();
		idle();
	}

	private ListView networks() {
		ap.findViewById(R.id.ip116s_process_set_wifi_tv).performClick();
		return (ListView) ap.findViewById(R.id.ip116s_wifilist_lv);
	}

	@Test
	public void networksWithEqualSignalsAreListedStrongestFirst() {
		// 31 networks, their signals 10, 20 and 30 over and over
		StringBuilder nets = new StringBuilder();
		for (int i = 0; i < 31; i++) {
			// Signals cycle with i % 3: Net0 gets 10, Net1 20, Net2 30, Net3 10, and so on, each
			// entry with a leading comma.
			nets.append(",Net").append(i).append(':').append(10 + 10 * (i % 3)).append(":WPA2");
		}
		// substring(1) drops the first comma.
		System.setProperty("standin.wifi", nets.substring(1));
		listAgain();
		CameraHarness.idle(6100);
		ListView list = networks();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(32, list.getCount());
		// Ten networks have 30 (Net2, Net5 … Net29), ten have 20 and eleven have 10, and Net2
		// leading shows that ties keep scan order.
		assertEquals("Net2", ((IP116sSSIDInfoSeri) list.getItemAtPosition(0)).getWifiSsid());
		// Positions 0 to 19 hold the 30 and 20 groups, so position 20 opens the 10 group, led by
		// Net0.
		assertEquals("Net0", ((IP116sSSIDInfoSeri) list.getItemAtPosition(20)).getWifiSsid());
		assertEquals("Others", ((IP116sSSIDInfoSeri) list.getItemAtPosition(31)).getWifiSsid());
	}

	@Test
	public void listAsksTheCameraAgainWhenTheAppReturnsBeforeTheFirstScan() {
		listAgain();
		ActivityController<?> screen = h.controller(ap);
		// Stopped 3 s into the 6 s wait, before the first scan could come back.
		CameraHarness.idle(3000);
		screen.pause().stop();
		CameraHarness.idle(10000);
		screen.restart().resume();
		CameraHarness.idle(6100);
		// The three networks of setUp's scan plus Others show that the scan was asked for again
		// after resume.
		assertEquals(4, networks().getCount());
	}

	@Test
	public void cameraOnlineWhileTheAppIsAwayShowsTheSuccessOnReturn() {
		// sent, then the app left before the phone is back on its network
		ActivityController<?> screen = h.controller(ap);
		ap.findViewById(R.id.ip116s_next_btn).performClick();
		// Stopped before the broadcast, so the add and the online report happen while the screen
		// is not showing.
		screen.pause().stop();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor("added", () -> NativeAgent.AccountManager.getAccount(CAMERA) != null);
		waitFor("online", () -> NativeAgent.AccountManager.getAccount(CAMERA).getOnline() == 1);
		idle(600);
		screen.restart().resume();
		// On resume the screen shows the success reached while it was away.
		assertEquals(ap.getString(R.string.ip116_process_success_title), text(R.id.ip116s_title_center_tv));
	}

	@Test
	public void afterTheFailurePageTheCameraIsNoLongerAdded() throws Exception {
		System.setProperty("standin.wifi", "Cafe:30:NONE,Home:80:WPA2");
		// sent while the phone is still off its network: no add before the minute is up
		ap.findViewById(R.id.ip116s_next_btn).performClick();
		// No broadcast comes before the minute is up, so the camera is not added before the
		// failure page.
		CameraHarness.idle(61000);
		assertEquals(ap.getString(R.string.ip116_process_connect_failed), text(R.id.ip116s_title_center_tv));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Ten rounds of 600 ms looper time plus 100 ms of real sleep give background requests time
		// to finish, so a late add would show here.
		for (int i = 0; i < 10; i++) {
			CameraHarness.idle(600);
			Thread.sleep(100);
		}
		assertFalse(h.cloud("getDevicelist2?email=" + EMAIL).contains(CAMERA));
		assertEquals(null, NativeAgent.AccountManager.getAccount(CAMERA));
	}
}
