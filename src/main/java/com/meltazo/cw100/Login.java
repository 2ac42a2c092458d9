/*
 * Drives the login screen where the user enters a Wi-Fi name and password, typed or picked from a
 * scanned network list, and sends them to the device over a socket. A click on Dispose builds one
 * command string, starts Mythread to send it and starts the progress loop in run(), which posts
 * message 7 on timeout. Replies come back through replyListener, which parses them, stores values
 * in the shared preferences and posts numbered messages to Handlers. Handlers chains the next
 * step: a delayed main-server request, a request to a server address a reply supplied, a move to
 * MainMenu on success, or an error dialog that re-enables the button. Fields such as Isok,
 * DeviceID, DIP, DPort and Complete are shared between these threads.
 */
package com.meltazo.cw100;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.baidu.android.pushservice.PushManager;
import com.meltazo.bean.WifiBean;
import com.meltazo.push.Utils;
import com.demo.Wheel.WifiListAdapter;
import com.demo.constant.MeltazoDialog;
import com.demo.constant.Constant;
import com.demo.constant.CwReListener;
import com.demo.constant.Net;
import com.demo.constant.SendData;
import com.demo.constant.SocketConnect;

import java.util.ArrayList;
import java.util.List;

/**
    Function：用户登录界面(包含自己设备注册，扫描wifi信号)
 */
@SuppressLint("RtlHardcoded")
public class Login extends SocketConnect implements Runnable{

	ToggleButton Check;
	EditText Password,Username;   
	Button Dispose,Btn_pull,Btn_Visible;
	Button OneConfig,Btn_back;
	ProgressBar myprogress;
	RelativeLayout mainnamelayout,mainpasswordlayout;
	TextView ChooseText,Notice,LoadText;
	TextView PasswordText,UsernameText;
	LinearLayout PasswordLayout,UsernameLayout;
	LinearLayout showlayout;
	WifiListAdapter adapter;
	GetChildIpAddress getChildIpAddress;	
	GetMianIpAddress getMianIpAddress;	
	Handlers handlers;
	Thread thread;
	Mythread mythread;
	/**
	 * Keeps the loop in run() going; set true before each send and cleared by run() on timeout and
	 * by message 2. volatile so the worker thread sees writes made on the main thread.
	 */
	volatile boolean stateChange=true;
	boolean flags=false;
	/**
	 * Last progress value read by run(); the timeout check compares it with 10, and message 7
	 * resets it to 0.
	 */
	int current;
	ListView wifilistview;
	/**
	 * Written by the reply listener and worker threads and read by others, hence volatile. Isok
	 * stays empty until a reply is parsed; the listener sets it to "0", "1" or "3", and message 2
	 * opens MainMenu only for "0".
	 */
	volatile String DIP,Complete,DeviceID,Result,Isok="",IP,PORT;
	int DPort;
	/**
	 * one is placed between the Wi-Fi name and the password length field in the string sent on
	 * login.
	 */
	String one="3",str="";
	private List<ScanResult> listS;
	private ScanResult mScanResult;
	private WifiAdmin mWifiAdmin;
	/**
	 * Named networks from the last scan; the adapter is built on this same list, so it is cleared
	 * and refilled in place rather than replaced.
	 */
	private List<WifiBean> listWifi = new ArrayList<WifiBean>();
	
	
	/**
	 * Order matters here: preferences must exist before DeviceID and the saved user data are read,
	 * and views must be found before listeners and layout params are attached to them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);        
		setContentView(R.layout.login);
		
		
		//初始化GC类，获取当前的Activity
		GC.context = this;
		
		//初始化Sp配置表
		Constant.preferences = getSharedPreferences(Constant.FileName, Context.MODE_PRIVATE);
		// DeviceID goes into the requests built by GetMianIpAddress and GetChildIpAddress and is
		// compared against some replies; the listener may replace it.
		DeviceID = Constant.GetSpData(Constant.preferences, Constant.Keyvalue);
		
		
		//创建Handler
		Looper looper = Looper.myLooper();
		// Bound to the looper of the thread running onCreate, so messages posted from worker
		// threads are handled on the thread that owns the views.
		handlers = new Handlers(looper);
		// Registered before any send so that replies from Net reach replyListener.
		CwReListener.setListener(replyListener);
		
		//加载内容
		FindView();
		SetListner();
		LoadLayout();
		LoadUserDate();
		
		PushManager.startWork(getApplicationContext(), 0, Utils.getMetaValue(this, "api_key"));
		
	}		
	

	// 初始化控件
	public void FindView() {
		LoadText = (TextView) findViewById(R.id.textview);	
		ChooseText = (TextView) findViewById(R.id.textremeber);	
		UsernameLayout = (LinearLayout) findViewById(R.id.usernamelayout);	
		PasswordLayout = (LinearLayout) findViewById(R.id.passwordlayout);	
		Username = (EditText) findViewById(R.id.username);	
		Password = (EditText) findViewById(R.id.password);
		Check = (ToggleButton) findViewById(R.id.isremember);		
		Dispose = (Button) findViewById(R.id.dispose);			
		UsernameText = (TextView) findViewById(R.id.usernametext);		
		PasswordText = (TextView) findViewById(R.id.passwordtext);		
		showlayout = (LinearLayout) findViewById(R.id.showlayout);		
		myprogress = (ProgressBar) findViewById(R.id.progress_horizontal_color);		
		Notice = (TextView) findViewById(R.id.notice);	
		OneConfig = (Button) findViewById(R.id.OnePurch);	
		Btn_pull = (Button) findViewById(R.id.btn_pull);
		Btn_Visible = (Button) findViewById(R.id.btn_visible);
		wifilistview = (ListView) findViewById(R.id.listid);	
		// The visibility button unboxes this tag as a Boolean on every click; without this initial
		// value getTag() returns null and the unboxing throws.
		Btn_Visible.setTag(true);
		Btn_back = (Button) findViewById(R.id.btn_back);
		mainnamelayout = (RelativeLayout) findViewById(R.id.mainnamelayout);
		mainpasswordlayout = (RelativeLayout) findViewById(R.id.mainpasswordlayout);
	}

	// 初始化项目设置属性
	public void SetListner() {
		
		//ToggleButton的点击事件
		Check.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				//选中状态,进行密码可见操作
				if(isChecked){
					Password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					Password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				
				//实时替换背景图片
				Check.setBackgroundResource((isChecked) ? R.drawable.icon3choose : R.drawable.icon3unchoose);
			}
		});
		
		//按钮的点击事件的处理
		Btn_Visible.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// true means the password is currently hidden; the click flips the tag, the input
				// type and the background together.
				boolean isVisible = (Boolean) Btn_Visible.getTag();
				
				//选中状态,进行密码可见操作
				if(isVisible){
					Btn_Visible.setTag(false);
					Password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					
				} else {
					Btn_Visible.setTag(true);
					Password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				//实时替换背景图片
				Btn_Visible.setBackgroundResource((isVisible) ? R.drawable.btn_visible_password : R.drawable.btn_invisible_password);
			}
		});
		
		//用户名加密码
		//点击登录的事件处理
		Dispose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// 保存用户输入的数据
				SaveUsersData();
				// 关闭输入法
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
				
				// 登陆
				if( Username.getText().toString().length() > 0) {
					// The button is disabled until message 2, 6 or 7 re-enables it, so only one
					// attempt is in flight at a time.
					OneConfig.setVisibility(View.GONE); // 隐藏一键配置
					Dispose.setEnabled(false); // 正在执行，则点击无效
					myprogress.setProgress(0);
					myprogress.setIndeterminate(false);
					stateChange = true;
					Isok = "";
					// Starts the progress timer before anything is sent, so an attempt that gets
					// no reply still ends through message 7.
					Process();

					/**
					 	Socket连接的默认地址和端口
					 */
					DIP = Constant.DeviceIp;
					// Default target for the first send; later steps overwrite DIP and DPort from
					// other threads.
					DPort = Constant.DevicePort;
					
					/* 合并发送的字符串
				     * WifiStrLength(Username).length 
				     * WifiName 
				     * one
				     * StrLength(Password).length 
				     * PassWord 
				     * GetLocalTime() 
				     */
					Complete = Constant.SetWiFi
							+ Constant.WifiStrLength(Username.getText().toString())
							+ Username.getText().toString()
							+ one
							+ Constant.StrLength(Password.getText().toString())
							+ Password.getText().toString()
							+ Constant.GetLocalTime()
							+ "\r\n";

					// Complete holds SetWiFi, the name's length field, the name, one, the
					// password's length field, the password, the local time and CRLF. Mythread
					// sends it on a separate thread, reading the fields set just above.
					mythread = new Mythread();
					mythread.start();
				}
			}
		});
		
		//OneConfig的处理（隐藏输入法）
		OneConfig.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
				startActivity(new Intent(Login.this, OnePurch.class));
			}
		});

		// 返回事件的处理
		Btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Login.this,ApDirectory.class);
				startActivity(intent);
				// finish() removes this screen, so going back from ApDirectory does not return
				// here.
				finish();
			}
		});

		//Wifi列表的事件处理
		wifilistview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The SSID is read from the tapped row's text view, not from listWifi; the list is
				// then hidden and the row marked as selected in the adapter.
				TextView views = (TextView) view.findViewById(R.id.adapter_netlist_name);
				Username.setText(views.getText().toString());
				wifilistview.setVisibility(View.GONE);
				adapter.setSelectItem(position);
				adapter.notifyDataSetInvalidated();
			}
		});
		
		// 扫描wifi的点击事件
		Btn_pull.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The scan goes through message 8 so the upload dialog is shown before
				// getWifiList() runs.
				handlers.sendEmptyMessage(8);
				
			}
		});
	}
	
	//返回监听事件的事件处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens Constant.Dialog; for every key the method returns false and never calls
		// super.onKeyDown.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:// 监听手机的返回键点击事件
			Constant.Dialog(this);
		default:
			break;
		}
		return false;
	}	
		
	//加载界面布局	
	public void LoadLayout() {
		
		//获取屏幕的高度、宽度
		DisplayMetrics displayMetrics = new DisplayMetrics();
		// Every size below is a fraction of the screen, rounded by adding 0.5 before the int cast.
		// On a 1080 x 1920 screen the name and password rows are 810 wide (0.75 * 1080 = 810, plus
		// 0.5 truncates to 810) and 170 high (1920 * 0.08828125 = 169.5, plus 0.5 gives 170).
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int displayWidth = displayMetrics.widthPixels;
		int displayHeight = displayMetrics.heightPixels;
		
		RelativeLayout.LayoutParams paramsLayout = new LayoutParams(
				(int) (displayWidth * 0.75f + 0.5f),
				(int) (displayHeight * 0.08828125f + 0.5f));
		paramsLayout.addRule(RelativeLayout.CENTER_VERTICAL, 1);
		UsernameLayout.setLayoutParams(paramsLayout);
		// One params object serves both rows, so a later change to it affects both.
		PasswordLayout.setLayoutParams(paramsLayout);
		
		LinearLayout.LayoutParams paramsLayout1 = new LinearLayout.LayoutParams(
				(int) (displayWidth * 0.94f + 0.5f),
				(int) (displayHeight * 0.08828125f + 0.5f));
		paramsLayout1.gravity = Gravity.CENTER;
		paramsLayout1.topMargin = 5;
		mainpasswordlayout.setLayoutParams(paramsLayout1);
		mainnamelayout.setLayoutParams(paramsLayout1);

		RelativeLayout.LayoutParams paramsbutton = new LayoutParams(
				(int) (displayWidth * 0.3027777f + 0.5f),
				(int) (displayHeight * 0.073f + 0.5f));
		paramsbutton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
		paramsbutton.topMargin = (int) (displayHeight * 0.15f + 0.5f);
		paramsbutton.leftMargin = (int) (displayWidth * 0.0617f + 0.5f);
		OneConfig.setLayoutParams(paramsbutton);

		RelativeLayout.LayoutParams paramsbutton1 = new LayoutParams(
				(int) (displayWidth * 0.3027777f + 0.5f),
				(int) (displayHeight * 0.073f + 0.5f));
		paramsbutton1.topMargin = (int) (displayHeight * 0.05f + 0.5f);
		Dispose.setLayoutParams(paramsbutton1);

		RelativeLayout.LayoutParams paramsBtn = new LayoutParams(
				(int) (displayWidth * 0.19f + 0.5f),
				(int) (displayHeight * 0.08828125f + 0.5f));
		paramsBtn.addRule(RelativeLayout.CENTER_VERTICAL, 1);
		paramsBtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);

		// Both buttons share one params object; each sits at the right end of its own row.
		Btn_pull.setLayoutParams(paramsBtn);
		Btn_Visible.setLayoutParams(paramsBtn);

		
		LinearLayout.LayoutParams paramslistview = new LinearLayout.LayoutParams(
				(int) (displayWidth * 0.94f + 0.5f),
				(int) (displayHeight * 0.32f + 0.5f));
		paramslistview.gravity = Gravity.CENTER;
		wifilistview.setLayoutParams(paramslistview);

		LinearLayout.LayoutParams paramsTextname = new LinearLayout.LayoutParams(
				(int) (displayWidth * 0.544444f + 0.5f),
				(int) (displayHeight * 0.08828125f + 0.5f));
		paramsTextname.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		paramsTextname.leftMargin = (int) (displayWidth * 0.0375f + 0.5f);
		paramsTextname.weight=1; 
		Username.setLayoutParams(paramsTextname);
		Password.setLayoutParams(paramsTextname);

		LinearLayout.LayoutParams paramsname = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsname.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		paramsname.leftMargin = (int) (displayWidth * 0.0675f + 0.5f);
		UsernameText.setLayoutParams(paramsname);
		PasswordText.setLayoutParams(paramsname);

		LinearLayout.LayoutParams paramschoosetext = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		paramschoosetext.topMargin = (int) (displayHeight * 0.045625f + 0.5f);
		paramschoosetext.leftMargin = (int) (displayWidth * 0.0175f + 0.5f);
		ChooseText.setLayoutParams(paramschoosetext);

		// Both sides use the screen width, keeping the toggle square whatever the screen's aspect
		// ratio.
		LinearLayout.LayoutParams paramscheck = new LinearLayout.LayoutParams(
				(int) (displayWidth * 0.067222f + 0.5f),
				(int) (displayWidth * 0.067222f + 0.5f));
		paramscheck.topMargin = (int) (displayHeight * 0.045625f + 0.5f);
		paramscheck.leftMargin = (int) (displayWidth * 0.0675f + 0.5f);
		Check.setLayoutParams(paramscheck);

		LinearLayout.LayoutParams paramsmyprogress = new LinearLayout.LayoutParams(
				(int) (displayWidth * 0.694444f + 0.5f),
				(int) (displayHeight * 0.02f + 0.5f));
		paramsmyprogress.gravity = Gravity.CENTER_HORIZONTAL;
		paramsmyprogress.topMargin = (int) (displayHeight * 0.029625f + 0.5f);
		myprogress.setLayoutParams(paramsmyprogress);

		RelativeLayout.LayoutParams paramsshowlayout = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (displayHeight * 0.15f + 0.5f));
		// Pins the progress area to the bottom at 15% of the screen height; it stays hidden until
		// Process() shows it.
		paramsshowlayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
		showlayout.setLayoutParams(paramsshowlayout);
	}

	
	// 请求wifi列表
	public void getWifiList() {
		mWifiAdmin = new WifiAdmin(this);
		getAllNetWorkList();
		adapter = new WifiListAdapter(this, listWifi);
		wifilistview.setVisibility(View.VISIBLE);
		wifilistview.setAdapter(adapter);
		// Closes the dialog opened by message 8 after one second, from a background thread,
		// whether or not the scan found anything.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
					MeltazoDialog.showUploading.close();
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	//扫描并获取wifi列表
	public void getAllNetWorkList() {
		// Both lists are emptied first so repeated scans do not stack up entries; listS here is
		// the list returned by the previous scan.
		listWifi.clear();
		if (listS != null) {
			listS.clear();
		}

		mWifiAdmin.startScan();
		listS = mWifiAdmin.getWifiList();
		if (listS != null) {
			for (int i = 0; i < listS.size(); i++) {
				mScanResult = listS.get(i);
				// Entries with an empty SSID are skipped; the rest keep SSID, capabilities and
				// signal level.
				if (!mScanResult.SSID.equals("")) {
					listWifi.add(new WifiBean(mScanResult.SSID,
							mScanResult.capabilities, mScanResult.level));

					System.out.println(mScanResult.SSID + "---------- "
							+ mScanResult.capabilities);
				}
			}
		} else {
			// A null list from WifiAdmin shows an error toast and leaves listWifi empty.
			Toast.makeText(this, R.string.exceptionerror, Toast.LENGTH_LONG).show();
		}
	}
	
	//保存用户数据
	private void SaveUsersData() {
		// The Wi-Fi name is stored under the key "IP" and isSave is set; the password goes through
		// Constant.storeWifipassword, not through this editor.
		SharedPreferences.Editor SPed = Constant.preferences.edit();
		SPed.putBoolean("isSave", true);
		SPed.putString("IP", Username.getText().toString());
		Constant.storeWifipassword(Password.getText().toString());
		SPed.commit();
	}
	
	//加载用户数据
    private void LoadUserDate() {	
        // These locals shadow the IP and PORT fields, which stay untouched. The password field is
        // filled from "PORT" and the toggle checked only when isSave is set and at least one value
        // is non-empty; the name is set in every case, empty by default.
        String IP = Constant.preferences.getString("IP", "");
        String PORT = Constant.preferences.getString("PORT", "");
        if(Constant.preferences.getBoolean("isSave", false)){ 
        	if(("".equals(IP))&&"".equals(PORT)){ 	
        	} else{
        		Password.setText(PORT);
        		Check.setChecked(true);
        	}
        }	
        Username.setText(IP); 	
    }
    
    //执行一个线程操作
    public void Process() {
		// flags marks an attempt in progress; messages 6, 7 and the failure branch of message 2
		// clear it.
		flags=true;
		showlayout.setVisibility(View.VISIBLE);
		// Runs this Activity's own run() as the progress timer.
		thread = new Thread(this);
		thread.start();
	}
    
	//线程所要执行的操作
	@Override
	public void run() {
		// Each pass adds one progress step after 300 ms, then waits 1000 ms, so a pass takes about
		// 1.3 s. Reaching the bar's maximum posts message 7. If Isok is still empty on the pass
		// that reads progress 10 (the eleventh, about 14 s in), message 7 is posted as a timeout.
		// Clearing stateChange elsewhere ends the loop after the current pass.
		while (stateChange) {
			current = myprogress.getProgress();
			int currentMax = myprogress.getMax(); 
			Message message =new Message();
			try {
				if (current >= currentMax) {
					stateChange = false;
					message.what=7;
					handlers.sendMessage(message);
				} else {
					Thread.sleep(300);
					myprogress.setProgress(current + 1);
					myprogress.setSecondaryProgress(current + 1);
				}
				
				Thread.sleep(1000);
				if (current==10 && Isok.equals("")) {
					stateChange = false;
					message.what=7;
					handlers.sendMessage(message);
				} 
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
		Handler内部类，处理异步请求返回的数据
	 */
	class Handlers extends Handler {
		public Handlers(Looper looper) {
			super(looper);
		}

		// 接受数据
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Reached after a type 48 reply with result 1: after 45 s message 3 starts the
			// main-server step.
			case 1:
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(45000);
							Message message = new Message();
							message.what = 3;
							handlers.sendMessage(message);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
				break;

			case 2:
				stateChange = false;
				// An empty Isok means no result has arrived, so nothing changes. "0" means success
				// and opens MainMenu. Any other value shows failure, stores DeviceID + "00" as the
				// key and lets the user try again.
				if (Isok.length() > 0) {
					if (Isok.equals("0")) {
						Notice.setText(getResources().getString(R.string.finishpurched));
						// Success stores auto as 0 and outin as 1 and sets IsConnectOk before
						// MainMenu opens and this screen finishes.
						Constant.StoreSpData(Constant.preferences, "auto", "0");
						Constant.StoreSpData(Constant.preferences, "outin", "1");
						Intent intent = new Intent(Login.this, MainMenu.class);
						Constant.IsConnectOk = true;
						startActivity(intent);
						finish();
					} else {
						Notice.setText(getResources().getString(R.string.failedpurched));
						Constant.StoreSpData(Constant.preferences, "auto", "2");
						Constant.StoreSpData(Constant.preferences, Constant.Keyvalue, DeviceID + "00");
						flags = false;
						Dispose.setEnabled(true);
					}
				}
				break;

			// Registers push again, then after 2 s GetMianIpAddress sends the device ID to the
			// main server.
			case 3:
				Constant.RegisterGCM();
				PushManager.startWork(getApplicationContext(),0,Utils.getMetaValue(Login.this, "api_key"));
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(2000);
							getMianIpAddress = new GetMianIpAddress();
							getMianIpAddress.start();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
					}
				}).start();
				break;
			
	 		// Follows a CGS reply whose server address and port are already stored.
	 		case 5:
				getChildIpAddress = new GetChildIpAddress();
				getChildIpAddress.start();
				break;
				
			// Posted for the reply "00": closes the upload dialog, shows the error and lets the
			// user try again.
			case 6:
				MeltazoDialog.showUploading.close();
				MeltazoDialog.showDialog(Login.this,getResources().getString(R.string.exceptionerror));
				flags = false;
				Dispose.setEnabled(true);
				OneConfig.setVisibility(View.GONE);
				break;

			// Posted by run() on timeout or full progress; hides the progress area and resets
			// current.
			case 7:
				MeltazoDialog.showDialog(Login.this,getResources().getString(R.string.networkexception));
				showlayout.setVisibility(View.GONE);
				current = 0;
				flags = false;
				Dispose.setEnabled(true);
				OneConfig.setVisibility(View.GONE);
				break;
			// Shows the upload dialog, then scans; execution continues into default, which only
			// breaks.
			case 8:
				MeltazoDialog.showUploading.show(Login.this);
				getWifiList();
			default:
				break;
			}
		}
	}

	class GetMianIpAddress extends Thread {
		@Override
		public void run() {
			// Points DIP and DPort at the address Constant.GetIPAdress gives for Constant.YuMing
			// and sends GetMainIP built from DeviceID; the shared fields are overwritten,
			// replacing the Wi-Fi string.
			DIP = Constant.GetIPAdress(Constant.YuMing);
			DPort = Constant.TcpServerPort1;
			Complete = SendData.GetMainIP(DeviceID);
			System.out.println("Complete -- > " + Complete);
			Net.getStart(DIP, DPort, Complete);
		}
	}

	class GetChildIpAddress extends Thread {
		@Override
		public void run() {
			// Uses the server address and port stored from a CGS reply; if the stored port is not
			// a number, parseInt throws and the thread ends without sending.
			Complete = SendData.GetID(DeviceID);
			DIP = Constant.GetSpData(Constant.preferences,Constant.KeyServerIp);
			DPort = Integer.parseInt(Constant.GetSpData(Constant.preferences,Constant.KeyServerPort));
			System.out.println("Complete -- > " + Complete);
			Net.getStart(DIP, DPort, Complete);
		}
	}

	class Mythread extends Thread {
		@Override
		public void run() {
			// Sends whatever DIP, DPort and Complete hold when the thread runs; the click handler
			// sets them before start().
			Net.getStart(DIP, DPort, Complete);
		}
	}

	/**
		匿名内部类
	 */
	CwReListener.SendData replyListener=new CwReListener.SendData() {

		// Called with each reply text. The first matching branch picks the message number; a reply
		// that matches no branch, or fails its inner check, posts a message with what 0, which
		// Handlers ignores.
		@Override
		public void senddata(String astr) {
			
			System.out.println("astr========="+astr);

			Message message = new Message();
			try 
			{
				if (astr.equals("00")) {
					message.what = 6;
					
				} else if (!astr.startsWith("CGS") && astr.substring(6, 8).equals("48")) {
					DeviceID = astr.substring(8, 16);
					Result = astr.substring(18, 19);
					if (Result.equals("1")) {
						Isok = "3";
						Constant.StoreSpData(Constant.preferences, Constant.Keyvalue,DeviceID + "00");
						Net.getClose();
						message.what = 1;
					}
				} else if (!astr.startsWith("CGS") && astr.substring(6, 8).equals("49")) {
					// With T at index 18, chars 8-17 become the key, chars 19-20 give a two-digit
					// length and that many chars from index 21 become the inside address; a length
					// of 05 takes chars 21 to 25.
					if (astr.substring(18,19).equals("T")) {
						Isok = "0";
						Constant.StoreSpData(Constant.preferences,Constant.Keyvalue, astr.substring(8, 18));
						Constant.StoreSpData(Constant.preferences, "bool","1");
						int leng = Integer.parseInt(astr.substring(19, 21));
						Constant.StoreSpData(Constant.preferences, Constant.InsideAddress,astr.substring(21, leng+ 21));
						message.what = 2;
					}
				} else if (astr.substring(9, 17).equals(DeviceID.substring(0,8))) {
					// A 1 at index 37 stores chars 17-29 as the inside address and posts message 2
					// with Isok "1", which takes the failure branch there.
					if (astr.substring(37, 38).equals("1")) {
						Net.getClose();
						Isok = "1";
						Constant.StoreSpData(
								Constant.preferences,
								Constant.InsideAddress,
								astr.substring(17,30));
						message.what = 2;
					}
				}else if (astr.substring(0, 3).equals("CGS")) {
					if (astr.substring(3, 4).equals("1")) {
						Net.getClose();
						int ipleng = Integer.parseInt(astr.substring(4, 6));

						// 解析服务器地址和端口
						int portleng = Integer.parseInt(astr.substring(ipleng + 6,ipleng + 8));
						IP = astr.substring(6, 6 + ipleng);
						PORT = astr.substring(ipleng + 8, ipleng + 8 + portleng);

						Constant.StoreSpData(Constant.preferences,
								Constant.KeyServerIp, IP);
						Constant.StoreSpData(Constant.preferences,
								Constant.KeyServerPort, PORT);

						Constant.RegisterGCM();
						PushManager
								.startWork(
										getApplicationContext(),
										0,
										Utils.getMetaValue(Login.this, "api_key"));
						message.what = 5;
					}
				}
				// Posted for every reply that parses without an exception. Any exception, such as
				// a reply too short for substring or a non-numeric length, is swallowed and
				// nothing is posted, so the attempt ends only through run() or a later reply.
				handlers.sendMessage(message); 
			} catch (Exception e) {
				
			}

		}
	};


	@Override
	public void onStop() {
		
		super.onStop();
		PushManager.activityStoped(this);// 百度推送统计
	}
	

}
