/*
 * Screen that asks the host for the device's alarm history over the shared TCP socket and lists
 * the records that come back. onCreate sends the query and registers replyListener. Each reply is
 * split into fields on the socket callback, then posted as a what-code to Handlers. Handlers
 * either parses the history payload into the three parallel lists behind myAdapter, shows an error
 * dialog, or shows an alarm dialog. Alarm pushes from the event bus are shown only while appStart
 * is true, between onResume and onStop.
 */
package com.meltazo.cw100;

import android.annotation.SuppressLint;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class History extends WBaseActivity{
	/**
	 * FitData holds the parsed records flattened into three slots per record; AnalyData is the
	 * history payload that follows the reply header.
	 */
	String FitData[],DeviceID,AnalyData,FitID;
	TextView AlarmTime,AlarmType;
	Button Back;
	/**
	 * Parallel lists: index i in FitType, Zonename and AlarmTiMe describes the same record, and
	 * myAdapter reads all three by position.
	 */
	ArrayList<String>FitType=new ArrayList<String>();
	ArrayList<String>Zonename=new ArrayList<String>();
	ArrayList<String>AlarmTiMe=new ArrayList<String>();
	ListView AlarmListview;
	myAdapter adapter;
	/**
	 * Zone and Type, together with FitID, are set from an alarm reply in senddata and read later
	 * by the handler for what-code 3.
	 */
	String Zone,Type;		
	Handlers handlers;
	RelativeLayout Topbg;
	/**
	 * Text for the dialog shown on what-code 2, written in senddata before the message is posted.
	 */
	String ShowValue;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.history);
		// Registered here and unregistered in onDestroy; onEventMainThread receives alarm push
		// events in between.
		EventBusFactory.getInstance().register(this);
		PushMsgService.DialogHashMap.clear();
		PushMsgService.ButtonHashMap.clear();
		GC.context = History.this;
		// The handler is bound to the looper of the thread running onCreate, so replies delivered
		// on the socket callback are handled where the views may be touched.
		Looper looper;		
		looper=Looper.myLooper();
		handlers=new Handlers(looper);
		// Set before the query is sent below, so replyListener is in place when the reply arrives.
		CwReListener.setListener(replyListener);
		adapter=new myAdapter(this);
		// Preferences must be loaded before DeviceID is read from them, and before ZoneName and
		// AlarmTypes use them later.
		Constant.preferences=getSharedPreferences(Constant.FileName, Context.MODE_PRIVATE);
		DeviceID=Constant.GetSpData(Constant.preferences, Constant.Keyvalue);		
		FindView();
		SetListener();
		LoadLayout();
		// Query with code "05"; senddata matches its reply by "51" at characters 6-7 and "05" at
		// characters 22-23.
		Constant.Complete=SendData.QueryHostMessage("0000", DeviceID, "05", Constant.GetLocalTime());
		SocketConnect.TcpSend(Constant.Complete);
		// The progress dialog is closed at the start of senddata, whatever the reply.
		MeltazoDialog.showUploading.show(this);
	}
	private void FindView(){
		Back=(Button)findViewById(R.id.back);
		Topbg=(RelativeLayout)findViewById(R.id.topbg);
		AlarmTime=(TextView)findViewById(R.id.alarmtime);
		AlarmType=(TextView)findViewById(R.id.alarmtype);
		AlarmListview=(ListView)findViewById(R.id.listalarm);
		AlarmListview.setDivider(null);
	}
	private void SetListener(){
		Back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(History.this,MainMenu.class);
				startActivity(intent);
				finish();
			}
		});
	}
	/**
	 * Classifies each reply by fixed character positions. "00" and "AAAA" are tested as whole
	 * strings before any substring is taken, and the tests run in order, so an "01" reply is never
	 * checked for the "F" error marker.
	 */
	CwReListener.SendData replyListener=new CwReListener.SendData() {
		
		@Override
		public void senddata(String str) {
			MeltazoDialog.showUploading.close();
			// what stays 0 when no branch matches, such as a "51" reply with a code other than
			// "05", and the handler ignores 0.
			Message message=new Message();
			try{
				if(str.equals("00")){
					ShowValue=getResources().getString(R.string.timeoutfailed);
					message.what=2;
				}else if(str.equals("AAAA")){
					ShowValue=getResources().getString(R.string.networkexception);
					message.what=2;
				}else if(str.substring(6, 8).equals("01")){
					FitID=str.substring(22,24);
					Zone=str.substring(24,26);
					Type=str.substring(26,28);
					message.what=3;
				}else if(str.substring(22, 23).equals("F")){
					MeltazoDialog.showUploading.close();
					if(str.substring(23, 25).equals("03")){
						ShowValue=getResources().getString(R.string.deviceoffline);
					}else if(str.substring(23, 25).equals("00")){
						Constant.IsBeDelete=1;
						ShowValue=getResources().getString(R.string.usernameisdelete);
					}else{
						ShowValue=getResources().getString(R.string.operationfailed);
					}
					message.what=2;
				}
				else if(str.substring(6, 8).equals("51")){
					if(str.substring(22, 24).equals("05")){
						AnalyData=str.substring(24, str.length());
						message.what=1;
					}
				}
				// An exception, such as one from a reply shorter than the positions read, is
				// caught below, and then no message is posted.
				handlers.sendMessage(message);
			}catch (Exception e) {
			}
		}
	};
	class Handlers extends Handler{
		public Handlers(Looper looper){
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				System.out.println("解析数据");
				HistoryData();
				break;
			case 2:
				MeltazoDialog.showDialog(History.this,ShowValue);
				break;
			case 3:
				// For types "00", "FC" and "FD" the dialog gets an empty zone name instead of one
				// looked up from preferences.
				if(Type.equals("00")||Type.equals("FC")||Type.equals("FD")){
					MeltazoDialog.showDialogAlarm(History.this,"", Constant.AlarmType(History.this, Type),DeviceID,FitID);
				}else{
					MeltazoDialog.showDialogAlarm(History.this,Constant.ZoneName(Zone, Constant.preferences, History.this), Constant.AlarmType(History.this, Type),DeviceID,FitID);
				}
				break;
			default:
				break;
			}
		}
		
	}

	/**
	 * The first two characters of AnalyData are the record count N in decimal, followed by N
	 * records of 18 characters each. Example: "02" plus 36 characters gives type, zone and time at
	 * offsets 2-3, 4-5 and 6-19, then 20-21, 22-23 and 24-37. Records are appended to the lists,
	 * and the adapter is attached only after all of them parse. A short or non-numeric payload is
	 * caught, and the list view is left without an adapter.
	 */
	public void HistoryData(){
		System.out.println("dddddddddddddddd");
		try{		 
			// Three slots per record, so N=2 gives an array of 6.
			FitData=new String[Integer.parseInt(AnalyData.substring(0, 2))*3];
			int add=2;
			// each record: 2-char type, 2-char zone, 14-char time
			for(int i=0;i<FitData.length;i=i+3){
				FitData[i]=AnalyData.substring(add, add+2);
				FitData[i+1]=AnalyData.substring(add+2, add+4);
				FitData[i+2]=AnalyData.substring(add+4, add+18);
				// Advance to the start of the next 18-character record.
				add=add+18;
				FitType.add(FitData[i]);
				Zonename.add(FitData[i+1]);
				AlarmTiMe.add(FitData[i+2]);
			}
			AlarmListview.setAdapter(adapter);
		}catch(Exception e){
			System.out.println("获取异常");
		}
	}
	/**
	 * Sizes the back button, top bar and list as fractions of the screen; adding 0.5 before the
	 * int cast rounds to nearest. On a 1080x1920 screen the button is 179x98 px and the top bar
	 * 140 px high. The list is 1536 px high with a 77 px top margin.
	 */
	private void LoadLayout(){
	       DisplayMetrics metric=new DisplayMetrics();
	       getWindowManager().getDefaultDisplay().getMetrics(metric); 
	       int W=metric.widthPixels;
	       int H=metric.heightPixels;
	       RelativeLayout.LayoutParams paramsbutton=new RelativeLayout.LayoutParams((int)(W*0.16527778f+0.5f), (int)(H*0.05078125f+0.5f));
	       paramsbutton.addRule(RelativeLayout.CENTER_VERTICAL, 1);
	       paramsbutton.leftMargin=(int)(W*0.0417f+0.5f);
	       Back.setLayoutParams(paramsbutton);
	       LinearLayout.LayoutParams paramstop=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(H*0.07265625f+0.5f));
	       Topbg.setLayoutParams(paramstop);
	       LinearLayout.LayoutParams paramslistview=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, H*4/5);
	       paramslistview.gravity=Gravity.CENTER;
	       paramslistview.topMargin=(int)(H*0.04f+0.5f);
	       AlarmListview.setLayoutParams(paramslistview);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent intent=new Intent(History.this,MainMenu.class);
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
		return true;
	}
	@SuppressLint("InflateParams")
	class myAdapter extends BaseAdapter{

		private LayoutInflater mInflater;
		public myAdapter(Context context){
			this.mInflater=LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			// The row count comes from FitType; it matches the other lists because HistoryData
			// adds to all three together.
			return FitType.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			viewhodler h;
			// Reuses the holder of a recycled row, so the findViewById lookups run only when a row
			// is first inflated.
			if (convertView == null) {
				h= new viewhodler();
				convertView = mInflater.inflate(R.layout.listitem,null);
				h.TextAlarm=(TextView)convertView.findViewById(R.id.textalarm);
				h.AlarmBack=(LinearLayout)convertView.findViewById(R.id.listitemback);
				h.TextTime=(TextView)convertView.findViewById(R.id.texttime);
				convertView.setTag(h);
			} else {
				h = (viewhodler) convertView.getTag();
			}
			h.TextAlarm.setText(Constant.AlarmTypes(Constant.preferences, Zonename.get(position), History.this, FitType.get(position)));
			Log.e("list_itme", "-----"+ Constant.AlarmTypes(Constant.preferences, Zonename.get(position), History.this, FitType.get(position)));
			h.TextTime.setText(Constant.ShowTime(AlarmTiMe.get(position)));
			// Picks the row background by position so the rows draw as one block: a lone row uses
			// btn0_8, the first row btn1_7, the last btn3_7, and rows between btn2_7. With two
			// rows that gives btn1_7, then btn3_7.
			if(Zonename.size()==1){
				h.AlarmBack.setBackgroundResource(R.drawable.btn0_8);
			}else if(Zonename.size()==2){
				if(position==0){
					h.AlarmBack.setBackgroundResource(R.drawable.btn1_7);
				}else if(position==1){
					h.AlarmBack.setBackgroundResource(R.drawable.btn3_7);
				}
			}else if(Zonename.size()==3){
				if(position==0){
					h.AlarmBack.setBackgroundResource(R.drawable.btn1_7);
				}else if(position==1){
					h.AlarmBack.setBackgroundResource(R.drawable.btn2_7);
				}else if(position==2){
					h.AlarmBack.setBackgroundResource(R.drawable.btn3_7);
				}
			}else if(Zonename.size()>3){
				if(position==0){
					h.AlarmBack.setBackgroundResource(R.drawable.btn1_7);
				}else if((position>0)&&(position<Zonename.size()-1)){
					h.AlarmBack.setBackgroundResource(R.drawable.btn2_7);
				}else{
					h.AlarmBack.setBackgroundResource(R.drawable.btn3_7);
				}
			}
		       // Display metrics are read again for every row. On a 1080-px-wide screen both text
		       // margins are 108 px and the row background is 1020 px wide.
		       DisplayMetrics metric=new DisplayMetrics();
		       getWindowManager().getDefaultDisplay().getMetrics(metric); 
		       int W=metric.widthPixels;
		       int H=metric.heightPixels;
			   LinearLayout.LayoutParams paramsedit=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			   paramsedit.leftMargin=(int)((W*0.1)+0.5);
			   h.TextTime.setLayoutParams(paramsedit);
			   LinearLayout.LayoutParams paramsname1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			   paramsname1.leftMargin=(int)((W*0.1)+0.5);
			   h.TextAlarm.setLayoutParams(paramsname1);
			   FrameLayout.LayoutParams paramsuser=new FrameLayout.LayoutParams((int)((W*0.944444)+0.5),(int)((H*0.0984375)+0.5));
			   paramsuser.gravity=Gravity.CENTER;
			   h.AlarmBack.setLayoutParams(paramsuser);
			   return convertView;
		}
		
	}
	class viewhodler {
		public LinearLayout AlarmBack;
		public TextView TextAlarm,TextTime;
	}
	/**
	 * True only between onResume and onStop, so alarm pushes are shown only while this screen is
	 * visible.
	 */
	private boolean appStart = false;
	@Override
	protected void onResume() {
		Constant.preferences=getSharedPreferences(Constant.FileName, Context.MODE_PRIVATE);
		// GC.context is reassigned on every resume and restart, as well as in onCreate.
		GC.context = History.this;
		appStart=true;
		super.onResume();
	}
	@Override
	protected void onRestart(){
		super.onRestart();
		GC.context = History.this;
	}
	/**
	 * Runs on the main thread for each alarm push event. Only device ids accepted by
	 * SystemUtility.isP70Device lead to PushMsgService.showBuild.
	 */
	public void onEventMainThread(OnAlarmPushMsgEvent event) {
		 if(appStart==true){

                String Time = event.getTime();

                String Name = event.getName();

                String uid= event.getDeviceId();

                if (SystemUtility.isP70Device(uid)) {
                	PushMsgService.showBuild(uid, Time, Name, this);
                }

           }
	}
	
	@Override
	public void onStop(){
		super.onStop();
		// Cleared after super.onStop, so pushes arriving while the screen is hidden are ignored.
		appStart=false;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		EventBusFactory.getInstance().unregister(this);
	}
}
