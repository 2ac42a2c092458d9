/*
 * A fragment screen that reads and edits two on/off settings and a minute value on a remote device
 * over a TCP link. The first time the fragment is shown, it registers a reply listener, sends a
 * query built from the stored device id and shows a progress dialog. Replies are parsed by fixed
 * character positions and handed as a Message to Handlers, which updates the switches and the time
 * label or shows dialogs on the looper of the thread that ran onCreateView. The switches and a
 * wheel dialog edit StatueOn, DisArmOn and the minute label, and Done joins them into one set
 * command. LoadLayout sizes the views as fractions of the screen width and height.
 */
package com.meltazo.cw100;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.demo.Wheel.NumericWheelAdapter;
import com.demo.Wheel.OnWheelChangedListener;
import com.demo.Wheel.OnWheelScrollListener;
import com.demo.Wheel.WheelView;
import com.demo.constant.MeltazoDialog;
import com.demo.constant.Constant;
import com.demo.constant.CwReListener;
import com.demo.constant.SendData;
import com.demo.constant.SocketConnect;
import com.demo.switches.MySlipSwitch;
import com.demo.switches.MySlipSwitch.OnSwitchListener;

@SuppressLint("RtlHardcoded") public class InSideRing extends WBaseFragmentActivity
{
	MySlipSwitch[] slipswitch_MSL;
	/**
	 * One-shot flag: the automatic query runs only on the first unhide while this is true. After
	 * that, only Refresh queries again.
	 */
	boolean		DataSend		= true;
	boolean		timeChanged		= false;
	boolean		timeScrolled	= false;
	Handlers	handlers;
	TextView[]	HostText;
	FrameLayout[]	Layout;
    /**
     * StatueOn and DisArmOn each hold "0" or "1" and are copied into the set command. Both the
     * switch listeners and InsideData write them.
     */
    String StatueOn = "0";
    String DisArmOn = "0";
    Button Back;
    RelativeLayout Topbg;
	String DeviceID;
	Button Done, Refresh;
	String ShowValue;
	String time;
	String FitID;
	String Zone;
	String Type;
	/**
	 * Holds the reply text from position 24 on. InsideData reads its first three characters.
	 */
	String AnalayData;
	CwReListener.SendData replyListener;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.insidering, container, false);
		GC.context = getActivity();
		Constant.preferences = GC.context.getSharedPreferences(Constant.FileName,
				Activity.MODE_PRIVATE);
		// DeviceID is read once here and is used in every query and set command and in alarm
		// dialogs.
		DeviceID = Constant.GetSpData(Constant.preferences, Constant.Keyvalue);
		Looper looper = Looper.myLooper();
		// The handler is bound to the looper of the thread running onCreateView, so handleMessage
		// runs there whichever thread calls the reply listener.
		handlers = new Handlers(looper);
		// FindView must run first, because SetListner and LoadLayout dereference the arrays and
		// buttons it fills.
		FindView(view);
		SetListner();
		LoadLayout();
		return view;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		if (!hidden && DataSend)
		{
			GC.context = getActivity();
			replyListener = new CwReListener.SendData()
			{
				@Override
				public void senddata(String str)
				{
					System.out.println("str2======" + str);
					// The progress dialog is closed for any reply, before the reply is parsed.
					MeltazoDialog.showUploading.close();
					Message message = new Message();
					try
					{
						// "00" and "AAAA" are matched as whole strings. Every other reply is read
						// by character positions, and a reply too short for a position throws, is
						// caught below, and sends no message.
						if (str.equals("00"))
						{
							ShowValue = getResources().getString(R.string.timeoutfailed);
							message.what = 2;
						}
						else if (str.equals("AAAA"))
						{
							ShowValue = getResources().getString(R.string.networkexception);
							message.what = 2;
						}
						else if(str.substring(6, 8).equals("01")){
							FitID=str.substring(22, 24);
							Zone=str.substring(24, 26);
							Type=str.substring(26, 28);
							message.what=3;
						}
						else if (str.substring(6, 8).equals("50"))
						{
							// For kind "50", character 22 is a flag. "T" stores "outin", reads a
							// two-digit length at 23–25, and stores that many characters from 25.
							// For example, "05" followed by "abcde" gives leng 5 and stores
							// substring(25, 30), which is "abcde".
							if (str.substring(22, 23).equals("T"))
							{
								Constant.StoreSpData(Constant.preferences, "outin", "1");
								int leng = Integer.parseInt(str.substring(23, 25));
								Constant.StoreSpData(Constant.preferences,
										Constant.InsideAddress,
										str.substring(25, leng + 25));
								// Resends whatever command was last stored in Constant.Complete.
								// In this branch message.what stays 0, so the handler does
								// nothing.
								SocketConnect.TcpSend(Constant.Complete);
							}
							else if (str.substring(22, 23).equals("F"))
							{
								MeltazoDialog.showUploading.close();
								if (str.substring(23, 25).equals("00"))
								{
									Constant.IsBeDelete = 1;
									ShowValue = getResources().getString(R.string.usernameisdelete);
									// On code "00", every stored preference is wiped, including
									// DeviceID's key.
									Constant.preferences.edit().clear().commit();
									message.what = 2;
								}
							}
							else if (str.substring(22, 23).equals("1"))
							{
								SocketConnect.TcpSend(Constant.Complete);
							}
							// "auto" is cleared for every kind "50" reply, whatever its flag.
							Constant.StoreSpData(Constant.preferences, "auto", "");
						}
						else if (str.substring(22, 23).equals("F"))
						{
							MeltazoDialog.showUploading.close();
							if (str.substring(23, 25).equals("03")) ShowValue = getResources()
									.getString(R.string.deviceoffline);
							else if (str.substring(23, 25).equals("00"))
							{
								Constant.IsBeDelete = 1;
								ShowValue = getResources().getString(R.string.usernameisdelete);
							}
							else ShowValue = getResources().getString(R.string.operationfailed);
							message.what = 2;
						}
						else if(str.substring(6, 8).equals("51")){
							// Only sub-code "01" carries settings. Other "51" replies leave what
							// at 0.
							if(str.substring(22, 24).equals("01")){
								AnalayData=str.substring(24, str.length());
								message.what=1;
							}
						}
						// Sent even when no branch set what, in which case the handler's default
						// case ignores it.
						handlers.sendMessage(message);
					}
					catch (Exception e)
					{}
					
				}
			};
			CwReListener.setListener(replyListener);
			// Kept in Constant.Complete so the "T" and "1" branches above can resend it.
			Constant.Complete = SendData.QueryFitData("0000", DeviceID, "01", "00", "11");
			SocketConnect.TcpSend(Constant.Complete);
			MeltazoDialog.showUploading.show(GC.context);
			// Cleared so that later unhides do not query again.
			DataSend = false;
		}
	}

	public void FindView(View view)
	{
		slipswitch_MSL = new MySlipSwitch[2];
		slipswitch_MSL[0] = (MySlipSwitch) view.findViewById(R.id.main_myslipswitch1);
		slipswitch_MSL[1] = (MySlipSwitch) view.findViewById(R.id.main_myslipswitch2);
		Back=(Button)view.findViewById(R.id.back);
		Topbg=(RelativeLayout)view.findViewById(R.id.topbg);
		Done = (Button) view.findViewById(R.id.done);
		// Indexes 0–2 are static labels, and index 3 is the minute label that Done and the time
		// dialog read and write.
		HostText = new TextView[4];
		HostText[0] = (TextView) view.findViewById(R.id.hosttext1);
		HostText[1] = (TextView) view.findViewById(R.id.hosttext2);
		HostText[2] = (TextView) view.findViewById(R.id.hosttext3);
		HostText[3] = (TextView) view.findViewById(R.id.ringtime);
		Layout = new FrameLayout[3];
		Layout[0] = (FrameLayout) view.findViewById(R.id.layout1);
		Layout[1] = (FrameLayout) view.findViewById(R.id.layout2);
		Layout[2] = (FrameLayout) view.findViewById(R.id.layout3);
		Refresh = (Button) view.findViewById(R.id.refresh);
	}

	public void SetListner()
	{
		Refresh.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Constant.Complete = SendData.QueryFitData("0000", DeviceID, "01", "00", "11");
				SocketConnect.TcpSend(Constant.Complete);
				MeltazoDialog.showUploading.show(GC.context);
			}
		});
		Back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Stores "current" as 0 before opening MainMenu and finishing the host activity.
				Constant.preferences.edit().putInt("current", 0).commit();
				Intent intent = new Intent(GC.context, MainMenu.class);
				startActivity(intent);
				getActivity().finish();
			}
		});
		Layout[1].setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Strips non-digits from the label, so "3" plus the minute word becomes "3", which
				// TimeDialog parses as the wheel position.
				time = HostText[3].getText().toString().replaceAll("[^0-9]", "");
				TimeDialog();
			}
		});
		slipswitch_MSL[0].setOnSwitchListener(new OnSwitchListener()
		{
			@Override
			public void onSwitched(boolean isSwitchOn)
			{
				if (isSwitchOn) StatueOn="1";
				else StatueOn="0";
			}
		});
		slipswitch_MSL[1].setOnSwitchListener(new OnSwitchListener()
		{
			@Override
			public void onSwitched(boolean isSwitchOn)
			{
				if (isSwitchOn) DisArmOn="1";
				else DisArmOn="0";
			}
		});
		Done.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Payload is "030011", then the two switch flags, then the minute digits. For
				// example, switch 0 on, switch 1 off and 3 minutes give "030011103".
				Constant.Complete = SendData.SetHostData(
						"0000",
						DeviceID,
						"030011"
						+ StatueOn
						+ DisArmOn
						+ HostText[3].getText().toString().replaceAll("[^0-9]", ""));
				SocketConnect.TcpSend(Constant.Complete);
				// The reply arrives through the listener registered in onHiddenChanged, which
				// closes this dialog.
				MeltazoDialog.showUploading.show(GC.context);
			}
		});
	}

	/**
	 * Runs parsed replies on the looper thread. It reads ShowValue, Type, Zone and FitID, which
	 * the reply listener fills before sending.
	 */
	class Handlers extends Handler
	{
		public Handlers(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// 1 means settings data, 2 means a text dialog with ShowValue, and 3 means an alarm.
			// Any other value is ignored.
			switch (msg.what)
			{
				case 1:
					InsideData();
					break;
				case 2:
					MeltazoDialog.showDialog(GC.context, ShowValue);
					break;
				case 3:
					// Types "00", "FC" and "FD" are shown with an empty zone name. All other types
					// look up a name for Zone from preferences.
					if (Type.equals("00")||Type.equals("FC")||Type.equals("FD")) MeltazoDialog.showDialogAlarm(
							GC.context,
							"",
							Constant.AlarmType(GC.context, Type),
							DeviceID, FitID );
					else MeltazoDialog.showDialogAlarm(GC.context,
							Constant.ZoneName(Zone, Constant.preferences, GC.context),
							Constant.AlarmType(GC.context, Type),
							DeviceID, FitID );
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Any first or second character other than "0" turns the matching switch on. Only one digit is
	 * read for minutes. For example, "103" sets switch 0 on, switch 1 off, and the label to "3"
	 * plus the minute word.
	 */
	public void InsideData(){
		try{
			if (AnalayData.substring(0, 1).equals("0")) slipswitch_MSL[0].setCheck(false);
			else slipswitch_MSL[0].setCheck(true);
			slipswitch_MSL[0].invalidate();
			// Keeps StatueOn and DisArmOn in step with the shown switches, so that Done resends
			// the device's values unless the user changes them.
			StatueOn=AnalayData.substring(0, 1);
			if (AnalayData.substring(1, 2).equals("0")) slipswitch_MSL[1].setCheck(false);
			else slipswitch_MSL[1].setCheck(true);
			DisArmOn=AnalayData.substring(1, 2);
			slipswitch_MSL[1].invalidate();
			HostText[3].setText(AnalayData.substring(2, 3) + getResources().getString(R.string.minute));
			HostText[3].invalidate();
		}
		catch(Exception e){
			
		}
	}
	
	/**
	 * Each size is a screen fraction plus 0.5 before truncation, which rounds to the nearest
	 * pixel. For example, a 720-pixel width times 0.94444 gives 679.99, which becomes 680.
	 */
	public void LoadLayout()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int Width = dm.widthPixels;
		int Height = dm.heightPixels;
		// One params object is shared by the three static labels.
		FrameLayout.LayoutParams paramsText = new FrameLayout.LayoutParams((int) (Width * 0.58f + 0.5f), (int) (Height * 0.08984375f + 0.5f));
		paramsText.gravity = Gravity.LEFT|Gravity.CENTER_VERTICAL;
		paramsText.leftMargin = (int) (Width * 0.0675f + 0.5f);
		HostText[0].setLayoutParams(paramsText);
		HostText[1].setLayoutParams(paramsText);
		HostText[2].setLayoutParams(paramsText);
		FrameLayout.LayoutParams paramsText1 = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		paramsText1.gravity = Gravity.RIGHT|Gravity.CENTER_VERTICAL;
		paramsText1.rightMargin = (int) (Width * 0.0675f + 0.5f);
		HostText[3].setLayoutParams(paramsText1);
		LinearLayout.LayoutParams paramlayout = new LinearLayout.LayoutParams(
				(int) (Width * 0.94444f + 0.5f), (int) (Height * 0.08984375f + 0.5f));
		paramlayout.gravity = Gravity.CENTER;
		paramlayout.topMargin = (int) (Height * 0.0390625f + 0.5f);
		Layout[0].setLayoutParams(paramlayout);
		LinearLayout.LayoutParams paramlayout1 = new LinearLayout.LayoutParams(
				(int) (Width * 0.94444f + 0.5f), (int) (Height * 0.08984375f + 0.5f));
		paramlayout1.gravity = Gravity.CENTER;
		Layout[2].setLayoutParams(paramlayout1);
		LinearLayout.LayoutParams paramlayout2 = new LinearLayout.LayoutParams(
				(int) (Width * 0.94444f + 0.5f), (int) (Height * 0.08984375f + 0.5f));
		paramlayout2.gravity = Gravity.CENTER;
		Layout[1].setLayoutParams(paramlayout2);
		RelativeLayout.LayoutParams paramsbutton=new RelativeLayout.LayoutParams((int) (Width * 0.16527778f + 0.5f),(int) (Height * 0.05078125f + 0.5f));
		// The 1 passed to addRule is the RelativeLayout.TRUE value that enables the verb.
		paramsbutton.addRule(RelativeLayout.CENTER_VERTICAL,1);
		paramsbutton.leftMargin=(int) (Width * 0.0417f + 0.5f);
		Back.setLayoutParams(paramsbutton);
		RelativeLayout.LayoutParams paramsdone=new RelativeLayout.LayoutParams((int) (Width * 0.25f + 0.5f),(int) (Height * 0.05078125f + 0.5f));
		paramsdone.addRule(RelativeLayout.CENTER_VERTICAL,1);
		paramsdone.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,1);
		paramsdone.rightMargin=(int) (Width * 0.0417f + 0.5f);
		Done.setLayoutParams(paramsdone);
		LinearLayout.LayoutParams paramstop=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (Height * 0.07890625f + 0.5f));
		Topbg.setLayoutParams(paramstop);
		FrameLayout.LayoutParams paramsSwitch = new FrameLayout.LayoutParams((int)(Width*0.26f+0.5f),(int)(Height*0.065f+0.5f));
		paramsSwitch.gravity =  Gravity.RIGHT|Gravity.CENTER_VERTICAL;
		paramsSwitch.topMargin = (int) (Height * 0.00625f + 0.5f);
		paramsSwitch.rightMargin = (int) (Width * 0.01f + 0.5f);
		// Both switches share paramsSwitch as well.
		slipswitch_MSL[0].setLayoutParams(paramsSwitch);
		slipswitch_MSL[1].setLayoutParams(paramsSwitch);
		LinearLayout.LayoutParams paramsrefresh=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (Height * 0.053125f + 0.5f));
		Refresh.setLayoutParams(paramsrefresh);
	}

	public void TimeDialog()
	{
		// Builds a wheel picker for the minute label. The new value is written only to the label,
		// and it reaches the device only when Done is pressed.
		final Dialog alertDialog = new Dialog(GC.context, R.style.my_dialog);
		alertDialog.setContentView(R.layout.temperature);
		final WheelView Second = ((WheelView) alertDialog.findViewById(R.id.second));
		// The adapter starts at 0, so the item index equals the minute value. For example, time
		// "3" selects 3. time must be a digit string for parseInt.
		Second.setAdapter(new NumericWheelAdapter(0, 5));
		Second.setCurrentItem(Integer.parseInt(time));
		Second.setVisibleItems(5);
		OnWheelChangedListener wheelListener = new OnWheelChangedListener()
		{
			public void onChanged(WheelView wheel, int oldValue, int newValue)
			{
				// A change made while the user is dragging is skipped here, and
				// onScrollingFinished handles the end of the drag instead.
				if (!timeScrolled)
				{
					timeChanged = true;
					timeChanged = false;
				}
			}
		};
		Second.addChangingListener(wheelListener);
		OnWheelScrollListener scrollListener = new OnWheelScrollListener()
		{
			public void onScrollingStarted(WheelView wheel)
			{
				timeScrolled = true;
			}

			public void onScrollingFinished(WheelView wheel)
			{
				timeScrolled = false;
				timeChanged = true;
				timeChanged = false;
			}
		};
		Second.addScrollingListener(scrollListener);
		Button Enter = (Button) alertDialog.findViewById(R.id.enter);
		Button Cancel = (Button) alertDialog.findViewById(R.id.cancel);
		LinearLayout layouts=(LinearLayout)alertDialog.findViewById(R.id.layout);
		Enter.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Writes the picked value back in the same digits-plus-minute form that Done and
				// the label click strip.
				HostText[3].setText(Second.getCurrentItem()
						+ getResources().getString(R.string.minute));
				alertDialog.dismiss();
			}
		});
		Cancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				alertDialog.dismiss();
			}
		});
		// The dialog is shown before its views are resized, and the sizes come from the screen
		// metrics rather than from the dialog window.
		alertDialog.show();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int Width = dm.widthPixels;
		int Height = dm.heightPixels;
		LinearLayout.LayoutParams paramsLinear=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsLinear.gravity=Gravity.CENTER_HORIZONTAL;
		paramsLinear.topMargin=(int)(Height*0.05f+0.5f);
		paramsLinear.leftMargin=(int)(Width*0.16667f+0.5f);
		paramsLinear.rightMargin=(int)(Width*0.16667f+0.5f);
		layouts.setLayoutParams(paramsLinear);
		// Enter and Cancel have the same size and sit at opposite edges, each with a margin of
		// one-twelfth of the width.
		RelativeLayout.LayoutParams paramsEnter=new RelativeLayout.LayoutParams((int)(Width*0.35833f+0.5f) , (int)(Height*0.078125f+0.5f));
		paramsEnter.leftMargin=(int)(Width*0.08333f+0.5f);
		paramsEnter.topMargin=(int)(Height*0.334375f+0.5f);
		Enter.setLayoutParams(paramsEnter);
		RelativeLayout.LayoutParams paramsCancel=new RelativeLayout.LayoutParams((int)(Width*0.35833f+0.5f) , (int)(Height*0.078125f+0.5f));
		paramsCancel.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,1);
		paramsCancel.topMargin=(int)(Height*0.334375f+0.5f);
		paramsCancel.rightMargin=(int)(Width*0.08333f+0.5f);
		Cancel.setLayoutParams(paramsCancel);
	}
}
