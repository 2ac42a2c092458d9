/*
 * Shows a feedback screen whose views are sized as fractions of the screen's pixel dimensions.
 * Send opens an email composer addressed to a fixed mailbox, with the multi-line field's text as
 * the body. Cancel and the hardware back key both open the Setting screen and close this one.
 * onCreate must call FindView before SetListener and LoadLayout, because those two use the view
 * fields that FindView assigns.
 */
package com.meltazo.cw100;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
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
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.demo.constant.MeltazoDialog;

public  class Infomation extends WBaseActivity {
	LinearLayout EmailLayout, ButtonLayout;
	Button Send, Cancel;
	TextView FeedBack;
	TextView FeedBackNotice;
	EditText  Bg2Edit, Bg3Edit;
	RelativeLayout layout;
	FrameLayout Bg02Layout;
	TextView EmailNotice;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws at runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feedback);
		FindView();
		SetListener();
		LoadLayout();
	
	}
	public void FindView() {
		EmailLayout= (LinearLayout) findViewById(R.id.emaillayout);
		Send = (Button) findViewById(R.id.ok);
		Cancel = (Button) findViewById(R.id.back);
		layout = (RelativeLayout) findViewById(R.id.layoutback);
		Bg02Layout = (FrameLayout) findViewById(R.id.bg02layout);
		Bg2Edit = (EditText) findViewById(R.id.bg02edit);
		Bg3Edit = (EditText) findViewById(R.id.bg03edit);
		FeedBack = (TextView) findViewById(R.id.feedback1);
		FeedBackNotice = (TextView) findViewById(R.id.feedmessage);
		// These three calls make the body field wrap text over many lines instead of scrolling
		// sideways on one line.
		Bg2Edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		Bg2Edit.setSingleLine(false);
		Bg2Edit.setHorizontallyScrolling(false);
		// The email row starts hidden, so its click listener below is registered but cannot be
		// tapped while the row is GONE.
		EmailLayout.setVisibility(View.GONE);

	}

	public void SetListener() {
		Cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Infomation.this, Setting.class);
				startActivity(intent);
				// Finishing here keeps this screen from staying on the back stack under the newly
				// started Setting screen.
				finish();
			}
		});
		Send.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					// A mailto: URI with ACTION_SENDTO limits the choice to email apps. If no app
					// can handle it, startActivity throws and the catch shows a dialog.
					Intent intent = new Intent(Intent.ACTION_SENDTO);
					intent.setData(Uri.parse("mailto:support@feedback.example"));
					intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback));
					intent.putExtra(Intent.EXTRA_TEXT, Bg2Edit.getText().toString());
					startActivity(intent);
				} catch (Exception ex) {
					MeltazoDialog.showDialog(GC.context,getResources().getString(R.string.ShowDefaultaddress));
				}
			}
		});
		EmailLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {	
				Uri uri = Uri.parse(getResources().getString(R.string.email));
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
			}
		});
	}

	public void LoadLayout() {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// Each size below is fraction times pixels plus 0.5, truncated to int, which rounds to the
		// nearest pixel. On a 720x1280 screen the notice width is 0.902777*720+0.5 ≈ 650.5, which
		// becomes 650.
		int width = metric.widthPixels;
		int height = metric.heightPixels;

		LayoutParams paramsfeednotice = new LayoutParams(
				(int) (0.902777f * width + 0.5f), LayoutParams.WRAP_CONTENT);
		paramsfeednotice.gravity = Gravity.CENTER;
		paramsfeednotice.topMargin = (int) (0.018375f * height + 0.5f);
		FeedBackNotice.setLayoutParams(paramsfeednotice);
		
		LayoutParams paramsemaillayout = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsemaillayout.gravity = Gravity.CENTER;
		paramsemaillayout.topMargin = (int) (0.034375f * height + 0.5f);
		EmailLayout.setLayoutParams(paramsemaillayout);

		LayoutParams paramsfeedback = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsfeedback.gravity = Gravity.CENTER;
		paramsfeedback.topMargin = (int) (0.034375f * height + 0.5f);
		FeedBack.setLayoutParams(paramsfeedback);

		// On 720x1280 the Cancel button is (int)(118.99+0.5)=119 pixels wide and (int)(65+0.5)=65
		// pixels high.
		RelativeLayout.LayoutParams paramsbutton = new RelativeLayout.LayoutParams(
				(int) (0.16527778f * width + 0.5f),
				(int) (0.05078125f * height + 0.5f));
		// The value 1 passed to addRule is RelativeLayout.TRUE, which turns on vertical centering.
		paramsbutton.addRule(RelativeLayout.CENTER_VERTICAL, 1);
		paramsbutton.leftMargin = (int) (0.0417f * width + 0.5f);
		Cancel.setLayoutParams(paramsbutton);

		RelativeLayout.LayoutParams paramsdone = new RelativeLayout.LayoutParams(
				(int) (0.1902777f * width + 0.5f),
				(int) (0.05078125f * height + 0.5f));
		paramsdone.addRule(RelativeLayout.CENTER_VERTICAL, 1);
		paramsdone.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
		paramsdone.rightMargin = (int) (0.0417f * width + 0.5f);
		Send.setLayoutParams(paramsdone);

		LayoutParams paramsframe = new LayoutParams(
				(int) (0.9417f * width + 0.5f),
				(int) (0.68671876f * height + 0.5f));
		paramsframe.gravity = Gravity.CENTER;
		paramsframe.topMargin = (int) (0.034375f * height + 0.5f);
		Bg02Layout.setLayoutParams(paramsframe);

		LayoutParams paramslibg = new LayoutParams((int) (0.725f * width + 0.5f), LayoutParams.WRAP_CONTENT);
		paramslibg.gravity = Gravity.CENTER;
		// This margin uses double math. On a 720-pixel width, 14.4+0.5 truncates to 14.
		paramslibg.leftMargin = (int) (0.02 * width + 0.5);
		Bg3Edit.setLayoutParams(paramslibg);

		
	// This bar spans the full width. Its height on a 1280-pixel screen is 0.0703125*1280 = 90
	// pixels.
	LinearLayout.LayoutParams paramsrelate =new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, (int) (0.0703125f * height + 0.5f));
		layout.setLayoutParams(paramsrelate);

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch (keyCode) {
		
			case KeyEvent.KEYCODE_BACK:
				
				// The back key does the same as Cancel: it opens Setting and then finishes this
				// screen.
				Intent intent = new Intent(this, Setting.class);
				startActivity(intent);
				finish();
				
				break;
		}
		// Every key, back included, returns false, and super.onKeyDown is never called.
		return false;
	}
}
