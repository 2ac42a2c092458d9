/*
 * Runs the alarm host's main screen: it shows the disarm, arm and at-home mode tiles and sends
 * each tap to the host as a request string over SocketConnect. Replies come back through
 * replyListener, which reads fields at fixed character positions and posts a numbered Message to
 * Handlers. The handler then repaints the tiles, shows a dialog, queries again or calls GetFit to
 * parse the accessory list. The listener fills the shared fields (JionMode, DeviceID, FitID, Zone,
 * Type, ShowValue, FitNum, AnalyData) before it posts, so the handler reads the newest values. The
 * screen is also registered on the event bus and shows alarm push events only while it is in the
 * foreground.
 */
package com.meltazo.cw100;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltazo.ip6.Meltazo;
import com.meltazo.ip6.screenLock.CGF;
import com.meltazo.ip6.screenLock.PassActivity;
import com.demo.constant.MeltazoDialog;
import com.demo.constant.Constant;
import com.demo.constant.CwReListener;
import com.demo.constant.SendData;
import com.demo.constant.SocketConnect;
import com.selnevik.SystemUtility;
import com.selnevik.event.OnAlarmPushMsgEvent;
import com.selnevik.mqttServer.PushMsgService;
import com.selnevik.utils.EventBusFactory;

import java.util.ArrayList;

/*
 * 界面功能：主界面显示
 */
public class MainMenu extends WBaseActivity {
	Button Search, More, WiFi,MenuRefresh, EnterIP3;
	TextView Disarm, Arm, Alldevices, Athome;
	FrameLayout DisarmLayout, ArmLayout, AllDevicesLayout, AthomeLayout;
	Handlers handlers;
	/**
	 * JionMode holds the mode code "0" (disarm), "1" (arm) or "2" (at home); taps and "54" replies
	 * set it, and message 1 reads it. ShowValue is the text message 2 shows. FitID, Zone and Type
	 * come from alarm replies and are read by message 3.
	 */
	String JionMode, Type, Zone, DeviceID = "", time = null, DIP, FitID,
			Complete, ShowValue;
	int Isok,DPort;
	/**
	 * Message 6 sets this to 1 each time it re-sends the mode query.
	 */
	int Count = 0;
	/**
	 * FitNum stays null until a "51"/"06" reply comes; while it is null, each message 1 asks for
	 * the host message again through message 10.
	 */
	private String AnalyData, FitNum = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.maimenu);
		// Pairs with the unregister in onDestroy; without it onEventMainThread never receives
		// OnAlarmPushMsgEvent.
		EventBusFactory.getInstance().register(this);
		PushMsgService.DialogHashMap.clear();
		PushMsgService.ButtonHashMap.clear();
		VertifyPassword();
		GC.context = this;
		// The listener must be set before message 7 leads to the first TcpSend, or the replies
		// never reach this screen.
		CwReListener.setListener(replyListener);
		// 获取存储单元
		Constant.preferences = getSharedPreferences(Constant.FileName, Activity.MODE_PRIVATE);
		// 获取设备id
		DeviceID = Constant.GetSpData(Constant.preferences, Constant.Keyvalue);
		// onCreate runs on the main thread, so the handler is bound to the UI looper and every
		// case may touch views.
		Looper looper = Looper.myLooper();
		handlers = new Handlers(looper);
		// FindView must run first, because SetListener and LoadLayout both use the view fields it
		// fills.
		FindView();
		SetListener();
		LoadLayout();
		// Starts the startup chain: 7 shows the one-time notice and posts 8, and 8 calls
		// ClientLogin to send the first mode query.
		handlers.sendEmptyMessage(7);
	}

	/*
	 * 获取界面控件
	 */
	public void FindView() {
		DisarmLayout = (FrameLayout) findViewById(R.id.disarmlayout);
		ArmLayout = (FrameLayout) findViewById(R.id.armlayout);
		AllDevicesLayout = (FrameLayout) findViewById(R.id.alldeviceslayout);
		AthomeLayout = (FrameLayout) findViewById(R.id.Athomelayout);
		Disarm = (TextView) findViewById(R.id.disarm);
		Arm = (TextView) findViewById(R.id.arm);
		Alldevices = (TextView) findViewById(R.id.alldevices);
		Athome = (TextView) findViewById(R.id.athome);
		WiFi = (Button) findViewById(R.id.setwifi);
		Search = (Button) findViewById(R.id.queryhistory);
		More = (Button) findViewById(R.id.more);
		MenuRefresh = (Button) findViewById(R.id.menurefresh);
		EnterIP3 = (Button)findViewById(R.id.enterip3);
		// Sets "outin" to "2"; ClientLogin and an online "50" reply later set it to "1".
		Constant.StoreSpData(Constant.preferences, "outin", "2");
	}

	/*
	 * 查看是否需要打开密码界面
	 */
	public void VertifyPassword() {
		boolean flag = getIntent().getBooleanExtra("flag", false);
		// The lock screen opens only if the launch intent has flag true and the stored PassNum is
		// exactly four characters long; both PassONOFF and the ONOFF extra are set to "2".
		if (flag && CGF.getSaveData("PassNum").length() == 4) {
			CGF.setSaveData("PassONOFF", "2");
			Intent intent = new Intent(Meltazo.getInstance(), PassActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("ONOFF", "2");
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/*
	 * 设置监听事件
	 */
	public void SetListener() {
		//刷新登录状态
		MenuRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The "54" reply that answers this query closes the uploading dialog and repaints
				// the tiles.
				Constant.Complete = SendData.QueryJionMode("0000",DeviceID);
				SocketConnect.TcpSend(Constant.Complete);
				MeltazoDialog.showUploading.show(MainMenu.this);
			}
		});
		//撤防
		DisarmLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The tile highlight does not change here; it changes only when a "53" reply with
				// "1" at position 22 posts message 1.
				JionMode = "0";
				Constant.Complete = SendData.SetMode("0000", DeviceID, JionMode);
				SocketConnect.TcpSend(Constant.Complete);
				MeltazoDialog.showUploading.show(MainMenu.this);
			}
		});
		//布防
		ArmLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				JionMode = "1";
				Constant.Complete = SendData.SetMode("0000", DeviceID, JionMode);
				SocketConnect.TcpSend(Constant.Complete);
				MeltazoDialog.showUploading.show(MainMenu.this);
			}
		});
		//所有设备
		AllDevicesLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets the stored tab index and the page to 0 so TabHostActivity opens on its
				// first tab, then finishes this screen.
				Constant.preferences.edit().putInt("current", 0).commit();
				Constant.setPage(0);
				Intent intent = new Intent(MainMenu.this, TabHostActivity.class);
				startActivity(intent);
				finish();
			}
		});
		//在家
		AthomeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				JionMode = "2";
				Constant.Complete = SendData.SetMode("0000", DeviceID, JionMode);
				SocketConnect.TcpSend(Constant.Complete);
				MeltazoDialog.showUploading.show(MainMenu.this);
			}
		});
		//更多，跳转到系统设置界面
		More.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainMenu.this, Setting.class);
				startActivity(intent);
				finish();
			}
		});
		//配置，跳转到配网指南
		WiFi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PurchDialog();// 当点击WiFi设置的时候执行的方法
			}
		});
		//查询历史记录，跳转到History类
		Search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainMenu.this, History.class);
				startActivity(intent);
				finish();
			}
		});
		//使用密码登陆
		EnterIP3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the socket before opening the login screen, so that screen starts without
				// an open connection.
				Constant.IsShowPassword = true;
				SocketConnect.Close();
				startActivity(new Intent(MainMenu.this, IP116TypeActivity.class));//跳转到登录界面
			}
		});
	}

	/*** 发送查询类型数据 */
	public void ClientLogin() {
		MeltazoDialog.showUploading.show(this);
		// Marks "outin" as "1" before sending, then sends the same mode query as the refresh
		// button.
		Constant.StoreSpData(Constant.preferences, "outin", "1");
		Constant.Complete = SendData.QueryJionMode("0000", DeviceID);
		SocketConnect.TcpSend(Constant.Complete);
	}

	/**
	 * 界面布局适配
	 */
	public void LoadLayout() {
		// Every size is a fraction of the screen's pixel size; adding 0.5 before the int cast
		// rounds to the nearest pixel, since the cast truncates.
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		//刷新
		LinearLayout.LayoutParams paramsRefresh = new LinearLayout.LayoutParams((int) (width * 0.8513 + 0.5), (int) (height * 0.05625 + 0.5));
		paramsRefresh.gravity = Gravity.CENTER;
		paramsRefresh.topMargin = (int) (height* 0.015f + 0.5f);
		MenuRefresh.setLayoutParams(paramsRefresh);
		
		// Example on a 720x1280 screen: width 720*0.422222+0.5=304.5 gives 304, and height
		// 1280*0.353125+0.5=452.5 gives 452. Disarm and AtHome share these params with no left
		// margin.
		LinearLayout.LayoutParams paramslayout = new LinearLayout.LayoutParams((int) (width* 0.422222f + 0.5f), (int) (height* 0.353125f + 0.5f));
		paramslayout.topMargin = (int)(height * 0.015f + 0.5f);
		DisarmLayout.setLayoutParams(paramslayout);
		AthomeLayout.setLayoutParams(paramslayout);
		LinearLayout.LayoutParams paramslayout1 = new LinearLayout.LayoutParams((int) (width* 0.422222f + 0.5f), (int) (height* 0.353125f + 0.5f));
		paramslayout1.topMargin = (int) (height * 0.015f + 0.5f);
		// Arm and AllDevices get an extra left margin: 720*0.015625+0.5=11.75, which truncates to
		// 11 px.
		paramslayout1.leftMargin = (int) (width * 0.015625f + 0.5f);
		ArmLayout.setLayoutParams(paramslayout1);
		AllDevicesLayout.setLayoutParams(paramslayout1);

		FrameLayout.LayoutParams paramstext = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// All four labels share one params object, pinned bottom-center 12% of the screen height
		// above the tile's bottom edge.
		paramstext.gravity = Gravity.BOTTOM | Gravity.CENTER;
		paramstext.bottomMargin = (int) (height * 0.12f + 0.5f);
		Disarm.setLayoutParams(paramstext);
		Arm.setLayoutParams(paramstext);
		Athome.setLayoutParams(paramstext);
		Alldevices.setLayoutParams(paramstext);

		// Both sides come from the width, so these buttons stay square: 720*0.1427777+0.5 is about
		// 103 px.
		LinearLayout.LayoutParams paramsdownlayout = new LinearLayout.LayoutParams(
				(int) (width * 0.1427777f + 0.5f), (int) (width * 0.1427777f + 0.5f));
		paramsdownlayout.topMargin = (int) (height * 0.04f + 0.5f);
		paramsdownlayout.leftMargin = (int) (width * 0.05625f + 0.5f);
		// 查询历史记录
		Search.setLayoutParams(paramsdownlayout);
		// 更多
		More.setLayoutParams(paramsdownlayout);
		//IP116输入地址
		EnterIP3.setLayoutParams(paramsdownlayout);
		// 配置
		LinearLayout.LayoutParams paramsdownlayout1 = new LinearLayout.LayoutParams(
				(int) (width * 0.1427777f + 0.5f), (int) (width * 0.1427777f + 0.5f));
		paramsdownlayout1.topMargin = (int) (height * 0.04f + 0.5f);
		// WiFi gets the same square size but no left margin, unlike the other bottom buttons.
		WiFi.setLayoutParams(paramsdownlayout1);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Constant.Dialog(this);
			break;
		}
		return false;
	}

	class Handlers extends Handler {
		public Handlers(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Only "0", "1" and "2" change the tiles; the chosen tile gets its "on" drawable and
			// black text, and the other two revert to yellow text.
			case 1:
				if (JionMode.equals("0")) {
					DisarmLayout.setBackgroundResource(R.drawable.btn21on);
					Disarm.setTextColor(Color.BLACK);
					ArmLayout.setBackgroundResource(R.drawable.btn22);
					Arm.setTextColor(0xFFFFC904);
					Athome.setTextColor(0xFFFFC904);
					AthomeLayout.setBackgroundResource(R.drawable.btn23);
				} else if (JionMode.equals("1")) {
					ArmLayout.setBackgroundResource(R.drawable.btn22on);
					Arm.setTextColor(Color.BLACK);
					DisarmLayout.setBackgroundResource(R.drawable.btn21);
					Disarm.setTextColor(0xFFFFC904);
					Athome.setTextColor(0xFFFFC904);
					AthomeLayout.setBackgroundResource(R.drawable.btn23);
				} else if (JionMode.equals("2")) {
					ArmLayout.setBackgroundResource(R.drawable.btn22);
					Arm.setTextColor(0xFFFFC904);
					DisarmLayout.setBackgroundResource(R.drawable.btn21);
					Disarm.setTextColor(0xFFFFC904);
					Athome.setTextColor(Color.BLACK);
					AthomeLayout.setBackgroundResource(R.drawable.btn23on);
				}
				ArmLayout.invalidate();
				DisarmLayout.invalidate();
				AthomeLayout.invalidate();
				Arm.invalidate();
				Disarm.invalidate();
				Athome.invalidate();
				// Chains the first accessory-list request off the first mode reply; the request
				// stops once a "51" reply has set FitNum.
				if (FitNum == null) {
					handlers.sendEmptyMessage(10);
				}
				break;
			case 2:
				MeltazoDialog.showDialog(MainMenu.this, ShowValue);
				break;
			case 3:
				// Types "00", "FC" and "FD" show with an empty zone name; every other type looks
				// up the zone's stored name.
				if (Type.equals("00") || Type.equals("FC")|| Type.equals("FD")) {
					MeltazoDialog.showDialogAlarm(MainMenu.this, "",
							Constant.AlarmType(MainMenu.this, Type),
							DeviceID, FitID);
				} else {
					MeltazoDialog.showDialogAlarm(MainMenu.this, Constant
							.ZoneName(Zone, Constant.preferences, MainMenu.this),
							Constant.AlarmType(MainMenu.this, Type), DeviceID, FitID);
				}
				break;
			case 6:
				Constant.Complete = SendData.QueryJionMode("0000", DeviceID);
				SocketConnect.TcpSend(Constant.Complete);
				Count = 1;
				break;
			case 7:// 发送框提示
				// Shows the notice only while "DialogShow" is empty and then stores "01"; the WiFi
				// reset also stores "01", so the notice does not come back after a reset.
				if (Constant.preferences.getString("DialogShow", "").equals("")) {
					MeltazoDialog.showMesageDialog(MainMenu.this);
					Constant.preferences.edit().putString("DialogShow", "01").commit();
				}
				handlers.sendEmptyMessage(8);
				break;
			case 8://向服务器发送数据
				ClientLogin();
				break;
			case 9:
				GetFit();
				break;
			case 10:
				// Sub-code "06" asks for the accessory list; the matching "51" reply with "06" at
				// 22–24 leads to GetFit through message 9.
				Constant.Complete = SendData.QueryHostMessage("0000", DeviceID,	"06", Constant.GetLocalTime());
				SocketConnect.TcpSend(Constant.Complete);
				break;

			}
		}
	}

	String[] FitData;

	ArrayList<String> FitCode = new ArrayList<String>();
	ArrayList<String> FitMode = new ArrayList<String>();
	ArrayList<String> FitType = new ArrayList<String>();
	ArrayList<String> FitStatue = new ArrayList<String>();
	ArrayList<String> FitName = new ArrayList<String>();

	/** 处理服务器返回数据的接口 */
	CwReListener.SendData replyListener = new CwReListener.SendData() {
		@Override
		public void senddata(String str) {
			System.out.println("strmaimenu======" + str);
			// A new Message starts with what 0, and the handler has no case for 0, so a reply that
			// matches no branch is posted but does nothing.
			Message message = new Message();//数据通信，用Message
			try {
				// The branches are checked in order: the fixed strings first, then a non-"CGS"
				// command "50", then "CGS", then "01", then an "F" at position 22, and last "53",
				// "54" and "51". A "53"/"54"/"51" reply with "F" at 22 is therefore handled as a
				// failure.
				if (str.equals("F")) {// 未登陆
						if (!Constant.flag) {
							message.what = 4;
						}
				} else if (str.equals("00")) {// 连接超时
					MeltazoDialog.showUploading.close();//关闭提示框
					// Right after a connect, the first timeout shows text6 and clears IsConnectOk;
					// timeouts after that show timeoutfailed.
					if (Constant.IsConnectOk) {
						ShowValue = getResources().getString(R.string.text6);
						Constant.IsConnectOk = false;
					} else {
						ShowValue = getResources().getString(R.string.timeoutfailed);
					}
					message.what = 2;
				} else if (str.equals("AAAA")) {// 网络异常
					MeltazoDialog.showUploading.close();
					ShowValue = getResources().getString(R.string.networkexception);
					message.what = 2;
				}
				else if (!str.startsWith("CGS") && str.substring(6, 8).equals("50")) {// 登陆状态
					if(str.substring(22, 23).equals("T")) {//设备再线
						Constant.StoreSpData(Constant.preferences, "outin", "1");
						// A two-digit length at 23–25 gives the size of the inside address that
						// follows; for example "05" takes characters 25–30.
						int leng = Integer.parseInt(str.substring(23, 25));
						DeviceID = str.substring(12, 22);
						Constant.StoreSpData(Constant.preferences, Constant.InsideAddress, str.substring(25, 25+leng));
						message.what = 6;
						}
					else if(str.substring(22, 23).equals("F")) {//用户名被删除
						MeltazoDialog.showUploading.close();
						if(str.substring(23, 25).equals("00")) {
							Constant.IsBeDelete = 1;
							ShowValue = getResources().getString(R.string.usernameisdelete);
							// Only sub-code "00" clears every stored preference and reports the
							// user as deleted; other "F" codes just close the progress dialog.
							Constant.preferences.edit().clear().commit();
							message.what = 2;
						}
						}
					else if(str.substring(22, 23).equals("1")) {//再线
						message.what = 6;
					}
					// "auto" is cleared for every "50" reply, whatever its status.
					Constant.StoreSpData(Constant.preferences, "auto", "");
				} else if (str.substring(0, 3).equals("CGS")) {// 返回服务器IP
					if (str.substring(3, 4).equals("1")) {
						Isok = 0;
						int ipleng = Integer.parseInt(str.substring(4, 6));
						Constant.StoreSpData(Constant.preferences,Constant.KeyServerIp, str.substring(6, ipleng + 6));
						int portleng = Integer.parseInt(str.substring(ipleng + 6,ipleng + 8));
						Constant.StoreSpData(Constant.preferences,Constant.KeyServerPort, str.substring(ipleng + 8, ipleng + 8 + portleng));
						message.what = 5;
					}
				}
				else if (str.substring(6, 8).equals("01")) {//报警通知
					// An alarm notice carries FitID at 22–24, zone at 24–26 and alarm type at
					// 26–28; message 3 shows them.
					FitID = str.substring(22, 24);
					Zone = str.substring(24, 26);
					Type = str.substring(26, 28);
					Log.i("nitifition-----1-Zone--", "----" + Zone);
					Log.i("nitifition-----1-FitID--", "----" + FitID);
					Log.i("nitifition-----1-Type--", "-----" + Type);
					message.what = 3;
				} else if (str.substring(22, 23).equals("F")) {//状态查询失败
					MeltazoDialog.showUploading.close();
					// Error code "03" means the device is offline; any other code shows a generic
					// failure.
					if (str.substring(23, 25).equals("03")) {
						ShowValue = getResources().getString(R.string.deviceoffline);
					} else {
						ShowValue = getResources().getString(R.string.operationfailed);
					}
					message.what = 2;
				} else if (str.substring(6, 8).equals("53")) {// 远程布撤防
					if (str.substring(22, 23).equals("1")) {
						MeltazoDialog.showUploading.close();
						message.what = 1;
					}
				} else if (str.substring(6, 8).equals("54")) {//查询布防模式
					MeltazoDialog.showUploading.close();
					// Position 22 is the mode, 23 the online flag and 24 a pending-alarm flag,
					// followed by FitID, zone and type at 25–31.
					if (str.substring(23, 24).equals("1")) {//设备在线
						JionMode = str.substring(22, 23);
						message.what = 1;
						if (str.substring(24, 25).equals("1")) {
							FitID = str.substring(25, 27);
							Zone = str.substring(27, 29);
							Type = str.substring(29, 31);
							Log.i("nitifition-----2-Zone--", "----" + Zone);
							Log.i("nitifition-----2-FitID--", "----" + FitID);
							Log.i("nitifition-----2-Type--", "-----" + Type);
							Message mes = new Message();
							mes.what= 3;
							// This alarm message is queued before the mode message posted at the
							// end of the method, so the alarm dialog is handled first.
							handlers.sendMessage(mes);
						}
					} else if (str.substring(23, 24).equals("0")) {
						ShowValue = getResources().getString(R.string.operationfailed);
						message.what = 2;
					}
				} else if (str.substring(6, 8).equals("51")) {
					if (str.substring(22, 24).equals("06")) {
						System.out.println("code=====" + str.substring(22, 24));
						// Positions 24–26 give the record count as two decimal digits; the rest of
						// the reply holds the records back to back.
						FitNum = str.substring(24, 26);
						System.out.println("FitNum=====" + FitNum);
						AnalyData = str.substring(26, str.length());
						System.out.println("AnalyData=====" + AnalyData);
						message.what = 9;
					}
				}
				handlers.sendMessage(message);
			} catch (Exception e) {

			}
		}
	};

	/**
	 * Each record is 12 characters: a 2-char code, a 1-char mode, a 2-char type, a 1-char status
	 * and a 6-char field. FitData keeps five strings per record; for FitNum "02" it has 10 slots,
	 * and the records start at offsets 0 and 12.
	 */
	public void GetFit() {
		try {
			FitData = new String[Integer.parseInt(FitNum) * 5];
			// The lists are cleared so a repeat reply replaces the earlier list instead of adding
			// to it; the index i/5 maps a FitData slot back to its list position.
			FitCode.clear();
			FitMode.clear();
			FitType.clear();
			FitStatue.clear();
			FitName.clear();
			int add = 0;
			for (int i = 0; i < FitData.length; i += 5) {
				FitData[i] = AnalyData.substring(add, add + 2);
				FitData[i + 1] = AnalyData.substring(add + 2, add + 3);
				FitData[i + 2] = AnalyData.substring(add + 3, add + 5);
				FitData[i + 3] = AnalyData.substring(add + 5, add + 6);
				FitData[i + 4] = AnalyData.substring(add + 6, add + 12);
				add += 12;
				System.out.println("add=====" + add);
				System.out.println(i + " =========== " + FitData[i]);
				System.out.println((i + 1) + " =========== " + FitData[i + 1]);
				System.out.println((i + 2) + " =========== " + FitData[i + 2]);
				System.out.println((i + 3) + " =========== " + FitData[i + 3]);
				System.out.println((i + 4) + " =========== " + FitData[i + 4]);
				FitCode.add(FitData[i]);
				FitMode.add(FitData[i + 1]);
				FitType.add(FitData[i + 2]);
				FitStatue.add(FitData[i + 3]);
				// When the stored 6-char field under "code"+code changes, the new value is saved
				// and the custom name under the bare code is removed, since putString with null
				// removes the key.
				if(!Constant.preferences.getString("code"+FitCode.get(i/5), "").equals(FitData[i+4])) {
					Constant.preferences.edit().putString("code"+FitCode.get(i/5), FitData[i+4]).commit();
					Constant.preferences.edit().putString(FitCode.get(i/5),null).commit();
					
				}
			}
			// A name saved earlier is kept; otherwise the default is the AlarmType string at the
			// type read as a decimal, so type "03" uses index 3.
			for (int i = 0; i < FitCode.size(); i++) {
				String name = Constant.preferences.getString(FitCode.get(i),
						getResources().getString(Constant.AlarmType[Integer.parseInt(FitType.get(i))]));
				Log.e("name", "-----name------->"+ name);
				Constant.StoreSpData(Constant.preferences, FitCode.get(i), name);
			}
		} catch (Exception e) {
			System.out.println("handler exception");
		}
	}

	public String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		Log.e("----info.getMacAddress()-----------","----------info.getMacAddress()------->" + info.getMacAddress());
		return info.getMacAddress();
	}
	@Override
	protected void onResume() {
		// Constant.preferences and GC.context are static, so they are pointed at this activity
		// again when it returns to the front.
		Constant.preferences = getSharedPreferences(Constant.FileName, Activity.MODE_PRIVATE);
		GC.context = this;
		super.onResume();
		// Asks for the accessory list on every resume, and appStart lets push events show from
		// here until onStop.
		handlers.sendEmptyMessage(10);
		appStart = true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		GC.context = this;
	}

	public void PurchDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainMenu.this);
		builder.setTitle(getResources().getString(R.string.wenxinnotice));//设置标题
		builder.setMessage(getResources().getString(R.string.PurchAgain));//设置内容
		//设置确定按钮
		builder.setPositiveButton(getResources().getString(R.string.queding),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clears every stored preference except "DialogShow", and closes the socket before
				// opening the network setup guide.
				Constant.preferences.edit().clear().commit();
				Constant.preferences.edit().putString("DialogShow", "01").commit();
				SocketConnect.Close();
				Intent intent = new Intent(MainMenu.this, ApDirectory.class);
				startActivity(intent);
				finish();
			}
		});
		//设置取消按钮
		builder.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();//对话框显示
	}

	private boolean appStart = false;//判断窗口是否在前台

	/**
	 * 报警推送消息处理
	 * @param event
	 */
	public void onEventMainThread(OnAlarmPushMsgEvent event) {
		// appStart is true only between onResume and onStop, and the notice is shown only when
		// isP70Device accepts the device ID.
		if (appStart) {//窗口在前台
			String time = event.getTime();
			String name = event.getName();
			String deviceId = event.getDeviceId();
			if (SystemUtility.isP70Device(deviceId)) {
				//显示推送通知
				PushMsgService.showBuild(deviceId, time, name, this);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		appStart = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the register in onCreate, so a destroyed screen gets no more alarm events.
		EventBusFactory.getInstance().unregister(this);
	}
}
