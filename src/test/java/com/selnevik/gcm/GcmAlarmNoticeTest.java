/*
 * Checks how GCMNotificationIntentService turns a delivered GCM message into a status bar notice.
 * After the setup stores a password and a camera account, each test builds a delivery intent
 * through GcmNoticeTest.deliver, runs onHandleIntent on it directly, and reads back the
 * notification posted under the app name id, or null when none was posted. NativeAgent holds
 * static state, so the setup resets it before each test.
 */
package com.selnevik.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.belritor.w100.GcmNoticeTest;
import com.selnevik.NativeAgent;
import com.selnevik.database.Account;
import com.selnevik.database.SelnevikManager;
import com.selnevik.p70.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The camera's alarm notices: a GCM message broadcast, delivered by the manifest's receivers,
 * handled by this package's GCMNotificationIntentService.
 */
@RunWith(RobolectricTestRunner.class)
public class GcmAlarmNoticeTest {

	/**
	 * Gid of the camera account added in setup; an alarm naming any other id posts nothing.
	 */
	static final String CAMERA = "P70CAM01";

	Context app = RuntimeEnvironment.getApplication();

	@Before
	public void signedInWithACamera() {
		// no camera main screen has been opened in this process (it stops the GCM notices)
		NativeAgent.isSendGCMNotifiaction = null;
		// A non-empty cached password counts as signed in; the last test empties it to show the
		// signed-out case.
		NativeAgent.getCache().setPassword("secret");
		Account camera = new Account();
		camera.setGid(CAMERA);
		camera.setModel("300");
		SelnevikManager.getAccountManager(app).addAccount(camera);
	}

	/**
	 * Calls onHandleIntent itself after create(), so the work runs on the test thread before the
	 * notification is looked up under R.string.app_name's id.
	 */
	private Notification handle(String messageType, Bundle data) throws Exception {
		Intent intent = GcmNoticeTest.deliver(GCMNotificationIntentService.class, messageType, data);
		Robolectric.buildService(GCMNotificationIntentService.class, intent).create().get().onHandleIntent(intent);
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(R.string.app_name);
	}

	/**
	 * A full alarm payload; its time fields give the worked time checked in the first test.
	 */
	private static Bundle alarm(String deviceId) {
		Bundle data = new Bundle();
		data.putString("gcm.notification.deviceID", deviceId);
		data.putString("gcm.notification.itemEvent", "A0");
		data.putString("gcm.notification.timeStamp", "1000");
		data.putString("gcm.notification.dst", "1");
		data.putString("gcm.notification.timeZone", "+8");
		data.putString("gcm.notification.deviceAlias", "Garage");
		return data;
	}

	@Test
	public void alarmPostsTheCamerasEventWithItsChosenSoundOpeningTheCameraLogin() throws Exception {
		// Chooses the ip116_set_flow sound for this camera; the notice must then carry the raw
		// flow resource's URI.
		NativeAgent.getCache().setPusMsgAW1Ringtone(CAMERA, app.getString(R.string.ip116_set_flow));

		// The payload's 1000 s is 00:16:40 GMT; adding 8 hours of zone offset and 1 hour of DST
		// gives the 09:16:40 expected below.
		Notification n = handle(null, alarm(CAMERA));
		assertEquals("Activity detected by [Garage] at", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// 1000 s plus an hour of summer time, in GMT+8
		assertEquals("09:16:40  GMT+08:00 DST", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.flow), n.sound);
		// Tapping the notice opens LoginActivity with the camera's id as notificationDeviceID.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("com.selnevik.activity.LoginActivity", open.getComponent().getClassName());
		assertEquals(CAMERA, open.getStringExtra("notificationDeviceID"));
	}

	@Test
	public void customMessageBecomesTheTitle() throws Exception {
		Bundle data = new Bundle();
		// A custom message without a device id still posts a notice, titled by the message.
		data.putString("gcm.notification.cmsg", "Firmware 2.1 is ready");
		Notification n = handle(null, data);
		assertEquals("Firmware 2.1 is ready", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("com.selnevik.activity.LoginActivity", shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void errorsOtherCamerasAndSignedOutPostNothing() throws Exception {
		// The send_error and deleted_messages types post nothing, even with a valid alarm payload.
		assertNull(handle("send_error", alarm(CAMERA)));
		assertNull(handle("deleted_messages", alarm(CAMERA)));
		assertNull(handle(null, alarm("OTHER001")));
		// An empty password is the signed-out case.
		NativeAgent.getCache().setPassword("");
		assertNull(handle(null, alarm(CAMERA)));
	}
}
