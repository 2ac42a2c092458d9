/*
 * Tests the settings screens on top of HostScreenTest's host and preferences. Each test builds a
 * screen with Robolectric, clicks its views and reads where it went from the next started intent
 * through next and opened. A screen that follows another is built from the intent the previous one
 * started, as in the WifiPassword test, which goes MainMenu, Setting, WifiPassword to clear the
 * host's users. The range-bar tests lay tempSeekBarPressure out at 600 by 300 and read it through
 * its listener or through the text a recording Canvas receives.
 */
package com.meltazo.cw100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.inputmethod.EditorInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import com.demo.constant.Constant;
import com.meltazo.ip6.BaseActivity;
import com.meltazo.ip6.screenLock.PassActivity;
import com.selnevik.activity.LoginActivity;
import com.selnevik.custom.view.tempSeekBarPressure;
import com.selnevik.database.Account;
import com.selnevik.database.SelnevikManager;
import com.selnevik.event.OnAlarmPushMsgEvent;
import com.selnevik.utils.EventBusFactory;

/**
 * App settings: Setting and the screens it opens (Infomation, CMainActivity, WifiPassword), the
 * temperature unit (TempChange), the range bar and the device-type choice (IP116TypeActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest extends HostScreenTest {

	/**
	 * Consumes the next started intent, so successive calls step through the screen's starts in
	 * order.
	 */
	private static String opened(android.app.Activity screen) {
		return next(screen).getComponent().getClassName();
	}

	@Test
	public void settingRowsOpenTheirScreens() {
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		setting.FeedBackLayout.performClick();
		assertEquals(Infomation.class.getName(), opened(setting));
		setting.AboutLayout.performClick();
		assertEquals(CMainActivity.class.getName(), opened(setting));
		setting.DeleteLayout.performClick();
		assertEquals(WifiPassword.class.getName(), opened(setting));
		setting.Back.performClick();
		assertEquals(MainMenu.class.getName(), opened(setting));

		setting.NetWorkLayout.performClick();
		Intent share = next(setting);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		// The slip switch is driven by touch through tap; each toggle opens PassActivity, first
		// with ONOFF "1", then with "0".
		tap(setting.mySlipSwitch);
		Intent lock = next(setting);
		assertEquals(PassActivity.class.getName(), lock.getComponent().getClassName());
		assertEquals("1", lock.getStringExtra("ONOFF"));
		tap(setting.mySlipSwitch);
		assertEquals("0", next(setting).getStringExtra("ONOFF"));

		// Away from the server, users cannot be deleted.
		prefs.edit().putString("outin", "2").commit();
		Setting away = Robolectric.buildActivity(Setting.class).setup().get();
		away.DeleteLayout.performClick();
		assertEquals(app.getString(R.string.ChangeNetWorkToDeleteUsers),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(shadowOf(away).peekNextStartedActivity() == null);

		// Loginout on the second Setting must finish the first one too.
		away.Loginout.performClick();
		assertTrue(setting.isFinishing());
		assertTrue(away.isFinishing());
	}

	@Test
	public void settingShowsAPushedAlarm() {
		Robolectric.buildActivity(Setting.class).setup();
		Account camera = new Account();
		// Stored under the same gid that the event carries.
		camera.setGid("P70CAM02");
		camera.setModel("300");
		SelnevikManager.getAccountManager(app).addAccount(camera);
		EventBusFactory.getInstance().post(new OnAlarmPushMsgEvent("P70CAM02", "2024-05-01 10:00", "Garden"));
		// The event reaches the screen on the main looper, which is idled before the dialog's name
		// field is read.
		ShadowLooper.idleMainLooper();
		assertEquals("Garden", text(latestDialog(), com.selnevik.p70.R.id.pushmsg_name));
	}

	@Test
	public void wifiPasswordClearsTheHostUsersWithTheRightPassword() throws Exception {
		// Queues the host's UDP answer carrying the Wi-Fi name and password; the password typed
		// later matches the one in it.
		host.answerUdp("CGW100CSUDPGETID#HomeNet#secret1#");
		MainMenu menu = menu();
		menu.More.performClick();
		Setting setting = Robolectric.buildActivity(Setting.class, next(menu)).setup().get();
		setting.DeleteLayout.performClick();
		WifiPassword screen = Robolectric.buildActivity(WifiPassword.class, next(setting)).setup().get();

		// An empty password is refused by the host.
		screen.Done.performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.SureToDeleteAllUsers), shadowOf(sure).getMessage());
		// Confirming sends the empty password. The refusal comes back over the network, so it is
		// awaited, and the host keeps its one user.
		sure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await("refusal", () -> app.getString(R.string.wifipasswordwrong)
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertEquals(1, host.getUsers().size());

		screen.Edit.setText("secret1");
		screen.Done.performClick();
		ShadowLooper.idleMainLooper();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await("success", () -> app.getString(R.string.chenggongshanchuqitayonghu)
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// Success empties the host's users; closing that dialog opens Login with the stored key
		// cleared.
		assertTrue(host.getUsers().isEmpty());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Login.class.getName(), opened(screen));
		assertEquals("", prefs.getString(Constant.Keyvalue, ""));
	}

	@Test
	public void informationSendsItsMail() {
		Infomation info = Robolectric.buildActivity(Infomation.class).setup().get();
		info.Bg2Edit.setText("It works");
		info.Send.performClick();
		Intent mail = next(info);
		// Feedback leaves as a mailto ACTION_SENDTO carrying the typed text; Cancel goes back to
		// Setting.
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("It works", mail.getStringExtra(Intent.EXTRA_TEXT));
		info.Cancel.performClick();
		assertEquals(Setting.class.getName(), opened(info));
	}

	@Test
	public void feedbackBoxAsksTheKeyboardForText() {
		Infomation info = Robolectric.buildActivity(Infomation.class).setup().get();
		EditorInfo keyboard = new EditorInfo();
		info.Bg2Edit.onCreateInputConnection(keyboard);
		// Only the class bits are compared, so other flags may sit beside text; multi-line must be
		// among them.
		assertEquals(InputType.TYPE_CLASS_TEXT, keyboard.inputType & InputType.TYPE_MASK_CLASS);
		assertTrue((keyboard.inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0);
	}

	@Test
	public void versionScreenShowsTheInstalledVersion() throws Exception {
		CMainActivity version = Robolectric.buildActivity(CMainActivity.class).setup().get();
		String name = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		// The version line is the Version string followed directly by the package's versionName,
		// and Back opens Setting.
		assertEquals(app.getString(R.string.Version) + name, text(version, R.id.version));
		version.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Setting.class.getName(), opened(version));
	}

	@Test
	public void temperatureUnitIsStoredAndShownAgain() {
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		setting.findViewById(R.id.templayout).performClick();
		TempChange unit = Robolectric.buildActivity(TempChange.class, next(setting)).setup().get();
		// With no unit stored Celsius shows; Fahrenheit stores "0", which a fresh TempChange reads
		// back to show Fahrenheit, and Celsius then replaces it.
		assertEquals(View.VISIBLE, unit.SheshiView.getVisibility());
		unit.HuashiduLayout.performClick();
		assertEquals("0", prefs.getString("temp", null));
		TempChange again = Robolectric.buildActivity(TempChange.class).setup().get();
		assertEquals(View.VISIBLE, again.HuashiView.getVisibility());
		assertEquals(View.GONE, again.SheshiView.getVisibility());
		again.SheshiduLayout.performClick();
		assertEquals("", prefs.getString("temp", null));
	}

	@Test
	public void rangeBarReportsBothValuesAsItsThumbIsDragged() {
		final List<String> heard = new ArrayList<String>();
		tempSeekBarPressure bar = new tempSeekBarPressure(app);
		bar.setOnSeekBarChangeListener(new tempSeekBarPressure.OnSeekBarChangeListener() {
			public void onProgressChanged(tempSeekBarPressure seekBar, double low, double high) {
				heard.add(low + "-" + high);
			}

			public void onProgressBefore() {
				heard.add("before");
			}

			public void onProgressAfter() {
				heard.add("after");
			}
		});
		// A 28 px thumb widened by 10: the thumbs travel 600 - 38 = 562 px.
		bar.measure(MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY));
		bar.layout(0, 0, bar.getMeasuredWidth(), bar.getMeasuredHeight());
		Canvas canvas = new Canvas(Bitmap.createBitmap(640, 300, Bitmap.Config.ARGB_8888));
		bar.draw(canvas);
		assertEquals("0.0-100.0", heard.get(0));

		heard.clear();
		// Down at x 38 falls on the low thumb, whose centre is at 19 when its value is 0. Dragging
		// to 300 puts it (300 - 19) / 562 = 0.5 along the travel, hence 50.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 38, 69, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, 69, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 300, 69, 0));
		bar.draw(canvas);
		// The listener hears before on press and after on release, then the new values at the next
		// draw.
		assertEquals("before", heard.get(0));
		assertEquals("after", heard.get(1));
		assertEquals("50.0-100.0", heard.get(2));

		heard.clear();
		// For the same thumbs Fahrenheit reports 5 to 10, and switching back to Celsius brings 50
		// to 100 again.
		bar.setFahrenheit();
		bar.draw(canvas);
		assertEquals("5.0-10.0", heard.get(0));
		bar.setdegreeCentigrade();
		bar.draw(canvas);
		assertEquals("50.0-100.0", heard.get(1));
	}

	@Test
	public void deviceTypeChoiceOpensTheCameraClients() {
		// isInIp116 is static, so it is reset first; back finishes the screen and leaves it false.
		BaseActivity.isInIp116 = false;
		IP116TypeActivity choice = Robolectric.buildActivity(IP116TypeActivity.class).setup().get();
		choice.findViewById(R.id.ip116back).performClick();
		assertTrue(choice.isFinishing());
		assertFalse(BaseActivity.isInIp116);

		choice = Robolectric.buildActivity(IP116TypeActivity.class).setup().get();
		choice.findViewById(R.id.ip116_rlt).performClick();
		// The IP116 row opens the ip6 MainActivity and sets isInIp116; the plus row opens
		// LoginActivity and finishes the choice.
		assertEquals(com.meltazo.ip6.activity.MainActivity.class.getName(), opened(choice));
		assertTrue(BaseActivity.isInIp116);
		Robolectric.buildActivity(com.meltazo.ip6.activity.MainActivity.class).setup();

		choice = Robolectric.buildActivity(IP116TypeActivity.class).setup().get();
		choice.findViewById(R.id.ip116plus_rlt).performClick();
		assertEquals(LoginActivity.class.getName(), opened(choice));
		assertTrue(choice.isFinishing());
	}

	@Test
	public void alarmTypesAndZonesAreNamedFromTheirCodes() {
		Context c = app;
		assertEquals(c.getString(R.string.jinjibaojing), Constant.AlarmType(c, "00"));
		assertEquals(c.getString(R.string.duressalarm), Constant.AlarmType(c, "FD"));
		assertEquals(c.getString(R.string.normalalarm), Constant.AlarmType(c, "05"));
		// Zone "03" with no stored name shows as "04" followed by the fitalarm string, one more
		// than its code; once a name is stored under "03", that name is shown instead.
		assertEquals("04" + c.getString(R.string.fitalarm), Constant.ZoneName("03", prefs, c));
		// AlarmTypes joins the zone's name, a space and an alarm string, so zone "01" reads "02 ";
		// type "FE" ignores the zone and names app-at-home.
		assertEquals("02 " + c.getString(R.string.alarm), Constant.AlarmTypes(prefs, "01", c, "02"));
		assertEquals(c.getString(R.string.appathome), Constant.AlarmTypes(prefs, "00", c, "FE"));
		prefs.edit().putString("03", "Garage").commit();
		assertEquals("Garage", Constant.ZoneName("03", prefs, c));
		assertEquals("Garage " + c.getString(R.string.alarms), Constant.AlarmTypes(prefs, "03", c, "02"));
		assertEquals("Garage " + c.getString(R.string.fitlowpoweralarm), Constant.AlarmTypes(prefs, "03", c, "FB"));
	}

	@Test
	public void rangeBarShowsFahrenheitDegrees() {
		final List<String> shown = new ArrayList<String>();
		tempSeekBarPressure bar = new tempSeekBarPressure(app);
		bar.measure(MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY));
		bar.layout(0, 0, bar.getMeasuredWidth(), bar.getMeasuredHeight());
		// Low is set to 50 of 100; in Fahrenheit 50 × 9 / 5 + 32 = 122 and 100 × 9 / 5 + 32 = 212,
		// each drawn before its label.
		bar.setProgressLow(50);
		bar.setFahrenheit();
		// drawText is overridden so nothing is painted and the strings are kept in drawing order.
		bar.draw(new Canvas(Bitmap.createBitmap(640, 300, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, android.graphics.Paint paint) {
				shown.add(text);
			}
		});
		// 50 and 100 degrees Celsius
		assertEquals(java.util.Arrays.asList("122°", "Min", "212°", "Max"), shown);
	}
}
