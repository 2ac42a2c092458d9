/*
 * Screen for choosing between the Sheshidu and Huashidu rows, kept as the "temp" string in the
 * shared Constant.preferences file. On creation it opens that file and shows the check image
 * matching the stored value. It then wires the back button and the two rows, and sizes the views
 * from the screen's pixel dimensions. Tapping a row swaps the visible check image at once and
 * stores "0" for Huashidu or a different string for Sheshidu. Back opens Setting and finishes.
 */
package com.meltazo.cw100;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltazo.ip6.BaseActivity;
import com.demo.constant.Constant;

/**
 * Silences the lint warning about the fixed Gravity.LEFT and Gravity.RIGHT used in LoadLayout.
 */
@SuppressLint("RtlHardcoded")
public class TempChange extends BaseActivity {

	Button Back;
	RelativeLayout Topbg;
	TextView ChooseTemp,Sheshidu,Huashidu,TempNotice;
	FrameLayout SheshiduLayout,HuashiduLayout;
	ImageView SheshiView,HuashiView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tempchange);
		// Assigned before FindView, which reads "temp" through this static field to choose the
		// visible check image.
		Constant.preferences  = getSharedPreferences(Constant.FileName, Context.MODE_PRIVATE);
		FindView();
		SetListener();
		LoadLayout();
	}
	
	private void FindView(){
		Back = (Button)findViewById(R.id.back);
		Topbg = (RelativeLayout)findViewById(R.id.topbg);
		ChooseTemp = (TextView)findViewById(R.id.choosetemp);
		Sheshidu = (TextView)findViewById(R.id.textsheshidu);
		Huashidu = (TextView)findViewById(R.id.texthuashidu);
		TempNotice = (TextView)findViewById(R.id.textnotice);
		SheshiduLayout = (FrameLayout)findViewById(R.id.sheshifulayout);
		HuashiduLayout = (FrameLayout)findViewById(R.id.huashidulayout);
		SheshiView = (ImageView)findViewById(R.id.choosesheshidu);
		HuashiView = (ImageView)findViewById(R.id.choosehuashidu);
		
		// Only an exact "0" selects Huashidu; any other stored string, including what the Sheshidu
		// row writes, shows Sheshidu as chosen.
		if (Constant.GetSpData(Constant.preferences, "temp").equals("0")){
			SheshiView.setVisibility(View.GONE);
			HuashiView.setVisibility(View.VISIBLE);
			SheshiView.invalidate();
			HuashiView.invalidate();
		}
		else{
			SheshiView.setVisibility(View.VISIBLE);
			HuashiView.setVisibility(View.GONE);
			SheshiView.invalidate();
			HuashiView.invalidate();
		}	
	}
	
	private void SetListener(){
		Back.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(TempChange.this, 
						Setting.class);
			        startActivity(intent);
			        finish();
			}
		});
		
		SheshiduLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SheshiView.setVisibility(View.VISIBLE);
				HuashiView.setVisibility(View.GONE);
				SheshiView.invalidate();
				HuashiView.invalidate();

				// Any value other than "0" is read back by FindView as Sheshidu on the next visit.
				Constant.StoreSpData(Constant.preferences, "temp", "");//分别设置string型
			}
		});

		HuashiduLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SheshiView.setVisibility(View.GONE);
				HuashiView.setVisibility(View.VISIBLE);
				SheshiView.invalidate();
				HuashiView.invalidate();
				
				// "0" is the one value FindView treats as Huashidu.
				Constant.StoreSpData(Constant.preferences, "temp", "0");
			}
		});
	}
	
	private void LoadLayout(){
		
		DisplayMetrics dm = new DisplayMetrics();     
        getWindowManager().getDefaultDisplay().getMetrics(dm);   
        int screenWidth = dm.widthPixels; 
        int screenHeight = dm.heightPixels;
        
        // Same back-button size as the password screen: 119x65 px on a 720x1280 display, each
        // value rounded by the +0.5 before truncation.
        RelativeLayout.LayoutParams paramsbutton = new RelativeLayout.LayoutParams (
        		(int)(screenWidth*0.16527778f+0.5f), (int)(screenHeight*0.05078125f+0.5f));
        paramsbutton.addRule(RelativeLayout.CENTER_VERTICAL, 1);//居中
		paramsbutton.leftMargin = (int)(screenWidth*0.0417f+0.5f);
		Back.setLayoutParams(paramsbutton);
		
		LinearLayout.LayoutParams paramstop = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,(int)(screenHeight*0.07265625f+0.5f));//顶部栏
		Topbg.setLayoutParams(paramstop);
		
		// Shared by both row labels, which sit at the left edge, vertically centered and 50 px in
		// at a 720 px width.
		FrameLayout.LayoutParams paramstext = new FrameLayout.LayoutParams (
        		FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		paramstext.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		paramstext.leftMargin = (int)(screenWidth*0.069444f+0.5f);
		Sheshidu.setLayoutParams(paramstext);
		Huashidu.setLayoutParams(paramstext);
		
		// Both check images are 43x41 px at 720x1280, placed at the right edge with a 50 px inset.
		FrameLayout.LayoutParams paramsrarrow = new FrameLayout.LayoutParams (
        		(int)(screenWidth*0.0597222f+0.5f), (int)(screenHeight*0.03203125f+0.5f));
		paramsrarrow.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		paramsrarrow.rightMargin = (int)(screenWidth*0.069444f+0.5f);
		SheshiView.setLayoutParams(paramsrarrow);
		HuashiView.setLayoutParams(paramsrarrow);
		
		// Both rows first get 680x115 px at 720x1280, plus a 31 px top margin.
		LinearLayout.LayoutParams paramsmenu = new LinearLayout.LayoutParams(
        		(int)(screenWidth*0.944444f+0.5f), (int)(screenHeight*0.08984375f+0.5f));
		paramsmenu.gravity = Gravity.CENTER;
		paramsmenu.topMargin = (int)(screenHeight*0.024375f+0.5f);
		SheshiduLayout.setLayoutParams(paramsmenu);
		HuashiduLayout.setLayoutParams(paramsmenu);
		
		// Replaces the Huashidu row's params with an equal size that has no top margin, so only
		// the Sheshidu row is pushed down.
		LinearLayout.LayoutParams paramsmenu1 = new LinearLayout.LayoutParams(
        		(int)(screenWidth*0.944444f+0.5f), (int)(screenHeight*0.08984375f+0.5f));
		paramsmenu1.gravity = Gravity.CENTER;
		HuashiduLayout.setLayoutParams(paramsmenu1);
		
		// ChooseTemp and TempNotice share this object, giving each a 65 px left margin and a 51 px
		// top margin at 720x1280.
		LinearLayout.LayoutParams paramschoose = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		paramschoose.leftMargin = (int)(screenWidth*0.08984375f+0.5f);
		paramschoose.topMargin = (int)(screenHeight*0.04f+0.5f);
		ChooseTemp.setLayoutParams(paramschoose);
		TempNotice.setLayoutParams(paramschoose);
		
	}
}
