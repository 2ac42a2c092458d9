/*
 * Builds a three-page swipeable guide. onCreate inflates the pages and a row of indicator dots,
 * sizes them, and hands the pages to a ViewPager through GuidePageAdapter. GuidePageChangeListener
 * keeps the dots in step with the shown page. It refuses the third page unless the current Wi-Fi
 * network name contains "W100", and in that case sends the user back to the second page with a
 * dialog. Tapping the third page's panel, view4 or its pull button opens Login and closes this
 * screen. A delayed handler message shows a one-time dialog, recorded in the shared preferences
 * held by Constant.
 */
package com.meltazo.cw100;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.demo.constant.MeltazoDialog;
import com.demo.constant.Constant;

import java.util.ArrayList;

public class ApDirectory extends WBaseActivity implements View.OnClickListener{
	
	private Button back1;
	private Button back2;
	private Button btn_pull;
	/**
	 * Btn_pull and btn_pull are both looked up from the same view id in layout3. LoadLayout sizes
	 * that button through Btn_pull, while the click listener is attached through btn_pull.
	 */
	Button Btn_pull;
	Button Btn_Visible;
	Button Dispose;
	LayoutInflater inflater;
	private LinearLayout layout;
	TextView LoadText;
	TextView UsernameText;
	TextView PasswordText;
	LinearLayout UsernameLayout;
	LinearLayout PasswordLayout;
	private ViewGroup main;
	private ViewPager viewPager;//页卡内容
	private ImageView imageView;// 滑动图标
	private ImageView[] imageViews;// 当前页面圆点图标，图标数组
	private ViewGroup group;// 圆点图，容器
	private View layout1;
	private View layout2;
	private View layout3;
	View view4;
	private ArrayList<View> pageViews;// 装ViewPage的View集合
	
	/**
	 * Only message 1 is handled. It shows the message dialog when the "DialogShow" preference is
	 * missing or empty, then stores "01" so later launches skip the dialog.
	 */
	private Handler Myhandler=new Handler(){
        public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case 1:
                	if (Constant.preferences.getString("DialogShow","").equals("")) {
                		MeltazoDialog.showMesageDialog(ApDirectory.this);
                		Constant.preferences.edit().putString("DialogShow", "01").commit();
					}
                	
                        break;
                }     
        }
};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which is called further down once the pages and dots are
		// built.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		inflater = getLayoutInflater();
		pageViews = new ArrayList<View>();
		this.layout1=inflater.inflate(R.layout.layout1, null);
		this.layout2=inflater.inflate(R.layout.layout2, null);
		this.layout3=inflater.inflate(R.layout.layout3, null);
		this.pageViews.add(layout1);
		this.pageViews.add(layout2);
		this.pageViews.add(layout3);
		// One dot per page, so the dot array and the adapter's page count both follow
		// pageViews.size(), here 3.
		this.imageViews = new ImageView[pageViews.size()];
		this.main=(ViewGroup)inflater.inflate(R.layout.main, null);
		this.group = (ViewGroup)main.findViewById(R.id.viewGroup);
		this.viewPager = (ViewPager) main.findViewById(R.id.guidePages);
		this.back1=(Button)layout1.findViewById(R.id.pic_back1);
		this.back2=(Button)layout2.findViewById(R.id.pic_back2);
		
		this.layout=(LinearLayout)layout3.findViewById(R.id.views);
		this.LoadText=(TextView)layout3.findViewById(R.id.textview);
		this.UsernameLayout=(LinearLayout)layout3.findViewById(R.id.usernamelayout);
		this.PasswordLayout=(LinearLayout)layout3.findViewById(R.id.passwordlayout);
		this.UsernameText=(TextView)layout3.findViewById(R.id.usernametext);
		this.PasswordText=(TextView)layout3.findViewById(R.id.passwordtext);
		this.Btn_pull=(Button)layout3.findViewById(R.id.btn_pull);
		this.Btn_Visible=(Button)layout3.findViewById(R.id.btn_visible);
		this.Dispose=(Button)layout3.findViewById(R.id.dispose);
		this.btn_pull=(Button)layout3.findViewById(R.id.btn_pull);
		this.view4=layout3.findViewById(R.id.view4);
		btn_pull.setOnClickListener(this);
		
		back1.setVisibility(View.INVISIBLE);
		back2.setVisibility(View.INVISIBLE);
		this.layout.setOnClickListener(this);
		this.view4.setOnClickListener(this);
		LoadLayout();
		for (int i = 0; i < pageViews.size(); i++) {
		 imageView = new ImageView(ApDirectory.this);
		DisplayMetrics dm = new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(dm);  
		int screenWidth = dm.widthPixels;
		// Each dot is a square about 3.175% of the screen width, rounded to nearest by the +0.5
		// before the int cast. On a 1080-pixel-wide screen that is (int)(34.29+0.5) = 34 pixels.
		// Dot 0 starts highlighted because the pager opens on page 0.
		LinearLayout.LayoutParams para=new LinearLayout.LayoutParams((int)(screenWidth*0.03175f+0.5f),(int)(screenWidth*0.03175f+0.5f));
		para.rightMargin=10;
		 imageView.setLayoutParams(para);
		 imageViews[i] = imageView; 
		 if (i == 0) {  
		 imageViews[i].setBackgroundResource(R.drawable.point_b); 
		 } else { 
		 imageViews[i].setBackgroundResource(R.drawable.point_a); }
		 group.addView(imageViews[i]); 
		} 
		setContentView(main);
		viewPager.setAdapter(new GuidePageAdapter()); 
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
		// Message 1 is handled no sooner than 500 ms later, after the line below has assigned the
		// preferences file that the handler reads.
		Myhandler.sendEmptyMessageDelayed(1, 500);
		Constant.preferences=this.getSharedPreferences(Constant.FileName, MODE_PRIVATE);
		
	}
	
	/**
	 * Sizes the third page's controls as fractions of the current screen size. It reads the
	 * layout3 fields, so it must run after onCreate has looked them up.
	 */
	public void LoadLayout(){
		DisplayMetrics dm = new DisplayMetrics();  
		this.getWindowManager().getDefaultDisplay().getMetrics(dm); 
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;
		// For a 1080x1920 screen the row is (int)(810+0.5) = 810 wide and (int)(169.5+0.5) = 170
		// high. The password row gets an equal but separate params object.
		LinearLayout.LayoutParams ParamsLayout=new LinearLayout.LayoutParams((int)(screenWidth*0.75f+0.5f),(int)(screenHeight*0.08828125f+0.5f));
		ParamsLayout.gravity=Gravity.CENTER;
		this.UsernameLayout.setLayoutParams(ParamsLayout);
		LinearLayout.LayoutParams ParamsLayout1=new LinearLayout.LayoutParams((int)(screenWidth*0.75f+0.5f),(int)(screenHeight*0.08828125f+0.5f));
		ParamsLayout1.gravity=Gravity.CENTER;
		this.PasswordLayout.setLayoutParams(ParamsLayout1);

		LinearLayout.LayoutParams ParamsBtn=new LinearLayout.LayoutParams((int)(screenWidth*0.19f+0.5f),(int)(screenHeight*0.08828125f+0.5f));
		this.Btn_pull.setLayoutParams(ParamsBtn);
		this.Btn_Visible.setLayoutParams(ParamsBtn);
		LinearLayout.LayoutParams Paramsname=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		Paramsname.gravity=Gravity.LEFT|Gravity.CENTER;
		Paramsname.leftMargin=(int)(screenWidth*0.0675f+0.5f);
		this.UsernameText.setLayoutParams(Paramsname);
		// Both labels share one params object, so a later change to Paramsname affects both.
		this.PasswordText.setLayoutParams(Paramsname);
		
		// The top margin is 5% of screen height, for example (int)(96+0.5) = 96 pixels on a
		// 1920-pixel-tall screen.
		RelativeLayout.LayoutParams Paramsbutton1=new RelativeLayout.LayoutParams((int)(screenWidth*0.3027777f+0.5f),(int)(screenHeight*0.073f+0.5f));
		Paramsbutton1.topMargin=(int)(screenHeight*0.05f+0.5f);
		this.Dispose.setLayoutParams(Paramsbutton1);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back closes this screen. Returning false for every key reports the event as unhandled.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			break;
		}
		return false;

	}
	
	/**
	 * back1 and back2 are hidden in onCreate. The other three views open Login, finish this
	 * activity, and apply the custom enter and exit animations.
	 */
	@Override
	public void onClick(View v) {
		if (v==this.back1 ||v==this.back2) {
			finish();
		}else if(v==this.layout || v==this.view4||v==this.btn_pull){
			startActivity(new Intent(ApDirectory.this,Login.class));
			this.finish();
			this.overridePendingTransition(R.anim.in_anim, R.anim.out_anim);
		}
	}
	
	/**
	 * Serves the fixed pageViews list. instantiateItem attaches the page view to the pager and
	 * returns that same view as the page key, which is why isViewFromObject only compares
	 * references. destroyItem removes the view at that position.
	 */
	class GuidePageAdapter extends PagerAdapter {
		 
		 @Override
		 // 获得size
		 public int getCount() {
		 return pageViews.size();
		 }
		 
		 @Override
		 public boolean isViewFromObject(View arg0, Object arg1) {
		 return arg0 == arg1;
		 }
		 
		 @Override
		 public int getItemPosition(Object object) {
		 return super.getItemPosition(object);
		 }
		 
		 @Override
		 public void destroyItem(View arg0, int arg1, Object arg2) {
		 ((ViewPager) arg0).removeView(pageViews.get(arg1));
		 }
		 
		 @Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(pageViews.get(arg1));
			return pageViews.get(arg1);
		}
		 
		 @Override
		 public void restoreState(Parcelable arg0, ClassLoader arg1) {
		 }
		 
		 /**
		  * No pager state is saved or restored; the pages always come from pageViews.
		  */
		 @Override
		 public Parcelable saveState() {
		 return null;
		 }
		 
		 @Override
		 public void startUpdate(View arg0) {
		 }
		 
		 @Override
		 public void finishUpdate(View arg0) {
		 }
		 }
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener{
		 
		 @Override
		 public void onPageScrollStateChanged(int arg0) {
		 }
		 
		 @Override
		 public void onPageScrolled(int arg0, float arg1, int arg2) {
		 }
		
		 /**
		  * Selecting page 2 (the third page) checks the connected Wi-Fi SSID. If the name lacks
		  * "W100", the uploading dialog is closed, a message dialog is shown and the pager jumps
		  * back to page 1. The early return leaves the dots unchanged by this call.
		  */
		 @Override
		 public void onPageSelected(int arg0) {
			if (arg0==2) {
				WifiManager wifiManager=(WifiManager)ApDirectory.this.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wi=wifiManager.getConnectionInfo();
				if (!wi.getSSID().trim().contains("W100")) {
					MeltazoDialog.showUploading.close();
					MeltazoDialog.showDialog(ApDirectory.this, ApDirectory.this.getResources().getString(R.string.text3));
					viewPager.setCurrentItem(1);
					return;
				}
			}
			// Highlights the selected dot and resets every other one. For example, selecting page
			// 1 of 3 sets dot 1 to point_b and dots 0 and 2 to point_a.
			for (int i = 0; i < imageViews.length; i++) { 
			 imageViews[arg0].setBackgroundResource(R.drawable.point_b);
			 if (arg0 != i) { 
			 imageViews[i].setBackgroundResource(R.drawable.point_a); } } 
			}
	
		 }
	
}
