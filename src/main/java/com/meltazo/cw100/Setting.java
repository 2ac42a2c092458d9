/*
 * Settings screen that sizes its rows from the screen dimensions, sends each row tap to another
 * activity or action, and reacts to device replies and pushed alarms. Replies come in through
 * replyListener, which cuts fixed character positions into fields and posts a Message to Handlers,
 * where the dialogs are shown on the looper thread. The time-sync dialog sends a command over TCP
 * and opens an uploading indicator, which the listener closes when a matching reply arrives. The
 * app-lock switch is restored in onResume from the saved pass data. Alarm events from the event
 * bus are shown only between onResume and onStop.
 */
package com.meltazo.cw100;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.meltazo.ip6.Meltazo;
import com.meltazo.ip6.preference.GlobalPrefs;
import com.meltazo.ip6.screenLock.CGF;
import com.meltazo.ip6.screenLock.PassActivity;
import com.demo.constant.MeltazoDialog;
import com.demo.constant.Constant;
import com.demo.constant.CwReListener;
import com.demo.constant.Net;
import com.demo.constant.SendData;
import com.demo.constant.SocketConnect;
import com.demo.switches.MySlipSwitch;
import com.demo.switches.MySlipSwitch.OnSwitchListener;
import com.selnevik.SystemUtility;
import com.selnevik.event.OnAlarmPushMsgEvent;
import com.selnevik.mqttServer.PushMsgService;
import com.selnevik.utils.EventBusFactory;

import java.io.File;

@SuppressLint("RtlHardcoded")
public class Setting extends WBaseActivity {
	Button Back, Loginout;
	TextView NetWork, FeedBack, About,DeleteUser,Password, SynTime;
	String InOut;
	SharedPreferences sp;
	FrameLayout NetWorkLayout, FeedBackLayout, AboutLayout, DeleteLayout, SynTimeLayout;
	RelativeLayout Topbg,PasswordLayout;
	Handlers handlers;
	MySlipSwitch mySlipSwitch;
	/**
	 * Indexed by the parity computed in onResume: index 0 leaves the lock switch off and index 1
	 * turns it on.
	 */
	boolean[] check = { false, true };
	
	/**
	 * Written by replyListener and read by Handlers case 1, so these fields carry the parsed reply
	 * from the listener to the looper thread.
	 */
	String Zone, Type, DeviceID, FitID,ShowValue;
	/**
	 * Parses each reply by fixed character offsets and only posts a Message, leaving all dialog
	 * work to Handlers.
	 */
	CwReListener.SendData replyListener = new CwReListener.SendData() {

		@Override
		public void senddata(String data) {
			Message message = new Message();
			try {
				// Characters 6 and 7 pick the branch. A string too short for any substring below
				// throws, and the catch drops it.
				if (data.substring(6, 8).equals("58")) {
					if (data.substring(22, 23).equals("T"))
					{
						// Closes the indicator that SysnTimeDialog opened. A "58" reply without
						// 'T' at offset 22 leaves it open.
						MeltazoDialog.showUploading.close();
						message.what = 2;
					}
				} else if (data.substring(6, 8).equals("01")) {
					// Offsets 12 to 21 give a ten-character id, followed by two-character fields
					// at 22, 24 and 26.
					DeviceID = data.substring(12, 22);
					FitID = data.substring(22, 24);
					Zone = data.substring(24, 26);
					Type = data.substring(26, 28);
					message.what = 1;
				}
				// Sent even when neither branch matched. In that case what stays 0, and Handlers
				// has no case for 0, so the message is ignored.
				handlers.sendMessage(message);
			} catch (Exception e) {
				// malformed messages are ignored
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);
		// Paired with unregister in onDestroy, so alarm events reach onEventMainThread for this
		// activity's lifetime.
		EventBusFactory.getInstance().register(this);
		PushMsgService.DialogHashMap.clear();
		PushMsgService.ButtonHashMap.clear();
		CwReListener.setListener(replyListener);
		// Taken on the thread running onCreate, so handleMessage runs on that looper no matter
		// which thread calls replyListener.
		Looper looper = Looper.myLooper();
		handlers = new Handlers(looper);
		// The views must be looked up before SetListener and LoadLayout use them.
		FindView();
		SetListener();
		LoadLayout();
		// Read from Constant.preferences as it stands now, because this activity's onResume
		// reassigns it only after onCreate. The delete row checks this value only when it is
		// tapped.
		InOut = Constant.GetSpData(Constant.preferences, "outin");
	}

	private void FindView() {
		Back = (Button) findViewById(R.id.back);
		Loginout = (Button) findViewById(R.id.Loginout);
		FeedBackLayout = (FrameLayout) findViewById(R.id.feedbacklayout);
		AboutLayout = (FrameLayout) findViewById(R.id.aboutlayout);
		DeleteLayout = (FrameLayout) findViewById(R.id.deleteuserlayout);
		NetWorkLayout = (FrameLayout) findViewById(R.id.networklayout);
		SynTimeLayout = (FrameLayout) findViewById(R.id.syntimelayout);
		NetWork = (TextView) findViewById(R.id.network);
		FeedBack = (TextView) findViewById(R.id.feedback);
		About = (TextView) findViewById(R.id.about);
		DeleteUser=(TextView) findViewById(R.id.deleteuser);
		SynTime=(TextView) findViewById(R.id.syntime);
		Topbg = (RelativeLayout) findViewById(R.id.topbg);
		Password = (TextView) findViewById(R.id.password);
		PasswordLayout = (RelativeLayout) findViewById(R.id.passwordlayout);
		mySlipSwitch = (MySlipSwitch) findViewById(R.id.main_myslipswitchon);
	}

	private void SetListener() {
		Back.setOnClickListener(new OnClickListener() {// 返回设置

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(Setting.this, MainMenu.class);
						startActivity(intent);
						finish();
					}
				});
		FeedBackLayout.setOnClickListener(new OnClickListener() {// 用户反馈跳转	

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Setting.this, Infomation.class);
						startActivity(intent);
						finish();
					}
				});
		AboutLayout.setOnClickListener(new OnClickListener() {// 关于跳转

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Setting.this, CMainActivity.class);
						startActivity(intent);
						finish();
					}
				});
		// Closes the network connection and finishes through the Meltazo singleton without
		// starting another screen.
		Loginout.setOnClickListener(new OnClickListener() {// 退出登录

					@Override
					public void onClick(View arg0) {
						Net.getClose();
						Meltazo.getInstance().finishActivity();
					}
				});
		DeleteLayout.setOnClickListener(new OnClickListener() {// 删除用户

					@Override
					public void onClick(View v) {
						// Only the value "1" opens WifiPassword. Any other value shows a message
						// and the screen stays.
						if (!InOut.equals("1")) {
							MeltazoDialog.showDialog(Setting.this,getResources().getString(R.string.ChangeNetWorkToDeleteUsers));
							
						} else {
							Intent intent = new Intent(Setting.this, WifiPassword.class);
							startActivity(intent);
							finish();
						}
					}
				});
		mySlipSwitch.setOnSwitchListener(new OnSwitchListener() {

			@Override
			public void onSwitched(boolean CheckState) {
				// Both branches store the lock flag first, then open PassActivity with "ONOFF" set
				// to "1" or "0" so it knows which way the switch moved.
				if (CheckState) {
					GlobalPrefs.getPreferences(context).putAppLock(true);
					Intent intent = new Intent(Setting.this, PassActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("ONOFF","1");
					intent.putExtras(bundle);
					startActivity(intent);

				} else {
					GlobalPrefs.getPreferences(context).putAppLock(false);
					Intent intent = new Intent(Setting.this, PassActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("ONOFF","0");
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		NetWorkLayout.setOnClickListener(new OnClickListener() {// 发送邮箱

					@Override
					public void onClick(View arg0) {
						sendMailByIntent();
					}
				});
		findViewById(R.id.templayout).setOnClickListener(new OnClickListener() {// 温度单位

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Setting.this, TempChange.class);
						startActivity(intent);
						finish();
					}
				});
		SynTimeLayout.setOnClickListener(new OnClickListener() {// 时间同步

					@Override
					public void onClick(View v) {
						SysnTimeDialog();
				}
		});
	}
	/**
	 * The dialog is not cancelable. Cancel only closes it, and confirm sends the sync command.
	 */
	public void SysnTimeDialog()
	{
		new AlertDialog.Builder(Setting.this)
		.setIcon(android.R.drawable.ic_dialog_info)
		.setMessage(getResources().getString(R.string.SynTime)+"?")
		.setNegativeButton(getResources().getString(R.string.cancel), null).setCancelable(false)
		.setPositiveButton(getResources().getString(R.string.queding), new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface arg0, int arg1) 
			{
				arg0.dismiss();
				// The command is built from the stored key value and kept in Constant.Complete
				// before it is sent.
				Constant.Complete=SendData.SysnTime(Constant.GetSpData(Constant.preferences, Constant.Keyvalue)); 
			    SocketConnect.TcpSend(Constant.Complete);
			    // The indicator stays up until replyListener sees the success reply and closes it.
			    MeltazoDialog.showUploading.show(Setting.this);
				
			}
		}).show();
	}
	public void sendMailByIntent() {
		String PATH_LOGCAT = null;
    	// The log directory is AndroidW100 under external storage when it is mounted, and under
    	// the app's files directory otherwise.
    	if (Environment.getExternalStorageState().equals(
    			Environment.MEDIA_MOUNTED))
    	{
    		
    		 PATH_LOGCAT = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "AndroidW100";
    	}
    	else 
    	{
    		PATH_LOGCAT = context.getFilesDir().getAbsolutePath() + File.separator + "AndroidW100";
    	}
		String[] reciver = new String[] { "support@vendor.example" };
		Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);
		myIntent.setType("plain/text");
		// Attaches Android_debug.log from the directory chosen above as a file URI built by
		// Uri.fromFile.
		myIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(PATH_LOGCAT + File.separator + "Android_debug.log")));
		myIntent.putExtra(android.content.Intent.EXTRA_EMAIL, reciver);
		myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "W100 App");
		// The chooser lets the user pick which app sends the message.
		startActivity(Intent.createChooser(myIntent, "W100 App"));
		
	}

	private void LoadLayout() {
		
		// Each size is a fraction of the screen plus 0.5 before truncation, which rounds to the
		// nearest pixel. On a 1080x1920 screen the Back button is 0.16527778*1080+0.5 = 179 wide
		// and 0.05078125*1920+0.5 = 98 high.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;// 手机屏幕的宽度
		int screenHeight = dm.heightPixels;// 手机屏幕的高度
		RelativeLayout.LayoutParams paramsbutton = new LayoutParams(
				(int) (0.16527778f * screenWidth + 0.5f),
				(int) (0.05078125f * screenHeight + 0.5f));
		paramsbutton.addRule(RelativeLayout.CENTER_VERTICAL, 1);
		paramsbutton.leftMargin = (int) (0.0417f * screenWidth + 0.5f);
		Back.setLayoutParams(paramsbutton);

		LinearLayout.LayoutParams paramsmenu = new LinearLayout.LayoutParams(
				(int) (0.944444f * screenWidth + 0.5f),
				(int) (0.08984375f * screenHeight + 0.5f));
		paramsmenu.gravity = Gravity.CENTER;
		paramsmenu.topMargin= (int) (0.024375f * screenHeight + 0.5f);
		PasswordLayout.setLayoutParams(paramsmenu);
		
		// This one params object is shared by all five menu rows, so they all get the same size
		// and no top margin, unlike PasswordLayout.
		LinearLayout.LayoutParams paramsmenux = new LinearLayout.LayoutParams(
				(int) (0.944444f * screenWidth + 0.5f),
				(int) (0.08984375f * screenHeight + 0.5f));
		paramsmenux.gravity = Gravity.CENTER;
		FeedBackLayout.setLayoutParams(paramsmenux);
		AboutLayout.setLayoutParams(paramsmenux); 
		DeleteLayout.setLayoutParams(paramsmenux);
		NetWorkLayout.setLayoutParams(paramsmenux);
		SynTimeLayout.setLayoutParams(paramsmenux);

		LinearLayout.LayoutParams paramstop = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				(int) (0.07265625f * screenHeight + 0.5f));
		Topbg.setLayoutParams(paramstop);

		// Shared by every row label for a left, vertically centred position with the same indent.
		FrameLayout.LayoutParams paramstext = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramstext.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL ;
		paramstext.leftMargin = (int) (0.069444f * screenWidth + 0.5f);
		
		FeedBack.setLayoutParams(paramstext);
		About.setLayoutParams(paramstext);
		Password.setLayoutParams(paramstext);
		DeleteUser.setLayoutParams(paramstext);
		NetWork.setLayoutParams(paramstext);
		SynTime.setLayoutParams(paramstext);
		// Password is given RelativeLayout params here, which replace the FrameLayout params set a
		// few lines above.
		RelativeLayout.LayoutParams paramstext1 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramstext1.addRule(RelativeLayout.CENTER_VERTICAL, 1);
		paramstext1.leftMargin = (int) (0.069444f * screenWidth + 0.5f);
		Password.setLayoutParams(paramstext1);
		
		
		LinearLayout.LayoutParams paramsloginout = new LinearLayout.LayoutParams(
				(int) (0.944444f * screenWidth + 0.5f),
				(int) (0.08984375f * screenHeight + 0.5f));
		paramsloginout.gravity = Gravity.CENTER;
		paramsloginout.topMargin = (int) (0.04375f * screenHeight + 0.5f);
		Loginout.setLayoutParams(paramsloginout);
		
		// The switch sits against the right edge of its row, centred vertically, with a small top
		// and right margin.
		RelativeLayout.LayoutParams paramsSwitch = new RelativeLayout.LayoutParams(
				(int) (0.26f * screenWidth + 0.5f),
				(int) (0.065f * screenHeight + 0.5f));
		paramsSwitch.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,1);
		paramsSwitch.addRule(RelativeLayout.CENTER_VERTICAL,1);
		paramsSwitch.topMargin = (int) (0.00625f * screenHeight + 0.5f);
		paramsSwitch.rightMargin = (int) (0.010f * screenWidth + 0.5f);
		mySlipSwitch.setLayoutParams(paramsSwitch);
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes to MainMenu just as the Back button does. The method returns false in
		// every case.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent(this, MainMenu.class);
			startActivity(intent);
			finish();
			break;
		}
		return false;
	}

	/**
	 * Runs on the looper passed in from onCreate and turns parsed replies into dialogs.
	 */
	class Handlers extends Handler{
		 public Handlers(Looper l) {
			 super(l);
		}
		 @Override
		 public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					// For types "00", "FC" and "FD" the alarm dialog is shown with an empty zone
					// name. Other types look up the zone name through Constant.ZoneName.
					if (Type.equals("00") || Type.equals("FC")|| Type.equals("FD")) {
						MeltazoDialog.showDialogAlarm(Setting.this,"", Constant.AlarmType(Setting.this, Type), DeviceID, FitID);
					} else {
						MeltazoDialog.showDialogAlarm(Setting.this, Constant.ZoneName(Zone, Constant.preferences, Setting.this), Constant.AlarmType(Setting.this, Type), DeviceID, FitID);
					}
					break;
				// Shown after a successful time-sync reply.
				case 2:
					MeltazoDialog.showMesageDialog(context,getResources().getString(R.string.setsuccess));
					break;
				}

			}
	}
	@Override
	protected void onResume() {
		// value is a string, so the digit is appended, not added. No pass data gives "0", so the
		// switch is off. Four characters give "01" = 1, so it is on. Eight give "02" = 2, so it is
		// off. Twelve give "03" = 3, so it is on.
		String value = "0";
		int temp = 0;
		if (CGF.getSaveData("PassNum").length() > 0)
			value += CGF.getSaveData("PassNum").length() / 4;
		temp = Integer.parseInt(value);
		if (check[temp % 2])
			mySlipSwitch.setCheck(true);
		else
			mySlipSwitch.setCheck(false);
		// Constant.preferences is reassigned here on every resume.
		Constant.preferences=getSharedPreferences(Constant.FileName, Context.MODE_PRIVATE);
		// onResume and onRestart both point GC.context at this activity.
		GC.context = this;
		appStart = true;
		super.onResume();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		GC.context = this;
	}

	/**
	 * True only between onResume and onStop, so pushed alarms are ignored while the screen is not
	 * visible.
	 */
	private boolean appStart = false;

	public void onEventMainThread(OnAlarmPushMsgEvent event) {
		if (appStart) {
			String time = event.getTime();
			String name = event.getName();
			String deviceId = event.getDeviceId();
			// Only device ids that pass SystemUtility.isP70Device get a push dialog. Other events
			// are dropped.
			if (SystemUtility.isP70Device(deviceId)) {
				PushMsgService.showBuild(deviceId, time, name, this);
			}
		}
	}
	@Override
	public void onStop() {
		super.onStop();
		// Clearing the flag here stops alarm dialogs while the activity stays registered until
		// onDestroy.
		appStart = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusFactory.getInstance().unregister(this);
	}
}
