/*
 * Shows a screen with six phone number fields, sends them to a device over TCP, and handles the
 * device's reply. On Done, the six numbers are packed with length prefixes and wrapped with stored
 * host settings and timer values. The frame is sent through SocketConnect, and an uploading dialog
 * stays open until replyListener is called. The listener parses the reply into fields shared with
 * the activity, then posts a Message whose what code picks the dialog that Handlers shows on the
 * looper thread that ran onCreate. Each field is saved under its own key only after a confirming
 * reply.
 */
package com.meltazo.cw100;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.demo.constant.MeltazoDialog;
import com.demo.constant.Constant;
import com.demo.constant.CwReListener;
import com.demo.constant.SendData;
import com.demo.constant.SocketConnect;

public class PhoneNumber extends WBaseActivity {
	Button Back, Done;
	RelativeLayout Topbg;
	LinearLayout Layout1, Layout2, Layout3, Layout4, Layout5, Layout6;
	/**
	 * Always six fields, index 0 to 5; the saved keys for index k are "phonenumber" + 2k.
	 */
	EditText[] Edit;
	String DeviceID;
	String Complete;
	String[] Datastr;
	Handlers handlers;
	String[] SixTimer;
	/**
	 * The listener writes these before posting a message, and Handlers reads them when it handles
	 * that message.
	 */
	String ShowValue, Zone, Type, FitID;

	/**
	 * Any exception, for example substring on a reply shorter than offset 28, is caught and
	 * dropped, so no message is posted and no dialog appears.
	 */
	CwReListener.SendData replyListener = new CwReListener.SendData() {
		@Override
		public void senddata(String str) {
			// 收到回复时关闭上传对话框，按回复内容发送消息
			try {
				System.out.println("strphonenumber======" + str);
				MeltazoDialog.showUploading.close();
				// The new Message's what starts at 0; branches that set nothing, such as the "51"
				// branch, post what 0, which Handlers ignores.
				Message msg = new Message();
				if (str.equals("00")) {
					ShowValue = getResources().getString(R.string.timeoutfailed);
					msg.what = 2;
				} else if (str.equals("AAAA")) {
					ShowValue = getResources().getString(R.string.networkexception);
					msg.what = 2;
				} else {
					// Characters 6 to 8 pick the branch; the other branches read fixed offsets
					// from 22 to 28.
					if (str.substring(6, 8).equals("01")) {
						FitID = str.substring(22, 24);
						Zone = str.substring(24, 26);
						Type = str.substring(26, 28);
						msg.what = 3;
					}else if (str.substring(6, 8).equals("51")) {
						if (str.substring(22, 24).equals("02")) {
							if (str.substring(24, 25).equals("1")) {
								Constant.preferences.edit().putString("phonenumber0", Edit[0].getText().toString()).commit();
								Constant.preferences.edit().putString("phonenumber2", Edit[1].getText().toString()).commit();
								Constant.preferences.edit().putString("phonenumber4", Edit[2].getText().toString()).commit();
								Constant.preferences.edit().putString("phonenumber6", Edit[3].getText().toString()).commit();
								Constant.preferences.edit().putString("phonenumber8", Edit[4].getText().toString()).commit();
								Constant.preferences.edit().putString("phonenumber10", Edit[5].getText().toString()).commit();
							}
						}
					} else {
						// Only replies with "F" at offset 22 lead to a dialog here; characters 23
						// to 25 choose the message text.
						if (str.substring(22, 23).equals("F")) {
							MeltazoDialog.showUploading.close();
							if (str.substring(23, 25).equals("03")) {
								ShowValue = getResources().getString(R.string.deviceoffline);
							} else if (str.substring(23, 25).equals("00")) {
								Constant.IsBeDelete=1;
								ShowValue = getResources().getString(R.string.usernameisdelete);
							} else {
								ShowValue = getResources().getString(R.string.operationfailed);
							}

							msg.what = 2;
						}
					}
				}
				handlers.sendMessage(msg);
			} catch (Exception e1) {
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.phonenumber);
		GC.context = this;
		// Handlers is bound to this looper, so handleMessage runs there even when the reply
		// arrives on a socket thread.
		Looper looper = Looper.myLooper();
		handlers = new Handlers(looper);
		CwReListener.setListener(replyListener);// 设置监听，这样子线程中也能弹出网络连接失败的dailog
		// Preferences must be loaded before FindView and ShowEdit, because ShowEdit reads them and
		// later steps use the views.
		Constant.preferences = this.getSharedPreferences(Constant.FileName, Context.MODE_PRIVATE);
		DeviceID = Constant.GetSpData(Constant.preferences, Constant.Keyvalue);
		FindView();
		LoadLayout();
		SetListener();
		ShowEdit();

	}

	public void FindView() {
		Edit = new EditText[6];
		Back = (Button) this.findViewById(R.id.back);
		Done = (Button) this.findViewById(R.id.done);
		Edit[0] = (EditText) this.findViewById(R.id.edit1);
		Edit[1] = (EditText) this.findViewById(R.id.edit2);
		Edit[2] = (EditText) this.findViewById(R.id.edit3);
		Edit[3] = (EditText) this.findViewById(R.id.edit4);
		Edit[4] = (EditText) this.findViewById(R.id.edit5);
		Edit[5] = (EditText) this.findViewById(R.id.edit6);
		Topbg = (RelativeLayout) this.findViewById(R.id.topbg);
		Layout1 = (LinearLayout) this.findViewById(R.id.layout1);
		Layout2 = (LinearLayout) this.findViewById(R.id.layout2);
		Layout3 = (LinearLayout) this.findViewById(R.id.layout3);
		Layout4 = (LinearLayout) this.findViewById(R.id.layout4);
		Layout5 = (LinearLayout) this.findViewById(R.id.layout5);
		Layout6 = (LinearLayout) this.findViewById(R.id.layout6);
		SixTimer = new String[24];
	}

	public void ShowEdit() {
		// i takes the values 0, 2, 4, 6, 8 and 10, so Edit[i / 2] reads phonenumber0 through
		// phonenumber10. These are the same keys that replyListener writes.
		for (int i = 0; i < 12; i = i + 2) {
			Edit[i / 2].setText(Constant.preferences.getString("phonenumber" + i, ""));
		}
	}

	public void SetListener() {
		Back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(PhoneNumber.this, TabHostActivity.class);
				startActivity(intent);
				finish();
			}
		});
		Done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String phonenumber1, phonenumber2, phonenumber3, phonenumber4, phonenumber5, phonenumber6;
				phonenumber1 = Edit[0].getText().toString();
				phonenumber2 = Edit[1].getText().toString();
				phonenumber3 = Edit[2].getText().toString();
				phonenumber4 = Edit[3].getText().toString();
				phonenumber5 = Edit[4].getText().toString();
				phonenumber6 = Edit[5].getText().toString();
				Log.i("edit phone", "-----------------phone++" + Edit);
				// Builds "6" followed by Constant.StrLength of each number and the number itself,
				// for all six in order, even when a field is empty.
				Complete = "6" + Constant.StrLength(phonenumber1) + phonenumber1 + Constant.StrLength(phonenumber2)
						+ phonenumber2 + Constant.StrLength(phonenumber3) + phonenumber3
						+ Constant.StrLength(phonenumber4) + phonenumber4 + Constant.StrLength(phonenumber5)
						+ phonenumber5 + Constant.StrLength(phonenumber6) + phonenumber6;
				Log.i("edit phone", "-----------------phone++" + Complete);
				Constant.preferences.edit().putString("allphone", Complete).commit();
				// GetStr wraps the phone block between stored host fields and appends the timer
				// block before SetHostData frames it.
				Constant.Complete = SendData.SetHostData("0000", DeviceID, GetStr(Complete));

				SocketConnect.TcpSend(Constant.Complete);
				// The dialog is closed again by replyListener on any reply.
				MeltazoDialog.showUploading.show(PhoneNumber.this);
			}
		});

	}

	/**
	 * Reads 24 values in groups of four with different default widths. With nothing stored, each
	 * group gives "0"+"0000"+"0"+"0000000", 13 characters, so the result is 78 characters.
	 */
	public String GetTimer() {
		String Value = "";
		Constant.preferences = this.getSharedPreferences(Constant.FileName, Context.MODE_PRIVATE);
		// Also keeps each value in SixTimer, which FindView must have sized to 24.
		for (int i = 0; i < SixTimer.length; i++) {
			if (i % 4 == 1) {
				SixTimer[i] = Constant.preferences.getString("SixTimer" + i, "0000");
			} else if (i % 4 == 3) {
				SixTimer[i] = Constant.preferences.getString("SixTimer" + i, "0000000");
			} else {
				SixTimer[i] = Constant.preferences.getString("SixTimer" + i, "0");
			}

			Value += SixTimer[i];
		}
		for (int i = 0; i < SixTimer.length; i++) {
			System.out.println("sixtimer" + i + "============" + SixTimer[i]);
		}
		return Value;
	}

	/**
	 * Reads 17 stored values, HostData0 to HostData16, each with a default of fixed width.
	 */
	public String GetStr(String PhoneNumber) {
		String strfront = "";
		String strback = "";
		Datastr = new String[17];
		for (int i = 0; i < Datastr.length; i++) {
			// Defaults: index 6 is "00"; indices 0, 13 and 14 are "000"; all others are "0". With
			// nothing stored, the front part is "000"+"00000", 8 characters.
			if (i == 6) {
				Datastr[i] = Constant.preferences.getString("HostData" + i, "00");
			} else {
				if (i == 0 || i == 13 || i == 14) {
					Datastr[i] = Constant.preferences.getString("HostData" + i, "000");
				} else {
					Datastr[i] = Constant.preferences.getString("HostData" + i, "0");
				}

			}
			// Indices 0 to 5 go before the phone block and 6 to 16 after it.
			if (i < 6) {
				strfront += Datastr[i];
			} else {
				strback += Datastr[i];
			}
		}
		return "02" + strfront + PhoneNumber + strback + GetTimer();
	}

	/**
	 * Sizes views as fractions of the screen, and adding 0.5 before the int cast rounds to
	 * nearest. For example, on 720x1280 Back is 119x65, Done is 180x65, the top bar is 101 high
	 * and each field is 491x86.
	 */
	public void LoadLayout() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int H = dm.heightPixels;
		int W = dm.widthPixels;

		RelativeLayout.LayoutParams Layoutbutton = new RelativeLayout.LayoutParams((int) (W * 0.16527778f + 0.5f),
				(int) (H * 0.05078125f + 0.5f));
		Layoutbutton.addRule(RelativeLayout.CENTER_VERTICAL, 1);
		Layoutbutton.leftMargin = (int) (W * 0.0417f + 0.5f);
		Back.setLayoutParams(Layoutbutton);

		RelativeLayout.LayoutParams Layoutdone = new RelativeLayout.LayoutParams((int) (W * 0.25f + 0.5f),
				(int) (H * 0.05078125f + 0.5f));
		Layoutdone.addRule(RelativeLayout.CENTER_VERTICAL, 1);
		Layoutdone.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
		Layoutdone.rightMargin = (int) (W * 0.0417f + 0.5f);
		Done.setLayoutParams(Layoutdone);

		LinearLayout.LayoutParams layouttop = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, (int) (H * 0.07890625f + 0.5f));
		Topbg.setLayoutParams(layouttop);

		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams((int) (W * 0.68194443f + 0.5f),
				(int) (H * 0.0671875f + 0.5f));
		layout.leftMargin = (int) (W * 0.06f + 0.5f);
		Edit[0].setLayoutParams(layout);
		Edit[1].setLayoutParams(layout);
		Edit[2].setLayoutParams(layout);
		Edit[3].setLayoutParams(layout);
		Edit[4].setLayoutParams(layout);
		Edit[5].setLayoutParams(layout);

		LinearLayout.LayoutParams layoutlayout1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutlayout1.gravity = Gravity.CENTER;
		layoutlayout1.topMargin = (int) (H * 0.01f + 0.5f);
		Layout2.setLayoutParams(layoutlayout1);
		Layout3.setLayoutParams(layoutlayout1);
		Layout4.setLayoutParams(layoutlayout1);
		Layout5.setLayoutParams(layoutlayout1);
		Layout6.setLayoutParams(layoutlayout1);

		LinearLayout.LayoutParams layoutlayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutlayout.topMargin = (int) (H * 0.02f + 0.5f);
		layoutlayout.gravity = Gravity.CENTER;
		Layout1.setLayoutParams(layoutlayout);

	}

	/**
	 * Code 2 shows ShowValue as a plain dialog, and code 3 shows an alarm dialog built from Type,
	 * Zone and FitID.
	 */
	class Handlers extends Handler {
		public Handlers(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				MeltazoDialog.showDialog(GC.context, ShowValue);
				break;
			case 3:
				// For these three types no zone name is looked up, so an empty title is passed.
				if(Type.equals("00")||Type.equals("FC")||Type.equals("FD")){
					MeltazoDialog.showDialogAlarm(PhoneNumber.this, "", Constant.AlarmType(PhoneNumber.this, Type),
							DeviceID, FitID);
					return;
				}else{
					MeltazoDialog.showDialogAlarm(PhoneNumber.this,
							Constant.ZoneName(Zone, Constant.preferences, PhoneNumber.this),
							Constant.AlarmType(PhoneNumber.this,Type), DeviceID, FitID);
				}
				break;
			}

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Intent intent;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			intent = new Intent(PhoneNumber.this, TabHostActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
		// Returning false lets the key event continue after TabHostActivity has been started and
		// this activity finished.
		return false;
	}

	/**
	 * Preferences are reloaded on every resume so later reads in GetStr and the listener use this
	 * activity's context.
	 */
	protected void onResume() {
		Constant.preferences = this.getSharedPreferences(Constant.FileName, Context.MODE_PRIVATE);
		GC.context = this;
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		GC.context = this;
	}
}
