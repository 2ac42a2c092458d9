/*
 * Shows and edits the settings of the item whose FitCode and FitType are kept in shared
 * preferences: a name, one of three zone types picked with the AllDay, NorMal and AtHome buttons,
 * and a join switch. onCreate reads the device id, builds the views, sends a query over the TCP
 * socket and shows an uploading dialog. Replies reach replyListener, which reads fixed character
 * offsets of the reply string and posts a numbered message to the Handlers instance. Message 1
 * applies the fetched payload to the buttons and switch, 2 shows a text dialog and 3 an alarm
 * dialog. Done stores the choices and sends a set command built from the ZoneType and JionOn
 * fields.
 */
package com.meltazo.cw100;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.demo.constant.MeltazoDialog;
import com.demo.constant.Constant;
import com.demo.constant.CwReListener;
import com.demo.constant.SendData;
import com.demo.constant.SocketConnect;
import com.demo.switches.MySlipSwitch;
import com.demo.switches.MySlipSwitch.OnSwitchListener;

public class Fit extends WBaseActivity
{
	Button Back,Done,NorMal,AtHome,AllDay;
	RelativeLayout Topbg;
	LinearLayout zonegroup,ZoneLayout,NameLayout;
	FrameLayout JoinLayout;
	EditText FitName;
	TextView[] HostText;
	Handlers handlers;
	MySlipSwitch slipswitch_MSL2;
	/**
	 * FitID, Zone and Type are filled by type-01 replies, AnalayData by type-51 replies, and
	 * ShowValue is set just before a message with what 2 is posted.
	 */
	String FitCode,FitType,DeviceID,FitID,Type,Zone,AnalayData,ShowValue;
	/**
	 * A single character, "0" or "1"; the switch, the AllDay button and GetFitData all write it,
	 * and Done sends it.
	 */
	String JionOn="0";
	String AlarmStatue="0";
	/**
	 * "0", "1" or "2" for AllDay, NorMal and AtHome; it goes out as the last character of the Done
	 * command.
	 */
	String ZoneType="0";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fitdata);
		// The handler is bound to the looper of the thread running onCreate, so handleMessage runs
		// where the views may be changed, while the reply listener only posts messages to it.
		Looper looper =Looper.myLooper();
		handlers = new Handlers(looper); 
		// The listener is registered before the query goes out so that its reply reaches this
		// screen.
		CwReListener.setListener(replyListener);
		// The shared preferences must be set before GetSpData here and before GetDatas reads from
		// them.
		Constant.preferences=getSharedPreferences(Constant.FileName, Context.MODE_PRIVATE);
		DeviceID=Constant.GetSpData(Constant.preferences,Constant.Keyvalue);
		
		// FindView has to run first because the three calls after it use the views; GetDatas must
		// come before the query because it fills FitCode and FitType.
		FindView();
		SetListner();
		LoadLayout();
		GetDatas();
		
		// Constant.Complete keeps the last built command; the reply handler and ChangeToAllDay
		// send it again later.
		Constant.Complete=SendData.QueryFitData("0000",DeviceID,"01",FitCode,FitType);
		SocketConnect.TcpSend(Constant. Complete );
		// The dialog is closed as soon as any reply reaches senddata.
		MeltazoDialog.showUploading.show(this);
		
	}

	@SuppressLint("HandlerLeak")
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
	  // The what codes come from senddata; a message whose what stayed 0 matches no case and is
	  // dropped.
	  switch (msg.what)
	  {
		case 1:
			GetFitData();
			break;
		case 2:
			MeltazoDialog.showDialog(Fit.this,ShowValue);
			break;
		case 3:
			// For types "00", "FC" and "FD" the alarm dialog gets an empty zone name; otherwise
			// the name is looked up from Zone.
			if(Type.equals("00")||Type.equals("FC")||Type.equals("FD"))
			{
				MeltazoDialog.showDialogAlarm(Fit.this,"",Constant.AlarmType(Fit.this, Type),DeviceID,FitID);
			}else {
				MeltazoDialog.showDialogAlarm(Fit.this,Constant.ZoneName(Zone, Constant.preferences, Fit.this),Constant.AlarmType(Fit.this, Type),DeviceID,FitID);
			}
			break;
		}
      }
     }
	
	public void GetDatas()
	{
		// Missing keys fall back to "00", and a FitType of "00" still shows the zone and join rows
		// below.
		FitCode=Constant.preferences.getString("FitCode", "00");
		FitType=Constant.preferences.getString("FitType", "00");
		FitName.setText(Constant.preferences.getString("FitName", "00"));
		// Only FitType "00" or "01" makes the zone and join rows visible; for any other type they
		// keep the visibility set in the layout.
		if(FitType.equals("00")||FitType.equals("01"))
		{
			ZoneLayout.setVisibility(View.VISIBLE);
			JoinLayout.setVisibility(View.VISIBLE);
		}
	}
	public void FindView()
	{
		Back=(Button)findViewById(R.id.back);
		Topbg=(RelativeLayout)findViewById(R.id.topbg);
		Done=(Button)findViewById(R.id.done);
		JoinLayout=(FrameLayout)findViewById(R.id.jionaction);
		AllDay=(Button)findViewById(R.id.allday);
		NorMal=(Button)findViewById(R.id.normal);
		AtHome=(Button)findViewById(R.id.athome);
		slipswitch_MSL2=(MySlipSwitch)findViewById(R.id.main_myslipswitch2);
		// Only indexes 0, 2 and 4 are assigned, so 1 and 3 stay null, and LoadLayout touches only
		// the three filled slots.
		HostText=new TextView[5];
		HostText[0]=(TextView)findViewById(R.id.fitdata1);
		HostText[2]=(TextView)findViewById(R.id.fitdata3);
		HostText[4]=(TextView)findViewById(R.id.fitdata5);
		NameLayout=(LinearLayout)findViewById(R.id.fitnamelayout);
		ZoneLayout=(LinearLayout)findViewById(R.id.zonetype);
		zonegroup=(LinearLayout)findViewById(R.id.zonegroup);
		FitName=(EditText)findViewById(R.id.fitname);
	}
	public void SetListner()
	{
		// The three zone buttons act as one choice: each click highlights the clicked button,
		// greys the other two and sets ZoneType.
		AllDay.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AllDay.setBackgroundResource(R.drawable.btn9choose201);
				AllDay.setTextColor(Color.BLACK);
				NorMal.setBackgroundResource(R.drawable.btn9unchoose202);
				NorMal.setTextColor(0XFF9D9D9D);
				AtHome.setBackgroundResource(R.drawable.btn9unchoose203);
				AtHome.setTextColor(0XFF9D9D9D);
				
				ZoneType="0";
			
				// All-day hides the join row, while NorMal and AtHome show it again.
				JoinLayout.setVisibility(View.INVISIBLE);
				// Takes the join flag (second character) of the last fit-data payload, if a type-51
				// reply has set AnalayData.
				if(AnalayData!=null)
				{
					JionOn=AnalayData.substring(1, 2);
				}
			}
		});
		NorMal.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AllDay.setBackgroundResource(R.drawable.btn9unchoose201);
				AllDay.setTextColor(0XFF9D9D9D);
				NorMal.setBackgroundResource(R.drawable.btn9choose201);
				NorMal.setTextColor(Color.BLACK);
				AtHome.setBackgroundResource(R.drawable.btn9unchoose203);
				AtHome.setTextColor(0XFF9D9D9D);
				
				ZoneType="1";
				JoinLayout.setVisibility(View.VISIBLE);
			}
		});
		
		AtHome.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AllDay.setBackgroundResource(R.drawable.btn9unchoose201);
				AllDay.setTextColor(0XFF9D9D9D);
				NorMal.setBackgroundResource(R.drawable.btn9unchoose201);
				NorMal.setTextColor(0XFF9D9D9D);
				AtHome.setBackgroundResource(R.drawable.btn9choose203);
				AtHome.setTextColor(Color.BLACK);
				
				ZoneType="2";
				JoinLayout.setVisibility(View.VISIBLE);
			}
		});
		
		slipswitch_MSL2.setOnSwitchListener(new OnSwitchListener()
		{
			@Override
			public void onSwitched(boolean isSwitchOn) {
				// Only JionOn changes here; nothing is sent until Done is pressed.
				if(isSwitchOn)
				{
					JionOn="1";
				}else {
					JionOn="0";
				}
				
			}
		});
		
		Back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Unlike the hardware back key in onKeyDown, this button also writes 0 under
				// "current" before it returns to TabHostActivity.
				Constant.preferences.edit().putInt("current", 0).commit();
				Intent intent = new Intent(Fit.this,TabHostActivity.class);
				startActivity(intent);
				finish();
			}
		});
		Done.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// These locals hide the fields of the same names and are read again from
				// preferences at click time.
				String FitCode=Constant.GetSpData(Constant.preferences,"FitCode");
				String FitType=Constant.GetSpData(Constant.preferences,"FitType");
				Constant.StoreSpData(Constant.preferences, "AlarmStatue", AlarmStatue);
				Constant.StoreSpData(Constant.preferences, "ZoneType", ZoneType);
				// The name is saved only if something other than spaces remains, and it is stored
				// under the FitCode value as key, so each code keeps its own name.
				if(FitName.getText().toString().replace(" ", "").length()>0)
				{
					Constant.StoreSpData(Constant.preferences, FitCode, FitName.getText().toString());
				}
				
				// Example: FitCode "05", FitType "01", JionOn "1" and ZoneType "2" give the
				// payload "03" + "05" + "01" + "0" + "1" + "2" = "0305010012".
				Constant.Complete=SendData.SetHostData("0000",DeviceID,"03"+FitCode+FitType+"0"+JionOn+ZoneType);
				MeltazoDialog.showUploading.show(Fit.this);
				SocketConnect.TcpSend(Constant. Complete );
			}
		});
	}
	public void ChangeToAllDay()
	{
		// The confirmation sends Constant.Complete again, so it repeats whatever command was built
		// last; Cancel does nothing.
		new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.alldayhint)).setPositiveButton(getResources().getString(R.string.save),new  DialogInterface.OnClickListener() 
		{
	           @Override
	           public void onClick(DialogInterface dialog, int which)
	           {
	        	   MeltazoDialog.showUploading.show(Fit.this);
					SocketConnect.TcpSend(Constant. Complete );
	           }
	        }).setNegativeButton(getResources().getString(R.string.cancel),new  DialogInterface.OnClickListener() 
	        {
	           @Override
	           public void onClick(DialogInterface dialog, int which)
	           {
	        	  
	           }
	        }).show();
	}
	// Parses the device replies and hands the result to the UI handler
	CwReListener.SendData replyListener=new CwReListener.SendData()   
    { 
		@Override
		public void senddata(String str) 
		{
		  System.out.println("str========="+str);
		  MeltazoDialog.showUploading.close();
		  // A new Message has what 0, so a reply that matches no branch below is posted but
		  // ignored by the handler.
		  Message message=new Message();
		  // Any exception, from a reply too short for its offsets or a length field that is not a
		  // number, is swallowed, and then no message is posted at all.
		  try
		  {
			  // The whole-string checks for "00" and "AAAA" come first, since both are shorter
			  // than 8 characters and substring(6, 8) would throw on them.
			  if(str.equals("00"))
			  {
				  ShowValue=getResources().getString(R.string.timeoutfailed);
				  message.what=2;
			  }else if(str.equals("AAAA"))
			{
				 ShowValue=getResources().getString(R.string.networkexception);
				 message.what=2;
			}else if(str.substring(6, 8).equals("01"))
			{
				// For reply type "01", characters 22-23 hold FitID, 24-25 hold Zone and 26-27 hold
				// Type, and these feed the alarm dialog of case 3.
				FitID=str.substring(22, 24);
				Zone=str.substring(24, 26);
				Type=str.substring(26, 28);
				message.what=3;
			}
			  else if(str.substring(6, 8).equals("50"))
			  {
				  // Character 22 of a type-50 reply is a flag, and only "T", "F" and "1" are acted
				  // on.
				  if(str.substring(22, 23).equals("T"))
				  {
					  Constant.StoreSpData(Constant.preferences, "outin",  "1");
					  // A two-digit decimal length at 23-24 gives the size of the text that
					  // follows; for "12" the stored text is substring(25, 37).
					  int leng=Integer.parseInt(str.substring(23, 25));
					  Constant.StoreSpData(Constant.preferences, Constant.InsideAddress,  str.substring(25, leng+25));
					  // After the stored address is updated, the last command is sent again.
					  SocketConnect.TcpSend(Constant.Complete);
				  }else if(str.substring(22, 23).equals("F")) 
				  {
					  MeltazoDialog.showUploading.close();
					  if(str.substring(23, 25).equals("00"))
					  {
						  Constant.IsBeDelete=1;
							ShowValue=getResources().getString(R.string.usernameisdelete);
							// This wipes every stored preference, the device id and names
							// included.
							Constant.preferences.edit().clear().commit();
							message.what=2;
					  }
					
				  }else if(str.substring(22, 23).equals("1"))
				  {
					  SocketConnect.TcpSend(Constant.Complete);
					  
				  }
				  // "auto" is emptied after every type-50 reply, whatever the flag was.
				  Constant.StoreSpData(Constant.preferences, "auto",  "");
			  }else if(str.substring(22, 23).equals("F")) 
				{
					  MeltazoDialog.showUploading.close();
					  // For any other reply type with "F" at 22, the two-digit code picks the
					  // text: "03" device offline, "00" user deleted, anything else a general
					  // failure.
					  if(str.substring(23, 25).equals("03"))
					  {
						  ShowValue=getResources().getString(R.string.deviceoffline);
					  }else if(str.substring(23, 25).equals("00"))
					  {
						  Constant.IsBeDelete=1;
						  ShowValue=getResources().getString(R.string.usernameisdelete);
					  }else
					  {
						  ShowValue=getResources().getString(R.string.operationfailed);
					  }
					  message.what=2;
				}else if(str.substring(6, 8).equals("51"))
				{
					// Only sub-code "01" is used; the payload runs from character 24 to the end,
					// for example "012" means alarm status "0", join "1", zone type "2".
					if(str.substring(22, 24).equals("01"))
					{
						AnalayData=str.substring(24, str.length());
						 message.what=1;
					}
				} 
			  // The message is posted even when no branch set what.
			  handlers.sendMessage(message);
		  } catch (Exception e)
		  {
		  }
		    
		}   
     };
	public void GetFitData()
	{
		// If AnalayData is null or shorter than three characters, the exception stops the update
		// partway and is swallowed.
		try {
			// ZoneType follows the fetched value, so Done sends it back unchanged unless a zone
			// button is clicked.
			ZoneType=AnalayData.substring(2, 3);
			if(AnalayData.substring(2, 3).equals("0"))
			{
				   AllDay.setBackgroundResource(R.drawable.btn9choose201);
				   AllDay.setTextColor(Color.BLACK);
				   NorMal.setBackgroundResource(R.drawable.btn9unchoose201);
				   NorMal.setTextColor(0XFF9D9D9D);
				   AtHome.setBackgroundResource(R.drawable.btn9unchoose203);
				   AtHome.setTextColor(0XFF9D9D9D);
				   JoinLayout.setVisibility(View.INVISIBLE);
				   // Only the "0" branch changes the enabled state, leaving AllDay as the only
				   // button that can be clicked.
				   NorMal.setEnabled(false);
				   AtHome.setEnabled(false);
			}else if(AnalayData.substring(2, 3).equals("1"))
			{
				   AllDay.setBackgroundResource(R.drawable.btn9unchoose201);
				   AllDay.setTextColor(0XFF9D9D9D);
				   NorMal.setBackgroundResource(R.drawable.btn9choose201);
				   NorMal.setTextColor(Color.BLACK);
				   AtHome.setBackgroundResource(R.drawable.btn9unchoose203);
				   AtHome.setTextColor(0XFF9D9D9D);
			}else if(AnalayData.substring(2, 3).equals("2"))
			{
				   AllDay.setBackgroundResource(R.drawable.btn9unchoose201);
				   AllDay.setTextColor(0XFF9D9D9D);
				   NorMal.setBackgroundResource(R.drawable.btn9unchoose201);
				   NorMal.setTextColor(0XFF9D9D9D);
				   AtHome.setBackgroundResource(R.drawable.btn9choose203);
				   AtHome.setTextColor(Color.BLACK);
			}
			
			AllDay.invalidate();        
			NorMal.invalidate();
			AtHome.invalidate();
			// Character 0 is kept only in preferences; the AlarmStatue field is left as it was.
			Constant.StoreSpData(Constant.preferences, "AlarmStatue", AnalayData.substring(0, 1));
			Constant.StoreSpData(Constant.preferences, "ZoneType", AnalayData.substring(2, 3));
			
			// Any character other than "0" turns the switch on.
			if(AnalayData.substring(1, 2).equals("0"))
			{
				slipswitch_MSL2.setCheck(false);
			}else {
				slipswitch_MSL2.setCheck(true);
			}
			
			slipswitch_MSL2.invalidate();
			// JionOn mirrors the fetched join flag, so Done sends it unless the switch is moved.
			JionOn=AnalayData.substring(1, 2);
		} catch (Exception e) {
		}
		
	}
	// Sizes the views relative to the screen dimensions
	@SuppressLint("RtlHardcoded")
	public void LoadLayout()
	{  
		DisplayMetrics dm=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Each size is a fraction of the screen pixels plus 0.5 so that the int cast rounds; on
		// 720 by 1280, Back gets (int)(720*0.16527778+0.5) = 119 by (int)(1280*0.05078125+0.5) =
		// 65.
		int Width=dm.widthPixels;
		int Height=dm.heightPixels;
		LayoutParams paramsbutton=new LayoutParams((int)(Width*0.16527778f+0.5f),(int)(Height*0.05078125f+0.5f));  
		paramsbutton.addRule(RelativeLayout.CENTER_VERTICAL, 1);  
		paramsbutton.leftMargin=(int)(Width*0.0417f+0.5f);
		Back.setLayoutParams(paramsbutton);
		
		LayoutParams paramsdone=new LayoutParams((int)(Width*0.25f+0.5f),(int)(Height*0.05078125f+0.5f));  
		paramsdone.addRule(RelativeLayout.CENTER_VERTICAL, 1);  
		paramsdone.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
		paramsdone.rightMargin=(int)(Width*0.0417f+0.5f);
		Done.setLayoutParams(paramsdone);
		
		LinearLayout.LayoutParams paramstop=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(Height*0.07890625f+0.5f));
		Topbg.setLayoutParams(paramstop);
		
		FrameLayout.LayoutParams paramsSwitch=new FrameLayout.LayoutParams((int)(Width*0.26f+0.5f), (int)(Height*0.065f+0.5f));
		paramsSwitch.gravity=Gravity.RIGHT|Gravity.CENTER_VERTICAL;
		paramsSwitch.topMargin=(int)(Height*0.00625f+0.5f);
		paramsSwitch.rightMargin=(int)(Width*0.01f+0.5f);
		slipswitch_MSL2.setLayoutParams(paramsSwitch);
		
		LinearLayout.LayoutParams paramsJoinLayout=new LinearLayout.LayoutParams((int)(Width*0.94444f+0.5f), (int)(Height*0.08984375f+0.5f));
		paramsJoinLayout.topMargin=(int)(Height*0.0234375f+0.5f);
		paramsJoinLayout.gravity=Gravity.CENTER;
		JoinLayout.setLayoutParams(paramsJoinLayout);
		
		// One params object is shared by all three zone buttons, so they always get the same size.
		LinearLayout.LayoutParams paramszone=new LinearLayout.LayoutParams((int)(Width*0.3027777f+0.5f), (int)(Height*0.06015125f+0.5f));
		
		AllDay.setLayoutParams(paramszone);
		NorMal.setLayoutParams(paramszone);
		AtHome.setLayoutParams(paramszone);
		
		LinearLayout.LayoutParams paramstext1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		paramstext1.gravity=Gravity.LEFT|Gravity.CENTER_VERTICAL;
		// This top margin is worked out from the screen width, not the height.
		paramstext1.topMargin=(int)(Width*0.015f+0.5f);
		paramstext1.leftMargin=(int)(Width*0.0675f+0.5f);
		HostText[2].setLayoutParams(paramstext1);
		
		FrameLayout.LayoutParams paramstext2=new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		paramstext2.gravity=Gravity.LEFT|Gravity.CENTER_VERTICAL;
		paramstext2.leftMargin=(int)(Width*0.0675f+0.5f);
		HostText[4].setLayoutParams(paramstext2);
		
		LinearLayout.LayoutParams paramsedit=new LinearLayout.LayoutParams((int)(Width*0.6219444f+0.5f), (int)(Height*0.0671875f+0.5f));
		paramsedit.leftMargin=(int)(Width*0.01f+0.5f);
		FitName.setLayoutParams(paramsedit);
		
		LinearLayout.LayoutParams paramsZoneLayout=new LinearLayout.LayoutParams((int)(Width*0.94444f+0.5f),(int)(Height*0.1421875f+0.5f));
		paramsZoneLayout.gravity=Gravity.CENTER;
		paramsZoneLayout.topMargin=(int)(Height*0.0234375f+0.5f);
		ZoneLayout.setLayoutParams(paramsZoneLayout);
		
		LinearLayout.LayoutParams paramsNameLayout=new LinearLayout.LayoutParams((int)(Width*0.94444f+0.5f),(int)(Height*0.0671875f+0.5f));
		paramsNameLayout.gravity=Gravity.CENTER;
		paramsNameLayout.topMargin=(int)(Height*0.0234375f+0.5f);
		NameLayout.setLayoutParams(paramsNameLayout);
		
		LinearLayout.LayoutParams paramsHostText=new LinearLayout.LayoutParams((int)(Width*0.2425f+0.5f),(int)(Height*0.0671875f+0.5f));
		paramsHostText.gravity=Gravity.CENTER_VERTICAL;
		paramsHostText.leftMargin=(int)(Width*0.0675f+0.5f);
		HostText[0].setLayoutParams(paramsHostText);
		
		LinearLayout.LayoutParams paramszones=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		paramszones.gravity=Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL;
		paramszones.topMargin=(int)(Height*0.02f+0.5f);
		zonegroup.setLayoutParams(paramszones);
	}
	@Override
	  public boolean onKeyDown(int keyCode, KeyEvent event)
	  {
	    switch (keyCode) {
	    case KeyEvent.KEYCODE_BACK:
	    	// The hardware back key opens TabHostActivity without writing "current".
	    	Intent intent = new Intent(Fit.this, TabHostActivity.class);
			startActivity(intent);
			finish();
	    	 break;
	    } 
	    // Back is consumed here; every other key goes on to the system (volume and the like).
	    return keyCode==KeyEvent.KEYCODE_BACK||super.onKeyDown(keyCode, event);
	}
	@Override
      protected void onResume()
      {
        // The static preferences are assigned again on each resume, so code reading
        // Constant.preferences gets this screen's file.
        Constant.preferences=getSharedPreferences(Constant.FileName, Context.MODE_PRIVATE);
        GC.context = this;
        super.onResume();
      }
	@Override
      protected void onRestart()
      {
      	super.onRestart();
      	// GC.context points to this screen after a restart as well as after a resume.
      	GC.context = this;
      }
	
}
