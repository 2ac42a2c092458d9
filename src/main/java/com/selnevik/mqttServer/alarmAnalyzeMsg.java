/*
 * Turns P70 alarm messages into a display time and a text line, then hands them back through the
 * event bus. When the app is in the foreground, AnalyzeMsg posts OnAlarmPushMsgEvent. Otherwise it
 * posts OnNotificationPushMsgEvent, which PushMsgService passes back to showNotification on the
 * main thread. showNotification plays the ringtone chosen for the device, looked up through
 * getVoiceIndex.
 */
package com.selnevik.mqttServer;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.selnevik.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.database.Account;
import com.selnevik.event.OnAlarmPushMsgEvent;
import com.selnevik.event.OnNotificationPushMsgEvent;
import com.selnevik.p70.R;
import com.selnevik.utils.DateUtils;
import com.selnevik.utils.EventBusFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Created once in PushMsgService.onCreate, and keeps that service as its context.
 */
public class alarmAnalyzeMsg {

    /**
     * Shared across calls, and its time zone is reset from each alarm before formatting.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss",Locale.US);
    /**
     * Indexed by the getVoiceIndex result minus one: index 0 in prompt_values means the default
     * sound and has no file, and indexes 1 to 5 map to entries 0 to 4.
     */
    private static Integer[] sound = {
            R.raw.classic, R.raw.bleep, R.raw.flow,
            R.raw.warningalarm, R.raw.woof
    };
    private String[] prompt_values;
    private PushMsgService ctx;
    public alarmAnalyzeMsg(PushMsgService ps){
        ctx = ps;

        // The order must line up with sound: position i here plays sound[i - 1].
        prompt_values = new String[]{ps.getString(R.string.ip116_set_Default),
                ps.getString(R.string.ip116_set_classic),
                ps.getString(R.string.ip116_set_bleep),
                ps.getString(R.string.ip116_set_flow),
                ps.getString(R.string.ip116_set_warning),
                ps.getString(R.string.ip116_set_woof)};

    }
    /**
     * Ignores non-P70 ids. It requires a "message" object holding a "response" JSON string, and
     * builds the alert only when the raw text contains "itemEvent"; otherwise nothing is posted.
     */
    public void AnalyzeMsg(Account ac,String deviceId,String message){
        try {
            if (SystemUtility.isP70Device(deviceId)) {
                JSONObject reMsg = new JSONObject(message);
                JSONObject jsonObj = reMsg.getJSONObject("message");
                String response = jsonObj.getString("response");
                JSONObject responseMsg = new JSONObject(response);

                Iterator<?> it = responseMsg.keys();
                String deviceID = null;
                String itemNameCode_str = "";
                String mItemNameCode = null;
                String itemDef = "";
                String itemEvent_str = "";
                String timezone_str = "";
                long timeStamp = 0;
                String dst = null;
                String name = null;
                String time = null;
                if(message.contains("itemEvent")){
                    while (it.hasNext()) {
                        String key = it.next().toString();
                        String value = responseMsg.getString(key);
                        if (key.equals("deviceID")) {
                            deviceID = value;
                        } else if (key.equals("itemDef")) {
                            itemDef = value;
                            JSONObject itemdef = new JSONObject(itemDef);
                            itemNameCode_str = itemdef.getString("itemNameCode");
                            // Provides the fallback display name when the account has no nickname.
                            if (itemNameCode_str.equals("IP116")) {
                                mItemNameCode = "HD WIFI Camera";
                            }
                        } else if (key.equals("itemName") || key.equals("itemID") ||
                                key.equals("alarmType")) {

                        } else if (key.equals("itemEvent")) {
                            itemEvent_str = responseMsg.getString(key);
                            if (itemEvent_str.equals("A0")) {
                            } else if (itemEvent_str.equals("A1")) {
                            }
                        } else if (key.equals("timeStamp")) {
                            // In seconds, multiplied by 1000 below to get a Date.
                            timeStamp = responseMsg.getLong(key);
                        } else if (key.equals("timeZone")) {
                            timezone_str = SystemUtility.timeZoneStr(value);
                        } else if (key.equals("dst")) {
                            dst = value;
                        }
                    }
                    // Values below 100000 are treated as unusable, and no alert is raised.
                    if( timeStamp < 100000){
                        return;
                    }

                    // An unknown zone id gives GMT, so a missing "timeZone" key still formats the
                    // time.
                    TimeZone tzone = TimeZone.getTimeZone(timezone_str);
                    sdf.setTimeZone(tzone);

                    if (dst != null) {
                        if (dst.equals("1")) {
                            // With dst "1" one hour is added; a value of 1000000000 becomes
                            // 1000003600 and is then shown as "HH:mm:ss <zone> DST".
                            timeStamp += 3600;
                        }
                    }
                    Date date = new Date(timeStamp * 1000);
                    String mTime = sdf.format(date);
                    time = mTime + " " + timezone_str;
                    if (dst != null) {
                        if (dst.equals("1")) {
                            time += " DST";
                        }
                    }

                    String NickName =   ac.getNickName();
                    // Accounts with auth 2 only raise alerts while DateUtils.myChecAuthDate
                    // accepts them.
                    if (ac.getAuth() == 2) {
                        if (!DateUtils.myChecAuthDate(ac)) {
                            return;
                        }
                    }

                    // The name falls back from the nickname to the IP116 label and then to the
                    // fixed text, so it is never null.
                    if (NickName == null || NickName.isEmpty()) {
                        NickName = mItemNameCode;
                    }

                    if (NickName == null) {
                        NickName = "HD WIFI Camera";
                    }

                    name = "Activity detected by [" + NickName + "] at";
                }

                if(time!=null && name!=null) {

                    // deviceID comes from the payload, not the topic, and stays null when the key
                    // is absent.
                    if (SystemUtility.isAppOnForeground(ctx)) {
                        EventBusFactory.postEvent(new OnAlarmPushMsgEvent(deviceID, time, name));

                    } else {
                        EventBusFactory.postEvent(new OnNotificationPushMsgEvent(deviceID, time, name));
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }



    /**
     * Returns the position of voice in prompt_values, or 0 for empty or unmatched text. Text equal
     * to prompt_values[3] gives 3, which plays sound[2].
     */
    private int getVoiceIndex(String voice) {
        if (!TextUtils.isEmpty(voice)) {
            int l = prompt_values.length;
            for (int i = 0; i < l; i++) {
                if (TextUtils.equals(prompt_values[i],voice)) {
                    return i;
                }
            }
        }else {
            return 0;
        }
        return 0;
    }



       /**
        * The device id travels as the "notificationDeviceID" extra. The target activity is chosen
        * by the caller.
        */
       @SuppressLint("NewApi")
       protected void showNotification(Context context,String alarmTime, String deviceName,String classname,String deviceID) {
           NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
           Intent intent = new Intent();
           intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
           intent.setClassName(ctx.getPackageName(), classname);
           intent.putExtra("notificationDeviceID",deviceID);
           PendingIntent contentIntent = PendingIntent.getActivity(context, 100,
                   intent, PendingIntent.FLAG_UPDATE_CURRENT);
           NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
           builder.setContentIntent(contentIntent);
           builder.setSmallIcon(R.drawable.icon);
           Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);

           builder.setLargeIcon(bmp);
           builder.setWhen(System.currentTimeMillis());
           builder.setAutoCancel(true);
           builder.setOngoing(true);
           builder.setContentTitle(deviceName);
           builder.setContentText(alarmTime);
           String uri = "android.resource://" + ctx.getPackageName() + "/";
           Notification note ;
           String  soundStatus  = NativeAgent.getInstance().getCache().getPusMsgAW1Ringtone(deviceID);
           int num =  getVoiceIndex(soundStatus);

           // Ringtones 1 to 5 set a custom sound; 0 falls back to the system default sound.
           if(num>0 && num<6) {
               Uri soundUri = Uri.parse(uri + sound[num - 1]);
               builder.setSound(soundUri);
                note = builder.build();
           }else {
                note = builder.build();
               note.defaults |= Notification.DEFAULT_SOUND;
           }
           // Uses the same id as PushMsgService.showNotification, so the newer notification
           // replaces the older one.
           manager.notify(R.string.app_name, note);
    }

}
