package com.belritor.w100;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.meltazo.cw100.MainActivity;
import com.meltazo.cw100.R;
import com.demo.constant.Constant;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 *         Class to handle GCM notification
 */
public class GCMNotificationIntentService extends IntentService {
	/**
	 * The ID is fixed, so each new message replaces the previous notification instead of adding
	 * another.
	 */
	public static final int NOTIFICATION_ID = 1;
	public static final String TAG = "GCMNotificationIntentService";
	NotificationCompat.Builder builder;

	public GCMNotificationIntentService() {
		// This names the IntentService worker thread, which handles intents one at a time off the
		// main thread.
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you
		// received
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/**
			 * Filter messages based on message type; only regular messages
			 * are handled, send errors and deleted messages are ignored.
			 * */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {

			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {

			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {

				Log.e(TAG, "Completed work @ " + SystemClock.elapsedRealtime());
				// Post notification of received message.
				Log.e(TAG, "Received: " + extras.toString());
				 // Only payloads with a "message" extra produce a notification. Other types and
				 // payloads are only logged.
				 if(extras.get(Config.MESSAGE_KEY)!=null){
					 // The payload must be hex digits in groups of four, e.g. "00480069" decodes
					 // to "Hi".
					 sendNotification(UniChangeUTF((String) extras.get(Config.MESSAGE_KEY)));
					 System.out.println("message ---> "+UniChangeUTF((String) extras.get(Config.MESSAGE_KEY)));
					 Constant.AcquireWakeLock(this);
				 }
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	// Decodes a string of 4-digit hex code units into text.
	public String UniChangeUTF(String unicodeStr) {
		String szutfStr = "";
		StringBuffer sbr = new StringBuffer();
		int szHex;
		// The length must be a multiple of 4. Otherwise the last substring call throws
		// StringIndexOutOfBoundsException.
		String[] szHexs = new String[unicodeStr.length()/4];
		int i;
		System.out.println(szHexs.length);
		for(i = 0;i<unicodeStr.length();i=i+4){
		szHexs[i/4] = unicodeStr.substring(i,i+4);
		}
		for(i = 0;i<szHexs.length;i++){
		// Each group becomes one UTF-16 code unit, so a character outside the BMP needs two groups
		// forming a surrogate pair. A non-hex group throws NumberFormatException.
		szHex = Integer.parseInt(szHexs[i],16);
		sbr.append((char)szHex);
		}
		System.out.println(szutfStr);
		return sbr.toString();
		 	  }	 

	// Put the message into a notification and post it.
	// This is just one simple example of what you might choose to do with
	// a GCM message.
	private void sendNotification(String msg) {
		Log.e(TAG, "Preparing to send notification...: " + msg);
		NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Request code 0 with no update flag means the same PendingIntent is reused across
		// notifications.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), 0);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.gcm_cloud) // optional
				.setContentTitle(getResources().getString(R.string.app_names))
				.setContentIntent(contentIntent)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setDefaults(Notification.DEFAULT_ALL)
				.setContentText(msg).setAutoCancel(true).setOngoing(true)
				.setDefaults(Notification.DEFAULT_ALL);// optional

		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

		Log.d(TAG, "Notification sent successfully.");
	}
}
