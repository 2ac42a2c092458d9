/*
 * Runs the one-tap Wi-Fi setup screen: the SSID field is filled from the current Wi-Fi, and
 * pressing the configure button starts a one-second progress thread and a smart-link broadcast of
 * the password and SSID. When the smart-link completes, the handler waits ten seconds and then
 * sends up to three UDP probes three seconds apart. A UDP reply supplies the device ID, which
 * starts push work and a connection to the main server. Server replies arrive through
 * replyListener, which parses fixed-position fields, stores them in shared preferences and posts
 * handler codes. A registration reply opens the main menu; a smart-link timeout, a full progress
 * bar or three unanswered probes end the run and re-enable the buttons.
 */
package com.meltazo.cw100;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baidu.android.pushservice.PushManager;
import com.meltazo.push.Utils;
import com.demo.constant.MeltazoDialog;
import com.demo.constant.Constant;
import com.demo.constant.CwReListener;
import com.demo.constant.Net;
import com.demo.constant.SendData;
import com.demo.constant.SocketConnect;
import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;
import com.hiflying.smartlink.v3.SnifferSmartLinker;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnSmartLinkListener so the shared smart-link instance reports completion and timeout
 * here; both callbacks hand their work to the handler.
 */
public class OnePurch extends Activity implements OnSmartLinkListener{
	TextView LoadText,ChooseText;
	LinearLayout UsernameLayout;
	LinearLayout PasswordLayout;
	EditText Username,Password;
	ToggleButton Check;
	Button Dispose,OneConfig,Apmode;
	TextView UsernameText,PasswordText;
	/**
	 * Keeps ProcessThread looping; cleared by handler codes 2, 6 and 7 and in onDestroy, which
	 * stops the progress bar.
	 */
	boolean stateChange=true;
	/**
	 * True from Process() until a code 6 or 7 reset; the Wi-Fi receiver reads it to keep the
	 * configure button off during a run.
	 */
	boolean flags=false;
	LinearLayout showlayout;
	ProgressBar myprogress; 
	TextView Notice;
	int current;
	Timer timer;
	/**
	 * Set once a UDP reply arrives, so later timer ticks send no more probes.
	 */
	boolean IsStop=false;
	String one="3";
	//--------------登陆帐号---------------
	String str="";
	/**
	 * Empty until a reply arrives: "1" after the UDP reply, "0" after a registration reply; code 2
	 * treats "0" as success.
	 */
	String Isok="";
	String  Complete,DIP,IP,PORT,DeviceID,Result;
	/**
	 * Counts UDP replies; code 3 acts only when it equals 1.
	 */
	int times=0;
	/**
	 * Timer ticks since code 4; the first three send probes and the fourth reports failure.
	 */
	int attempts=0;
	int DPort;
	UdpMythread mythreadS;
	GetMianIpAddress getMianIpAddress;
	GetChildIpAddress getChildIpAddress;
	//-------------一键配置-----------
	private BroadcastReceiver mWifiChangedReceiver;
	protected SnifferSmartLinker mSnifferSmartLinker;
	/**
	 * Guards against starting the smart-link twice; set after a successful start and cleared by
	 * onCompleted or onTimeOut.
	 */
	private boolean mIsConncting = false;
	protected ProgressDialog mWaitingDialog;
	protected Handler mViewHandler = new Handler();
	ProcessThread prothread;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSnifferSmartLinker = SnifferSmartLinker .getInstence();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.onepurch);
		GC.context=this;
		// Preferences must be loaded before DeviceID is read and before replyListener stores
		// anything.
		Constant.preferences = getSharedPreferences(Constant.FileName, Context.MODE_PRIVATE);
		DeviceID = Constant.GetSpData(Constant.preferences, Constant.Keyvalue);//设备ID
		// Registered before any socket work so replies reach replyListener.
		CwReListener.setListener(replyListener);//监听输出
		// findview must run first, because listener and LoadLayout both use the views it looks up.
		findview();
		listener();
		LoadLayout();
		Constant.RegisterGCM();
	}
	
	public void findview(){
		LoadText=(TextView)findViewById(R.id.textview);
		ChooseText=(TextView)findViewById(R.id.textremeber);
		UsernameLayout=(LinearLayout)findViewById(R.id.usernamelayout);
		PasswordLayout=(LinearLayout)findViewById(R.id.passwordlayout);
		Username=(EditText)findViewById(R.id.username);
		Password=(EditText)findViewById(R.id.password);
		Check=(ToggleButton)findViewById(R.id.isremember);
		Dispose=(Button)findViewById(R.id.dispose);
		UsernameText=(TextView)findViewById(R.id.usernametext);
		PasswordText=(TextView)findViewById(R.id.passwordtext);
		showlayout=(LinearLayout)findViewById(R.id.showlayout);
		myprogress = (ProgressBar) findViewById(R.id.progress_horizontal_color);
		Notice=(TextView)findViewById(R.id.notice);
		OneConfig=(Button)findViewById(R.id.OnePurch);
		Apmode=(Button)findViewById(R.id.APMode);
		Username.setText(Constant.GetCurrentWifi(OnePurch.this));
	}
	
	public void listener(){
		Check.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Checked shows the password as plain text, unchecked masks it; the icon follows
				// the same state.
				if(arg1){
					Password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else{
					Password.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				Check.setBackgroundResource(arg1?R.drawable.icon3choose:R.drawable.icon3unchoose);
			}
		});
		
		OneConfig.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Counters and the stop flag are reset first so a retry starts a fresh probe
				// cycle.
				attempts=0;
				times=0;
				IsStop=false;
				// Nothing happens with an empty SSID field, as after the receiver clears it when
				// Wi-Fi drops.
				if(Username.getText().toString().length()>0){
					Apmode.setVisibility(View.GONE);
					OneConfig.setEnabled(false);
					myprogress.setProgress(0);
					myprogress.setIndeterminate(false);
					stateChange=true;
					// The progress thread starts even if the smart-link start below throws.
					Process();
					if(!mIsConncting) {
						try {
							mSnifferSmartLinker.setOnSmartLinkListener(OnePurch.this);
							// Arguments go in password, SSID order; both are trimmed, so outer
							// spaces in either are not sent.
							mSnifferSmartLinker.start(OnePurch.this.getApplicationContext(), Password.getText().toString().trim(), Username.getText().toString().trim());
							// Set only when start returns normally, so a failed start can be
							// retried by a later press.
							mIsConncting = true;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		
		Apmode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(OnePurch.this,ApDirectory.class);
				startActivity(intent);
				finish();
			}
		});
		
		//网络监听
		mWifiChangedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				// Runs on every connectivity broadcast and checks only the Wi-Fi network's state.
				ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if (networkInfo != null && networkInfo.isConnected()) {//网络状态
					Username.setText(Constant.GetCurrentWifi(OnePurch.this));
					Password.requestFocus();
					// Stays disabled while a configuration run is in progress.
					OneConfig.setEnabled(!flags);
				} else {
					// Without Wi-Fi the SSID is cleared and configuring is blocked.
					Username.setText("");
					Password.requestFocus();
					OneConfig.setEnabled(false);
				}
			}
		};
		// Unregistered in onDestroy.
		registerReceiver(mWifiChangedReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
	
	/**
	 * Dispatches each reply by fixed character positions. The first test excludes CGS strings,
	 * which could also hold "49" at positions 6-7. A string too short for its substring calls
	 * throws, and the catch ignores it.
	 */
	CwReListener.SendData replyListener=new CwReListener.SendData() {
		@Override
		public void senddata(String datastr) {
			System.out.println("str========="+datastr);
			try{
				if (!datastr.startsWith("CGS") && datastr.substring(6, 8).equals("49")) {//注册SOCKET指令回复
					// Registration reply: chars 8-17 are the ten-character device ID, char 18 must
					// be 'T', chars 19-20 give a length and the inside address follows; with
					// length "08" the address is chars 21-28.
					if (datastr.substring(18, 19).equals("T")) {
						Isok="0";
						Constant.StoreSpData(Constant.preferences, Constant.Keyvalue, datastr.substring(8,18));//设置设备ID
						Constant.StoreSpData(Constant.preferences, "bool", "1");
						int leng=Integer.parseInt(datastr.substring(19, 21));
						Constant.StoreSpData(Constant.preferences, Constant.InsideAddress, datastr.substring(21, 21+leng));
						hand.sendEmptyMessage(2);
					}
				} else if (datastr.substring(0, 11).equals("CGW100SCUDP")) {//UDP监听返回
					// UDP reply: chars 11-18 hold an eight-character ID; "00" is appended, so the
					// stored key is ten characters like the one the registration reply stores.
					times++;
					Isok="1";
					timer.cancel();
					IsStop=true;
					DeviceID=datastr.substring(11, 19);
					Constant.StoreSpData(Constant.preferences, Constant.Keyvalue, DeviceID+"00");
					hand.sendEmptyMessage(3);
				} else if (datastr.substring(0, 3).equals("CGS")) {
					if (datastr.substring(3, 4).equals("1")) {//返回SOCKET IP及端口号
						// Two length-prefixed fields. Example: "CGS1" + "11" + an 11-char IP +
						// "04" + a 4-char port gives Ipleng 11, Portleng read from chars 17-18, IP
						// from chars 6-16 and PORT from chars 19-22.
						int Ipleng=Integer.parseInt(datastr.substring(4, 6));
						int Portleng=Integer.parseInt(datastr.substring(6+Ipleng,8+Ipleng));
						IP=datastr.substring(6, 6+Ipleng);
						PORT=datastr.substring(8+Ipleng,8+Ipleng+Portleng);
						Constant.StoreSpData(Constant.preferences, Constant.KeyServerIp, IP);
						Constant.StoreSpData(Constant.preferences, Constant.KeyServerPort, PORT);
						hand.sendEmptyMessage(5);
					}
				}
			}catch(Exception e){
			System.out.println("Error...");
			};
		}
	};
	
	/**
	 * Runs the setup steps on the main thread by code: 1 smart-link done, 2 registration reply, 3
	 * UDP reply, 4 start probing, 5 server address stored, 6 smart-link timeout, 7 failure.
	 */
	Handler hand=new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 1:
				// The ten-second wait runs on a worker thread so the main thread is not blocked
				// before code 4.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							Thread.sleep(10000);
							hand.sendEmptyMessage(4);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
				
				break;
			case 2:
				// Stops the progress thread whether or not registration succeeded.
				stateChange=false;
				if(Isok.length()>0){
					if(Isok.equals("0")){
						Notice.setText(getResources().getString(R.string.finishpurched));
						// On success the stored flags are set and MainMenu replaces this screen.
						Constant.StoreSpData(Constant.preferences, "auto", "0");
						Constant.StoreSpData(Constant.preferences, "outin", "1");
						Intent intent=new Intent(OnePurch.this,MainMenu.class);
						startActivity(intent);
						finish();
					}else{
						Notice.setText(getResources().getString(R.string.failedpurched));
						Constant.StoreSpData(Constant.preferences, "auto", "2");
						Constant.StoreSpData(Constant.preferences, Constant.Keyvalue,DeviceID+"00");
					}
				}
				break;
			case 3:
				// Push work uses the api_key meta-data value; the main-server thread starts two
				// seconds later on its own thread.
				if(times==1){
					PushManager.startWork(getApplicationContext(),
							0,
							Utils.getMetaValue(OnePurch.this, "api_key"));
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							try {
								Thread.sleep(2000);
								getMianIpAddress=new GetMianIpAddress();
								getMianIpAddress.start();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
				break;
			case 4:
				timer=new Timer();
				// Ticks at 0, 3 and 6 seconds send a probe while attempts is 0-2; the tick at 9
				// seconds sees 3, cancels the timer and posts failure. With the ten-second wait
				// from code 1, failure comes 19 seconds after the smart-link completes.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						if(!IsStop){
							if(attempts<3){
								mythreadS=new UdpMythread();
								mythreadS.start();
							}else{
								timer.cancel();
								hand.sendEmptyMessage(7);
							}
						}
					// Counts every tick, including those skipped after IsStop.
					attempts++;
					}
				}, 0,3000);
				break;
			case 5:
				getChildIpAddress=new GetChildIpAddress();
				getChildIpAddress.start();
				break;
			case 6:
				stateChange=false;
				// Count is 1 only after the user chose retry in ApPurchDialog, so a later timeout
				// offers Login instead of AP mode.
				MeltazoDialog.showUploading.close();
				if(Count==1){
					LoginDialog();
				}else{
					ApPurchDialog();
				}
				// Resets the run so the configure and AP buttons work again.
				showlayout.setVisibility(View.GONE);
				current=0;
				flags=false;
				OneConfig.setEnabled(true);
				Apmode.setVisibility(View.VISIBLE);
				break;
			case 7:
				// Reached from the probe timer or a full progress bar; clearing stateChange stops
				// ProcessThread from posting code 7 every second.
				stateChange=false;
				MeltazoDialog.showDialog(OnePurch.this, getResources().getString(R.string.exceptionerror));
				showlayout.setVisibility(View.GONE);
				current=0;
				flags=false;
				OneConfig.setEnabled(true);
				Apmode.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	
	/**
	 * Marks a run active, shows the progress panel and starts a new ProcessThread; the caller must
	 * set stateChange true first.
	 */
	public void Process(){
		flags=true;
		showlayout.setVisibility(View.VISIBLE);
		prothread=new ProcessThread();
		prothread.start();
	}
	
	/**
	 * Adds one step per second to both progress values; once the bar is full it posts code 7 each
	 * second until stateChange is cleared.
	 */
	class ProcessThread extends Thread{
		public void run(){
			while(stateChange){
				current =myprogress.getProgress();
				int max=myprogress.getMax();
				if(current >=max){
					hand.sendEmptyMessage(7);
				}else{
					myprogress.setProgress(current+1);
					myprogress.setSecondaryProgress(current+1);
				}
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}	
		}
	}
	
	/**
	 * Opens the UDP socket and sends one probe carrying the SSID and password; errors are printed
	 * and the next timer tick sends again.
	 */
	class UdpMythread extends Thread{
		public void run(){
			try {
				SocketConnect.UdpConnect();
				SocketConnect.UdpSend(SendData.ClientUdp(Username.getText().toString(), Password.getText().toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@SuppressLint("RtlHardcoded")
	public void LoadLayout(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int ScreenWidth   = dm.widthPixels;
		int ScreenHeight  = dm.heightPixels;
		
		LinearLayout.LayoutParams LoadParam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LoadParam.gravity=Gravity.CENTER;
		LoadParam.topMargin=(int)(0.15f*ScreenHeight+0.5f);
		LoadText.setLayoutParams(LoadParam);
		
		
		LinearLayout.LayoutParams UserLayoutParam=new LinearLayout.LayoutParams((int)(0.94444f*ScreenWidth+0.5f), (int)(0.08828125f*ScreenHeight+0.5f));
		UserLayoutParam.gravity=Gravity.CENTER;
		UserLayoutParam.topMargin=(int)(0.0975f*ScreenHeight+0.5f);
		UsernameLayout.setLayoutParams(UserLayoutParam);
		
		LinearLayout.LayoutParams PasswordLayoutParam=new LinearLayout.LayoutParams((int)(0.944444f*ScreenWidth+0.5f), (int)(0.08828125f*ScreenHeight+0.5f));
		PasswordLayoutParam.gravity=Gravity.CENTER;
		PasswordLayout.setLayoutParams(PasswordLayoutParam);
		
		RelativeLayout.LayoutParams DisposeParam=new RelativeLayout.LayoutParams((int)(0.3027777f*ScreenWidth+0.5f), (int)(0.073f*ScreenHeight+0.5f));
		DisposeParam.addRule(RelativeLayout.CENTER_VERTICAL,1);
		DisposeParam.topMargin=(int)(0.1f*ScreenHeight+0.5f);
		DisposeParam.leftMargin=(int)(0.0617f*ScreenWidth+0.5f);
		Dispose.setLayoutParams(DisposeParam);
		
		RelativeLayout.LayoutParams OneConfigParam=new RelativeLayout.LayoutParams((int)(0.3027777f*ScreenWidth+0.5f), (int)(0.073f*ScreenHeight+0.5f));
		OneConfigParam.topMargin=(int)(0.05f*ScreenHeight+0.5f);
		OneConfig.setLayoutParams(OneConfigParam);
		
		RelativeLayout.LayoutParams ApmodeParam=new RelativeLayout.LayoutParams((int)(0.3027777f*ScreenWidth+0.5f), (int)(0.073f*ScreenHeight+0.5f));
		ApmodeParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,1);
		ApmodeParam.topMargin=(int)(0.15f*ScreenHeight+0.5f);
		ApmodeParam.leftMargin=(int)(0.0617f*ScreenWidth+0.5f);
		Apmode.setLayoutParams(ApmodeParam);
		
		LinearLayout.LayoutParams UsernameParam=new LinearLayout.LayoutParams((int)(0.644444f*ScreenWidth+0.5f), (int)(0.08828125f*ScreenHeight+0.5f));
		UsernameParam.gravity=Gravity.LEFT|Gravity.CENTER_VERTICAL;
		UsernameParam.leftMargin=(int)(0.0375f*ScreenWidth+0.5f);
		Username.setLayoutParams(UsernameParam);
		// Both fields share one params object, so they get the same size.
		Password.setLayoutParams(UsernameParam);
		
		LinearLayout.LayoutParams TextParam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		TextParam.gravity=Gravity.LEFT|Gravity.CENTER_VERTICAL;
		TextParam.leftMargin=(int)(0.0675f*ScreenWidth+0.5f);
		UsernameText.setLayoutParams(TextParam);
		PasswordText.setLayoutParams(TextParam);
		
		LinearLayout.LayoutParams ChooseTextParam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ChooseTextParam.topMargin=(int)(0.045625f*ScreenHeight+0.5f);
		ChooseTextParam.leftMargin=(int)(0.0175f*ScreenWidth+0.5f);
		ChooseText.setLayoutParams(ChooseTextParam);
		
		// Width and height both come from the screen width, keeping the toggle square.
		LinearLayout.LayoutParams CheckboxParam=new LinearLayout.LayoutParams((int)(0.067222f*ScreenWidth+0.5f), (int)(0.067222f*ScreenWidth+0.5f));
		CheckboxParam.topMargin=(int)(0.045625f*ScreenHeight+0.5f);
		CheckboxParam.leftMargin=(int)(0.0675f*ScreenWidth+0.5f);
		Check.setLayoutParams(CheckboxParam);
		
		LinearLayout.LayoutParams MyPorgessParam=new LinearLayout.LayoutParams((int)(0.694444f*ScreenWidth+0.5f), (int)(0.02f*ScreenHeight+0.5f));
		MyPorgessParam.gravity=Gravity.CENTER_HORIZONTAL;
		MyPorgessParam.topMargin=(int)(0.029625f*ScreenHeight+0.5f);
		myprogress.setLayoutParams(MyPorgessParam);
		
		RelativeLayout.LayoutParams showpannelparam=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(0.15f*ScreenHeight+0.5f));
		showpannelparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
		showlayout.setLayoutParams(showpannelparam);
	}
	
	/**
	 * Back shows Constant.Dialog; every key returns false without calling the superclass method.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode){
		case KeyEvent.KEYCODE_BACK:
			Constant.Dialog(this);
			break;
		}
		return false;
	}
	
	/**
	 * 0 until the retry button in ApPurchDialog sets it to 1; read by code 6.
	 */
	int Count=0;
	@Override
	public void onStop(){
		super.onStop();
		PushManager.activityStoped(this);
	}
	
	/**
	 * Shown on the first smart-link timeout: AP mode closes the socket and leaves this screen;
	 * retry only sets Count, and the user presses configure again.
	 */
	public void ApPurchDialog(){
		AlertDialog.Builder altDialog = new AlertDialog.Builder(this);
		altDialog.setTitle(getResources().getString(R.string.wenxinnotice)); 
		altDialog.setMessage(getResources().getString(R.string.Unabletojointhenetworkpleasemakesure));
		altDialog.setPositiveButton(getResources().getString(R.string.tryapmode), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				SocketConnect.Close();
				Intent intent=new Intent(OnePurch.this,ApDirectory.class);
				startActivity(intent);
				finish();
			}
		});
		altDialog.setNegativeButton(getResources().getString(R.string.tryagain), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Count=1;
			}
		});
		altDialog.create().show(); 
	}
	
	/**
	 * Shown on later timeouts; confirming closes the socket and opens Login.
	 */
	public void LoginDialog(){
		AlertDialog.Builder altDialog = new AlertDialog.Builder(this);
		altDialog.setTitle(getResources().getString(R.string.wenxinnotice)); 
		altDialog.setMessage(getResources().getString(R.string.Unabletojointhenetworkpleasetryotherway));
		altDialog.setPositiveButton(getResources().getString(R.string.queding), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				SocketConnect.Close();
				Intent intent=new Intent(OnePurch.this,Login.class);
				startActivity(intent);
				finish();
			}
		});
		altDialog.create().show(); 
	}
	
	/**
	 * Connects on TcpServerPort1 to the address returned for Constant.YuMing and sends the
	 * GetMainIP request for DeviceID; the CGS1 branch of replyListener is the one that parses a
	 * server IP and port.
	 */
	class GetMianIpAddress extends Thread{
		public void run(){
			DIP=Constant.GetIPAdress(Constant.YuMing);
			DPort=Constant.TcpServerPort1;
			Complete=SendData.GetMainIP(DeviceID);//建立长连接,获取子服务器的IP地址及端口
			Net.getStart(DIP, DPort, Complete);
		}
	}
	
	/**
	 * Sends the GetID request for DeviceID over the TCP socket; replyListener's "49" branch is the
	 * one that handles a registration reply.
	 */
	class GetChildIpAddress extends Thread{
		public void run(){
			Complete=SendData.GetID(DeviceID);
			SocketConnect.TcpSend(Complete);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches from the shared smart-link instance so its callbacks no longer reach this
		// screen.
		mSnifferSmartLinker.setOnSmartLinkListener(null);
		// Ends the UDP search and the progress thread, which would otherwise post to this screen.
		if(timer!=null){
			timer.cancel();
		}
		stateChange=false;
		// Unregister errors are printed instead of ending onDestroy early.
		try {
			unregisterReceiver(mWifiChangedReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCompleted() {
		// Posted to the handler so the state change runs on the main thread; clearing mIsConncting
		// lets a later press start again.
		hand.post(new Runnable() {
			@Override
			public void run() {
				hand.sendEmptyMessage(1);
				mIsConncting = false;
			}
		});
	}

	@Override
	public void onLinked(SmartLinkedModule arg0) {
		
	}

	@Override
	public void onTimeOut() {
		// Clears the guard and posts code 6, which shows the AP mode or Login dialog.
		hand.post(new Runnable() {
			@Override
			public void run() {
				mIsConncting = false;
				hand.sendEmptyMessage(6);
			}
		});
	}
}
