/*
 * Tests the push path under Robolectric. deliver fires the GCM receive broadcast at every receiver
 * the manifest matches and returns the intent they started for the named service. handle passes
 * that intent straight to GCMNotificationIntentService, and the tests read the posted notification
 * back from the shadow NotificationManager. The last test stores an id under an old app version
 * and waits for Constant.RegisterGCM to replace it.
 */
package com.belritor.w100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.demo.constant.Constant;
import com.demo.constant.SendData;
import com.meltazo.cw100.GC;
import com.meltazo.cw100.MainActivity;
import com.meltazo.cw100.R;
import com.meltazo.cw100.Waits;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The alarm host's push notices: a GCM message broadcast, delivered by the manifest's receivers,
 * handled by this package's GCMNotificationIntentService; and the GCM registration.
 */
@RunWith(RobolectricTestRunner.class)
public class GcmNoticeTest {

	/**
	 * Delivers a GCM message as GCM's own broadcast does, a copy to each receiver that the manifest
	 * declares for it, and returns the intent that they hand to the given service.
	 */
	public static Intent deliver(Class<?> service, String messageType, Bundle data) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()).putExtras(data);
		// A null type leaves message_type out, which is how the first test sends an ordinary
		// message.
		if (messageType != null) {
			gcm.putExtra("message_type", messageType);
		}
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(gcm, 0);
		// Exactly two receivers must match, so adding or dropping one in the manifest fails here
		// before anything is delivered.
		assertEquals(2, receivers.size());
		// Each receiver gets its own copy of the intent, so one cannot change what the next sees.
		// Receivers are built by reflection and so need a public no-argument constructor.
		for (ResolveInfo receiver : receivers) {
			((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, new Intent(gcm));
		}
		// Drains the queue of started services and skips the others; the queue is consumed, so a
		// later call sees only later starts.
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
			if (started.getComponent().getClassName().equals(service.getName())) {
				return started;
			}
		}
		// fail throws an AssertionError, so the null return is never reached.
		fail("no " + service.getName() + " started");
		return null;
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static void handle(String messageType, String message) throws Exception {
		Bundle data = new Bundle();
		data.putString(Config.MESSAGE_KEY, message);
		Intent intent = deliver(GCMNotificationIntentService.class, messageType, data);
		// Robolectric only creates the service; onHandleIntent runs on the test thread, so the
		// notification exists once handle returns.
		Robolectric.buildService(GCMNotificationIntentService.class, intent).create().get().onHandleIntent(intent);
	}

	@Test
	public void messagePostsItsTextUnderTheAppsNameOpeningTheStartScreen() throws Exception {
		handle(null, "0044006F006F00720020006F00700065006E00208B6662A5");

		Notification n = shadowOf(notifications()).getNotification(GCMNotificationIntentService.NOTIFICATION_ID);
		Context app = RuntimeEnvironment.getApplication();
		// The title must be the app_names string, the text what the service makes of the message,
		// and the content intent must open MainActivity.
		assertEquals(app.getString(R.string.app_names), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Door open \u8b66\u62a5", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void sendErrorAndDeletedMessagesPostNothing() throws Exception {
		handle("send_error", "00480069");
		handle("deleted_messages", "00480069");
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
	}

	@Test
	public void registrationReplacesAnIdOfAnotherVersionWhereTheLoginReadsIt() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		GC.context = app;
		// An id stored with version 0 counts as belonging to another version, so getRegId reports
		// empty until registration stores a new one.
		app.getSharedPreferences(MainActivity.class.getSimpleName(), Context.MODE_PRIVATE).edit()
				.putString("RegId", "old-id").putInt("AppVersion", 0).commit();
		assertEquals("", Constant.getRegId());

		Constant.RegisterGCM();
		// Registration finishes later, so the test polls until a non-empty id is stored, then
		// requires it to differ from the old one.
		Waits.until("the registration id", () -> Constant.getRegId().length() > 0);
		assertFalse(Constant.getRegId().equals("old-id"));
		// The device token sent at login must end with the new id.
		assertTrue(SendData.DeviceToken().endsWith(Constant.getRegId()));
	}
}
