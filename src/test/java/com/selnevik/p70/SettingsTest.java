/*
 * Each test signs the owner in with its own device, opens the settings screen from the live view's
 * menu, drives rows, popups and dialogs by view id, and then checks two things: the command
 * payloads looked up by name, and the labels, toasts and fragments the screen shows. setUp presets
 * the camera's SD card, motion sensor and firmware as system properties, and the Wi-Fi test adds
 * its network list the same way. Results that arrive later, such as the getDeviceInfo2 answer or
 * the push subscriptions, are polled with waitFor.
 */
package com.selnevik.p70;

import static com.selnevik.p70.CameraHarness.idle;
import static com.selnevik.p70.CameraHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnevik.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.activity.IP116sMainActivity;
import com.selnevik.p70.fragment.IP116sChangeWiFiFragment;
import com.selnevik.p70.fragment.IP116sDeviceTimeFragment;
import com.selnevik.p70.fragment.IP116sFirewareUpdateFragment;
import com.selnevik.p70.fragment.IP116sMotionSeneorFragment;
import com.selnevik.p70.fragment.IP116sPushMessFragment;
import com.selnevik.p70.fragment.IP116sSdCardManageFragment;

import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device settings screen and the screens its rows open, against the cloud stand-in and the
 * camera that the native stand-in plays, set up by its settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Key and value pairs in one flat array, walked two at a time by setUp and tearDown. Capacity
	 * minus free, 1,000,000,000 − 250,000,000, gives the 750 MB and 75 % that the SD card test
	 * expects. Round recording and the motion sensor start on, so one click turns each off.
	 */
	private static final String[] CAMERA = { "standin.sd_card_cap", "1000000000", "standin.sd_card_rest", "250000000",
			"standin.sd_record_round", "1", "standin.pir_sn_mode", "1", "standin.fw_version", "1.0.9",
			"standin.fw_update", "1.0.10" };
	/**
	 * Not static: JUnit makes a new instance for each test, so each test gets its own newDevice
	 * result.
	 */
	private final String DEVICE = CameraHarness.newDevice("P70SETT");
	private static final String OWNER = "set@mail.example";
	private CameraHarness h;
	private IP116sMainActivity main;

	@Before
	public void setUp() throws Exception {
		for (int i = 0; i < CAMERA.length; i += 2) {
			System.setProperty(CAMERA[i], CAMERA[i + 1]);
		}
		h = new CameraHarness();
		h.owner(OWNER, DEVICE);
		main = h.login(OWNER, 1);
	}

	@After
	public void tearDown() {
		// Only the Wi-Fi test sets standin.wifi. Clearing it and the camera keys here keeps a
		// JVM-wide value from reaching the next test.
		System.clearProperty("standin.wifi");
		for (int i = 0; i < CAMERA.length; i += 2) {
			System.clearProperty(CAMERA[i]);
		}
		h.finish();
	}

	private void openSettings() {
		CameraHarness.menu(main, R.id.ip116_live_set_imgv);
	}

	private View view(int id) {
		return main.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/**
	 * The fragment now in content_frame, which each row click is expected to swap.
	 */
	private Fragment shown() {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private void popupButton(int id) {
		CameraHarness.popup().findViewById(id).performClick();
		idle();
	}

	@Test
	public void videoPopupsSendTheChoiceAndShowWhatTheDeviceAnswers() throws Exception {
		openSettings();
		view(R.id.ip116s_video_quality_rlt).performClick();
		// The first button of the quality popup is expected to send video_mode 2, later shown as
		// high quality.
		popupButton(R.id.ip116s_popwind_one_btn);
		assertEquals(2, h.sent("video_switch").getInt("video_mode"));
		view(R.id.ip116s_video_flip_rlt).performClick();
		popupButton(R.id.ip116s_popwind_three_btn);
		JSONObject flip = h.sent("mirror_flip");
		assertEquals(0, flip.getInt("mirror_state"));
		assertEquals(1, flip.getInt("flip_state"));
		view(R.id.ip116s_video_standard_rlt).performClick();
		popupButton(R.id.ip116s_popwind_three_btn);
		assertEquals(1, h.sent("video_freq").getInt("state"));
		assertEquals(main.getString(R.string.ip116_quality_hight), text(R.id.ip116s_video_quality_tv));
		assertEquals(main.getString(R.string.ip116_flip_tv_flip), text(R.id.ip116s_video_flip_tv));
		assertEquals(main.getString(R.string.ip116_frequency_60hz), text(R.id.ip116s_video_standard_tv));
		// showing the answered state sends nothing back
		int count = h.sent.size();
		// This gives any command that the label updates might trigger time to appear; the count
		// must not grow.
		idle(200);
		assertEquals(count, h.sent.size());

		view(R.id.ip116_motion_SwitchBtn).performClick();
		assertEquals(0, h.sent("pir_sensor_switch").getInt("state"));
		view(R.id.ip116_motion_rlt).performClick();
		idle();
		assertTrue(shown() instanceof IP116sMotionSeneorFragment);
		view(R.id.ip116s_motion_SwitchBtn).performClick();
		view(R.id.ip116s_motion_high_rb).performClick();
		// A single pir_sensor_switch payload is expected to hold both the switch state and the
		// sensitivity picked after it; the high button gives 2.
		JSONObject motion = h.sent("pir_sensor_switch");
		assertEquals(1, motion.getInt("state"));
		assertEquals(2, motion.getInt("pir_sensitivity"));
	}

	@Test
	public void nicknameIsKeptByTheCloudAndRemovingTheDeviceLeavesIt() throws Exception {
		openSettings();
		((EditText) view(R.id.ip116s_home_et)).setText("Garden");
		// Leaving with the title's back button is what is expected to save the typed name, first
		// on the cloud and then on the local account.
		view(R.id.ip116s_title_left_imgb).performClick();
		waitFor("alias", () -> cloudInfo().contains("\"deviceAlias\":\"Garden\""));
		assertEquals("Garden", NativeAgent.AccountManager.getAccount(DEVICE).getNickName());

		openSettings();
		view(R.id.ip116s_delete_device_rlt).performClick();
		// After the removal is confirmed, the cloud, the local account list and the current-device
		// cache are each expected to drop the device.
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_1).performClick();
		waitFor("removed", () -> cloudInfo().contains("469"));
		waitFor("list", () -> NativeAgent.AccountManager.getAccountList().isEmpty());
		assertEquals(null, NativeAgent.getCache().getIP116DeviceId());
	}

	/**
	 * Wraps the checked exception so that the waitFor lambdas can call this without a throws
	 * clause.
	 */
	private String cloudInfo() {
		try {
			return h.cloud("getDeviceInfo2?email=" + OWNER + "&deviceID=" + DEVICE);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void deviceTimeSetsTheDateFormatAndPushesThePhonesZone() throws Exception {
		openSettings();
		view(R.id.ip116s_time_setting_rlt).performClick();
		idle();
		assertTrue(shown() instanceof IP116sDeviceTimeFragment);
		// The date format is a wheel in a popup. Value 2 with its OK button is expected to send
		// format_type 2, keep 2 in the cache, and label the row with the selnevik_day text first.
		view(R.id.date_format_rl).performClick();
		((NumberPicker) CameraHarness.popup().findViewById(R.id.ip116s_time_wheel_np)).setValue(2);
		popupButton(R.id.ip116s_time_wheel_ok_btn);
		assertEquals(2, h.sent("date_format").getInt("format_type"));
		assertEquals(2, NativeAgent.getCache().getIP116DeviceTime());
		assertTrue(text(R.id.date_format_tv).startsWith(main.getString(R.string.selnevik_day)));

		view(R.id.timeZone).performClick();
		// Confirming sends the JVM's default zone ID, which Robolectric reports as the phone's
		// zone.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
		waitFor("time zone", () -> h.sent.toString().contains("timezone_set"));
		assertEquals(TimeZone.getDefault().getID(), h.sent("timezone_set").getString("timezone"));
		assertEquals(main.getString(R.string.ip116_time_set_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sdCardShowsItsUseSwitchesRoundRecordingAndFormats() throws Exception {
		openSettings();
		view(R.id.ip116s_sd_card_rlt).performClick();
		idle();
		assertTrue(shown() instanceof IP116sSdCardManageFragment);
		assertEquals("750 MB", text(R.id.ip116s_setting_usage_info_used_tv));
		assertEquals("250 MB", text(R.id.ip116s_setting_usage_info_available_tv));
		ProgressBar bar = (ProgressBar) view(R.id.ip116s_sdcard_pbar);
		// The 100L makes the product a long, so it cannot overflow whatever the bar's scale; 750
		// of 1000 gives 75.
		assertEquals(75, bar.getProgress() * 100L / bar.getMax());

		view(R.id.ip116s_ac_time_SwitchBtn).performClick();
		assertEquals(0, h.sent("sd_record_round").getInt("state"));
		view(R.id.ip116s_setting_format_sdcard_tv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_1).performClick();
		h.sent("sd_format");
		// After the format the whole capacity is free: 0 B used and 1.00 GB available.
		assertEquals("0 B", text(R.id.ip116s_setting_usage_info_used_tv));
		assertEquals("1.00 GB", text(R.id.ip116s_setting_usage_info_available_tv));
	}

	/** The cloud offers a newer firmware, and the user takes it from the settings. */
	private void startFirmwareUpdate() throws Exception {
		// 1.0.10 is newer than the camera's 1.0.9 when versions compare number by number, 10
		// against 9; a plain string comparison would rank it lower.
		h.cloud.setFirmware("1.0.10", "http://fw.example/p70.bin", "fixes", "0");
		openSettings();
		waitFor("badge", () -> view(R.id.ip116s_new_firmware_imgv).getVisibility() == View.VISIBLE);
		assertEquals("1.0.9", text(R.id.ip116s_fireware_update_version_tv));
		view(R.id.ip116s_fireware_update_rlt).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_1).performClick();
		idle();
		assertEquals("http://fw.example/p70.bin", h.sent("fw_up").getString("fw_url"));
		assertTrue(shown() instanceof IP116sFirewareUpdateFragment);
	}

	private int updateProgress() {
		return ReflectionHelpers.getField(view(R.id.roundProgressBar), "progress");
	}

	@Test
	public void firmwareUpdateKeepsItsPaceWhenTheAppReturns() throws Exception {
		startFirmwareUpdate();
		idle(5000);
		// Four ticks in the first 5 s and eight after another 5 s around the pause: the count
		// neither starts over nor speeds up.
		assertEquals(4, updateProgress());
		ActivityController<?> screen = h.controller(main);
		// Runs the real lifecycle callbacks of the same activity, as when the user leaves the app
		// and comes back.
		screen.pause().stop();
		screen.restart().resume();
		// one tick a second again, from 2 s after the return
		idle(5000);
		assertEquals(8, updateProgress());
	}

	@Test
	public void firmwareUpdateRunsWhenTheCloudHasANewerOne() throws Exception {
		startFirmwareUpdate();

		// downloading, then installed as the device answers the screen's polls from 50 s on: the
		// device is back online with its new version
		idle(10000);
		// At 10 s the ring is at 9 and the label reads downloading. 50 s later, 60 s in, it is
		// expected at 100 with the success dialog up.
		assertEquals(9, (int) ReflectionHelpers.getField(view(R.id.roundProgressBar), "progress"));
		assertEquals(main.getString(R.string.ip116_downloading), text(R.id.textView3));
		idle(50000);
		assertEquals(100, (int) ReflectionHelpers.getField(view(R.id.roundProgressBar), "progress"));
		assertEquals(main.getString(R.string.ip116_update_success),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.login_wifi_others)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.wifi_other_dialog_CANCEL_1).performClick();
		idle();

		// up to date now: no badge, and the row offers nothing
		openSettings();
		waitFor("check", () -> view(R.id.ip116s_new_firmware_imgv).getVisibility() == View.GONE);
		assertEquals("1.0.10", text(R.id.ip116s_fireware_update_version_tv));
		view(R.id.ip116s_fireware_update_rlt).performClick();
		// The cancelled success dialog is still the latest one. A new confirm dialog would be
		// latest and showing, so isShowing being false proves the click opened none.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void changeWifiListsTheDevicesNetworksAndWaitsForItOnTheNewOne() throws Exception {
		// Each entry reads name, number, security. The list is expected sorted by the number,
		// highest first: Home 80, Office 55, Cafe 30.
		System.setProperty("standin.wifi", "Cafe:30:NONE,Home:80:WPA2,Office:55:WPA");
		openSettings();
		view(R.id.ip116s_network_config_rlt).performClick();
		idle();
		assertTrue(shown() instanceof IP116sChangeWiFiFragment);
		ListView list = (ListView) view(R.id.ip116s_change_wifi_lv);
		assertEquals(3, list.getCount());
		assertEquals("Home", ((IP116sSSIDInfoSeri) list.getItemAtPosition(0)).getWifiSsid());
		assertEquals("Cafe", ((IP116sSSIDInfoSeri) list.getItemAtPosition(2)).getWifiSsid());
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals("Office", text(R.id.ip116s_change_wifi_ssid_tv));
		((EditText) view(R.id.ip116s_change_wifi_pwd_et)).setText("office-key");
		// the network is out of the device's reach now: no answer within 60 s, failed
		System.setProperty("standin.wifi", "Cafe:30:NONE,Home:80:WPA2");
		// Office is dropped from the property before the send. While the device is awaited, the
		// progress bar shows and OK is disabled.
		view(R.id.ip116s_change_wifi_ok_btn).performClick();
		assertEquals(View.VISIBLE, view(R.id.ip116s_change_wifi_connecting_pbar).getVisibility());
		assertFalse(view(R.id.ip116s_change_wifi_ok_btn).isEnabled());
		idle(61000);
		assertEquals(main.getString(R.string.ip116_change_wifi_failed), ShadowToast.getTextOfLatestToast());
		// back in reach, sent again: the device joins it and is online
		System.setProperty("standin.wifi", "Cafe:30:NONE,Home:80:WPA2,Office:55:WPA");
		// Once Office is listed again, the same button is pressed again; the success toast is
		// polled for, and the Wi-Fi fragment is expected to have closed.
		view(R.id.ip116s_change_wifi_ok_btn).performClick();
		waitFor("joined", () -> main.getString(R.string.ip116_change_wifi_success).equals(ShadowToast.getTextOfLatestToast()));
		idle();
		assertFalse(shown() instanceof IP116sChangeWiFiFragment);
	}

	@Test
	public void pushNoticesAreSubscribedOnTheCloudAndTheirSoundKept() throws Exception {
		// The phone's UUID is the key that the subscriptions are filed under.
		final String udid = SystemUtility.getMyUUID();
		// signed in, the phone has the alarm pushes of the device
		waitFor("subscribed at sign-in", () -> h.cloud.getSubscriptions(udid).contains(DEVICE));
		openSettings();
		view(R.id.ip116s_push_message_rlt).performClick();
		idle();
		assertTrue(shown() instanceof IP116sPushMessFragment);
		View push = view(R.id.ip116s_push_SwitchBtn);
		push.performClick();
		assertFalse(view(R.id.ip116s_push_sound_lv).isEnabled());
		waitFor("ended", () -> h.cloud.getSubscriptions(udid).isEmpty());
		push.performClick();
		waitFor("subscribed", () -> h.cloud.getSubscriptions(udid).contains(DEVICE));
		ListView sounds = (ListView) view(R.id.ip116s_push_sound_lv);
		// The third ringtone row, the bleep, is kept in the cache for this device.
		sounds.performItemClick(sounds.getAdapter().getView(2, null, sounds), 2, 2);
		assertEquals(main.getString(R.string.ip116_set_bleep), NativeAgent.getCache().getPusMsgAW1Ringtone(DEVICE));
		push.performClick();
		waitFor("ended", () -> h.cloud.getSubscriptions(udid).isEmpty());

		// signed in again with a second device: only that one's pushes, the switched off one stays off
		String other = CameraHarness.newDevice("P70SETT");
		h.cloud("addDevice2?auth=admin&timeZone=UTC&email=" + OWNER + "&deviceID=" + other);
		h.closeScreens();
		NativeAgent.AccountManager.clear();
		h.login(OWNER, 2);
		// This compares with equals against a one-element set, not with contains, so a
		// resubscribed DEVICE fails the check.
		waitFor("other subscribed", () -> h.cloud.getSubscriptions(udid).equals(java.util.Collections.singleton(other)));
	}
}
