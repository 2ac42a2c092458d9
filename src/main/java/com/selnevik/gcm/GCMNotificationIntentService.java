/*
 * Turns incoming push messages into status-bar notifications. onHandleIntent stops early when no
 * password is cached; otherwise it passes data messages to sendNotification and then releases the
 * wake lock. sendNotification handles two payload shapes. A "cmsg" text message is shown directly.
 * A device event is filtered by device ID, its time is formatted in the sender's time zone, and it
 * is passed to showNotification. showNotification picks a raw sound by finding the locally cached
 * ringtone name in prompt_values, which onHandleIntent fills before any notification is built.
 */
package com.selnevik.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.selnevik.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.p70.R;
import com.selnevik.utils.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;

public class GCMNotificationIntentService  extends IntentService {
    public static final int NOTIFICATION_ID = 1;
    
    private static final Log LOG = Log.getLog();
    NotificationCompat.Builder builder;
    private NotificationManager mNotificationManager;

    private NativeAgent mApp;

    /**
     * Tone display names in an order that getVoiceIndex and showNotification rely on. Index 0 is
     * the default tone, and indices 1 to 5 match the raw sound array in showNotification. The
     * array is rebuilt from string resources for each handled intent.
     */
    private String[] prompt_values;
    
    public GCMNotificationIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    	
    	
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        mApp = NativeAgent.getInstance();
        
        // Keep this order aligned with the res array in showNotification; reordering either one
        // plays the wrong sound for a chosen tone.
        prompt_values = new String[]{ getString(R.string.ip116_set_Default),
                getString(R.string.ip116_set_classic), getString(R.string.ip116_set_bleep),
                getString(R.string.ip116_set_flow) ,getString(R.string.ip116_set_warning),
                getString(R.string.ip116_set_woof)
        };
         
        String messageType = gcm.getMessageType(intent);
    	
    	  String pwd = NativeAgent.getCache().getPassword();
    	  
    	   // A null or empty cached password ends handling here. The wake lock must be released
    	   // here too, because the release at the end of the method is never reached on this path.
    	   if (pwd == null || pwd.length() == 0)
           {
               GcmBroadcastReceiver.completeWakefulIntent(intent);
               return;
           }

        // Send-error and deleted message types match their branches but do nothing; only the data
        // message type can produce a notification.
        if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            /*
             * Filter messages based on message type. Since it is likely that
             * GCM will be extended in the future with new message types, just
             * ignore any message types you're not interested in, or that you
             * don't recognize.
             */
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {

                try {
                	// A notification is built only while this static field is null; any non-null
                	// value suppresses all notifications from this service.
                	if (NativeAgent.isSendGCMNotifiaction==null)
            		sendNotification(extras);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
        
    }

    private void sendNotification(Bundle extras) throws JSONException {
        // Each key below is checked by searching this string, so a lookup runs only when the key
        // name appears in the printed bundle. The isEmpty call above has already unparcelled the
        // bundle, so its contents appear here.
        String _extrasString = extras.toString();

        String deviceID = "";
        if (_extrasString != null )
        {
            // A "cmsg" key marks a plain text message. Its value becomes the title, and tapping
            // opens the login activity with no extras.
            if (_extrasString.contains("gcm.notification.cmsg"))
            {
                String msg = extras.getString("gcm.notification.cmsg");

                NotificationManager nm = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
                Intent notificationIntent =  new Intent();

                notificationIntent.setClassName(getPackageName(), "com.selnevik.activity.LoginActivity");

                // Request code 100 with FLAG_UPDATE_CURRENT is also used in showNotification, so
                // the newest PendingIntent's extras replace those of the earlier one.
                PendingIntent contentIntent = PendingIntent.getActivity(this, 100, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);


                android.support.v4.app.NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
                builder.setContentIntent(contentIntent);
                builder.setSmallIcon(R.drawable.icon);
                Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon);
                builder.setLargeIcon(bmp);

                builder.setWhen(System.currentTimeMillis());
                builder.setAutoCancel(true);
                builder.setOngoing(true);

                builder.setContentTitle(msg);

                Notification n =  builder.build();
                n.defaults |= Notification.DEFAULT_SOUND;//set the default ringTone


                // The app_name resource id serves as the notification id here and in
                // showNotification, so each new notification replaces the previous one.
                nm.notify(R.string.app_name, n);
            }
            else {

                if (_extrasString.contains("gcm.notification.deviceID"))
                         deviceID = extras.getString("gcm.notification.deviceID");
                // When the key is absent, deviceID stays "" and still goes through isP70Device.
                // Only a null value from getString skips the filter.
                if (deviceID != null)
                {
                    if (!SystemUtility.isP70Device(deviceID))
                        return;
                }

                String event = null;
                if (_extrasString.contains("gcm.notification.itemEvent"))
                         event = extras.getString("gcm.notification.itemEvent");

                String itemName = null;
                if (_extrasString.contains("gcm.notification.itemName"))
                    itemName = extras.getString("gcm.notification.itemName");

                int type = 0;
                if (_extrasString.contains("gcm.notification.alarmType"))
                           type = extras.getInt("gcm.notification.alarmType");

                String timeStamp = null;
                if (_extrasString.contains("gcm.notification.timeStamp"))
                           timeStamp = extras.getString("gcm.notification.timeStamp");

                String dst = "";
                if (_extrasString.contains("gcm.notification.dst"))
                          dst = extras.getString("gcm.notification.dst");

                String timezone = "";
                if (_extrasString.contains("gcm.notification.timeZone"))
                        timezone = extras.getString("gcm.notification.timeZone");

                String deviceAlias = "";
                if (_extrasString.contains("gcm.notification.deviceAlias"))
                        deviceAlias = extras.getString("gcm.notification.deviceAlias");

                if (_extrasString.contains("gcm.notification.tone"))
                    extras.getString("gcm.notification.tone");

                //刚刚更改相关报警时，通知不会及时拿到，故从本地拿取
                String tone = NativeAgent.getInstance().getCache().getPusMsgAW1Ringtone(deviceID);

                // Device events without a timestamp produce no notification.
                if (timeStamp != null)
                {
                    // The label is taken from the raw zone string, before the "GMT" prefix is
                    // added below.
                    String time_zone_str = SystemUtility.timeZoneStr(timezone);

                    // TimeZone.getTimeZone understands "GMT+08:00"-style ids, so a bare "+08:00"
                    // is prefixed first. Ids it cannot parse fall back to GMT.
                    if (!timezone.contains("GMT"))
                        timezone = "GMT" + timezone;

                    // The timestamp is in seconds, which is why it is multiplied by 1000 below.
                    // With dst "1", 3600 seconds are added: timeStamp 1000 becomes 4600 s, which
                    // formats as "01:16:40 " in GMT+00:00.
                    long time = Long.valueOf(timeStamp);
                    SimpleDateFormat formatter = new SimpleDateFormat ("HH:mm:ss ");
                    TimeZone tZone= TimeZone.getTimeZone(timezone);
                    formatter.setTimeZone(tZone);
                    if (dst != null)
                    {
                        if (dst.equals("1"))
                        {
                            long dstOffset = 60 * 60;
                            time += dstOffset;
                        }
                    }
                    Date date = new Date(time*1000);
                    String timestr = formatter.format(date);

                    // The formatter pattern ends in a space, so the result has two spaces before
                    // the zone label, e.g. "01:16:40  label DST".
                    String mTime = timestr + " " + time_zone_str;
                    if (dst !=null)
                    {
                        if (dst.equals("1"))
                        {
                            mTime += " DST";
                        }
                    }
                    if (deviceAlias == null || deviceAlias.equals(""))
                        deviceAlias = "HD WiFi Camera";

                    // The title stays empty for any event other than A0 or A1, so such
                    // notifications show only the time text.
                    String mTitile = "";
                    boolean isAlarm = false;
                    if (event != null)
                    {
                        if (event.equals("A0") || event.equals("A1"))
                        {
                            mTitile = "Activity detected by [" +deviceAlias + "] at";
                            isAlarm = true;
                        }
                    }
                    showNotification(this, mTime, mTitile, deviceID,isAlarm,tone);

                }
            }
        }
    }

    /**
     * Returns the position of the tone in prompt_values. An empty or null tone, or a name with no
     * match, gives 0 and thus the default sound. For example, a tone equal to the ip116_set_flow
     * string returns 3.
     */
    private int getVoiceIndex(String tone) {

		if (!TextUtils.isEmpty(tone)) {
			int size = prompt_values.length;
			for (int i = 0; i < size; i++) {
				if (TextUtils.equals(prompt_values[i], tone)) {
					return i;
				}
			}

			return 0;
		} else {
			return 0;
		}

	}

    protected void showNotification(Context c,String mTime,String mTitile,String deviceID, boolean isAlarm,String soundStatus)
    {
        NotificationManager nm = (NotificationManager)c.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent =  new Intent();
        // Starting an activity from a non-activity context here needs FLAG_ACTIVITY_NEW_TASK.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.setClassName(getPackageName(), "com.selnevik.activity.LoginActivity");

       // The login activity receives the device ID of the event under this key when the
       // notification is tapped.
       notificationIntent.putExtra("notificationDeviceID", deviceID);

        PendingIntent contentIntent = PendingIntent.getActivity(c, 100, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        android.support.v4.app.NotificationCompat.Builder builder = new NotificationCompat.Builder(c);
        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(R.drawable.icon);
        Bitmap bmp = BitmapFactory.decodeResource(c.getResources(), R.drawable.icon);
        builder.setLargeIcon(bmp);

        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setOngoing(true);

          builder.setContentTitle(mTitile);
          builder.setContentText(mTime);

        Notification notification = null;
        String uri = "android.resource://" + getPackageName() + "/";

        Integer[] res = new Integer[]{R.raw.classic, R.raw.bleep, R.raw.flow,
                R.raw.warningalarm, R.raw.woof};
        int index = getVoiceIndex(soundStatus);
        // getVoiceIndex returns 0 to 5, and index i maps to res[i - 1]. For example, index 3
        // selects R.raw.flow. Index 0 skips the custom URI and uses the system default sound
        // instead.
        if (index > 0 && index < 6) {
            uri = uri + res[index - 1];
            Uri musicUri = Uri.parse(uri);
            builder.setSound(musicUri);
            notification = builder.build();
        } else {

            notification = builder.build();
            notification.defaults |= Notification.DEFAULT_SOUND;// set the default ringTone

        }

        // The notification id matches the one in sendNotification, so alarm and text notifications
        // replace each other.
        nm.notify(R.string.app_name, notification);
    }



}
