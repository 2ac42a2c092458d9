/*
 * Screen that takes a text entry and, once the user confirms, sends a clear-user command for the
 * stored device over TCP. Replies arrive through replyListener, which parses fixed character
 * positions, stores the results in shared fields and posts a message to the Handler. The Handler
 * then shows the matching dialog on the looper thread. Statue and ID link the two steps: the same
 * confirmation dialog first sends the command, and after a successful reply it clears the saved
 * data and returns to Login.
 */
package com.meltazo.cw100;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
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

public class WifiPassword extends WBaseActivity{
	
	Button Back, Done;
	EditText Edit;
	
	RelativeLayout Topbg;
	LinearLayout Layout1;
	
	Handlers handlers;
	
	/**
	 * Written by replyListener and read in handleMessage; the message's what value decides which
	 * of them the handler uses.
	 */
	String DeviceID,Complete;
	String FitID,Zone,ShowValue,Type;
	String[] Datastr;
	
	/**
	 * Selects the positive-button action of the case 4 dialog: 0 sends the clear command, 1 clears
	 * preferences and logs out.
	 */
	int Statue = 0;
	/**
	 * String resource used as the message of the case 4 dialog; the Done button and a successful
	 * reply each set it before posting.
	 */
	int ID = R.string.chenggongshanchuqitayonghu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.wifipassword);
		
	    // Also reassigned in onRestart, so it refers to this activity again after returning to it.
	    GC.context = WifiPassword.this;
		Looper looper = Looper.myLooper();
		// Looper.myLooper() in onCreate is the main looper, so the dialogs built in handleMessage
		// are created on the UI thread.
		handlers = new Handlers(looper);
		
		// Registered before any command is sent, so replies to the clear command reach this
		// screen.
		CwReListener.setListener(replyListener);
		
		Constant.preferences = getSharedPreferences(Constant.FileName, Context.MODE_PRIVATE);
		// Read once here; used both for the clear command and for the alarm dialogs.
		DeviceID = Constant.GetSpData(Constant.preferences, Constant.Keyvalue);
		
		FindView();
    	LoadLayout();
    	SetListener();
	}
	
	public void FindView(){
		Back = (Button)findViewById(R.id.back);
		Done = (Button)findViewById(R.id.done);
		Edit = (EditText)findViewById(R.id.edit1);
		
		Topbg = (RelativeLayout)findViewById(R.id.topbg);
		Layout1 = (LinearLayout)findViewById(R.id.layout1);
	}
	
	public void SetListener(){
		Back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WifiPassword.this, Setting.class);
				startActivity(intent);
				finish();
			}
		});
		
		Done.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Ask for confirmation before clearing all users
				ID = R.string.SureToDeleteAllUsers;
				Statue = 0;
				
				Message message = new Message();
	   			// What value 4 opens the confirmation dialog; the reply handler reuses it after
	   			// success with Statue set to 1.
	   			message.what = 4;
	   			handlers.sendMessage(message);
			}
		});
	}
	
	// Sizes the views relative to the screen dimensions
	public void LoadLayout(){
		DisplayMetrics m = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(m);
		
		int MyHeight = m.heightPixels;
		int MyWidth = m.widthPixels;
		
		// Fractions of the screen size, with +0.5 to round to the nearest pixel; on 720x1280,
		// 0.16527778*720+0.5 gives 119 and 0.05078125*1280+0.5 gives 65.
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams((int)(0.16527778f*MyWidth+0.5f), (int)(MyHeight*0.05078125f+0.5f));
		params1.addRule(RelativeLayout.CENTER_VERTICAL, 1);
		params1.leftMargin = (int)(0.0417f*MyWidth+0.5f);
		Back.setLayoutParams(params1);
		
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams((int)(0.25f*MyWidth+0.5f), (int)(MyHeight*0.05078125f+0.5f));
		params2.addRule(RelativeLayout.CENTER_VERTICAL, 1);
		params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
		params2.rightMargin = (int)(0.0417f*MyWidth+0.5f);
		Done.setLayoutParams(params2);
		
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)(0.07890625f*MyHeight+0.5f));
		Topbg.setLayoutParams(params3);
		
		LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams((int)(0.8819444f*MyWidth+0.5f), (int)(0.0671875f*MyHeight+0.5f));
		params4.topMargin = (int)(0.0671875f*MyHeight+0.5f);
		Edit.setLayoutParams(params4);
		
		LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	params0.topMargin = (int)(0.02f*MyHeight+0.5f);
    	params0.gravity = Gravity.CENTER;
    	Layout1.setLayoutParams(params0);
	}
	
	class Handlers extends Handler{
		
		public Handlers(Looper looper){
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case 2:
				MeltazoDialog.showDialog(WifiPassword.this, ShowValue);
				break;
				
			case 3:
				// For Type values other than "00", "FC" and "FD", the zone name is looked up; for
				// those three, an empty zone text is shown.
				if(!Type.equals("00") && !Type.equals("FC") && !Type.equals("FD")){
					MeltazoDialog.showDialogAlarm(WifiPassword.this, Constant.ZoneName(Zone, Constant.preferences, WifiPassword.this), Constant.AlarmType(WifiPassword.this, Type), DeviceID, FitID);
				}else{
					MeltazoDialog.showDialogAlarm(WifiPassword.this, "", Constant.AlarmType(WifiPassword.this, Type), DeviceID, FitID);
				}
				break;
				
			case 4:
				AlertDialog.Builder builder = null;
				builder = new AlertDialog.Builder(WifiPassword.this)			
				.setIcon(android.R.drawable.ic_dialog_info)			
				.setMessage(ID)			
				.setCancelable(false)			
				.setPositiveButton(R.string.queding, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                       	if(Statue == 0){
                       		// The entered text is passed with DeviceID, and the built command is
                       		// kept in Constant.Complete before it is sent.
                       		Constant.Complete = SendData.ClearUser(DeviceID,Edit.getText().toString());
            				SocketConnect.TcpSend(Constant.Complete);
                       	}else{
		                  	// Clearing the preferences also drops the stored Keyvalue entry, so
		                  	// Login starts without a saved device.
		                  	Constant.preferences.edit().clear().commit();
	        				SocketConnect.Close();
	        				Intent intent = new Intent(WifiPassword.this, Login.class);
	        				startActivity(intent);
	        				finish();
                       	}
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
	        	builder.show();	
				break;
			}
		}
	}
	
	// Callback for responses received from the device
	CwReListener.SendData replyListener = new CwReListener.SendData(){
    	public void senddata(String data){     	  
    	    try {
    	    	// The upload dialog closes on every reply, including timeouts and unrecognised
    	    	// data.
    	    	MeltazoDialog.showUploading.close();
    			
    	    	Message message = new Message();
    			// The short reply codes are checked first because the later branches read
    			// substrings up to index 28; a shorter reply would throw, the catch would swallow
    			// it and no message would be posted.
    			if(data.equals("00")){// no response before timeout
    				ShowValue = getResources().getString(R.string.timeoutfailed);
    				message.what = 2;
    			}else if(data.equals("0xAA")){// network exception
					ShowValue = getResources().getString(R.string.networkexception);
					message.what = 2;
				}else if(data.substring(6,8).equals("01")){// alarm log entry
    				FitID = data.substring(22,24);
    				Zone = data.substring(24,26);
    				Type = data.substring(26,28);
    				
    				message.what = 3;
    			}else if(data.substring(6,8).equals("55")){// reply to the clear-user command
    				// An 'F' at index 22 marks failure; otherwise Statue 1 makes the next dialog's
    				// OK log the user out.
    				if(data.substring(22,23).equals("F")){
    					ShowValue = getResources().getString(R.string.wifipasswordwrong);
    					message.what = 2;
    				}else{
    					ID = R.string.chenggongshanchuqitayonghu;
    					Statue = 1;
    					message.what = 4;
    				}
				}else if(data.substring(22,23).equals("F")){// operation failed
    				MeltazoDialog.showUploading.close();
    				
    				// Any other code shows a failed operation.
    				if(data.substring(23,25).equals("03")){// device offline
    					ShowValue = getResources().getString(R.string.deviceoffline);
    				}else if(data.substring(23,25).equals("00")){// user has been deleted
    					Constant.IsBeDelete = 1;
    					ShowValue = getResources().getString(R.string.usernameisdelete);
    				}else{
    					ShowValue = getResources().getString(R.string.operationfailed);
    				}
    				
    				message.what = 2;
    				
				}
    			
    			// Posting to the handler, instead of showing dialogs directly, moves the UI work
    			// onto the looper thread.
    			handlers.sendMessage(message);
    		} catch (Exception e) {
    		}
    	}
    };
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
					Intent intent = new Intent(this, Setting.class);
					startActivity(intent);
					finish();
				break;
		}
		
		// Back acts like the Back button, going to Setting; the method returns false for every
		// key.
		return false;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		GC.context = WifiPassword.this;
	}
}
