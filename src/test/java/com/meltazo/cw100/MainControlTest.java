/*
 * Runs the main control screen, the alarm history and the app lock under Robolectric, and checks
 * both the screen and the host's recorded state. Most tests open MainMenu through menu(), act on a
 * view, and then poll with awaitHost or await until the host's mode, users or history agree with
 * the colours or dialogs shown. host.answer feeds a command straight to the host, and the tests
 * use it to act as a second phone. The lock tests drive PassActivity through its ONOFF extra and
 * keypad, with the password kept under CGF's "PassNum".
 */
package com.meltazo.cw100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import com.demo.constant.Constant;
import com.demo.constant.CwReListener;
import com.demo.constant.Net;
import com.demo.constant.SendData;
import com.demo.constant.SocketConnect;
import com.meltazo.ip6.screenLock.CGF;
import com.meltazo.ip6.screenLock.PassActivity;
import com.selnevik.database.Account;
import com.selnevik.database.SelnevikManager;
import com.selnevik.event.OnAlarmPushMsgEvent;
import com.selnevik.utils.EventBusFactory;

/**
 * Main control (MainMenu), the alarm history (History), the app lock (PassActivity, ShowPassword,
 * ReShowPassword, ScreenObserver) and MeltazoDialog, against the alarm host stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainControlTest extends HostScreenTest {

	@Test
	public void armAtHomeAndDisarmSetTheHostModeAndRefreshShowsIt() throws Exception {
		final MainMenu menu = menu();
		// The local address the host listens on is what MainMenu stored as its inside address.
		assertEquals("127.0.0.1", prefs.getString(Constant.InsideAddress, ""));
		menu.ArmLayout.performClick();
		// The host's mode reads "1" after arm, "2" after at home and "0" after disarm; the
		// matching label turns black once the reply has been shown.
		awaitHost("1", host::getMode);
		await("armed shown", () -> menu.Arm.getCurrentTextColor() == Color.BLACK);
		menu.AthomeLayout.performClick();
		awaitHost("2", host::getMode);
		await("at home shown", () -> menu.Athome.getCurrentTextColor() == Color.BLACK);
		menu.DisarmLayout.performClick();
		awaitHost("0", host::getMode);
		await("disarmed shown", () -> menu.Disarm.getCurrentTextColor() == Color.BLACK);

		// Armed by another phone: the refresh shows the host's mode.
		host.answer("CGWPCS53" + "0000" + ID + "00" + "1");
		// The host was changed directly, bypassing the app, so only this refresh can bring the new
		// mode onto the screen.
		menu.MenuRefresh.performClick();
		await("refreshed mode", () -> menu.Arm.getCurrentTextColor() == Color.BLACK);
		// Disarm drops back to its unselected colour once Arm is selected.
		assertEquals(0xFFFFC904, menu.Disarm.getCurrentTextColor());
	}

	@Test
	public void hostAlarmAndPushedEventShowTheirDialogs() throws Exception {
		final MainMenu menu = menu();
		// The first argument, "00", is the zone; the dialog's content text depends on the second
		// argument (compare "01" in the history test).
		assertTrue(host.alarm("00", "00"));
		await("alarm dialog", () -> latestDialog() != null && latestDialog().findViewById(R.id.alarmTextContent) != null);
		assertEquals(menu.getString(R.string.jinjibaojing), text(latestDialog(), R.id.alarmTextContent));

		// The pushed event names this gid, so the account is added to the account store before the
		// event is posted.
		Account camera = new Account();
		camera.setGid("P70CAM01");
		camera.setModel("300");
		SelnevikManager.getAccountManager(app).addAccount(camera);
		EventBusFactory.getInstance().post(new OnAlarmPushMsgEvent("P70CAM01", "2024-05-01 10:00", "Front door"));
		// The posted event is handled on the main looper, which must run before the dialog exists.
		ShadowLooper.idleMainLooper();
		Dialog push = latestDialog();
		assertEquals("Front door", text(push, com.selnevik.p70.R.id.pushmsg_name));
	}

	@Test
	public void buttonsOpenTheirScreens() throws Exception {
		MainMenu menu = menu();
		menu.Search.performClick();
		assertEquals(History.class.getName(), next(menu).getComponent().getClassName());
		menu.More.performClick();
		assertEquals(Setting.class.getName(), next(menu).getComponent().getClassName());
		menu.EnterIP3.performClick();
		assertEquals(IP116TypeActivity.class.getName(), next(menu).getComponent().getClassName());
		// current is set to 2 first, to show that opening all devices resets it to page 0 both in
		// preferences and in Constant.
		prefs.edit().putInt("current", 2).commit();
		menu.AllDevicesLayout.performClick();
		assertEquals(TabHostActivity.class.getName(), next(menu).getComponent().getClassName());
		assertEquals(0, prefs.getInt("current", -1));
		assertEquals(0, Constant.getPage());

		// Wi-Fi set-up asks first, then starts over with the set-up guide.
		menu.WiFi.performClick();
		// Set-up starts only after the confirmation is accepted; accepting also wipes the stored
		// key and marks the intro as shown.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(ApDirectory.class.getName(), next(menu).getComponent().getClassName());
		assertEquals("", prefs.getString(Constant.Keyvalue, ""));
		assertEquals("01", prefs.getString("DialogShow", ""));
	}

	@Test
	public void firstStartShowsTheIntroOnce() throws Exception {
		// Removing DialogShow makes this a first start; the intro sets it to "01", so later starts
		// skip it.
		prefs.edit().remove("DialogShow").commit();
		Robolectric.buildActivity(MainMenu.class).setup();
		ShadowLooper.idleMainLooper();
		AlertDialog intro = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.noted), intro.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertEquals("01", prefs.getString("DialogShow", ""));
	}

	@Test
	public void deletedUserIsToldAndItsStoredDataWiped() throws Exception {
		// The UDP reply gives the network name and password used for the login; ClearUser below
		// uses the same password.
		host.answerUdp("CGW100CSUDPGETID#HomeNet#secret1#");
		menu();
		// Another phone clears the users.
		host.answer(SendData.ClearUser(ID + "00", "secret1").trim());
		// Closing the socket makes the next MainMenu connect anew, and on that connection the user
		// is reported as gone.
		SocketConnect.Close();
		final MainMenu again = Robolectric.buildActivity(MainMenu.class).setup().get();
		await("deleted user", () -> ShadowAlertDialog.getLatestAlertDialog() != null && app.getString(R.string.usernameisdelete)
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertEquals("", prefs.getString(Constant.Keyvalue, ""));
		assertTrue(host.getUsers().isEmpty());
	}

	@Test
	public void noNetworkIsReported() throws Exception {
		// With no active network, the screen reports the problem and never contacts the host, so
		// the mode stays "0", no user logs in, and arming changes nothing.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals(app.getString(R.string.networkexception), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals("0", host.getMode());
		assertTrue(host.getUsers().isEmpty());
		menu.ArmLayout.performClick();
		assertEquals("0", host.getMode());
	}

	@Test
	public void serverAddressReplyIsStored() throws Exception {
		menu();
		// These are removed first, so the assertions can pass only if HandlerData stored them from
		// the reply.
		prefs.edit().remove(Constant.KeyServerIp).remove(Constant.KeyServerPort).commit();
		// The host's reply to "CGC" + ID + "00" is passed through the listener by hand, not read
		// over the socket.
		CwReListener.HandlerData(host.answer("CGC" + ID + "00"));
		assertEquals("127.0.0.1", prefs.getString(Constant.KeyServerIp, ""));
		assertEquals("" + serverPort, prefs.getString(Constant.KeyServerPort, ""));
	}

	@Test
	public void historyListsTheHostRecordsAndShowsAPushedAlarm() throws Exception {
		// Two mode changes make two history records; the list shows the newest, disarm, first.
		host.answer("CGWPCS53" + "0000" + ID + "00" + "1");
		host.answer("CGWPCS53" + "0000" + ID + "00" + "0");
		MainMenu menu = menu();
		menu.Search.performClick();
		final History history = Robolectric.buildActivity(History.class, next(menu)).setup().get();
		final ListView list = (ListView) history.findViewById(R.id.listalarm);
		await("history rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		String newest = host.getHistory().get(0);
		TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textalarm);
		assertEquals(history.getString(R.string.appdisarm), row.getText().toString());
		// The time column is the record with its first four characters cut off, formatted by
		// Constant.ShowTime.
		assertEquals(Constant.ShowTime(newest.substring(4)),
				text(list.getAdapter().getView(0, null, list), R.id.texttime));
		assertEquals(history.getString(R.string.apparm), text(list.getAdapter().getView(1, null, list), R.id.textalarm));

		// A door accessory (zone 00) raises an alarm while the screen is open.
		host.answer("CGWPCS53" + "0000" + ID + "00" + "1");
		// The host is armed again just before, and the second argument "01" leads to the
		// normalalarm text, where "00" in the earlier test gave jinjibaojing.
		assertTrue(host.alarm("00", "01"));
		await("alarm dialog", () -> latestDialog() != null && latestDialog().findViewById(R.id.alarmZone) != null);
		// MainMenu named the zones after their accessories' types.
		assertEquals(history.getString(R.string.menci), text(latestDialog(), R.id.alarmZone));
		assertEquals(history.getString(R.string.normalalarm), text(latestDialog(), R.id.alarmTextContent));
	}

	// ---------------------------- the app lock ----------------------------

	private PassActivity lock(String onoff) {
		// ONOFF sets the lock's job as these tests use it: "2" checks the password, "1" turns the
		// lock on, "0" turns it off.
		Intent intent = new Intent(app, PassActivity.class).putExtra("ONOFF", onoff);
		return Robolectric.buildActivity(PassActivity.class, intent).setup().get();
	}

	private static void enter(android.app.Activity screen, String digits) {
		// A digit's value is its index here, so keys[c - '0'] presses the key for c; any non-digit
		// character falls outside the array.
		int[] keys = { R.id.zore, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven,
				R.id.eight, R.id.nine };
		for (char c : digits.toCharArray()) {
			screen.findViewById(keys[c - '0']).performClick();
		}
	}

	@Test
	public void lockRefusesAWrongPasswordAndLetsTheRightOneThrough() {
		CGF.setSaveData("PassNum", "1357");
		PassActivity lock = lock("2");
		enter(lock, "1358");
		assertFalse(lock.isFinishing());
		// After a wrong code the entry is cleared, so enter4 reads empty.
		assertEquals("", text(lock, R.id.enter4));
		assertEquals(app.getString(R.string.pass_wrong), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Back does not pass the lock.
		lock.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(lock.isFinishing());
		enter(lock, "1357");
		assertTrue(lock.isFinishing());
		// Getting through the lock leaves the stored password unchanged.
		assertEquals("1357", CGF.getSaveData("PassNum"));
	}

	@Test
	public void mainMenuAndScreenOffRaiseTheLock() {
		CGF.setSaveData("PassNum", "1357");
		// flag true, as MainActivity passes it after its start, makes MainMenu raise the lock in
		// check mode at once.
		ActivityController<MainMenu> controller = Robolectric
				.buildActivity(MainMenu.class, new Intent(app, MainMenu.class).putExtra("flag", true)).setup();
		MainMenu menu = controller.get();
		Intent raised = next(menu);
		assertEquals(PassActivity.class.getName(), raised.getComponent().getClassName());
		assertEquals("2", raised.getStringExtra("ONOFF"));

		// Back after Home: the screen that comes back raises the lock.
		controller.pause().userLeaving().stop().restart();
		// The pause, userLeaving, stop and restart sequence models leaving with Home and coming
		// back, so the returning screen raises the lock again.
		assertEquals(PassActivity.class.getName(), next(menu).getComponent().getClassName());

		// The screen goes off after it was on: BaseActivity raises the lock.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		// ON must come before OFF, because only an off that follows an on raises the lock.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// The broadcasts are handled on the main looper, which must run before the started
		// activity is checked.
		ShadowLooper.idleMainLooper();
		Intent again = shadowOf(app).getNextStartedActivity();
		assertEquals(PassActivity.class.getName(), again.getComponent().getClassName());

		// Without a password nothing is raised.
		CGF.setSaveData("PassNum", "");
		// With PassNum empty no lock is set, so the same on and off pair starts nothing.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void settingTurnsTheLockOnWithAConfirmedPasswordAndOffWithIt() throws Exception {
		CGF.setSaveData("PassNum", "");
		// With no password set, turning the lock on finishes at once and sends the user on to
		// choose one.
		PassActivity on = lock("1");
		assertTrue(on.isFinishing());
		assertEquals(ShowPassword.class.getName(), next(on).getComponent().getClassName());

		ShowPassword first = Robolectric.buildActivity(ShowPassword.class).setup().get();
		enter(first, "2468");
		// The first entry is kept in the "password" preferences under "words" and leads on to the
		// confirmation screen.
		await("second entry", () -> shadowOf(first).peekNextStartedActivity() != null
				&& app.getSharedPreferences("password", 0).getString("words", "").equals("2468"));
		assertEquals(ReShowPassword.class.getName(), next(first).getComponent().getClassName());

		ReShowPassword second = Robolectric.buildActivity(ReShowPassword.class).setup().get();
		assertEquals(app.getString(R.string.pass_confirm), text(second, R.id.showword));
		// A mismatch keeps the screen open and leaves PassNum empty; only a match stores the
		// password.
		enter(second, "2467");
		assertFalse(second.isFinishing());
		assertEquals("", CGF.getSaveData("PassNum"));
		enter(second, "2468");
		assertTrue(second.isFinishing());
		assertEquals("2468", CGF.getSaveData("PassNum"));

		// Turning the lock off needs the current password and then clears it.
		PassActivity off = lock("0");
		enter(off, "2468");
		assertTrue(off.isFinishing());
		assertEquals("", CGF.getSaveData("PassNum"));
	}

	@Test
	public void screenOffClosesTheHostPagesConnection() throws Exception {
		// Page 2 is InSideRing; building the tabs logs one user in on the host and leaves
		// Net.lastSendData set.
		prefs.edit().putInt("current", 2).commit();
		Robolectric.buildActivity(TabHostActivity.class).setup();
		await("logged in", () -> host.getUsers().size() == 1);
		assertTrue(Net.lastSendData != null);
		// Screen off closes the connection that the host pages opened, which clears
		// Net.lastSendData.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper();
		assertNull(Net.lastSendData);
	}
}
