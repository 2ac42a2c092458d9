/*
 * Lists the devices reported by the host whose ID is saved in shared preferences. The first time
 * the fragment is shown, and whenever Refresh is pressed, it sends a host query with code "06"
 * over the TCP socket and opens an uploading dialog. replyListener reads each reply by fixed
 * character positions and stores what it found in fields (FitNum, AnalyData, ShowValue, FitID,
 * Zone, Type). It then posts a numbered message to Handlers, which rebuilds the device lists
 * through GetFit or opens a dialog. myAdapter draws one row from the parallel lists that GetFit
 * fills.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.demo.constant.MeltazoDialog;
import com.demo.constant.Constant;
import com.demo.constant.CwReListener;
import com.demo.constant.SendData;
import com.demo.constant.SocketConnect;

import java.util.ArrayList;

public class AllDevices extends WBaseFragmentActivity  {

	
	
	Button Refresh,Back,Done;
	RelativeLayout Topbg;
	ListView listView;
	myAdapter adapter;
	int[] count;
	TextView Temp;
	Handlers handlers;
	
	/**
	 * Written by replyListener just before it posts a message, then read by Handlers when that
	 * message runs, so each value belongs to the latest reply.
	 */
	String ShowValue,FitNum,AnalyData,FitID,Zone,Type,DeviceID;
	/**
	 * Stays true until the first visible onHiddenChanged has sent the query, so later show/hide
	 * cycles do not send it again; Refresh is the only other way to resend.
	 */
	boolean DataSend=true;
	String[] FitData;

	/**
	 * Parallel lists: index n in each list describes the same device, in the order the records
	 * appear in the reply.
	 */
	ArrayList<String> FitCode = new ArrayList<String>();
	ArrayList<String> FitMode = new ArrayList<String>();
	ArrayList<String> FitType = new ArrayList<String>();
	ArrayList<String> FitStatue = new ArrayList<String>();
	ArrayList<String> FitName = new ArrayList<String>();
	/**
	 * Indexed by the device type parsed as a decimal number, so only types "00" to "09" have an
	 * entry; "00" and "01" get their own images and the rest share one.
	 */
	int[] FitIcons={R.drawable.dwc100,R.drawable.pir900,R.drawable.allicon,R.drawable.allicon,
				   R.drawable.allicon,R.drawable.allicon,R.drawable.allicon,R.drawable.allicon,
				   R.drawable.allicon,R.drawable.allicon};
	 
	/**
	 * FindView must run before SetListner and LoadLayout, because both use the views it looks up.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.alldevices,container, false);
		// The looper of the thread running onCreateView is captured, so handleMessage runs there,
		// whichever thread calls senddata.
		Looper looper=Looper.myLooper();
		handlers=new Handlers(looper);
		Constant.preferences=getActivity().getSharedPreferences(Constant.FileName, Context.MODE_PRIVATE);
		DeviceID = Constant.GetSpData(Constant.preferences,Constant.Keyvalue);
		adapter=new myAdapter(getActivity());
		FindView(view);
		SetListner();
		LoadLayout();
		return view;
	}
	@Override
		public void onHiddenChanged(boolean hidden) {
			super.onHiddenChanged(hidden);
			if(!hidden)
			{
				if(DataSend)
				{
					GC.context=getActivity();
					CwReListener.setListener(replyListener);
					// The query is kept in Constant.Complete so replyListener can send it again
					// after a "50" reply that asks for a retry.
					Constant.Complete=SendData.QueryHostMessage("0000",DeviceID,"06",Constant.GetLocalTime());
					SocketConnect.TcpSend(Constant.Complete);
					MeltazoDialog.showUploading.show(getActivity());
					DataSend=false;
				}
			}
		}
	
	public void FindView(View view)
	{
		Refresh=(Button)view.findViewById(R.id.refresh);
		Back=(Button)view.findViewById(R.id.back);
		Topbg=(RelativeLayout)view.findViewById(R.id.topbg);
		Done=(Button)view.findViewById(R.id.done);
		Temp=(TextView)view.findViewById(R.id.temp);
		listView=(ListView)view.findViewById(R.id.listid);
		listView.setDivider(null);
	}
	public void SetListner()
	{
		// Saves "current" as 0, then opens MainMenu and finishes the host activity.
		Back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Constant.preferences.edit().putInt("current", 0).commit();
				Intent intent=new Intent(getActivity(),MainMenu.class);
				startActivity(intent);
				getActivity().finish();
			}
		});
		// Sends the same query as onHiddenChanged, but ignores DataSend and does not register the
		// listener again.
		Refresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Constant.Complete=SendData.QueryHostMessage("0000",DeviceID,"06", 
						Constant.GetLocalTime());
				SocketConnect.TcpSend(Constant.Complete);
				MeltazoDialog.showUploading.show(getActivity());
			}
		});
		
	}
	/**
	 * Turns FitNum and AnalyData into the parallel lists and then points the list at the adapter.
	 * Record k begins at character 12*k, and slot i in FitData belongs to record i/5.
	 */
	public void GetFit()
	{
		try {
			// Each device record is 12 characters: 2 code, 1 mode, 2 type, 1 status, 6 tail.
			// FitNum is read as decimal, so "03" gives 15 slots and needs 36 characters of
			// AnalyData. If the data is shorter, substring throws, parsing stops at that record,
			// and the list shows only the rows named before the error.
			FitData=new String[Integer.parseInt(FitNum)*5];
			FitCode.clear();FitMode.clear();FitType.clear();FitStatue.clear();FitName.clear();
			int add=0;
			for(int i=0;i<FitData.length;i+=5)
			{
				FitData[i]=AnalyData.substring(add,add+2);
				FitData[i+1]=AnalyData.substring(add+2,add+3);
				FitData[i+2]=AnalyData.substring(add+3,add+5);
				FitData[i+3]=AnalyData.substring(add+5,add+6);
				FitData[i+4]=AnalyData.substring(add+6,add+12);
				add+=12;
				System.out.println("add====="+add);
				System.out.println(i+" =========== "+FitData[i]);
				System.out.println((i+1)+" =========== "+FitData[i+1]);
				System.out.println((i+2)+" =========== "+FitData[i+2]);
				System.out.println((i+3)+" =========== "+FitData[i+3]);
				System.out.println((i+4)+" =========== "+FitData[i+4]);
				
				FitCode.add(FitData[i]);FitMode.add(FitData[i+1]);
				FitType.add(FitData[i+2]);FitStatue.add(FitData[i+3]);
				// The 6-character tail is compared with the one saved under "code"+code. If it
				// changed, the new tail is saved and the custom name kept under the bare code is
				// removed, because putString with null removes the key, so the row falls back to
				// its default name.
				if(!Constant.preferences.getString("code"+FitCode.get(i/5), "").equals(FitData[i+4]))
				{
					Constant.preferences.edit().putString("code"+FitCode.get(i/5), FitData[i+4]).commit();
					Constant.preferences.edit().putString(FitCode.get(i/5), null).commit();	
				}
				
			}
			// A saved custom name wins; otherwise the name is the string resource
			// Constant.AlarmType[type]. Example: code "05" with type "01" and no saved name gives
			// getString(Constant.AlarmType[1]).
			for(int i=0;i<FitCode.size();i++)
			{
				FitName.add(Constant.preferences.getString(FitCode.get(i),getResources().
						getString(Constant.AlarmType[Integer.parseInt(FitType.get(i))])));
			}
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			System.out.println("handler exception");
			// The rows read before the error are shown, so the list is told of its new count.
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Sizes are screen fractions, and +0.5f rounds to the nearest pixel when cast. On a 720x1280
	 * screen, Back is 720*0.16527778=119 wide and 1280*0.05078125=65 high, the top bar is 101 high
	 * and Refresh is 68 high.
	 */
	public void LoadLayout()
	{
		
		DisplayMetrics dm = new DisplayMetrics();  
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);  
		int screenHeight = dm.heightPixels;  
		int screenWidth = dm.widthPixels;
		LinearLayout.LayoutParams paramslistview=new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		paramslistview.gravity=Gravity.CENTER;
		paramslistview.topMargin=(int) (screenHeight*0.01f+0.5f);
		listView.setLayoutParams(paramslistview);
		
		RelativeLayout.LayoutParams paramsbutton=new 
				RelativeLayout.LayoutParams((int)(screenWidth*0.16527778f+0.5f)
						,(int)(screenHeight*0.05078125f+0.5f));
		// For RelativeLayout boolean rules, any nonzero anchor value turns the rule on.
		paramsbutton.addRule(RelativeLayout.CENTER_VERTICAL,1);
		paramsbutton.leftMargin=(int)(screenWidth*0.0417f+0.5f);
		Back.setLayoutParams(paramsbutton);
		
		RelativeLayout.LayoutParams paramsdone=new 
				RelativeLayout.LayoutParams((int)(screenWidth*0.191f+0.5f)
						,(int)(screenHeight*0.05078125f+0.5f));
		paramsdone.addRule(RelativeLayout.CENTER_VERTICAL,1);
		paramsdone.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,1);
		paramsdone.rightMargin=(int)(screenWidth*0.0417f+0.5f);
		Done.setLayoutParams(paramsdone);
		
		LinearLayout.LayoutParams paramstop=new 
				LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
						(int)(screenHeight*0.07890625f+0.5f));
		Topbg.setLayoutParams(paramstop);
		
		
		
		LinearLayout.LayoutParams paramsrefresh = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, (int) (screenHeight * 0.053125f + 0.5f)) ;
		Refresh.setLayoutParams(paramsrefresh);
		
	}
	/**
	 * Codes: 1 rebuilds the list from FitNum/AnalyData, 2 shows ShowValue in a dialog, 3 shows an
	 * alarm dialog. Messages whose what is left at 0 fall through with no action.
	 */
	class Handlers extends Handler
	{
		public Handlers(Looper looper)
		{
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what)
			{
				case 1:
					GetFit();
				break;
				
				case 2:
					MeltazoDialog.showDialog(getActivity(), ShowValue);
				break;
				
				case 3:
					// The zone name is looked up only for types other than "00", "FC" and "FD";
					// those three show the alarm with an empty zone.
					if(!Type.equals("00")&&!Type.equals("FC")&&!Type.equals("FD"))
					{
						MeltazoDialog.showDialogAlarm(getActivity(),Constant.ZoneName(
								Zone,Constant.preferences,getActivity()),
								Constant.AlarmType(getActivity(),Type),DeviceID,FitID);
					}
					else
					{
						MeltazoDialog.showDialogAlarm(getActivity(),"",Constant.AlarmType(
								getActivity(),Type),DeviceID,FitID);
					}
				break;
			}
		}
	}
	class myAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		public myAdapter(Context context)
		{
			mInflater=LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			// FitName is filled last, so every row it counts is in each of the other lists.
			return FitName.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Reused rows carry their views in the tag, so every property set below must be set on
			// every call, or values from an earlier row stay visible.
			viewhodler holder=null;
			if(convertView==null)
			{
				holder=new viewhodler();
				convertView=mInflater.inflate(R.layout.fititem, null);
				holder.Fitname=(TextView)convertView.findViewById(R.id.fitname);
				holder.FitIcon=(ImageView)convertView.findViewById(R.id.fiticon);
				holder.FitArm=(ImageView)convertView.findViewById(R.id.fitarm);
				holder.FitJion=(ImageView)convertView.findViewById(R.id.fitjion);
				holder.FitDisarm=(ImageView)convertView.findViewById(R.id.fitdisarm);
				holder.FitBack=(LinearLayout)convertView.findViewById(R.id.fititemback);
				holder.Layouts=(LinearLayout)convertView.findViewById(R.id.layouts);
				convertView.setTag(holder);
			}
			else
			{
				holder=(viewhodler) convertView.getTag();
			}
			holder.Fitname.setText(FitName.get(position));
			holder.FitIcon.setImageResource(FitIcons[Integer.parseInt(FitType.get(position))]);
			// Picks the background by row position. A single row uses btn0_8. Otherwise the first
			// row uses btn1_8, the last uses btn3_8 and any row between uses btn2_8. Example with
			// four rows: 0→btn1_8, 1 and 2→btn2_8, 3→btn3_8.
			if(FitCode.size()==1)
			{
				holder.FitBack.setBackgroundResource(R.drawable.btn0_8);
			}
			else if(FitCode.size()==2)
			{
				if(position==0)
				{
					holder.FitBack.setBackgroundResource(R.drawable.btn1_8);
				}
				else if(position==1)
				{
					holder.FitBack.setBackgroundResource(R.drawable.btn3_8);
				}
			}
			else if(FitCode.size()==3)
			{
				if(position==0)
				{
					holder.FitBack.setBackgroundResource(R.drawable.btn1_8);
				}
				else if(position==1)
				{
					holder.FitBack.setBackgroundResource(R.drawable.btn2_8);
				}
				else if(position==2)
				{
					holder.FitBack.setBackgroundResource(R.drawable.btn3_8);
				}
			}
			else if(FitCode.size()>3)
			{
				if(position==0)
				{
					holder.FitBack.setBackgroundResource(R.drawable.btn1_8);
				}
				else if((position>0)&&(position<(FitCode.size()-1)))
				{
					holder.FitBack.setBackgroundResource(R.drawable.btn2_8);
				}
				else
				{
					holder.FitBack.setBackgroundResource(R.drawable.btn3_8);
				}
			}
			// Opens Fit and finishes the activity, then saves the chosen row's code, type and name
			// under fixed preference keys.
			holder.FitBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent=new Intent(getActivity(),Fit.class);
					startActivity(intent);
					getActivity().finish();
					Constant.StoreSpData(Constant.preferences,"FitCode", FitCode.get(position));
					Constant.StoreSpData(Constant.preferences,"FitType", FitType.get(position));
					Constant.StoreSpData(Constant.preferences,"FitName", FitName.get(position));
				}
			});
			// Mode "3" shows the lit image; every other mode shows the plain one.
			if(FitMode.get(position).equals("3"))
			{
				holder.FitJion.setImageResource(R.drawable.btn83on);
			}
			else
			{
				holder.FitJion.setImageResource(R.drawable.btn83);
			}
			
			// Status "0" lights disarm and "1" or "2" light arm; any other status sets neither
			// image, so a reused row keeps its earlier images.
			if(FitStatue.get(position).equals("0"))
			{
				holder.FitDisarm.setImageResource(R.drawable.w8_btn_disarm_on);
				holder.FitArm.setImageResource(R.drawable.w8_btn_arm);
			}
			else if(FitStatue.get(position).equals("1")||FitStatue.get(position).equals("2"))
			{
				holder.FitDisarm.setImageResource(R.drawable.w8_btn_disarm);
				holder.FitArm.setImageResource(R.drawable.w8_btn_arm_on);
			}
			// Only types "00" and "01" show the three buttons. Both branches set visibility
			// because rows are reused.
			if(!FitType.get(position).equals("00")&&!FitType.get(position).equals("01"))
			{
				holder.FitArm.setVisibility(View.INVISIBLE);
				holder.	FitJion.setVisibility(View.INVISIBLE);
				holder.FitDisarm.setVisibility(View.INVISIBLE);
			}
			else
			{
				holder.FitArm.setVisibility(View.VISIBLE);
				holder.FitJion.setVisibility(View.VISIBLE);
				holder.FitDisarm.setVisibility(View.VISIBLE);
			}
			DisplayMetrics dm = new DisplayMetrics();  
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);  
			int screenHeight = dm.heightPixels;  
			int screenWidth = dm.widthPixels;
			FrameLayout.LayoutParams paramsbutton=new FrameLayout.LayoutParams(
					(int)(screenWidth*0.944444f+0.5f), (int)(screenHeight*0.13515624f+0.5f));
			paramsbutton.gravity=Gravity.CENTER;
			holder.FitBack.setLayoutParams(paramsbutton);
			LinearLayout.LayoutParams paramsfiticon=new LinearLayout.LayoutParams(
					(int)(screenWidth*0.227777f+0.5f), (int)(screenHeight*0.13203125f+0.5f));
			paramsfiticon.gravity=Gravity.CENTER_VERTICAL;
			paramsfiticon.leftMargin=(int)(screenWidth*0.01f+0.5f);
			holder.FitIcon.setLayoutParams(paramsfiticon);
			LinearLayout.LayoutParams paramslayout=new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			paramslayout.gravity=Gravity.CENTER_VERTICAL;
			paramslayout.leftMargin=(int)(screenWidth*0.04f+0.5f);
			holder.Layouts.setLayoutParams(paramslayout);
			LinearLayout.LayoutParams paramsfitjion=new LinearLayout.LayoutParams(
					(int)(screenWidth*0.0972222f+0.5f),(int)(screenHeight*0.05078125f+0.5f));
			paramsfitjion.gravity=Gravity.CENTER_VERTICAL;
			holder.FitJion.setLayoutParams(paramsfitjion);
			LinearLayout.LayoutParams paramsfitdisarm=new LinearLayout.LayoutParams(
					(int)(screenWidth*0.1958f+0.5f),(int)(screenHeight*0.045f+0.5f));
			paramsfitdisarm.gravity=Gravity.CENTER_VERTICAL;
			paramsfitdisarm.leftMargin=(int)(screenWidth*0.05f+0.5f);
			holder.FitDisarm.setLayoutParams(paramsfitdisarm);
			LinearLayout.LayoutParams paramsfitarm=new LinearLayout.LayoutParams(
					(int)(screenWidth*0.1958f+0.5f),(int)(screenHeight*0.045f+0.5f));
			paramsfitarm.gravity=Gravity.CENTER_VERTICAL;
			
			holder.FitArm.setLayoutParams(paramsfitarm);
			return convertView;
		}
		
	}
	class viewhodler
	{
		TextView Fitname;
		ImageView FitIcon,FitArm,FitDisarm,FitJion;
		LinearLayout FitBack;
		LinearLayout Layouts;
	}
	
	/**
	 * "00" and "AAAA" are plain error codes. Otherwise, characters 6–7 hold the command and
	 * character 22 onward the payload. The dialog is closed first on every reply. A reply too
	 * short for a substring throws and is caught before sendMessage, so nothing is posted.
	 */
	CwReListener.SendData replyListener=new CwReListener.SendData() {
		public void senddata(String str) {
			System.out.println("str1========="+str);
			Message message=new Message();
			try {
				MeltazoDialog.showUploading.close();
				if(str.equals("00"))
				{
					ShowValue=getResources().getString(R.string.timeoutfailed);
					message.what=2;
				}
				else if(str.equals("AAAA"))
				{
					MeltazoDialog.showUploading.close();
					ShowValue=getResources().getString(R.string.networkexception);
					message.what=2;
				}
				else if(str.substring(6,8).equals("01"))
				{
					FitID=str.substring(22,24);Zone=str.substring(24,26);Type=str.substring(26,28);
					message.what=3;
				}
				else if(str.substring(6,8).equals("50"))
				{
					if(str.substring(22,23).equals("T"))
					{
						Constant.StoreSpData(Constant.preferences, "outin", "1");
						// The address length is two decimal digits. Example: "T12" followed by 12
						// characters stores those 12 characters, then the saved query is sent
						// again.
						int leng=Integer.parseInt(str.substring(23, 25));
						Constant.StoreSpData(Constant.preferences, Constant.InsideAddress, str.substring(25,25+leng));
						SocketConnect.TcpSend(Constant.Complete);
					}
					else if(str.substring(22, 23).equals("F"))
					{
						MeltazoDialog.showUploading.close();
						if(str.substring(23,25).equals("00"))
						{
							Constant.IsBeDelete=1;
							ShowValue=getResources().getString(R.string.usernameisdelete);
							// Wipes every saved preference, custom device names and saved tails
							// included.
							Constant.preferences.edit().clear().commit();
							message.what=2;
						}
					}
					else if(str.substring(22, 23).equals("1"))
					{
						SocketConnect.TcpSend(Constant.Complete);
					}
					Constant.StoreSpData(Constant.preferences, "auto", "");
				}
				else if(str.substring(22, 23).equals("F"))
				{
					MeltazoDialog.showUploading.close();
					if(str.substring(23,25).equals("03"))
					{
						ShowValue=getResources().getString(R.string.deviceoffline);
					}
					else if(str.substring(23,25).equals("00"))
					{
						Constant.IsBeDelete=1;
						ShowValue=getResources().getString(R.string.usernameisdelete);
					}
					else
					{
						ShowValue=getResources().getString(R.string.operationfailed);
					}
					message.what=2;
				}
				else if(str.substring(6,8).equals("51"))
				{
					if(str.substring(22, 24).equals("06"))
					{
						System.out.println("code====="+str.substring(22, 24));
						// Example: payload "06" then "02" gives FitNum "02", and the remaining 24
						// characters form AnalyData, which is two 12-character records.
						FitNum=str.substring(24,26);
						System.out.println("FitNum====="+FitNum);
						AnalyData=str.substring(26,str.length());
						System.out.println("AnalyData====="+AnalyData);
						message.what=1;
					}
				}
				// A reply matching no branch still posts a message with what 0, which the handler
				// ignores.
				handlers.sendMessage(message);
			} catch (Exception e) {
				System.out.println("");
			}
		}
	};
}
