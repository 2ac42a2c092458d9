/*
 * Routes MQTT and LAN messages that arrive as event-bus events, and opens the MQTT clients they
 * come from. onCreate registers the service on the event bus, registers a minute-tick receiver and
 * builds the alarm and device-list analyzers; onDestroy undoes both registrations. A LoginMessage
 * opens a device client through NativeAgent, and a SendMessage publishes to that device's topic.
 * Each incoming message goes through OnMessageCallback. Account notices on the user topic may post
 * an event, show a notification or trigger a device-list refresh. Device messages whose topic part
 * is "101" go to alarmAnalyzeMsg, and all others update the account's online state and the memory
 * cache. The static show methods keep one current dialog per kind in shared static fields.
 */
package com.selnevik.mqttServer;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.AppManager;
import com.selnevik.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.database.Account;
import com.selnevik.database.AccountManager;
import com.selnevik.event.DeviceListEvent;
import com.selnevik.event.GetDeviceList;
import com.selnevik.event.LoginMessage;
import com.selnevik.event.OnLANMsg;
import com.selnevik.event.OnMessageCallbackDIB;
import com.selnevik.event.OnNotificationPushMsgEvent;
import com.selnevik.event.OnUserMsgEvent;
import com.selnevik.event.ResponseMessageIP116Event;
import com.selnevik.event.SendMessage;
import com.selnevik.event.UpdateTimeEvent;
import com.selnevik.event.ViewUpdatePageEvent;
import com.selnevik.p70.R;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.Header;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clients that bind get this instance through MyBinder. Most work is driven by event-bus posts
 * rather than direct calls.
 */
public class PushMsgService extends Service {

    private final static Log LOG = Log.getLog();

    /**
     * Device topics are built as TOPIC + device id + suffix: "/set/#" when subscribing in
     * onEventMainThread(LoginMessage), and "/post/111" when publishing.
     */
    public static String TOPIC = "00s/01/x/300/";
    /**
     * Used by showBuild to hold one dialog per device id, so repeated alerts for the same device
     * reuse that dialog instead of creating a new one.
     */
    public  static HashMap<String,Dialog> DialogHashMap = new HashMap<String,Dialog>();
    /**
     * Lets each showBuild OK button find the dialog it belongs to when clicked.
     */
    public  static HashMap<Button,Dialog>  ButtonHashMap = new HashMap<Button, Dialog>();

    /**
     * onConnectUserMqtt subscribes to USER_TOPIC + username, and OnMessageCallback treats any
     * topic that contains this text as an account message.
     */
    public static String USER_TOPIC = "/t0/s2c/";

    /**
     * Each show method first dismisses the dialog held in its field, so at most one dialog per
     * field stays open.
     */
    private static Dialog pushMsgBuild ;
    private static Dialog build;
    private static Dialog k1Build;
    /**
     * mApp and acMger are static but are only assigned in onCreate. parseResponseMsg and
     * OnMessageCallback use them, so they need the service to have been created first.
     */
    private static NativeAgent mApp;
    private static AccountManager acMger;
    private alarmAnalyzeMsg mAlarmAnalyzeMsg;
    private devicesAnalyzeMsg mDevicesAnalyzeMsg;


    public class MyBinder extends Binder {
        public PushMsgService getServiceInstance() {
            return PushMsgService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but every binder returns this same service instance.
        return new MyBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // If the process is killed, the system restarts the service and delivers the last intent
        // again.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registration is what routes posted events to the onEvent and onEventMainThread methods;
        // onDestroy must unregister, or the bus keeps a reference to the destroyed service.
        EventBusFactory.getInstance().register(this);
        mApp = NativeAgent.getInstance();
        acMger =  NativeAgent.AccountManager;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        // ACTION_TIME_TICK is only delivered to receivers registered in code, so this receiver
        // cannot be declared in the manifest.
        registerReceiver(receiver, filter);
        // Built after acMger is assigned, because devicesAnalyzeMsg receives it.
        mAlarmAnalyzeMsg  = new alarmAnalyzeMsg(this);
        mDevicesAnalyzeMsg = new devicesAnalyzeMsg(this ,acMger);
    }

    /**
     * Subscribes to every "set" subtopic of the logged-in device; for device id "D1" the topic is
     * TOPIC + "D1/set/#". A login without a device id is ignored.
     */
    public void onEventMainThread(LoginMessage e){
        String gid = e.getDeviceId();
        String ip = e.getIP();
        if(gid == null){
            return;
        }
        String topic = TOPIC + gid + "/set/#";
        onConnectMqttDIB(gid,topic,ip);
    }

    /**
     * Returns before connecting when ip or the topic is null. Otherwise it connects on port 8883
     * with username "and_" + deviceID, the AMToken as password and a random numeric client id from
     * 0 to 99999999.
     */
    public static void onConnectMqttDIB(String deviceID,String mTopic,String ip){

        if(ip == null || mTopic == null ||ip == null){
            return;
        }
        int clientNumber = (int) (Math.random() * 100000000);
        int port = 8883;
        String pwd = SystemUtility.AMToken;
        String clientId = clientNumber + "";
        String username = "and_" + deviceID;
        NativeAgent.getInstance().NativeAddMqttClientDIB(deviceID, ip, port, username, pwd, clientId, mTopic);
    }

    /**
     * Only ids that isP70Device accepts are published, to TOPIC + id + "/post/111"; messages for
     * other ids are dropped without notice.
     */
    public void onEventMainThread(SendMessage msg){
        String mMsg = msg.getBody();
        String deviceID = msg.getDeviceId();

        if(deviceID == null){
            return;
        }
        String topic = null;
        String produce = deviceID.substring(0,4);

        if (SystemUtility.isP70Device(deviceID)) {
            topic = TOPIC + deviceID + "/post/111";
            NativeAgent.getInstance().NativePublishMessage(deviceID, topic,mMsg);
        }
    }

    /**
     * Cloud and LAN deliveries share one handler, so the shape of the topic alone decides how a
     * message is processed. A JSONException is passed back to the event bus.
     */
    public void onEvent(OnMessageCallbackDIB e) throws JSONException {
        String topic = e.getTopic();
        String msg = e.getMsg();
        OnMessageCallback(topic,msg);
    }

    public void onEvent(OnLANMsg e) throws JSONException {
        String topic = e.getTopic();
        String msg = e.getMsg();
        OnMessageCallback(topic,msg);
    }
    /**
     * Uses the cached username both as the client key and as the login name, and subscribes to the
     * user topic. For example, user "u1" subscribes to "/t0/s2c/u1".
     */
    public static void onConnectUserMqtt(){
        int clientNumber = (int) (Math.random() * 100000000);
        int port = 8883;
        String pwd = NativeAgent.getCache().getPassword();
        String clientId = clientNumber + "";
        String username = NativeAgent.getCache().getUsername();
        String topic =  USER_TOPIC +  username;
        String ip = "mqtt.example";
        NativeAgent.getInstance().NativeAddMqttClientDIB(username, ip, port, username ,pwd, clientId, topic);
    }

    /**
     * Picks a path by topic shape: a user topic is parsed as an account message; a topic with
     * slashes yields the device id and sub-topic through getTopicUID with indexes 4 and 6; a bare
     * topic is taken as the device id itself.
     */
    private void OnMessageCallback(String topic,String msg) throws JSONException {

        String  deviceId="";
        String  armtopic="";
        if (topic.contains(USER_TOPIC)) {
            parseResponseUserMsg(msg);
        }else if(topic.contains("/")){
            deviceId = SystemUtility.getTopicUID(topic,4);
            armtopic =  SystemUtility.getTopicUID(topic,6);
        }else{
            deviceId = topic;
        }

        // Messages for devices with no stored account stop here, including alarms.
        Account account = acMger.getAccount(deviceId);
        if(account == null){
            return;
        }

        // Alarms are only analyzed while a password is cached, so nothing is alerted after the
        // credentials are cleared.
        if (armtopic.equals("101")) {
            String pwd =  NativeAgent.getCache().getPassword();
            if(pwd == null || pwd.length() == 0){
                return;
            }
            mAlarmAnalyzeMsg.AnalyzeMsg(account,deviceId,msg);
        }else{
            parseResponseMsg(account,deviceId,msg);
        }
    }

    /**
     * Expects a JSON object whose "param" value is a JSON string and whose "msg" value is the
     * command. A missing key throws JSONException to OnMessageCallback's caller.
     */
    private void parseResponseUserMsg(String msg) throws JSONException {
        JSONObject responseMsg = new JSONObject(msg);
        String userParam = responseMsg.getString("param");
        JSONObject userParamMsg = new JSONObject(userParam);
        Iterator<?> it = userParamMsg.keys();
        String udid = null;

        while(it.hasNext()) {
            String key = it.next().toString();
            if(key.equals("udid")) {
                 udid = userParamMsg.getString(key);
            }else if (key.equals("userEmail")){
                String userEmail = userParamMsg.getString(key);
            }else if (key.equals("deviceID")){
                String deviceID = userParamMsg.getString(key);
            }
        }

        String userMsg = responseMsg.getString("msg");

        // A login from another install, detected by a udid that differs from this device's UUID,
        // is shown as an in-app event when the app is in the foreground, or as a notification
        // otherwise. If no udid is present, nothing is shown.
        if(userMsg.equals("acc_login")) {
            if (udid != null && !udid.equals(SystemUtility.getMyUUID())) {
                if (SystemUtility.isAppOnForeground(this)) {
                    EventBusFactory.postEvent(new OnUserMsgEvent(userMsg));
                } else {
                    showNotification(getString(R.string.selnevik_user_login));
                }
            }
        }else if(userMsg.equals("logout_acc")){
        }else if(userMsg.equals("devad")|| userMsg.equals("devmv")){
            String email  = NativeAgent.getCache().getUsername();
            String pwd  = NativeAgent.getCache().getPassword();
            EventBusFactory.getInstance().postDelayed(new GetDeviceList(this,email,pwd),200);
        }
    }


    /**
     * Takes the payload from either {"message":{"response":"…"}} or {"msg":"…"} and parses that
     * string as JSON. It caches each key and value under deviceId + key; for example, device "D1"
     * with key "online" is stored as "D1online".
     */
    public void parseResponseMsg(Account account,String deviceId,String message){
        LOG.i("parseResponseMsg:"+ message);
        try {
            // These tests search the raw text, so a body that contains the word "message" anywhere
            // takes the first branch.
            if (message.contains("message")||message.contains("msg") ) {
                JSONObject reMsg = new JSONObject(message);
                String response = "";
                if (message.contains("message")) {
                    JSONObject jsonObj = reMsg.getJSONObject("message");
                     response = jsonObj.getString("response");
                }else if (message.contains("msg")) {
                     response = reMsg.getString("msg");

                }
                JSONObject responseMsg = new JSONObject(response);
                Iterator<?> it = responseMsg.keys();
                while(it.hasNext()) {
                    String key = it.next().toString();
                    String value =   responseMsg.getString(key);

                    mApp.getMemoryCache().set(deviceId+key,value);
                    // Only the value "1" marks the account offline, but any "offline" key still
                    // saves the account and posts a page update.
                    if(key.equals("offline")) {
                        if(value.equals("1")){
                            account.setOnline(0);
                        }
                        acMger.setAccount(deviceId,account);
                        EventBusFactory.postEvent(new ViewUpdatePageEvent(account));
                    }else if (key.equals("online")) {
                        if(value.equals("0")){
                            account.setOnline(0);
                        }else if(value.equals("1")){
                            account.setOnline(1);
                            if(SystemUtility.isP70Device(deviceId)){
                                NativeAgent.getInstance().FindDevice(deviceId);
                            }
                        }

                        acMger.setAccount(deviceId,account);
                        EventBusFactory.postEvent(new ViewUpdatePageEvent(account));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This runs even when parsing failed: the raw message is forwarded whenever the device id
        // equals the cached IP116 device id.
        String Ip116 =  NativeAgent.getCache().getIP116DeviceId();
        if(Ip116!=null &&Ip116.equals(deviceId)) {
            EventBusFactory.postEvent(new ResponseMessageIP116Event(deviceId,message));
        }

    }

    /**
     * Receives the background alarm posted by alarmAnalyzeMsg and shows it on the main thread.
     * Tapping the notification opens IP116sMainActivity with the device id as an extra.
     */
    public void onEventMainThread(OnNotificationPushMsgEvent e){

        String time = e.getTime();
        String name = e.getName();
        String deviceID = e.getDeviceId();
        String classname  = "com.selnevik.activity.IP116sMainActivity";
        mAlarmAnalyzeMsg.showNotification(this,time,name,classname,deviceID);
    }
    /**
     * Fetches the device list over HTTPS, the server's certificate checked. On success, a non-empty
     * "list" is passed to devicesAnalyzeMsg.
     */
    public void onEventMainThread(GetDeviceList msg) {

        // The URL is built from the cached username; the event's own email and password fields are
        // not read here.
        String email = NativeAgent.getCache().getUsername();
        String url = SystemUtility.getDevicelist2(email);
        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setSSLSocketFactory(sf);
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (responseBody != null) {
                    String response = new String(responseBody);
                    try {
                        // Both "reqAMSvr" and "list" must be present: if either is missing,
                        // getString throws and is caught, so no list is analyzed.
                        String mstatus = new JSONObject(response).getString("reqAMSvr");
                        mstatus.equals("1");
                        String mresponse = new JSONObject(response).getString("list");
                        if (mresponse == null || mresponse.length() == 0) {
                            return;
                        }
                        mDevicesAnalyzeMsg.AnalyzeMsg(mresponse);
                        LOG.i("AM DeviceList" + mresponse);
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (responseBody != null) {
                    String response = new String(responseBody);
                    LOG.i("AM DeviceList" + response);
                    try {
                        String mresponse = new JSONObject(response).getString("status");
                        LOG.i("Push getDeviceList" + mresponse);
                        if (mresponse == null || mresponse.length() == 0) {
                            return;
                        }

                        if (mresponse.equals("467")) {
                            LOG.i("Push getDeviceList" + mresponse);
                            NativeAgent.AccountManager.clearAccountList();
                            EventBusFactory.getInstance().post(new DeviceListEvent());
                        }
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Replaces the shared k1Build with a new dialog on each call. It is not dismissed by a touch
     * outside; only the OK button closes it.
     */
    public static void showAW1Build(String deviceid,String time,String name,Context mContext){
        if(k1Build!=null){
            k1Build.dismiss();
        }

        k1Build = new Dialog(mContext, R.style.dialog);
        k1Build.show();

        Window window = k1Build.getWindow();
        // Full width, height fitted to content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Views are looked up only after the layout is set, since findViewById before
        // setContentView finds nothing.
        window.setContentView(R.layout.selnevik_pushmsg_dialog);
        k1Build.setCanceledOnTouchOutside(false);
        TextView nameText  =  (TextView)k1Build.findViewById(R.id.pushmsg_name) ;
        TextView timeText =  (TextView)k1Build.findViewById(R.id.pushmsg_time);
        nameText.setText(name);
        timeText.setText(time);
        Button buildButton = (Button) k1Build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        buildButton.setText(R.string.selnevik_ok);

        buildButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                k1Build.dismiss();
            }
        });

    }


    /**
     * Dismisses whichever dialog showBuild showed last, for any device, then shows this device's
     * cached dialog or creates and caches one. A touch outside closes it.
     */
    public static void showBuild(String deviceid,String time,String name,Context mContext){
        if(pushMsgBuild!=null){
            pushMsgBuild.dismiss();
        }

        pushMsgBuild = DialogHashMap.get(deviceid);
        if(pushMsgBuild==null){
             pushMsgBuild  =  new Dialog(mContext, R.style.dialog);
             DialogHashMap.put(deviceid,pushMsgBuild);
        }
        pushMsgBuild.show();

        Window window = pushMsgBuild.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.selnevik_pushmsg_dialog);
        pushMsgBuild.setCanceledOnTouchOutside(true);
        TextView nameText  =  (TextView)pushMsgBuild.findViewById(R.id.pushmsg_name) ;
        TextView timeText =  (TextView)pushMsgBuild.findViewById(R.id.pushmsg_time);
        nameText.setText(name);
        timeText.setText(time);


        final Button buildButton = (Button) pushMsgBuild.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        // The button is found again on each call and mapped to the dialog that is current now.
        ButtonHashMap.put(buildButton,pushMsgBuild);
        buildButton.setText(R.string.selnevik_ok);

        buildButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Dialog mDialog = ButtonHashMap.get(buildButton);
                if(mDialog!=null){
                    mDialog.dismiss();
                }

            }
        });

    }


    /**
     * Shows a reminder that the account was logged in elsewhere. The time line is hidden, and the
     * login text is shown in its place.
     */
    public static void showUserBuild(Context mContext){
        if(build!=null){
            build.dismiss();
        }
        build  =  new Dialog(mContext, R.style.dialog);
        build.show();

        Window window = build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setContentView(R.layout.selnevik_pushmsg_dialog);
        build.setCanceledOnTouchOutside(false);

        final Button buildButton = (Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
        TextView user_login_name =  (TextView) build.findViewById(R.id.user_login_name);
        TextView nameText  =  (TextView)build.findViewById(R.id.pushmsg_name) ;
        TextView timeText =  (TextView)build.findViewById(R.id.pushmsg_time);
        nameText.setText(R.string.selnevik_reminder);
        nameText.setVisibility(View.VISIBLE);
        timeText.setVisibility(View.GONE);

        user_login_name.setText(R.string.selnevik_user_login);
        user_login_name.setVisibility(View.VISIBLE);
        buildButton.setText(R.string.selnevik_ok);

        buildButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });

    }
    /**
     * Posts a time update event on every minute tick.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                EventBusFactory.postEvent(new UpdateTimeEvent());
            }
        }
    };

    /**
     * The target activity depends on whether AppManager has a current activity. Request code 100
     * with FLAG_UPDATE_CURRENT and notify id R.string.app_name mean that each call replaces the
     * previous notification, including the alarm notification from alarmAnalyzeMsg, which uses the
     * same id.
     */
    protected void showNotification(String cmsg) {

        String classname;
        if(AppManager.getAppManager().currentActivity()!=null){
            classname  = "com.selnevik.activity.MainActivity";
        }else{
            classname  = "com.selnevik.activity.LoginActivity";
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent();
        intent.setClassName(this.getPackageName(), classname);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 100,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(R.drawable.p70_icon);
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.p70_icon);
        builder.setLargeIcon(bmp);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        // Ongoing keeps the notification from being swiped away; auto-cancel removes it when
        // tapped.
        builder.setOngoing(true);
        builder.setContentTitle(cmsg);

        Notification note = builder.build();
        note.defaults |= Notification.DEFAULT_SOUND;
        manager.notify(R.string.app_name, note);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors onCreate, so the bus and the receiver both release the service.
        EventBusFactory.getInstance().unregister(this);
        unregisterReceiver(receiver);
    }
}
