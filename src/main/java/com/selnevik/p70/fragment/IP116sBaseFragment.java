/*
 * Base fragment for the app's screens. In onCreate it resolves the shared NativeAgent singleton,
 * the hosting IP116sMainActivity, the account manager and a display nickname, and prepares a
 * shutter sound. Most methods follow one path: read the current device id from the cache, look up
 * that device's account for the sender client id, fill a Bundle with an "action" key and
 * parameters, build the message with BcpMessage.buildActionMessage_H, and pass it to doSendChat,
 * which posts a SendMessage event after 100 ms. Other methods send HTTP GET requests built by
 * SystemUtility to add, delete or alias shared devices, start share intents, and update title-bar
 * and signal views. The sound player created at start is released in onDestroy.
 */
package com.selnevik.p70.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import com.selnevik.BcpMessage;
import com.selnevik.Cache;
import com.selnevik.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.activity.IP116sMainActivity;
import com.selnevik.database.Account;
import com.selnevik.database.AccountManager;
import com.selnevik.event.GetDeviceList;
import com.selnevik.event.SendMessage;
import com.selnevik.event.ViewUpdateShareDevice;
import com.selnevik.p70.R;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;
import com.selnevik.utils.MemoryCache;
import com.selnevik.utils.StartLogin;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;

/**
 * Fragment基类
 */
public class IP116sBaseFragment extends IP116sFragment implements View.OnClickListener{
	private static final Log LOG = Log.getLog();
	/**
	 * Assigned from NativeAgent.AccountManager in onCreate and used by every send method to find
	 * the account of the current device.
	 */
	public AccountManager acMger;
	protected boolean isBound;
	/**
	 * Reloaded from the account manager on every onResume, so it reflects accounts that changed
	 * while the fragment was paused.
	 */
	protected ArrayList<Account> accountsList;
	/**
	 * Holds the attached activity, or the static IP116sMainActivity.context when onCreate runs
	 * before the fragment has an activity.
	 */
	public Context mContext;
	protected NativeAgent mApp;
	public MemoryCache mMemoryCache;
	/**
	 * MIME type strings meant for the type argument of shareSingleImage and shareMultipleImage.
	 */
	public static String SHARE_TYPE_IMG = "image/*"; 
	public static String SHARE_TYPE_VODE = "video/*"; 
	/**
	 * Filled in onCreate from the cached nickname, falling back to the username or to "app".
	 */
	private String userNickname;
	protected String useremail;
	private StartLogin startLogin;
	/**
	 * The host activity. Title-bar methods delegate to it, so it must be set before they run.
	 */
	protected IP116sMainActivity main;
	/**
	 * Holds the prepared shutter sound. It is null until initSnapSound succeeds, after it fails,
	 * and after releaseMedia.
	 */
	private MediaPlayer mediaPlayer;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The singleton is only fetched when no agent is set yet.
		if(mApp == null){
			mApp=NativeAgent.getInstance();
		}
		
		mContext = getActivity();
		// getActivity() can return null if the fragment is not yet attached. The static context of
		// the main activity is then used instead.
		if(mContext==null){
			mContext=IP116sMainActivity.context;
		}
		mMemoryCache = mApp.getMemoryCache();
		acMger = NativeAgent.AccountManager;
		// The cast requires the context to be an IP116sMainActivity. Any other host throws
		// ClassCastException here.
		main = ((IP116sMainActivity)mContext);
		main.setTouchModeAboveNone();//设置slidingMenu是否展开
		userNickname=NativeAgent.getCache().getUserNickname();
		useremail = NativeAgent.getCache().getUsername();
		// When no nickname is cached, the part of the username before the first '@' is used. For
		// example, "tom@mail" gives "tom". A null username, or one without '@', gives "app".
		if(userNickname==null||userNickname.length()==0){
			if(useremail!=null&&useremail.contains("@")){
				userNickname =useremail.substring(0, useremail.indexOf("@"));
			}else{
				userNickname="app";
			}
		}
		acMger = NativeAgent.AccountManager;
		startLogin = StartLogin.getInstance();
		
		// Only loads the sound when getActivity() is non-null here. Otherwise the player stays
		// null and Capture plays nothing.
		initSnapSound();

	}
	/**
	 * Login is only started for accounts whose model is set. Accounts with a null model are
	 * ignored.
	 */
	public void onStartLogin(Account account) {
		String model = account.getModel();
		if(model!=null){
			startLogin.onStartLogin(account);
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	public final MemoryCache getMemoryCache(){
		return mApp.getMemoryCache();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		accountsList=NativeAgent.AccountManager.getAccountList();

	}
	
	public final Cache getCache(){
		return NativeAgent.getCache();
	}
	
	/**
	 * hide titlebar
	 */
	public void hideActionTitle(){
		main.hideActionTitle();
	}
	
	/**
	 * show titlebar
	 */
	public void showActionTitle(){
		main.showActionTitle();
	}
	
	/**
	 * set bar style
	 */
	public void setActionTitle(){
		// Shows only the left back button and hides the centre text, centre image, right text and
		// right image button. The views are looked up in the host activity's layout, so the
		// fragment must be attached.
		ImageButton action_v_back = (ImageButton)getActivity().findViewById(R.id.ip116s_title_left_imgb);
		action_v_back.setVisibility(View.VISIBLE);
		TextView action_v_mid=(TextView)getActivity().findViewById(R.id.ip116s_title_center_tv);
		action_v_mid.setVisibility(View.GONE);
		ImageView action_v_midimg = (ImageView)getActivity().findViewById(R.id.ip116s_title_center_imgv);
		action_v_midimg.setVisibility(View.GONE);
		TextView action_v_confirm=(TextView)getActivity().findViewById(R.id.ip116s_title_right_tv);
		action_v_confirm.setVisibility(View.GONE);
		ImageButton action_v_confirm_scan = (ImageButton)getActivity().findViewById(R.id.ip116s_title_right_imgb);
		action_v_confirm_scan.setVisibility(View.GONE);
	}
	
	/**
	 * <br> Description: 发送聊天消息.</br>
	 * void
	 */
	protected void doSendChat(String devId, String msgBody) {
		// A null device id or body is dropped without any event being posted.
		if (devId == null || msgBody == null) {
			return;
		}
		// The SendMessage event is posted on the shared event bus after a 100 ms delay, not
		// delivered at once.
		EventBusFactory.getInstance().postDelayed(new SendMessage(devId, msgBody), 100);
	}
	
	/**
	 * Asks the current device for its info. If no device id is cached, nothing is sent. The
	 * account for that id supplies the sender client id used as "from".
	 */
	public void sendGetDeviceInfos(){
		String devId = getCache().getIP116DeviceId();
		if (devId != null) {
			Account ac = acMger.getAccount(devId);
			String from = ac.getClientId();
			Bundle data = new Bundle();
			data.putString("action", "get_device_info");
			
			// The sender id, target device id and Bundle are combined into one message string. The
			// same step is used by every send method below.
			String message = BcpMessage.buildActionMessage_H(from, devId,data);
			this.doSendChat(devId, message);
		}
	}
	/**
	 * Sends the PIR switch state together with the time-window state, start and end times, and
	 * sensitivity as separate int fields.
	 */
	public void sendSetInternalPirMode_H(int pirSensorSwitchMode,int pir_tm_state,int pir_start_tm,int pir_end_tm,int pir_sensitivity){
		String devId = getCache().getIP116DeviceId();
		if (devId != null) {
			Account ac = acMger.getAccount(devId);
			String from = ac.getClientId();
			Bundle data = new Bundle();
			data.putString("action", "pir_sensor_switch");
			data.putInt("state", pirSensorSwitchMode);
			data.putInt("pir_tm_state", pir_tm_state);
			data.putInt("pir_start_tm", pir_start_tm);
			data.putInt("pir_end_tm", pir_end_tm);
			data.putInt("pir_sensitivity", pir_sensitivity);
			String message = BcpMessage.buildActionMessage_H(from, devId,data);
			this.doSendChat(devId, message);
		}
	}
	
	/**
	 * Sends the mirror and flip states together in one "mirror_flip" action.
	 */
	public void sendSetMirrorFlip_H(int mirror,int flip){
		String devId = getCache().getIP116DeviceId();
		if (devId != null) {
			Account ac = acMger.getAccount(devId);
			String from = ac.getClientId();
			Bundle data = new Bundle();
			data.putString("action", "mirror_flip");
			data.putInt("mirror_state", mirror);
			data.putInt("flip_state", flip);
			String message = BcpMessage.buildActionMessage_H(from, devId,data);
			this.doSendChat(devId, message);
		}
	}
	
	/**
	 * The channel is always sent as 0. Only the index, direction and step come from the caller.
	 */
	public void sendSetPTZ_H(int ptz_index,int ptz_dir,int ptz_step){
		String devId = getCache().getIP116DeviceId();
		if (devId != null) {
			Account ac = acMger.getAccount(devId);
			String from = ac.getClientId();
			Bundle data = new Bundle();
			data.putString("action", "ptz_ctrl");
			data.putInt("ptz_channel", 0);
			data.putInt("ptz_index", ptz_index);
			data.putInt("ptz_dir", ptz_dir);
			data.putInt("ptz_step", ptz_step);
			String message = BcpMessage.buildActionMessage_H(from, devId,data);
			this.doSendChat(devId, message);
		}
	}
	/**
	 * Sends the given indicator light mode as the "state" of a "led_switch" action.
	 */
	public void sendSetIndicatorLightMode_H(int mode){
		String devId = getCache().getIP116DeviceId();
		if (devId != null) {
			Account ac = acMger.getAccount(devId);
			String from = ac.getClientId();
			Bundle data = new Bundle();
			data.putString("action", "led_switch");
			data.putInt("state", mode);
			String message = BcpMessage.buildActionMessage_H(from, devId,data);
			this.doSendChat(devId, message);
		}
	}


	
	/**
	 * Sends the requested video mode under "video_mode" in a "video_switch" action.
	 */
	public void sendSetVideoMode_H(int videoMode){
		String devId = getCache().getIP116DeviceId();
		if (devId != null) {
			Account ac = acMger.getAccount(devId);
			String from = ac.getClientId();
			Bundle data = new Bundle();
			data.putString("action", "video_switch");
			data.putInt("video_mode", videoMode);
			String message = BcpMessage.buildActionMessage_H(from, devId,data);
			this.doSendChat(devId, message);
		}
	}
	
	/**
	 * Sends the privacy mode under "state" in a "priv_mode" action.
	 */
	public void sendSetPrivMode_H(int pri_mode){
		String devId = getCache().getIP116DeviceId();
		if (devId != null) {
			Account ac = acMger.getAccount(devId);
			String from = ac.getClientId();
			Bundle data = new Bundle();
			data.putString("action", "priv_mode");
			data.putInt("state", pri_mode);
			String message = BcpMessage.buildActionMessage_H(from, devId,data);
			this.doSendChat(devId, message);
		}

	}
	
	/**
	 * The timezone is sent as a string, and the built message is logged at error level before it
	 * is sent.
	 */
	public void sendSetTimezone_H(String timezone){
		String devId = getCache().getIP116DeviceId();
		if (devId != null) {
			Account ac = acMger.getAccount(devId);
			String from = ac.getClientId();
			Bundle data = new Bundle();
			data.putString("action", "timezone_set");
			data.putString("timezone", timezone);
			String message = BcpMessage.buildActionMessage_H(from, devId,data);
			LOG.e("--message+"+message.toString());
			this.doSendChat(devId, message);
		}
	}


	/**
	 * Sends the date format type as an int and logs the message at info level.
	 */
	public void sendSetDateFormat_H(int formatType){
		String devId = getCache().getIP116DeviceId();
		if (devId != null) {
			Account ac = acMger.getAccount(devId);
			String from = ac.getClientId();
			Bundle data = new Bundle();
			data.putString("action", "date_format");
			data.putInt("format_type",formatType);
			String message = BcpMessage.buildActionMessage_H(from, devId,data);
			LOG.i("--message+"+message.toString());
			this.doSendChat(devId, message);
		}
	}
	
	
	/**
	 * Sends the video frequency value under the "state" key and logs the message.
	 */
	public void sendSetVideoFrep_H(int frep){
		String devId = getCache().getIP116DeviceId();
		if (devId != null) {
			Account ac = acMger.getAccount(devId);
			String from = ac.getClientId();
			Bundle data = new Bundle();
			data.putString("action", "video_freq");
			data.putInt("state",frep);
			String message = BcpMessage.buildActionMessage_H(from, devId,data);
			LOG.i("--message+"+message.toString());
			this.doSendChat(devId, message);
		}
	}
	
	/**
	 * The firmware URL is passed to the device unchanged under "fw_url".
	 */
	public void sendSetFirmwareUpdate_H(String url){
		String devId = getCache().getIP116DeviceId();
		if (devId != null) {
			Account ac = acMger.getAccount(devId);
			String from = ac.getClientId();
			Bundle data = new Bundle();
			data.putString("action", "fw_up");
			data.putString("fw_url", url);
			String message = BcpMessage.buildActionMessage_H(from, devId,data);
			LOG.i("--message+"+message.toString());
			this.doSendChat(devId, message);
		}
	}
	
	/**
	 * The "sd_format" action carries no parameters besides the action name.
	 */
	public void sendSetSDFormat_H(){
		String devId = getCache().getIP116DeviceId();
		if (devId != null) {
			Account ac = acMger.getAccount(devId);
			String from = ac.getClientId();
			Bundle data = new Bundle();
			data.putString("action", "sd_format");
			String message = BcpMessage.buildActionMessage_H(from, devId,data);
			LOG.i("--message+"+message.toString());
			this.doSendChat(devId, message);
		}
	}

	/**
	 * Requests a WiFi scan from the device. The message is logged at error level.
	 */
	public void sendGetWiFiList_H(){
		String devId = getCache().getIP116DeviceId();
		if (devId != null) {
			Account ac = acMger.getAccount(devId);
			String from = ac.getClientId();
			Bundle data = new Bundle();
			data.putString("action", "wifi_scan");
			String message = BcpMessage.buildActionMessage_H(from, devId,data);
			LOG.e("--message+"+message.toString());
			this.doSendChat(devId, message);
		}
	}

	/**
	 * The SSID, password and auth mode are all sent as strings. The password is stored under the
	 * "passwd" key.
	 */
	public void sendSetWiFiConfig_H(String ssid,String pwd, String auth_mode){
		String devId = getCache().getIP116DeviceId();
		if (devId != null) {
			Account ac = acMger.getAccount(devId);
			String from = ac.getClientId();
			Bundle data = new Bundle();
			data.putString("action", "wifi_config");
			data.putString("ssid", ssid);
			data.putString("passwd", pwd);
			data.putString("auth_mode", auth_mode);
			String message = BcpMessage.buildActionMessage_H(from, devId,data);
			this.doSendChat(devId, message);
		}
	}
	
	/**
	 * Sends the SD recording switch state under "state".
	 */
	public void sendSDRecordSwitch_H(int status){
		String devId = getCache().getIP116DeviceId();
		if (devId != null) {
			Account ac = acMger.getAccount(devId);
			String from = ac.getClientId();
			Bundle data = new Bundle();
			data.putString("action", "sd_record_switch");
			data.putInt("state", status);
			String message = BcpMessage.buildActionMessage_H(from, devId,data);
			this.doSendChat(devId, message);
		}
	
	}
	
	/**
	 * Sends the SD round-recording state under "state".
	 */
	public void sendSDRecordRound_H(int status){
		String devId = getCache().getIP116DeviceId();
		if (devId != null) {
			Account ac = acMger.getAccount(devId);
			String from = ac.getClientId();
			Bundle data = new Bundle();
			data.putString("action", "sd_record_round");
			data.putInt("state", status);
			String message = BcpMessage.buildActionMessage_H(from, devId,data);
			this.doSendChat(devId, message);
		}
	}
	
	
	/**
	 * Sends the playback speed under "speed".
	 */
	public void sendPlaybackQuick_H(int speed){
		String devId = getCache().getIP116DeviceId();
		if (devId != null) {
			Account ac = acMger.getAccount(devId);
			String from = ac.getClientId();
			Bundle data = new Bundle();
			data.putString("action", "playback_quick");
			data.putInt("speed", speed);
			String message = BcpMessage.buildActionMessage_H(from, devId,data);
			this.doSendChat(devId, message);
		}
	
	}
	
	/**
	 * Overload of the PIR setter. The time settings are passed as a JSONArray given to the
	 * four-argument message builder, not as separate int fields.
	 */
	public void sendSetInternalPirMode_H(int pirSensorSwitchMode,JSONArray array){
		String devId = getCache().getIP116DeviceId();
		if (devId != null) {
			Account ac = acMger.getAccount(devId);
			String from = ac.getClientId();
			Bundle data = new Bundle();
			data.putString("action", "pir_sensor_switch");
			data.putInt("state", pirSensorSwitchMode);
			String message = BcpMessage.buildActionMessage_H(from, devId,data,array);
			this.doSendChat(devId, message);
		}
	}
	
	/**
	 * Builds the device-info URL from the cached device id and username and requests it with GET.
	 */
	private void sendGetDevice() {
		String email = NativeAgent.getCache().getUsername();
		String devId = NativeAgent.getCache().getIP116DeviceId();
		String url = SystemUtility.getDeviceInfo2(devId,email);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				if (responseBody != null) {
					String response = new String(responseBody);

				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

				if (responseBody != null) {
					String response = new String(responseBody);
				}
			}

		});
	}

	

		
		/**
		 * Shares a single file.
		 * @param imagePath
		 */
		public void shareSingleImage(String imagePath,String type) {

			Uri imageUri = Uri.fromFile(new File(imagePath)); 
			Log.e("share", "uri:" + imageUri); 
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
			shareIntent.setType(type);
			startActivity(Intent.createChooser(shareIntent, ""));
			
		}
		 
		/**
		 * Shares several files at once.
		 * @param imagePaths
		 * @param type
		 */
		public void shareMultipleImage(List<String> imagePaths,String type  ) {

			// One file URI is added per path, in list order. All of them are sent in a single
			// ACTION_SEND_MULTIPLE intent under EXTRA_STREAM.
			ArrayList<Uri>  imageUris  =  new  ArrayList<Uri>();
			for (int i = 0; i < imagePaths.size(); i++) {
				imageUris.add( Uri.fromFile( new File(imagePaths.get(i)) ) );
			}
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
			shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
			shareIntent.setType(type);
			startActivity(Intent.createChooser(shareIntent, ""));
			
		}
		/**
		 * <br> Description: Updates the wireless signal icon.</br> void
		 */
		public void updateViewWireless(String signal,ImageButton imagebtn_wireless){
			// An empty string leaves the icon unchanged. A null or non-numeric value throws.
			// Values are bucketed in steps of 20: negative up to 20 gives signal0, 21–40 signal1,
			// 41–60 signal2, 61–80 signal3, above 80 signal4. For example, "35" shows signal1 and
			// "95" shows signal4.
			if(!signal.isEmpty()){
				int rssi = Integer.parseInt(signal);
				if(rssi < 0){
					imagebtn_wireless.setImageResource(R.drawable.ip116_ic_signal0);
				}else if(rssi >= 0 && rssi <= 20){
					imagebtn_wireless.setImageResource(R.drawable.ip116_ic_signal0);
				}else if(rssi > 20 && rssi <= 40){
					imagebtn_wireless.setImageResource(R.drawable.ip116_ic_signal1);
				}else if(rssi > 40 && rssi <= 60){
					imagebtn_wireless.setImageResource(R.drawable.ip116_ic_signal2);
				}else if(rssi > 60 && rssi <= 80){
					imagebtn_wireless.setImageResource(R.drawable.ip116_ic_signal3);
				}else {
					imagebtn_wireless.setImageResource(R.drawable.ip116_ic_signal4);
				}
			}
		}
		
		/**
		 * <br> Description: Hides the soft keyboard.</br> void
		 */
		public void hideSoftKeyboard() {
			// The keyboard is only hidden when some view has focus and that view has a window
			// token, because hideSoftInputFromWindow needs a token.
			InputMethodManager inputManager = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
			if(getActivity().getCurrentFocus()!=null&&getActivity().getCurrentFocus().getWindowToken()!=null){
			   inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		@Override
		public void onClick(View v) {

		}
		
		/**
		 * Sends the delete request for the given device id and email.
		 */
		public void delDevice(final String gid,final String email){
			String url = SystemUtility.delteDevice2(email,gid);
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(url, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					// After a successful reply with a body, a GetDeviceList event is posted with
					// the email and cached password so the device list is reloaded. Failures are
					// ignored.
					if (responseBody != null) {
						String response = new String(responseBody);
						final String mPassword = NativeAgent.getCache().getPassword();
						EventBusFactory.postEvent(new GetDeviceList(getActivity(),email,mPassword));
						
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					
				}
				
			});
		}
		

		
		/**
		 * Only the email, device id, share user email and the three time values are placed in the
		 * URL. The logo argument is not used in this method.
		 */
		public void addDevice(final String gid,String logo,final String email,final String shareName
				,String begin_time,String end_time,String share_time,String share_user_mail){
			String url = SystemUtility.addDevice2(email,gid,"",share_user_mail,begin_time,end_time,share_time);
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(url, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					String response = new String(responseBody);
					// On success, the alias request is started and the ViewUpdateShareDevice event
					// is posted right away. The view update does not wait for the alias request to
					// finish.
					setShareAlias(gid, shareName, email);
					EventBusFactory.getInstance().post(new ViewUpdateShareDevice());
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					
				}
				
			});
		}
		
		/**
		 * The share name is passed through SystemUtility.getCheckType and then URL-encoded as
		 * UTF-8 before it goes into the URL. If encoding throws, the unencoded value from
		 * getCheckType is used.
		 */
		public void setShareAlias(String devId,String shareName,String email){
			String shareAlias = shareName;
			try {
				shareAlias = SystemUtility.getCheckType(shareName);
				shareAlias = URLEncoder.encode(shareAlias, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			String url = SystemUtility.setShareAlias2(email,devId,shareAlias);
			AsyncHttpClient client = new AsyncHttpClient();
			// The server's reply to the alias request is ignored, whether it succeeds or fails.
			client.get(url, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					
				}
				
			});
		}
		
		/**
		 * Plays the prepared shutter sound. Nothing happens if the player was never prepared or
		 * has been released.
		 */
		public void Capture(){
			if(mediaPlayer!=null){
				mediaPlayer.start();
			}
		}
		
		public void initSnapSound(){
			if(getActivity()!=null){
				// The notification stream volume is read, but the player is set to the music
				// stream.
				AudioManager audioManager = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);  
	      	  	int volume = audioManager.getStreamVolume( AudioManager.STREAM_NOTIFICATION);
	      	  	if( mediaPlayer == null){
					mediaPlayer = new MediaPlayer();
					mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
					// The sound comes from the raw resource R.raw.camera. Its descriptor is closed
					// once the data source is set.
					AssetFileDescriptor file = getActivity().getResources().openRawResourceFd(
							R.raw.camera);
					try {
						mediaPlayer.setDataSource(file.getFileDescriptor(),
								file.getStartOffset(), file.getLength());
						file.close();
						// Sets the left channel to 0 and the right channel to 0.6. prepare() runs
						// synchronously, so the player is ready before Capture is called.
						mediaPlayer.setVolume(0f, 0.6f);
						mediaPlayer.prepare();
					} catch (IOException ioe) {
						// Clearing the player on IOException makes Capture a no-op instead of
						// playing an unprepared player.
						mediaPlayer = null;
					}
				}
			}
		}
		
		/**
		 * Stops and releases the player, then clears the field so Capture skips it and a later
		 * initSnapSound can create a new one.
		 */
		public void releaseMedia() {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
		
		@Override
		public void onDestroy(){
			super.onDestroy();
			// Releases the player after the superclass cleanup, so the sound resource does not
			// outlive the fragment.
			releaseMedia();
		}

}
