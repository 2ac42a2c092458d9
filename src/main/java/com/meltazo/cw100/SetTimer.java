/*
 * Lets the user edit three weekly schedules, each with two timed actions, and uploads them with
 * the host settings over TCP. Every value lives in shared preferences under the keys SixTimer0 to
 * SixTimer23. GetTimer loads these into the SixTimer array, and ShowTime then sets the switches,
 * time buttons, arm/disarm pairs and weekday labels from that array. The click listeners and the
 * time and weekday dialogs write each edit straight back to preferences, so the views never hold a
 * value that is not also stored. Done calls SendData, which rebuilds the payload from preferences,
 * sends it and shows an uploading dialog; replyListener parses the device reply and hands the
 * result through fields and a Message to MyHandler, which shows the matching dialog.
 */
package com.meltazo.cw100;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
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
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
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

/**
 * Activity for the timer screen. Its own state is the SixTimer array, the per-timer parity
 * counters in statue, the choices arrays and the choose index that the dialogs share.
 */
@SuppressLint("RtlHardcoded")
public class SetTimer extends WBaseActivity {
// ----------------------------for timer-----------------------//	
	Button Back,Done;
	/**
	 * One array per timer row. Indexes 0 to 6 are the per-day labels in mask order, Monday first,
	 * and each is shown only when its day is selected. Index 7 is the summary label used for
	 * never, every day, workdays or weekend.
	 */
	TextView[] textView,textView2,textView3;
	/**
	 * One entry per timer, indexed 0 to 2 in the same order as the eight-slot blocks of SixTimer.
	 */
	LinearLayout[] LinearBack,WeekLayout,LinearLeft,LinearRight;
	/**
	 * Two time buttons per timer: index 2t holds the first action of timer t and 2t+1 the second.
	 * TimeDialog stores button k under SixTimer(1+4k), so button 3 maps to SixTimer13, which is
	 * slot 8+5.
	 */
	Button[] ShowTime;
	/**
	 * Two-digit hour and minute strings. A time-button click sets them before TimeDialog opens,
	 * and the dialog's Enter rewrites them.
	 */
	String ShowHour,ShowMin;
	/**
	 * Row that the open dialog edits: 0 to 5 for time buttons and 0 to 2 for weekday rows. Each
	 * opener sets it first, and the dialog's OK reads it at click time.
	 */
	int choose = 0;
	/**
	 * Selected weekdays per timer, Monday first. ShowTime fills them, ChoiceDialog seeds its marks
	 * from them and its OK updates them in place.
	 */
	boolean[] choices1,choices2,choices3;
	MySlipSwitch[] slipswitch_MSL;
	/**
	 * Scratch strings for the listeners: ison is the last switch value written and cycle the last
	 * weekday mask written.
	 */
	String cycle,ison;
	Resources resources;
	/**
	 * Three blocks of eight slots. For timer t at base 8t: +0 and +4 are on flags, +1 and +5 are
	 * times as HHMM, +2 and +6 pick the arm or disarm look, and +3 and +7 are seven-digit weekday
	 * masks. Slot i is stored under the key SixTimer plus i.
	 */
	String[] SixTimer = new String[24];
	/**
	 * Read from preferences in onCreate and used both in the outgoing packet and in alarm dialogs.
	 */
	String DeviceID;
	/**
	 * Alarm details cut from a reply at characters 22 to 28 by replyListener and read by MyHandler
	 * for message 3.
	 */
	String FitID;
	String Zone;
	String Type;
	/**
	 * Text for the message-2 dialog, set by replyListener before it posts the message.
	 */
	String ShowValue;
	String StaticValue;
	/**
	 * Arm/disarm buttons, two per timer at 2t and 2t+1. A tap on either button of a pair flips
	 * both.
	 */
	Button[] Statue;
	/**
	 * Per-timer tap counter whose parity gives the pair's look: odd means the first button shows
	 * arm and the second disarm. ShowTime seeds it with 1 or 0 from slot 8t+2.
	 */
	int[] statue = new int[3];
	RelativeLayout Topbg;
	ImageView[] Arraw;
	/**
	 * Bound in onCreate, so replyListener results are handled on that thread's looper.
	 */
	MyHandler handler;


	/**
	 * Order matters here. Views are found before Listeners and LoadLayout use them, and the
	 * choices arrays exist before ShowTime writes them. GetTimer fills SixTimer before ShowTime
	 * reads it, because every entry of the array starts out null.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settimer);
		Constant.preferences = getSharedPreferences(Constant.FileName, Context.MODE_PRIVATE);
		// onCreate runs on the main thread, so this is the UI looper and MyHandler can show
		// dialogs.
		Looper looper=Looper.myLooper();
		handler = new MyHandler(looper);
		GC.context=SetTimer.this;
		resources = this.getResources();
		// Registered before any send so that replies to SendData reach the reply listener.
		CwReListener.setListener(replyListener);
		Constant.preferences = getSharedPreferences(Constant.FileName, Context.MODE_PRIVATE);
		// The device id must be in preferences before this screen opens, because SendData and the
		// alarm dialogs use it.
		DeviceID = Constant.GetSpData(Constant.preferences, Constant.Keyvalue);
		choices1 = new boolean[7];
		choices2 = new boolean[7];
		choices3 = new boolean[7];
		FindView();
		Listeners();
		LoadLayout();
		GetTimer();
		ShowTime();
	}
	
	/**
	 * Binds every view by id into the arrays. Listeners and LoadLayout use every entry, so each id
	 * must exist in the settimer layout.
	 */
	public void FindView(){
		slipswitch_MSL = new MySlipSwitch[3];
		slipswitch_MSL[0] = (MySlipSwitch) findViewById(R.id.main_myslipswitch1);
		slipswitch_MSL[1] = (MySlipSwitch) findViewById(R.id.main_myslipswitch2);
		slipswitch_MSL[2] = (MySlipSwitch) findViewById(R.id.main_myslipswitch3);
		Done = (Button)findViewById(R.id.ok);
		Back = (Button)findViewById(R.id.back);
      	textView = new TextView[8];
    	textView2 = new TextView[8];
    	textView3 = new TextView[8];
    	textView[0] = (TextView)findViewById(R.id.timer1);
    	textView[1] = (TextView)findViewById(R.id.timer2);
    	textView[2] = (TextView)findViewById(R.id.timer3);
    	textView[3] = (TextView)findViewById(R.id.timer4);
    	textView[4] = (TextView)findViewById(R.id.timer5);
    	textView[5] = (TextView)findViewById(R.id.timer6);
    	textView[6] = (TextView)findViewById(R.id.timer7);
    	textView[7] = (TextView)findViewById(R.id.timer8);
    	
		textView2[0] = (TextView)findViewById(R.id.timer21);
    	textView2[1] = (TextView)findViewById(R.id.timer22);
    	textView2[2] = (TextView)findViewById(R.id.timer23);
    	textView2[3] = (TextView)findViewById(R.id.timer24);
    	textView2[4] = (TextView)findViewById(R.id.timer25);
    	textView2[5] = (TextView)findViewById(R.id.timer26);
    	textView2[6] = (TextView)findViewById(R.id.timer27);
    	textView2[7] = (TextView)findViewById(R.id.timer28);
    			
 		textView3[0] = (TextView)findViewById(R.id.timer31);
    	textView3[1] = (TextView)findViewById(R.id.timer32);
    	textView3[2] = (TextView)findViewById(R.id.timer33);
    	textView3[3] = (TextView)findViewById(R.id.timer34);
    	textView3[4] = (TextView)findViewById(R.id.timer35);
    	textView3[5] = (TextView)findViewById(R.id.timer36);
    	textView3[6] = (TextView)findViewById(R.id.timer37);
    	textView3[7] = (TextView)findViewById(R.id.timer38);
    	
    	
    	LinearBack = new LinearLayout[3];
    	LinearBack[0] = (LinearLayout)findViewById(R.id.back1);
    	LinearBack[1] = (LinearLayout)findViewById(R.id.back2);
    	LinearBack[2] = (LinearLayout)findViewById(R.id.back3);
    	
    	WeekLayout = new LinearLayout[3];
    	WeekLayout[0] = (LinearLayout)findViewById(R.id.WeekLayout1);
    	WeekLayout[1] = (LinearLayout)findViewById(R.id.WeekLayout2);
    	WeekLayout[2] = (LinearLayout)findViewById(R.id.WeekLayout3);
    	
    	ShowTime = new Button[6];
    	ShowTime[0] = (Button)findViewById(R.id.showtime1);
    	ShowTime[1] = (Button)findViewById(R.id.showtime2);
    	ShowTime[2] = (Button)findViewById(R.id.showtime3);
    	ShowTime[3] = (Button)findViewById(R.id.showtime4);
    	ShowTime[4] = (Button)findViewById(R.id.showtime5);
    	ShowTime[5] = (Button)findViewById(R.id.showtime6);
    	
    	Statue = new Button[6];
    	Statue[0] = (Button)findViewById(R.id.statue1);
    	Statue[1] = (Button)findViewById(R.id.statue2);
    	Statue[2] = (Button)findViewById(R.id.statue3);
    	Statue[3] = (Button)findViewById(R.id.statue4);
    	Statue[4] = (Button)findViewById(R.id.statue5);
    	Statue[5] = (Button)findViewById(R.id.statue6);
    	
    	LinearLeft = new LinearLayout[3];
    	LinearLeft[0] = (LinearLayout)findViewById(R.id.layoutleft1);
    	LinearLeft[1] = (LinearLayout)findViewById(R.id.layoutleft2);
    	LinearLeft[2] = (LinearLayout)findViewById(R.id.layoutleft3);
    	
    	LinearRight = new LinearLayout[3];
    	LinearRight[0] = (LinearLayout)findViewById(R.id.layoutright1);
    	LinearRight[1] = (LinearLayout)findViewById(R.id.layoutright2);
    	LinearRight[2] = (LinearLayout)findViewById(R.id.layoutright3);
    	
    	Arraw = new ImageView[3];
    	Arraw[0] = (ImageView)findViewById(R.id.arrow);
    	Arraw[1] = (ImageView)findViewById(R.id.arrow2);
    	Arraw[2] = (ImageView)findViewById(R.id.arrow3);
    	
		Topbg = (RelativeLayout)findViewById(R.id.topbg);
	}
	
	public void Listeners(){
		Back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returns to TabHostActivity and finishes this screen, the same path the hardware
				// back key takes in onKeyDown.
				Intent intent = new Intent(SetTimer.this,TabHostActivity.class);
				startActivity(intent);
				finish();		
			}
		});
		
		Done.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Only sends. Every edit was already saved to preferences when it was made.
				SendData();
			}
		});

		// Each switch writes the same 1 or 0 to both on flags of its timer, slots 8t and 8t+4.
		// Switch 1 uses slots 8 and 12, and switch 2 uses 16 and 20.
		slipswitch_MSL[0].setOnSwitchListener(new MySlipSwitch.OnSwitchListener() {
			
			@Override
			public void onSwitched(boolean isSwitchOn) {
				if(isSwitchOn)
					ison = "1";
				else
					ison = "0";
				Constant.StoreSpData(Constant.preferences, "SixTimer0",ison);
				Constant.StoreSpData(Constant.preferences, "SixTimer4",ison);
			}
		});
		
		slipswitch_MSL[1].setOnSwitchListener(new MySlipSwitch.OnSwitchListener() {
			
			@Override
			public void onSwitched(boolean isSwitchOn) {
				if(isSwitchOn)
					ison = "1";
				else
					ison = "0";
				Constant.StoreSpData(Constant.preferences, "SixTimer8",ison);
				Constant.StoreSpData(Constant.preferences, "SixTimer12",ison);
			}
		});

		slipswitch_MSL[2].setOnSwitchListener(new MySlipSwitch.OnSwitchListener() {
			
			@Override
			public void onSwitched(boolean isSwitchOn) {
				if(isSwitchOn)
					ison = "1";
				else
					ison = "0";
				Constant.StoreSpData(Constant.preferences, "SixTimer16",ison);
				Constant.StoreSpData(Constant.preferences, "SixTimer20",ison);
			}
		});
		
		ShowTime[0].setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				choose = 0;
				// The button text is expected as HH:MM. Removing the colon leaves HHMM, so 07:30
				// gives hour 07 and minute 30. Text shorter than four digits makes substring
				// throw.
				ShowHour = ShowTime[0].getText().toString().replace(":", "").substring(0, 2);
				ShowMin = ShowTime[0].getText().toString().replace(":", "").substring(2, 4);
				TimeDialog();
			}
		});
		
		ShowTime[1].setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				choose = 1;
				ShowHour = ShowTime[1].getText().toString().replace(":", "").substring(0, 2);
				ShowMin = ShowTime[1].getText().toString().replace(":", "").substring(2, 4);
				TimeDialog();
			}
		});
		
		ShowTime[2].setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				choose = 2;
				ShowHour = ShowTime[2].getText().toString().replace(":", "").substring(0, 2);
				ShowMin = ShowTime[2].getText().toString().replace(":", "").substring(2, 4);
				TimeDialog();
			}
		});
		
		ShowTime[3].setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				choose = 3;
				ShowHour = ShowTime[3].getText().toString().replace(":", "").substring(0, 2);
				ShowMin = ShowTime[3].getText().toString().replace(":", "").substring(2, 4);
				TimeDialog();
			}
		});
		
		ShowTime[4].setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				choose = 4;
				ShowHour = ShowTime[4].getText().toString().replace(":", "").substring(0, 2);
				ShowMin = ShowTime[4].getText().toString().replace(":", "").substring(2, 4);
				TimeDialog();
			}
		});
		
		ShowTime[5].setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				choose = 5;
				ShowHour = ShowTime[5].getText().toString().replace(":", "").substring(0, 2);
				ShowMin = ShowTime[5].getText().toString().replace(":", "").substring(2, 4);
				TimeDialog();
			}
		});
		
		// Index 0 is the disarm look and 1 the arm look, so a parity value picks a drawable
		// directly.
		final int[] DrawBack = new int[]{R.drawable.disarmselecter,R.drawable.armselecter};
		
		Statue[0].setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// a is the new look of the first button and b of the second. With statue[0]=1,
				// meaning the first is shown armed, a=0 and b=1: the first turns disarm, the
				// second arm, SixTimer2=0 and SixTimer6=1 are stored, and statue[0] becomes 2.
				int a = (statue[0]+1)%2;
				int b = statue[0]%2;
				Statue[0].setBackgroundResource(DrawBack[a]);
				Statue[1].setBackgroundResource(DrawBack[b]);
				Constant.StoreSpData(Constant.preferences, "SixTimer2", a+"");
				Constant.StoreSpData(Constant.preferences, "SixTimer6", b+"");
				System.out.println("111-->"+a+b);
				statue[0]++;
			}
		});
		
		// Same body as Statue[0]'s listener, so tapping either button of the first pair flips both
		// and stores slots 2 and 6.
		Statue[1].setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				int a = (statue[0]+1)%2;
				int b = statue[0]%2;
				Statue[0].setBackgroundResource(DrawBack[a]);
				Statue[1].setBackgroundResource(DrawBack[b]);
				Constant.StoreSpData(Constant.preferences, "SixTimer2", a+"");
				Constant.StoreSpData(Constant.preferences, "SixTimer6", b+"");
				System.out.println("111-->"+a+b);
				statue[0]++;
			}
		});
		
		Statue[2].setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				int a = (statue[1]+1)%2;
				int b = statue[1]%2;
				Statue[2].setBackgroundResource(DrawBack[a]);
				Statue[3].setBackgroundResource(DrawBack[b]);
				// Here the counter is raised before storing. statue[1]%2 therefore equals a and
				// (statue[1]+1)%2 equals b, so the stored slots 10 and 14 match the drawables just
				// set.
				statue[1]++;
				Constant.StoreSpData(Constant.preferences, "SixTimer10", statue[1]%2+"");
				Constant.StoreSpData(Constant.preferences, "SixTimer14", (statue[1]+1)%2+"");
				System.out.println("222-->"+statue[1]%2+""+(statue[1]+1)%2);
			}
		});
		
		Statue[3].setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				int a = (statue[1]+1)%2;
				int b = statue[1]%2;
				Statue[2].setBackgroundResource(DrawBack[a]);
				Statue[3].setBackgroundResource(DrawBack[b]);
				statue[1]++;
				Constant.StoreSpData(Constant.preferences, "SixTimer10", statue[1]%2+"");
				Constant.StoreSpData(Constant.preferences, "SixTimer14", (statue[1]+1)%2+"");
				}
		});
		
		// Third timer's pair. It uses the same raise-then-store order for slots 18 and 22, and
		// both of its buttons share statue[2].
		Statue[4].setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				int a = (statue[2]+1)%2;
				int b = statue[2]%2;
				Statue[4].setBackgroundResource(DrawBack[a]);
				Statue[5].setBackgroundResource(DrawBack[b]);
				statue[2]++;
				Constant.StoreSpData(Constant.preferences, "SixTimer18", statue[2]%2+"");
				Constant.StoreSpData(Constant.preferences, "SixTimer22", (statue[2]+1)%2+"");	
				}
		});
		
		
		Statue[5].setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				int a = (statue[2]+1)%2;
				int b = statue[2]%2;
				Statue[4].setBackgroundResource(DrawBack[a]);
				Statue[5].setBackgroundResource(DrawBack[b]);
				statue[2]++;
				Constant.StoreSpData(Constant.preferences, "SixTimer18", statue[2]%2+"");
				Constant.StoreSpData(Constant.preferences, "SixTimer22", (statue[2]+1)%2+"");	
			}
		});
		
		// choose is set to the row before ChoiceDialog opens. Its OK stores the mask under
		// SixTimer(3+8*choose) and SixTimer(7+8*choose).
		WeekLayout[0].setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				choose = 0;
				ChoiceDialog(textView,choices1);			
			}
		});
		
		WeekLayout[1].setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				choose = 1;	
				ChoiceDialog(textView2,choices2);
			}
		});
		
		WeekLayout[2].setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				choose = 2;
				ChoiceDialog(textView3,choices3);
			}
		});
		
	}
	
	/**
	 * Reloads all 24 slots from preferences into SixTimer and returns them joined. Slots with
	 * i%4==1 default to 0000, those with i%4==3 to 0000000, and all others to 0. With nothing
	 * stored, the result is 78 characters: 1+4+1+7+1+4+1+7 = 26 per timer.
	 */
	public String GetTimer(){
		String Value = "";
		Constant.preferences = getSharedPreferences(Constant.FileName, Context.MODE_PRIVATE);
		for(int i = 0 ; i < SixTimer.length ; i++){
			if(i%4==1)
				SixTimer[i] = Constant.preferences.getString("SixTimer"+i, "0000");
			else if(i%4==3)
				SixTimer[i] = Constant.preferences.getString("SixTimer"+i, "0000000");
			else
				SixTimer[i] = Constant.preferences.getString("SixTimer"+i, "0");
			// the two actions of one timer must differ
			if(i%8 == 6 && SixTimer[i].equals(SixTimer[i-4])){
				// When both equal, the second action becomes 1 and the first 0, so slots 2 and 6
				// both 0 turn into 0 and 1. Only the array changes; preferences keep the old
				// values until a Statue tap rewrites them.
				SixTimer[i] = "1";
				SixTimer[i-4] = "0";
			}
		}
		// Joins the slots in index order, which is the order the device packet expects after the
		// host fields.
		for(int i = 0 ; i < SixTimer.length ; i++)
			Value+=SixTimer[i];
		return Value;		
	}
	
	/**
	 * Sets the screen from SixTimer, so GetTimer must have run first. Any exception is caught and
	 * printed and leaves the later views as they were, for example a stored time shorter than four
	 * characters or a mask digit other than 0 or 1.
	 */
	public void ShowTime(){
		try{
			for(int i = 0 ; i < SixTimer.length ; i++){
				if(i%8==0){
					// The switch shows on when either action's flag is something other than 0.
					if(SixTimer[i].equals("0") && SixTimer[i+4].equals("0")){
						slipswitch_MSL[i/8].setCheck(false);
					}else{
						slipswitch_MSL[i/8].setCheck(true);
					}
					slipswitch_MSL[i/8].invalidate();					
				}else if(i%8==1){
					// Slot 8t+1 fills button 2t and slot 8t+5 fills button 2t+1, so a stored 0730
					// becomes 07:30.
					ShowTime[(i/8)*2].setText(SixTimer[i].substring(0, 2)+":"+SixTimer[i].substring(2, 4));
				}
				if(i%8==5){
					ShowTime[(i/8)*2+1].setText(SixTimer[i].substring(0, 2)+":"+SixTimer[i].substring(2, 4));
				}
				if(i%8==2){
					// If slot 8t+2 is 1, the first button shows armed and statue[t] is seeded with
					// 1. Any other value shows it disarmed and seeds 0.
					if(SixTimer[i].equals("1")){
						Statue[(i/8)*2].setBackgroundResource(R.drawable.armselecter);
						Statue[(i/8)*2+1].setBackgroundResource(R.drawable.disarmselecter);
						statue[i/8] = 1;
						System.out.println("i1============"+i);
					}else{
						Statue[(i/8)*2].setBackgroundResource(R.drawable.disarmselecter);
						Statue[(i/8)*2+1].setBackgroundResource(R.drawable.armselecter);
						statue[i/8] = 0;		
						System.out.println("i0============"+i);
					}

				}
			}
			
			// A mask digit indexes this array, so 0 hides a day label and 1 shows it.
			int[] ViewVisible = new int[]{View.GONE,View.VISIBLE};
			Log.i("sixtimer", "--------------timer+"+SixTimer);
			// Four masks get the summary label: 0000000 for never, 1111111 for every day, 1111100
			// for workdays and 0000011 for weekend. Other masks show their day labels and hide the
			// summary. Only slot 3 is read for timer 1, because ChoiceDialog writes the same mask
			// to slot 7.
			if(SixTimer[3].equals("0000000")){
				textView[7].setVisibility(View.VISIBLE);
				textView[7].setText(resources.getString(R.string.never));
				for(int i = 0 ; i < 7 ; i++){
					choices1[i] = false;
				}
			}else if(SixTimer[3].equals("1111111")){
				textView[7].setVisibility(View.VISIBLE);
				textView[7].setText(resources.getString(R.string.everyday));
				for(int i = 0 ; i < 7 ; i++){
					choices1[i] = true;
				}
		}else if(SixTimer[3].equals("1111100")){
			textView[7].setVisibility(View.VISIBLE);
			textView[7].setText(resources.getString(R.string.workdays));
			for(int i = 0 ; i < 7 ; i++){
				boolean[] bo = new boolean[]{false, true};
				// Maps each mask digit to a boolean, Monday first, so 1111100 marks Monday to
				// Friday.
				choices1[i] = bo[Integer.parseInt(SixTimer[3].substring(i, i+1))];
			}
		}else if(SixTimer[3].equals("0000011")){
			textView[7].setVisibility(View.VISIBLE);
			textView[7].setText(resources.getString(R.string.weekend));
			for(int i = 0 ; i < 7 ; i++){
				boolean[] bo = new boolean[]{false, true};
				choices1[i] = bo[Integer.parseInt(SixTimer[3].substring(i, i+1))];
			}
		}else{
		textView[7].setVisibility(View.GONE);
			for(int i = 0 ; i < 7 ; i++){
				textView[i].setVisibility(ViewVisible[Integer.parseInt(SixTimer[3].substring(i, i+1))]);
				boolean[] bo = new boolean[]{false, true};
				choices1[i] = bo[Integer.parseInt(SixTimer[3].substring(i, i+1))];
			}
		}
		
			// Timer 2's mask at slot 11, decoded the same way into textView2 and choices2.
			if(SixTimer[11].equals("0000000")){
				textView2[7].setVisibility(View.VISIBLE);
				textView2[7].setText(resources.getString(R.string.never));
				for(int i = 0 ; i < 7 ; i++){
					choices2[i] = false;
				}
			}else if(SixTimer[11].equals("1111111")){
				textView2[7].setVisibility(View.VISIBLE);
				textView2[7].setText(resources.getString(R.string.everyday));
				for(int i = 0 ; i < 7 ; i++){
					choices2[i] = true;
				}
		}else if(SixTimer[11].equals("1111100")){
			textView2[7].setVisibility(View.VISIBLE);
			textView2[7].setText(resources.getString(R.string.workdays));
			for(int i = 0 ; i < 7 ; i++){
				boolean[] bo = new boolean[]{false, true};
				choices2[i] = bo[Integer.parseInt(SixTimer[11].substring(i, i+1))];
			}
		}else if(SixTimer[11].equals("0000011")){
			textView2[7].setVisibility(View.VISIBLE);
			textView2[7].setText(resources.getString(R.string.weekend));
			for(int i = 0 ; i < 7 ; i++){
				boolean[] bo = new boolean[]{false, true};
				choices2[i] = bo[Integer.parseInt(SixTimer[11].substring(i, i+1))];
			}
		}else{
		textView2[7].setVisibility(View.GONE);
			for(int i = 0 ; i < 7 ; i++){
				textView2[i].setVisibility(ViewVisible[Integer.parseInt(SixTimer[11].substring(i, i+1))]);
				boolean[] bo = new boolean[]{false, true};
				choices2[i] = bo[Integer.parseInt(SixTimer[11].substring(i, i+1))];
			}
		}
		
			// Timer 3's mask at slot 19, decoded the same way into textView3 and choices3.
			if(SixTimer[19].equals("0000000")){
				textView3[7].setVisibility(View.VISIBLE);
				textView3[7].setText(resources.getString(R.string.never));
				for(int i = 0 ; i < 7 ; i++){
					choices3[i] = false;
				}
			}else if(SixTimer[19].equals("1111111")){
				textView3[7].setVisibility(View.VISIBLE);
				textView3[7].setText(resources.getString(R.string.everyday));
				for(int i = 0 ; i < 7 ; i++){
					choices3[i] = true;
				}
		}else if(SixTimer[19].equals("1111100")){
			textView3[7].setVisibility(View.VISIBLE);
			textView3[7].setText(resources.getString(R.string.workdays));
			for(int i = 0 ; i < 7 ; i++){
				boolean[] bo = new boolean[]{false, true};
				choices3[i] = bo[Integer.parseInt(SixTimer[19].substring(i, i+1))];
			}
		}else if(SixTimer[19].equals("0000011")){
			textView3[7].setVisibility(View.VISIBLE);
			textView3[7].setText(resources.getString(R.string.weekend));
			for(int i = 0 ; i < 7 ; i++){
				boolean[] bo = new boolean[]{false, true};
				choices3[i] = bo[Integer.parseInt(SixTimer[19].substring(i, i+1))];
			}
		}else{
		textView3[7].setVisibility(View.GONE);
			for(int i = 0 ; i < 7 ; i++){
				textView3[i].setVisibility(ViewVisible[Integer.parseInt(SixTimer[19].substring(i, i+1))]);
				boolean[] bo = new boolean[]{false, true};
				choices3[i] = bo[Integer.parseInt(SixTimer[19].substring(i, i+1))];
			}
		}
			

			}catch(Exception e){
				System.out.println("handle exception");
			}
		
	}

	/**
	 * On OK, edits the caller's own choices array in place, shows the result in WeekView and stores
	 * the cycle.
	 */
	public void ChoiceDialog(final TextView[] WeekView,final boolean[] choices){
		// Builds a weekday picker dialog whose rows, names and tick images are indexed Monday to
		// Sunday, matching the mask digit order.
		final FrameLayout[] WeekLayout1 = new FrameLayout[7];
		final TextView[] weekname1 = new TextView[7];
		final ImageView[] image = new ImageView[7];
		// Tap count per day, seeded with 1 or 0 from choices. Its parity is the pending mark until
		// OK is pressed.
		final int[] check = new int[7];
		
		final Dialog alertDialog =new Dialog(this, R.style.my_dialog1);
		alertDialog.setContentView(R.layout.weekday);
		RelativeLayout backlayout = (RelativeLayout) alertDialog.findViewById(R.id.layoutback);
		final Button cancel=(Button)alertDialog.findViewById(R.id.back);
		final Button button=(Button)alertDialog.findViewById(R.id.ok);
	
		WeekLayout1[0] = (FrameLayout) alertDialog.findViewById(R.id.WeekLayout1);
		WeekLayout1[1] = (FrameLayout) alertDialog.findViewById(R.id.WeekLayout2);
		WeekLayout1[2] = (FrameLayout) alertDialog.findViewById(R.id.WeekLayout3);
		WeekLayout1[3] = (FrameLayout) alertDialog.findViewById(R.id.WeekLayout4);
		WeekLayout1[4] = (FrameLayout) alertDialog.findViewById(R.id.WeekLayout5);
		WeekLayout1[5] = (FrameLayout) alertDialog.findViewById(R.id.WeekLayout6);
		WeekLayout1[6] = (FrameLayout) alertDialog.findViewById(R.id.WeekLayout7);
      	
		weekname1[0] = (TextView)alertDialog.findViewById(R.id.monday);
    	weekname1[1] = (TextView)alertDialog.findViewById(R.id.tuesday);
    	weekname1[2] = (TextView)alertDialog.findViewById(R.id.wednesday);
    	weekname1[3] = (TextView)alertDialog.findViewById(R.id.thurday);
    	weekname1[4] = (TextView)alertDialog.findViewById(R.id.friday);
    	weekname1[5] = (TextView)alertDialog.findViewById(R.id.saturday);
    	weekname1[6] = (TextView)alertDialog.findViewById(R.id.sunday);
    	
    	image[0] = (ImageView)alertDialog.findViewById(R.id.mon);
    	image[1] = (ImageView)alertDialog.findViewById(R.id.tue);
    	image[2] = (ImageView)alertDialog.findViewById(R.id.wed);
    	image[3] = (ImageView)alertDialog.findViewById(R.id.thu);
    	image[4] = (ImageView)alertDialog.findViewById(R.id.fri);
    	image[5] = (ImageView)alertDialog.findViewById(R.id.sat);
    	image[6] = (ImageView)alertDialog.findViewById(R.id.sun);

    	// Shows a tick for each day already selected, so the dialog opens on the current mask.
    	for(int i = 0 ; i < choices.length ; i++){
    		if(choices[i]){
    			image[i].setVisibility(View.VISIBLE);
    			check[i] = 1;
    		}else{
    			image[i].setVisibility(View.GONE);
    			check[i] = 0;
    		}

    	}
    	
    	// Sizes are screen fractions, rounded by adding 0.5 before truncation. On a 720-pixel-wide
    	// screen the cancel button is (int)(720*0.16527778+0.5) = 119 pixels wide.
    	DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mScreenWidth = dm.widthPixels;
		int mScreenHeight = dm.heightPixels;

		android.widget.RelativeLayout.LayoutParams  paramsAPN = new android.widget.RelativeLayout.LayoutParams((int)(mScreenWidth*0.16527778f+0.5f),
				(int)(mScreenHeight*0.05078125f+0.5f));
		// RelativeLayout treats any non-zero value as turning on a verb rule such as
		// CENTER_VERTICAL, so 1 here and 25 elsewhere act the same.
		paramsAPN.addRule(RelativeLayout.CENTER_VERTICAL,1);
		paramsAPN.leftMargin = (int) (mScreenWidth*0.0417+0.5);
		cancel.setLayoutParams(paramsAPN);

		android.widget.LinearLayout.LayoutParams paramsrelate = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 
				(int)(mScreenHeight*0.0703125f+0.5f));
		backlayout.setLayoutParams(paramsrelate);

		android.widget.LinearLayout.LayoutParams paramslayout1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 
				(int)(mScreenHeight*0.12734374f+0.5f));
		// One LayoutParams object is shared by all seven rows, so changing it later would resize
		// all of them.
		WeekLayout1[0].setLayoutParams(paramslayout1);
		WeekLayout1[1].setLayoutParams(paramslayout1);
		WeekLayout1[2].setLayoutParams(paramslayout1);
		WeekLayout1[3].setLayoutParams(paramslayout1);
		WeekLayout1[4].setLayoutParams(paramslayout1);
		WeekLayout1[5].setLayoutParams(paramslayout1);
		WeekLayout1[6].setLayoutParams(paramslayout1);


		android.widget.FrameLayout.LayoutParams paramstext   = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT
				);
		paramstext.gravity = Gravity.CENTER_VERTICAL|Gravity.LEFT;
		paramstext.leftMargin=(int)(mScreenWidth*0.10417f+0.5f);
		weekname1[0].setLayoutParams(paramstext);
		weekname1[1].setLayoutParams(paramstext);
		weekname1[2].setLayoutParams(paramstext);
		weekname1[3].setLayoutParams(paramstext);
		weekname1[4].setLayoutParams(paramstext);
		weekname1[5].setLayoutParams(paramstext);
		weekname1[6].setLayoutParams(paramstext);


		android.widget.FrameLayout.LayoutParams paramsrarrow   = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT
				);
		paramsrarrow.gravity = Gravity.CENTER_VERTICAL|Gravity.RIGHT;
		paramsrarrow.rightMargin=(int)(mScreenWidth*0.10417f+0.5f);
		image[0].setLayoutParams(paramsrarrow);
		image[1].setLayoutParams(paramsrarrow);
		image[2].setLayoutParams(paramsrarrow);
		image[3].setLayoutParams(paramsrarrow);
		image[4].setLayoutParams(paramsrarrow);
		image[5].setLayoutParams(paramsrarrow);
		image[6].setLayoutParams(paramsrarrow);

		android.widget.RelativeLayout.LayoutParams paramsbutton   = new RelativeLayout.LayoutParams(
				(int)(mScreenWidth*0.1902777f+0.5f),
				(int)(mScreenHeight*0.05078125f+0.5f)
				);
		paramsbutton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,25);
		paramsbutton.addRule(RelativeLayout.CENTER_VERTICAL,25);
		paramsbutton.rightMargin = (int) (mScreenWidth*0.0417+0.5);
		button.setLayoutParams(paramsbutton);

		for(int i = 0 ; i < WeekLayout1.length ; i++){
			final int a = i;
			WeekLayout1[i].setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Taps only mark the day in the dialog; OK copies the marks into choices, so
					// Cancel leaves choices as they were.
					check[a]++;
					if(check[a]%2==1){
						image[a].setVisibility(View.VISIBLE);
					}else{
						image[a].setVisibility(View.GONE);
					}
				}
			});
		}
		
		// Only closes the dialog. Stored cycles and choices are untouched.
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					alertDialog.dismiss();
			}
		});
		
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    	// Builds the mask Monday first from tap parity and writes choices in place. It
		    	// then hides every day label and shows either the summary label or the selected
		    	// days, using the same four patterns as ShowTime.
		    	WeekView[7].setVisibility(View.GONE);
		    	String cy = "";
		    	for(int i = 0 ; i < 7 ; i++){
		    		choices[i] = check[i]%2==1;
		    		if(choices[i])
		    			cycle = "1";
		    		else
		    			cycle = "0";
		    		cy+=cycle;
		    		WeekView[i].setVisibility(View.GONE);
		    	}
		    	// The cycle field, used above for one digit at a time, now holds the whole mask,
		    	// for example 1010000 for Monday and Wednesday.
		    	cycle = cy;
				if(cycle.equals("0000000")){
					WeekView[7].setVisibility(View.VISIBLE);
					WeekView[7].setText(resources.getString(R.string.never));
				}else if(cycle.equals("1111111")){
					WeekView[7].setVisibility(View.VISIBLE);
					WeekView[7].setText(resources.getString(R.string.everyday));
				}else if(cycle.equals("1111100")){
					WeekView[7].setVisibility(View.VISIBLE);
					WeekView[7].setText(resources.getString(R.string.workdays));
				}else if(cycle.equals("0000011")){
					WeekView[7].setVisibility(View.VISIBLE);
					WeekView[7].setText(resources.getString(R.string.weekend));
				}else{
					int len = cycle.length();
					int[] ViewVisible = new int[]{View.GONE,View.VISIBLE};
					for(int i = 0 ; i < len ; i++){
						WeekView[i].setVisibility(ViewVisible[Integer.parseInt(cycle.substring(i, i+1))]);
					}
				}
				// Both actions of the timer get the same mask; for choose 1 these are SixTimer11
				// and SixTimer15.
				Constant.StoreSpData(Constant.preferences, "SixTimer"+(3+choose*8), cycle);
				Constant.StoreSpData(Constant.preferences, "SixTimer"+(7+choose*8), cycle);
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
		
	}
	
	/**
	 * Packet body is 02, then host fields 0 to 5, then the stored allphone string, then host
	 * fields 6 to 16, then the timer string from GetTimer.
	 */
	public void SendData(){
		String allphone = Constant.GetSpData(Constant.preferences, "allphone");
		String[] Datastr = new String[17];
		String value1 = "";
		String value2 = "";
		// Field 6 defaults to 00, fields 0, 13 and 14 to 000, and the rest to 0. Fields 0 to 5 go
		// into value1 and 6 to 16 into value2, with the phone string placed between them.
		for(int i = 0;i<Datastr.length;i++){
			if(i == 6){
				Datastr[i] = Constant.preferences.getString("HostData"+i, "00");
			}else if(i!=0&&i!=13&&i!=14){
				Datastr[i] = Constant.preferences.getString("HostData"+i, "0");
			}else{
				Datastr[i] = Constant.preferences.getString("HostData"+i, "000");
			}
			if(i<6)
				value1 += Datastr[i];
			else
				value2 += Datastr[i];
		}
		String Complete = "02"+value1+allphone+value2+GetTimer();
		// Each GetTimer call rereads preferences and rebuilds SixTimer, so both calls yield the
		// same string.
		System.out.println(GetTimer());
		// The framed packet is kept in Constant.Complete as well as sent.
		Constant.Complete = SendData.SetHostData("0000", DeviceID, Complete);
		SocketConnect.TcpSend(Constant.Complete);
		// The uploading dialog is closed by the reply listener when any reply arrives.
		MeltazoDialog.showUploading.show(SetTimer.this);
	}
	
	/**
	 * Back opens TabHostActivity and finishes this screen. The method returns false for every key,
	 * so no key is reported as consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				Intent intent = new Intent(SetTimer.this,TabHostActivity.class);
				startActivity(intent);
				finish();
				break;

		}
		return false;
	}

	
	/**
	 * Sizes the main screen's views as fractions of the display size. On 720x1280, Back becomes
	 * 119 by 65 pixels and Done (int)(720*0.25+0.5) = 180 pixels wide.
	 */
	public void LoadLayout() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int mScreenWidth = dm.widthPixels;
		int mScreenHeight = dm.heightPixels;
		
		
		android.widget.RelativeLayout.LayoutParams paramsBack = new android.widget.RelativeLayout.LayoutParams(
				(int)(mScreenWidth*0.16527778f+0.5f),(int)(mScreenHeight*0.05078125f+0.5f));
		paramsBack.addRule(android.widget.RelativeLayout.CENTER_VERTICAL,25);
		paramsBack.leftMargin = (int) (mScreenWidth*0.0417+0.5);
		Back.setLayoutParams(paramsBack);
		
		android.widget.RelativeLayout.LayoutParams paramsEdit = new android.widget.RelativeLayout.LayoutParams(
				(int) (mScreenWidth*0.25f+0.5f),(int)(mScreenHeight*0.05078125f+0.5f));
		paramsEdit.addRule(android.widget.RelativeLayout.ALIGN_PARENT_RIGHT,25);
		paramsEdit.addRule(android.widget.RelativeLayout.CENTER_VERTICAL,25);
		paramsEdit.rightMargin = (int) (mScreenWidth*0.0417+0.5);
		Done.setLayoutParams(paramsEdit);
		
		android.widget.LinearLayout.LayoutParams  paramsDay = new android.widget.LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		paramsDay.leftMargin = (int) (mScreenWidth*0.02f+0.5f);
		// One paramsDay object is shared by all 24 weekday labels of the three rows.
		textView[0].setLayoutParams(paramsDay);
		textView[1].setLayoutParams(paramsDay);
		textView[2].setLayoutParams(paramsDay);
		textView[3].setLayoutParams(paramsDay);
		textView[4].setLayoutParams(paramsDay);
		textView[5].setLayoutParams(paramsDay);
		textView[6].setLayoutParams(paramsDay);
		textView[7].setLayoutParams(paramsDay);
		textView2[0].setLayoutParams(paramsDay);
		textView2[1].setLayoutParams(paramsDay);
		textView2[2].setLayoutParams(paramsDay);
		textView2[3].setLayoutParams(paramsDay);
		textView2[4].setLayoutParams(paramsDay);
		textView2[5].setLayoutParams(paramsDay);
		textView2[6].setLayoutParams(paramsDay);
		textView2[7].setLayoutParams(paramsDay);	
		textView3[0].setLayoutParams(paramsDay);
		textView3[1].setLayoutParams(paramsDay);
		textView3[2].setLayoutParams(paramsDay);
		textView3[3].setLayoutParams(paramsDay);
		textView3[4].setLayoutParams(paramsDay);
		textView3[5].setLayoutParams(paramsDay);
		textView3[6].setLayoutParams(paramsDay);
		textView3[7].setLayoutParams(paramsDay);
		
		
		// Switches are 26 percent of the width, 187 pixels on a 720-pixel screen, and are centred
		// vertically at the right edge.
		android.widget.RelativeLayout.LayoutParams paramsSwitch = new android.widget.RelativeLayout.LayoutParams(
				(int)(mScreenWidth*0.26f+0.5f),(int)(mScreenHeight*0.065f+0.5f));
		paramsSwitch.addRule(android.widget.RelativeLayout.CENTER_VERTICAL,1);
		paramsSwitch.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
		paramsSwitch.rightMargin = (int) (mScreenWidth*0.01f+0.5f);
		slipswitch_MSL[0].setLayoutParams(paramsSwitch);
		slipswitch_MSL[1].setLayoutParams(paramsSwitch);
		slipswitch_MSL[2].setLayoutParams(paramsSwitch);
		
		android.widget.LinearLayout.LayoutParams paramsBackLayout = new android.widget.LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				(int)(mScreenHeight*0.196875f+0.5f)
				);
		paramsBackLayout.gravity = Gravity.CENTER;
		LinearBack[0].setLayoutParams(paramsBackLayout);
		LinearBack[1].setLayoutParams(paramsBackLayout);
		LinearBack[2].setLayoutParams(paramsBackLayout);
		
		android.widget.LinearLayout.LayoutParams paramsTimer = new android.widget.LinearLayout.LayoutParams(
				(int)(mScreenWidth*0.31388f+0.5f),
				(int)(mScreenHeight*0.08125f+0.5f)
				);
		ShowTime[0].setLayoutParams(paramsTimer);
		ShowTime[1].setLayoutParams(paramsTimer);
		ShowTime[2].setLayoutParams(paramsTimer);
		ShowTime[3].setLayoutParams(paramsTimer);
		ShowTime[4].setLayoutParams(paramsTimer);
		ShowTime[5].setLayoutParams(paramsTimer);
		
		android.widget.LinearLayout.LayoutParams paramsDisarm = new android.widget.LinearLayout.LayoutParams(
				(int)(mScreenWidth*0.108333f+0.5f),
				(int)(mScreenHeight*0.08125f+0.5f)
				);
		Statue[0].setLayoutParams(paramsDisarm);
		Statue[1].setLayoutParams(paramsDisarm);
		Statue[2].setLayoutParams(paramsDisarm);
		Statue[3].setLayoutParams(paramsDisarm);
		Statue[4].setLayoutParams(paramsDisarm);
		Statue[5].setLayoutParams(paramsDisarm);
		
		android.widget.RelativeLayout.LayoutParams paramsLinearLeft = new android.widget.RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsLinearLeft.leftMargin = (int) (mScreenWidth*0.03125f+0.5f);
		LinearLeft[0].setLayoutParams(paramsLinearLeft);
		LinearLeft[1].setLayoutParams(paramsLinearLeft);
		LinearLeft[2].setLayoutParams(paramsLinearLeft);
		
		android.widget.RelativeLayout.LayoutParams paramsLinearRight = new android.widget.RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsLinearRight.addRule(android.widget.RelativeLayout.ALIGN_PARENT_RIGHT);
		paramsLinearRight.rightMargin = (int) (mScreenWidth*0.03125f+0.5f);
		LinearRight[0].setLayoutParams(paramsLinearRight);
		LinearRight[1].setLayoutParams(paramsLinearRight);
		LinearRight[2].setLayoutParams(paramsLinearRight);
		
		android.widget.RelativeLayout.LayoutParams paramsWeeklayout = new android.widget.RelativeLayout.LayoutParams(
				(int)(mScreenWidth*0.7f+0.5f),RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsWeeklayout.leftMargin = (int) (mScreenWidth*0.01125f+0.5f);
		WeekLayout[0].setLayoutParams(paramsWeeklayout);
		WeekLayout[1].setLayoutParams(paramsWeeklayout);
		WeekLayout[2].setLayoutParams(paramsWeeklayout);
		
		android.widget.LinearLayout.LayoutParams paramsarrow = new android.widget.LinearLayout.LayoutParams(
				(int)(mScreenWidth*0.027777f+0.5f),
				(int)(mScreenHeight*0.022565626f+0.5f)
				);
		paramsarrow.gravity = Gravity.CENTER_VERTICAL;
		paramsarrow.leftMargin = (int) (mScreenWidth*0.01125f+0.5f);
		Arraw[0].setLayoutParams(paramsarrow);
		Arraw[1].setLayoutParams(paramsarrow);
		Arraw[2].setLayoutParams(paramsarrow);
		
		android.widget.LinearLayout.LayoutParams paramstop = new android.widget.LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				(int)(mScreenHeight*0.07890625f+0.5f)
				);
		Topbg.setLayoutParams(paramstop);
		
	}
	
	/**
	 * Shows hour and minute wheels preset from ShowHour and ShowMin, so a time-button click must
	 * set them and choose first. Enter writes the picked time to the button and to preferences,
	 * while Cancel only closes.
	 */
	public void TimeDialog() {
		final Dialog alertDialog =new Dialog(this, R.style.my_dialog);
		alertDialog.setContentView(R.layout.settimetemperature);
			
			final WheelView Hour =(WheelView)alertDialog.findViewById(R.id.hour);
			final WheelView Minute =(WheelView)alertDialog.findViewById(R.id.min);
			
			Hour.setVisibleItems(5);
			Minute.setVisibleItems(5);
			NumericWheelAdapter h = new NumericWheelAdapter(0, 23);

			Hour.setAdapter(h);
			NumericWheelAdapter m = new NumericWheelAdapter(0, 59);

			Minute.setAdapter(m);
			// parseInt turns 07 into 7. The wheels run 0 to 23 and 0 to 59, so the number is also
			// the wheel position.
			Hour.setCurrentItem(Integer.parseInt(ShowHour));
			Minute.setCurrentItem(Integer.parseInt(ShowMin));
		
			OnWheelChangedListener listener = new OnWheelChangedListener() {
				public void onChanged(WheelView wheel, int oldValue, int newValue) {
					// timeScrolled is true from the start of a scroll to its finish. timeChanged
					// is set and cleared within the same callback, so it reads false afterwards.
					if (!timeScrolled) {
						timeChanged = true;
						timeChanged = false;
					}
				}
			};
			
			Hour.addChangingListener(listener);
			Minute.addChangingListener(listener);
			
			// scrolling listener
			OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
				public void onScrollingStarted(WheelView wheel) {
					timeScrolled = true;
				}

				public void onScrollingFinished(WheelView wheel) {
					timeScrolled = false;
					timeChanged = true;
					timeChanged = false;
				}
			};
			Hour.addScrollingListener(scrolledListener);
			Minute.addScrollingListener(scrolledListener);
			
			final Button Enter = (Button)alertDialog.findViewById(R.id.enter);
			Button Cancel = (Button)alertDialog.findViewById(R.id.cancel);
			LinearLayout layouts = (LinearLayout) alertDialog.findViewById(R.id.layout);
			
			Enter.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					// TwoDigits pads 7 to 07, so a wheel pick of 7:05 is stored as the four digits
					// 0705.
					ShowHour = TwoDigits(Hour.getCurrentItem());
					ShowMin = TwoDigits(Minute.getCurrentItem());
					
					ShowTime[choose].setText(ShowHour+":"+ShowMin);
					// The key is SixTimer(1+4*choose), so choose 3 writes SixTimer13, the second
					// action of timer 2.
					Constant.StoreSpData(Constant.preferences, "SixTimer"+(1+choose*4), ShowHour+ShowMin);
					alertDialog.dismiss();
				}	
			});
			
			Cancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
		
			// Layout params are applied after show; the views already exist because setContentView
			// ran above.
			alertDialog.show();			
				
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int mScreenWidth = dm.widthPixels;
			int mScreenHeight = dm.heightPixels;
				
            android.widget.LinearLayout.LayoutParams  paramsLinear = new android.widget.LinearLayout.LayoutParams(
            		LinearLayout.LayoutParams.FILL_PARENT, 
            		LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsLinear.gravity = Gravity.CENTER_HORIZONTAL;
            paramsLinear.topMargin = (int) (mScreenHeight*0.05f+0.5f);
            paramsLinear.leftMargin = (int)(mScreenWidth*0.16667f+0.5f);
            paramsLinear.rightMargin = (int)(mScreenWidth*0.16667f+0.5f);
            layouts.setLayoutParams(paramsLinear);
			
            android.widget.RelativeLayout.LayoutParams  paramsEnter = new android.widget.RelativeLayout.LayoutParams(
            		(int)(mScreenWidth*0.35833f+0.5f),(int)(mScreenHeight*0.078125f+0.5f));
            paramsEnter.leftMargin = (int) (mScreenWidth*0.08333f+0.5f);
            paramsEnter.topMargin = (int) (mScreenHeight*0.334375f+0.5f);
            Enter.setLayoutParams(paramsEnter);
    			
            android.widget.RelativeLayout.LayoutParams  paramsCancel = new android.widget.RelativeLayout.LayoutParams(
            		(int)(mScreenWidth*0.35833f+0.5f),(int)(mScreenHeight*0.078125f+0.5f));
            paramsCancel.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,1);
            paramsCancel.topMargin = (int) (mScreenHeight*0.334375f+0.5f);
            paramsCancel.rightMargin = (int) (mScreenWidth*0.08333f+0.5f);
            Cancel.setLayoutParams(paramsCancel);
	}
	
	/**
	 * Prefixes a 0 below 10, so 5 gives 05 and 12 gives 12. Here it is called only with wheel
	 * values from 0 to 59.
	 */
	public String TwoDigits(int number) {
		String digits = null;
		if (number < 10) {
			digits = "0" +number;
		}else{
			digits = "" + number;
		}
		return digits;
	}
	
	/**
	 * Flags shared by the wheel listeners of whichever TimeDialog is open.
	 */
	boolean timeChanged = false;
	boolean timeScrolled = false;
	
	/**
	 * Reloads the preferences handle and sets GC.context again each time the screen returns to the
	 * front.
	 */
	@Override
	protected void onResume()
	 {
		Constant.preferences = getSharedPreferences(Constant.FileName, Context.MODE_PRIVATE);
		GC.context=SetTimer.this;
		 super.onResume();
	 }
	
	/**
	 * Sets GC.context again when the activity restarts after being stopped.
	 */
	@Override
	protected void onRestart()
	 {
		super.onRestart();
		GC.context=SetTimer.this;
	 }
	
	/**
	 * Closes the uploading dialog on any reply, then sorts the reply: 00 means timeout and AAAA a
	 * network error. Characters 6 to 8 equal to 01 mean an alarm with fit, zone and type at 22 to
	 * 28. An F at character 22 means failure, with a code at 23 to 25. Results reach MyHandler
	 * through fields and message.what.
	 */
	CwReListener.SendData replyListener=new CwReListener.SendData()
	{

		@Override
		public void senddata(String data) {
			// what stays 0 for replies that match no case, and MyHandler does nothing for 0.
			Message message= new Message();
			// A reply too short for one of the substrings throws. The catch drops it, and no
			// message is sent.
			try {
				MeltazoDialog.showUploading.close();
				if(data.equals("00")){
					ShowValue = getResources().getString(R.string.timeoutfailed);
					message.what=2;
				}else if(data.equals("AAAA")){
					ShowValue = getResources().getString(R.string.networkexception);
					message.what=2;
				}else if(data.substring(6,8).equals("01")){
					FitID=data.substring(22,24);
					Zone=data.substring(24,26);
					Type=data.substring(26,28);
					message.what=3;
				}else if(data.substring(22,23).equals("F")){
					MeltazoDialog.showUploading.close();
					if(data.substring(23,25).equals("03")){
						ShowValue=getResources().getString(R.string.deviceoffline);
					}else if(data.substring(23,25).equals("00")){
						// Code 00 marks the user as deleted in Constant.IsBeDelete before the
						// message is shown.
						Constant.IsBeDelete=1;
						ShowValue=getResources().getString(R.string.usernameisdelete);
					}else{
						ShowValue=getResources().getString(R.string.operationfailed);
					}
					message.what=2;
				}else if (data.substring(6, 8).equals("51")){
					if(data.substring(22, 24).equals("03")){
						MeltazoDialog.showUploading.close();
					}
				}
				handler.sendMessage(message);
			} catch (Exception e) {
			}
			
		}
		
	};
	/**
	 * Runs on the looper passed in onCreate and turns replyListener results into dialogs: 2 shows
	 * ShowValue, and 3 shows an alarm built from Type, Zone, DeviceID and FitID.
	 */
	class MyHandler extends Handler{
		
	    public MyHandler(Looper looper){
			super(looper);
	    }
	    public void handleMessage(Message msg){
	    	super.handleMessage(msg);
	    	switch(msg.what){
	    	case 2:
	    		MeltazoDialog.showDialog(SetTimer.this, ShowValue);
	    		break;
			case 3:
				// Types 00, FC and FD show the alarm with an empty zone name. Other types look up
				// the zone name from preferences.
				if(Type.equals("00")||Type.equals("FC")||Type.equals("FD")){
					MeltazoDialog.showDialogAlarm(SetTimer.this, "",Constant.AlarmType(SetTimer.this,Type), DeviceID, FitID);
				}else{
					MeltazoDialog.showDialogAlarm(SetTimer.this, Constant.ZoneName(Zone, Constant.preferences,SetTimer.this),Constant.AlarmType(SetTimer.this,Type),DeviceID,FitID);
	    		
				}
	    		break;
	    	}
	    }

	}
}
