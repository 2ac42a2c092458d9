/*
 * Bridges the app's Java side and a set of native media and MQTT routines through one lazily
 * created singleton, whose first creation loads the native libraries, registers native callbacks
 * and sets up the image loader. Outgoing calls such as connecting, live play, playback, recording,
 * snapshots, talk-back, Wi-Fi setup and MQTT publish or subscribe are thin wrappers that forward
 * to native methods, sometimes building a topic or file path first. Incoming on* callbacks turn
 * numeric status codes into events posted on the shared event bus, update Account flags, request
 * OpenGL redraws or cache decoded preview bitmaps. Rendering relies on the GLSurfaceView held in
 * mGLSurfaceView, which initABView or onConnectAndStartPlayer must set before frames arrive.
 */
package com.selnevik;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;
import android.widget.ImageView;

import com.meltazo.ip6.Meltazo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.selnevik.AVPlayer.DeviecesGLRenderer;
import com.selnevik.AVPlayer.GLRenderer;
import com.selnevik.database.Account;
import com.selnevik.database.AccountManager;
import com.selnevik.database.SelnevikManager;
import com.selnevik.event.MediaMsgEvent;
import com.selnevik.event.OnConnectCallbackDIB;
import com.selnevik.event.OnDisconnectCallbackDIB;
import com.selnevik.event.OnMessageCallbackDIB;
import com.selnevik.event.P2PstatusEvent;
import com.selnevik.event.PlayBackEvent;
import com.selnevik.event.PlayerEvent;
import com.selnevik.event.PlayerPTSEvent;
import com.selnevik.event.VideoSizeEvent;
import com.selnevik.p70.IP116sSdTime;
import com.selnevik.p70.R;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.LANSocket;
import com.selnevik.utils.Log;
import com.selnevik.utils.MemoryCache;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeAgent {
	private static final Log LOG = Log.getLog();
	private static NativeAgent instance = null;
	/**
	 * Key-value store behind putCache and getCache(key), shared across the class. getInstance
	 * replaces it with an empty map when it first builds the singleton, so entries put before that
	 * are dropped.
	 */
	private static Map<String, Object> cache = new HashMap<String, Object>();
	public static int getFixLenth=0;
	public static int getFixLenth2=0;

	
	public static HashMap<String, LANSocket> mPT180Socket = new HashMap<String, LANSocket>();
	/**
	 * Surface registry keyed by device id: initDevicesABView fills it, and onConnectAndStartPlayer
	 * reads it to choose which view receives redraw requests.
	 */
	public static HashMap<String,GLSurfaceView> mGLSurfaceViewHMap = new HashMap<String,GLSurfaceView>();
	public static HashMap<String,DeviecesGLRenderer> mGLRendererHMap = new HashMap<String,DeviecesGLRenderer>();
	/**
	 * Set to the singleton on every getInstance call, including the nested call made during first
	 * construction.
	 */
	public static NativeAgent mApp;
	
	private int day=0;
	public static String SHARE_USER = "";
	public static String SHARE_GID = "";
	public static String isSendGCMNotifiaction=null;
	public static boolean isIP116Auth;
	public static List<String> mAuthDeviceUpdateList = new ArrayList<String>(); 
	public String PT180_TOPIC="00S/01/P/180/";
	/**
	 * Prefix of the per-device topic that onConnect builds.
	 */
	public String TOPIC="00s/01/x/300/";
	 /**
	  * Reused by onNativeSDPlayBackTime on each call. The same list object goes into every
	  * PlayBackEvent, so it is cleared and refilled under any subscriber that keeps it.
	  */
	 private ArrayList<IP116sSdTime> sdTimeList = new ArrayList<IP116sSdTime>();
	private static Cache mCache;
	private MemoryCache mMemoryCache;
	private Account mIP116Account;
	private boolean is_playback;
	public HashMap<String, Bitmap> imageCache = new HashMap<String, Bitmap>();
	public static AccountManager AccountManager;
	private static Map<String, List<AMShareDevice>> myShareList = new HashMap<String, List<AMShareDevice>>();
	private static List<AMShareDevice> myForShareList = new ArrayList<AMShareDevice>();

	public ArrayList<Account> LANAccountList = new ArrayList<Account>();
	public ArrayList<Account> LANAccountList_Current = new ArrayList<Account>();
	
	public GLSurfaceView mGLSurfaceView;
	
	public String GROUP_INDEX="";
	
	private List<String> mGroupIndex = new ArrayList<String>();
	public List<String> getGroupList(){
		return mGroupIndex;
	}
	
	public void setGroupList(List<String> mGroupIndex){
		this.mGroupIndex = mGroupIndex;
	}
	
	
	private Map<String,String> shareMap=new HashMap<String,String>();
	
	public Map<String, String> getShareMap() {
		return shareMap;
	}
	
	/**
	 * This and getSareUserList return the same static map, so a change made through either is seen
	 * through the other.
	 */
	public static Map<String, List<AMShareDevice>> getSareList() {
		return myShareList;
	}
	
	public static Map<String, List<AMShareDevice>> getSareUserList() {
		return myShareList;
	}

	public static List<AMShareDevice> getForSareUserList() {
		return myForShareList;
	}


	/**
	 * Lazily creates the shared Cache from the application context. The method is synchronized on
	 * the class, so concurrent first calls create only one instance.
	 */
	public final synchronized static Cache getCache() {
		if (mCache == null)
			mCache = new Cache(Meltazo.getInstance()
					.getApplicationContext());
		return mCache;
	}
	
	/**
	 * Synchronized on this instance; fetches MemoryCache's singleton once and keeps it.
	 */
	public final synchronized MemoryCache getMemoryCache() {
		if (mMemoryCache == null)
			mMemoryCache = MemoryCache.getInstance();
		return mMemoryCache;
	}
	
	public void putCache(String key, Serializable value) {
		cache.put(key, value);
	}
	
	public final synchronized Account getIP116Account() {
		return mIP116Account;
	}
	
	public final synchronized void setIP116Account(Account mIP116Account) {
		this.mIP116Account = mIP116Account;
	}

	/**
	 * Casts the stored Object back to Serializable. putCache only accepts Serializable values, so
	 * its entries cast cleanly; a missing key yields null.
	 */
	public Serializable getCache(String key) {
		return (Serializable) cache.get(key);
	}
	/**
	 * Lazily builds the singleton without locking. On first use it resets the key-value cache,
	 * fetches the account manager, clears the stored device id and loads the native libraries.
	 * Only then does it register native callbacks, because calling a native method before its
	 * library is loaded throws UnsatisfiedLinkError. The nested getInstance call inside this block
	 * sees instance already set, so it returns without repeating initialisation.
	 */
	public static NativeAgent getInstance(){
    	if (instance == null) {
    		instance = new NativeAgent();
    		cache = new HashMap<String, Object>();
    		
    		AccountManager = SelnevikManager.getAccountManager(Meltazo.getInstance());// 设备中心
    		getCache().setIP116DeviceId(null);
    		 LoadLibraries();
    		 NativeAgent.getInstance().NativeSetCallBack();
    		 // Image loader defaults: a placeholder for empty or failed URIs, with caching in
    		 // memory and on disk. The configuration caps the disk cache at 50 * 1024 * 1024 =
    		 // 52,428,800 bytes and 50 files.
    		 DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
	                 .showImageForEmptyUri(R.drawable.empty_photo)
	                 .showImageOnFail(R.drawable.empty_photo)
	                 .cacheInMemory(true)
	                 .cacheOnDisc(true)
	                 .build();
	        
	         ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(Meltazo.getInstance().getApplicationContext())
	                 .defaultDisplayImageOptions(defaultOptions)
	                 .discCacheSize(50 * 1024 * 1024)
	                 .discCacheFileCount(50)
	                 .writeDebugLogs() 
	                 .build();
	         ImageLoader.getInstance().init(config);
		}
    	mApp = instance;
    	return instance;
    }
	
	 public final synchronized HashMap<String, Bitmap> getImgaCacheMap() {
			return imageCache;
		}
	
	  /**
	   * The status selects the event. Status 0 posts a received message. Status 1 records
	   * connectCode on the Account matching gid, when gid is non-empty and known, and posts a
	   * connect event. Status 2 posts a disconnect, and any other status is ignored.
	   */
	  public void onMqttMessageCallback(int status,int connectCode, String clientid,String gid,String topic, String message) {
			if (status==0)
			    EventBusFactory.getInstance().post(new OnMessageCallbackDIB(gid,clientid,topic, message));
			else if (status==1){
				if (gid!=null && !gid.isEmpty()){
					Account ac = AccountManager.getAccount(gid);
					if (ac != null) {
						ac.setMqttStatus(connectCode);
					}
				}
				EventBusFactory.getInstance().post(new OnConnectCallbackDIB(gid,clientid,connectCode));
			}
			else if (status==2)
				EventBusFactory.getInstance().post(new OnDisconnectCallbackDIB(gid,clientid));
	    }
	  
	  
	  /**
	   * Status 0 asks the current surface to draw a frame, and it is skipped when no surface is
	   * set. This matters because the renderers use RENDERMODE_WHEN_DIRTY and draw only on
	   * request. Status 1 posts a PlayerEvent carrying type, status 2 only logs, and others are
	   * ignored.
	   */
	  public void onNativeVideoCallBack(int status,int type) {
		  if (status==0){
			  if (mGLSurfaceView != null){
			   mGLSurfaceView.requestRender();
			  }
		  }
		  else if (status==1){
			  EventBusFactory.getInstance().post(new PlayerEvent(type));
		  }
		  else if (status==2){
			  LOG.e("NAV==="+status+"/state:"+type);
		  }
	    }
	  
	  public void onNativePlaybackCallBack(int time) {
		    EventBusFactory.getInstance().post(new PlayerPTSEvent(time));
	    }
	  
	  /**
	   * Status 10 and 11 both post a MediaMsgEvent, and 11 also marks the device's Account as
	   * P2P-connected. Status 21 posts P2PstatusEvent(21) and clears that flag, while 22 posts
	   * P2PstatusEvent(22) without touching the Account. Other codes do nothing, and Account
	   * updates are skipped for unknown device ids.
	   */
	  public void onNativeMsgCallBack(int status,String deviceid) {
		  if (status == 10){
			  EventBusFactory.getInstance().post(new MediaMsgEvent(deviceid));
		  }
		  else if (status == 11){
			  EventBusFactory.getInstance().post(new MediaMsgEvent(deviceid));
			  Account ac = AccountManager.getAccount(deviceid);
			  if (ac!=null){
				  ac.setP2PConnect(true);
			  }
		  }
		  else if (status == 21){
			  EventBusFactory.getInstance().post(new P2PstatusEvent(21));
			  Account ac = AccountManager.getAccount(deviceid);
			  if (ac!=null){
				  ac.setP2PConnect(false);
			  }
		  }
		  else if (status == 22){
			  EventBusFactory.getInstance().post(new P2PstatusEvent(22));
		  }
	    }
	  
	  /**
	   * sdtime and recdTyperId must each hold at least length entries. Record type 0 maps to "01"
	   * and any other value to "02": for length 2, sdtime {100, 200} and recdTyperId {0, 5}, the
	   * list becomes (100, "01"), (200, "02"). A length of zero posts an empty list. The day
	   * parameter hides the field of the same name.
	   */
	  public void onNativeSDPlayBackTime(int day,int length,int [] sdtime,int[] recdTyperId) {
		  
		  sdTimeList.clear();
		  
		  for (int i=0; i<length; i++){
			 IP116sSdTime mIP116sSdTime = new IP116sSdTime();
			 mIP116sSdTime.setTime(sdtime[i]); 
			 if (recdTyperId[i]==0)
				 mIP116sSdTime.setRecdType("01");
			 else
				 mIP116sSdTime.setRecdType("02");
			 sdTimeList.add(mIP116sSdTime);
		  } 
	    	EventBusFactory.getInstance().post(new PlayBackEvent(day,length,sdTimeList));
	    }
    
  
   
    public void onMediaImage(byte[] imgage,int len,int time) {
    	 if ( imgage != null && len>0&& time>0){
		      // Decodes the whole array, not just the first len bytes; len only has to be
		      // positive. A time of 1234 stores the bitmap under key "1234", replacing any earlier
		      // one with that time. Data that cannot be decoded is dropped.
		      Bitmap bitmap =  BitmapFactory.decodeByteArray(imgage, 0, imgage.length);
		      if (bitmap != null){
		    	  getImgaCacheMap().put(time+"", bitmap);
		      }
	    }
    }
    
    public void DisplayImage(ImageView imageView,String imagetime) {
    	 // Looks up by the same decimal-string key that onMediaImage uses; with no cached bitmap,
    	 // the view is left unchanged.
    	 Bitmap bitmap = getImgaCacheMap().get(imagetime);
    	 if (bitmap != null)
    		 imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
    }
    
   
    
    
    /**
     * 获取server的视频宽高
     */
    public void onWidthHeightMessage(int width, int height,int touchwidth,int touchheight) {
        // Passes both the video size and the touch-area size to subscribers in one event.
        EventBusFactory.getInstance().post(new VideoSizeEvent(width, height,touchwidth,touchheight));
    }  
    
    /**    mqtt通信接口定义      */
    public void NativeSetCallBack() { 
		// getInstance calls this once, after the libraries are loaded.
		setCallBack();
    }  
    public void NativeAddMqttClientDIB(String clientid,String url, int port,String comment, String commtype,String passwd, final String topic) {  
		// These MQTT wrappers pass their arguments straight to static native methods and discard
		// the int each one returns.
		addMqttClient(clientid, url, port,comment, commtype, passwd, topic);
    }  
    public void NativeSubscribeTopicDIB(String clientid,String topic) {   
    	onMqttSubTopic( clientid,topic);
    } 
    public void NativeRemoveMqttDIB(String clientid,String topic) {   
    	onMqttUnSubTopic( clientid,topic);
    } 
    public void NativeDestroyMqttDIB(String clientid) {   
    	destroyMqtt(clientid);
    } 
    public void NativePublishMessage(final String clientid,final String topic, final String msg) {
    	onMqttPublishMsg(clientid, topic,msg); 
    } 
    
    /**    音视频控制开始      */
    public void initABView(GLSurfaceView GLSurfaceView_gl) { 
    	// The surface must be stored before initOpenglRender, which configures it.
    	mGLSurfaceView = GLSurfaceView_gl;
    	initOpenglRender();
    }  
    
    /**
     * Gives each device its own DeviecesGLRenderer and records the view by device id, so
     * onConnectAndStartPlayer can later make it the active surface. The EGL client version must be
     * set before setRenderer, and GLSurfaceView accepts only one setRenderer call, so each view
     * should pass through here once.
     */
    public void initDevicesABView(String mDeviceid,GLSurfaceView glsurface_gl) { 
    	glsurface_gl.setFocusable(true);
		glsurface_gl.setLongClickable(true);
		glsurface_gl.setEGLContextClientVersion(2);    
		DeviecesGLRenderer mGLRenderer = new DeviecesGLRenderer(mDeviceid);
		glsurface_gl.setRenderer(mGLRenderer);
		glsurface_gl.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		glsurface_gl.requestRender();
		mGLSurfaceViewHMap.put(mDeviceid, glsurface_gl);
     } 
    
    public void onConnectAndStartPlayer(String mDeviceid ) {
    	// If no view was registered for the id, mGLSurfaceView becomes null and frame callbacks
    	// stop requesting redraws. Connecting comes before starting the player.
    	mGLSurfaceView = mGLSurfaceViewHMap.get(mDeviceid);
    	onConnect(mDeviceid);
    	startPlayer();
    }
    
  	/**
  	 * Same setup as for device views but with a single GLRenderer. Version 2 must be set before
  	 * setRenderer, and a second call on the same view fails because a renderer can be set only
  	 * once.
  	 */
  	private void initOpenglRender() {
  		mGLSurfaceView.setFocusable(true);
  		mGLSurfaceView.setLongClickable(true);
  		mGLSurfaceView.setEGLContextClientVersion(2);
  		GLRenderer mGLRenderer = new GLRenderer();
  		mGLSurfaceView.setRenderer(mGLRenderer);
  		mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
  		mGLSurfaceView.requestRender();
  	}
    
  	/**
  	 * Must run before any native method below is called; getInstance does this on first use.
  	 */
  	public static void LoadLibraries() {
  		System.loadLibrary("QBase");
  		System.loadLibrary("webrtc_audio");
  		System.loadLibrary("AVPlayer");
  	}
    /**
     * Native entry points bound to the libraries loaded by LoadLibraries; the public wrappers
     * below forward to them.
     */
    public native void initPlayer();//初始化
    public native int onStartPlayer();
    public static native int onStopPlayer();
    public native void setCallBack();//设置视频回调
    private static native int onMqttPublishMsg(String clientid,final String topic,final String msg);
    private static native int onMqttUnSubTopic(String clientid,final String topic); 
    private static native int onMqttSubTopic(String clientid,final String topic);
    public static native int destroyMqtt(String clientid); 
    public static native int destroyAllMqtt(); 
    private native static int addMqttClient(final String clientid, final String url, final int port, final String comment, final String commtype, final String passwd, final String topic);
    
    public static native void init(int width,int height);
    public static native void initGlRender(String deviceid,int width,int height);
    
    public native int onStartRecordMP4(String filename);    
    public native int onStopRecordMP4();
    
    
    public native int onSnapshot(String filename);
    
    public native int onStartAudio();//开启对讲 
    public native int onStopAudio();//关闭对讲 
    public native int onAudioMute(int state);//静音
    
    public static native void step(float zoomRatio,float translationX, float translationY);
    public static native void stepGlRender(String deviceid,float zoomRatio,float translationX, float translationY);
    
    public native int avInit(String deviceId, int port,String strTagId, int mountType);
    public native int avConnect(String deviceId, String topic);//连接
    public static native int avStartLive();//直播
    public static native int avStop();//停止
    public static native int avDisConnect();
    
    public static native int avFindDevice(String deviceId);//设备寻找
    public static native int avAnswer(int answer_ringing); //answerRinging
    
    public static native int avScanWifi();
    public static native int avGetWifiAndSetTimeZone(String deviceId, String timeZoneId);
    public static native int avSetWifi(int channel, String ssid, String sspl, String encryptType, String email);
    public static native int avGetPasswdFetch(String email,long msgNum);
    
    public static native int avPlaybackQuick(int interval);
    public static native int avGetPlaybackTimeRange(int direction); //getPlaybackTimeRange
    public static native void avSeekPlayback(final String deviceId, final long millisSeekTo);//控制快进
    
    public static native void avStartPlayback(int playBackDay, final String deviceId, long seekTime, long startTs);
    
    public static native int avPausePlayback(); //pausePlayback
    public static native int avResumePlayback(); //resumePlayback
    
    public static native int avMountSet(int i); //mountSet
    public static native int avSendPTZ(int type,int x,int y,int z);  //sendPTZ
    public static native int avSnapshot(); // snapshot
    public static native int avNotificationHistory(int page_idx, int datetime,int direction); //notificationHistory
    
  
    
    public void InitDeviceView(String deviceid,int surface_width, int surface_height) {
      	
    	// Passes the device id along with the surface size to initGlRender, whereas InitView calls
    	// the unkeyed init.
    	initGlRender(deviceid,surface_width, surface_height);
    }
    
    public void InitView(int surface_width, int surface_height) {
    	
    	init(surface_width, surface_height);
    }
    
    public void StepView(float zoomRatio, float translationX, float translationY) {
    	step(zoomRatio, translationX, translationY);
    }
    
    public void StepViewGlRender(String deviceid,float zoomRatio, float translationX, float translationY) {
    	stepGlRender(deviceid,zoomRatio, translationX, translationY);
    }
  
    public void onConnect(String deviceid) { 
    	// initPlayer runs before avConnect. For device id ABC, the topic is
    	// "00s/01/x/300/ABC/post/111".
    	initPlayer();
    	String topic = TOPIC+deviceid+"/post/111";
    	avConnect(deviceid, topic);
    } 
    
    public void onDisConnect() {    
    	avDisConnect();
    } 
    
    public void startPlayBack(int playBackDay, int seekTime, int startTs){
		// The device id comes from the shared Cache rather than a parameter, so it must be stored
		// there first. seekTime and startTs are widened to long for the native call, and
		// onStartPlayer runs before playback begins.
		String deviceId =  getInstance().getCache().getIP116DeviceId();
		onStartPlayer();
		avStartPlayback(playBackDay, deviceId, seekTime, startTs);
	}
    
    public void startSave(String path,String filename) {
    	// Creates the folder if it is missing, then records to path + "/" + filename; for example,
    	// "/sdcard/rec" and "a.mp4" give "/sdcard/rec/a.mp4".
    	File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
    	NativeAgent.getInstance().onStartRecordMP4(path+"/"+filename); 
    }
    
    public void stopSave() {
    	NativeAgent.getInstance().onStopRecordMP4();
    }
    
    public void snapshot(String path,String filename) {
    	// Uses the same folder creation and path joining as startSave.
    	File file = new File(path);
    	if (!file.exists()) {
    		file.mkdirs();
    	}
    	NativeAgent.getInstance().onSnapshot(path+"/"+filename); 
    } 
    
    public void startAudioIn() {
    	NativeAgent.getInstance().onStartAudio();
    } 
    
    public void stopAudioIn() {
    	NativeAgent.getInstance().onStopAudio();
    } 
    public void setAudioMute(int mute) {
    	NativeAgent.getInstance().onAudioMute(mute);
    }
    
    public void startPlayer() {
    	// Starts the local player before requesting live video; stopPlayer undoes these steps in
    	// reverse order.
    	onStartPlayer();
    	avStartLive();
    }
    
    /**
     * 功能描述: 停止播放
     */
    public void stopPlayer() {
    	avStop();
    	onStopPlayer();
    }
    
    public void zoomView(float zoomRatio, float translationX, float translationY) {
    	// Goes to the Java GLRenderer's static zoom rather than the native step used by StepView.
    	GLRenderer.zoom(zoomRatio, translationX, translationY);
    }
    
    /**
     * 功能描述：设备寻找
     * 
     * @param deviceId
     *            设备Id
     */
    public void FindDevice(String deviceId) {
    	avFindDevice(deviceId);
    }
    
    /**
     * 功能描述：获取WiFi并设置时区
     * 
     * @param deviceId
     *            设备Id
     */
    public void getWifiAndSetTimeZone(String deviceId,final String timeZoneId) {
    	 avGetWifiAndSetTimeZone(deviceId, timeZoneId);
    }
    
    /**
     * 功能描述： 编辑WiFi
     * 
     * @param wifiMode
     *            WiFi模式
     * @param ssidName
     *            wifi名称
     * @param password
     *            密码
     * @param authMode
     *            认证方式
     * @param email
     *            邮箱
     */
    public void sendWiFiSet(int wifiMode, String ssidName, String password, String authMode,String email){
    	// Arguments map in order to the native call's channel, ssid, sspl, encryptType and email;
    	// the int result is discarded.
    	avSetWifi(wifiMode, ssidName, password, authMode, email);
    }
    
    /**
     * @param email  邮箱
     * @param time
     *            时间
     */
    public void onGetPasswdFetch(String email, long time){ 
    	// The time value is passed as msgNum to the native call.
    	avGetPasswdFetch(email, time);
    }

   
    
}
