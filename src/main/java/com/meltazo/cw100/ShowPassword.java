/*
 * Four-digit code entry screen: each digit key writes into the first empty of four text boxes, the
 * delete key clears the last filled box, and filling the fourth box calls CheckIsRight.
 * CheckIsRight joins the four digits and waits half a second on a background thread. It then saves
 * the code under "words" and an "onetime" value of 2 in the "password" preferences, and replaces
 * this screen with ReShowPassword. The Cancel button and the back key both open Setting and finish
 * this screen. Key, box and Cancel sizes are computed at runtime as fractions of the screen's
 * pixel size.
 */
package com.meltazo.cw100;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltazo.ip6.BaseActivity;

public class ShowPassword extends BaseActivity {
	
	/**
	 * Digit keys 0 to 9 plus the delete key and Passnull; LayoutParams() gives all twelve one
	 * shared params object.
	 */
	Button One,Two,Three,Four,Five,Six,Seven,Eight, Nine,Zore,PassDelete,Passnull;
	Button Cancel;
	/**
	 * Showtext1 to Showtext4 hold the entered digits in order, and whether each box's text is
	 * empty is the only record of how many digits are in.
	 */
	TextView ShowaPassword,EnterPassword,Showtext1,Showtext2,Showtext3,Showtext4;
	LinearLayout layout;
	/**
	 * Opened in CheckIsRight, so it stays null until a fourth digit has been entered.
	 */
	SharedPreferences sp;     
	 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView, because the platform rejects window features
		// requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.showpassword);
		// FindView must run first, since SetListener and LayoutParams dereference the fields it
		// fills.
		FindView( );
		SetListener();
		LayoutParams( );
	}

	public  void FindView(){
		One = (Button)findViewById(R.id.one);
		Two = (Button)findViewById(R.id.two);
		Three = (Button)findViewById(R.id.three);
		Four = (Button)findViewById(R.id.four);
		Five = (Button)findViewById(R.id.five);
		Six = (Button)findViewById(R.id.six);
		Seven = (Button)findViewById(R.id.seven);
		Eight = (Button)findViewById(R.id.eight);
		Nine = (Button)findViewById(R.id.nine);
		Zore = (Button)findViewById(R.id.zore);
		PassDelete = (Button)findViewById(R.id.passback);
		Passnull = (Button)findViewById(R.id.nulls);
		Showtext1 = (TextView)findViewById (R.id.enter1);
		Showtext2 = (TextView)findViewById (R.id.enter2);
		Showtext3 = (TextView)findViewById (R.id.enter3);
		Showtext4 = (TextView)findViewById (R.id.enter4);
		ShowaPassword = (TextView)findViewById(R.id.showword);
		EnterPassword = (TextView)findViewById(R.id.enterword);
		Cancel = (Button)findViewById(R.id.back);
		layout = (LinearLayout)findViewById(R.id.layouts);
	}

	public  void LayoutParams(){
		DisplayMetrics dm = new DisplayMetrics();     
        getWindowManager().getDefaultDisplay().getMetrics(dm);   
        // Each size below is a fraction of these values, rounded to nearest by adding 0.5 before
        // the int cast; on a 720x1280 screen a key row is (int)(1280*0.1+0.5) = 128 px high.
        int screenWidth = dm.widthPixels; 
        int screenHeight = dm.heightPixels; 
        
        // All twelve keys hold this same object, so changing its fields later would change every
        // key; weight 1 gives each key an equal share of its parent's leftover space.
        android.widget.LinearLayout.LayoutParams paramsbutton = new LinearLayout.LayoutParams(
       		android.view.ViewGroup.LayoutParams.WRAP_CONTENT,     (int)(screenHeight*0.1f+0.5f));
        paramsbutton.weight = 1;
        One.setLayoutParams(paramsbutton);
        Two.setLayoutParams(paramsbutton);
        Three.setLayoutParams(paramsbutton);
        Four.setLayoutParams(paramsbutton);
        Five.setLayoutParams(paramsbutton);
        Six.setLayoutParams(paramsbutton);
        Seven.setLayoutParams(paramsbutton);
        Eight.setLayoutParams(paramsbutton);
        Nine.setLayoutParams(paramsbutton);
        Zore.setLayoutParams(paramsbutton);
        PassDelete.setLayoutParams(paramsbutton);
        Passnull.setLayoutParams(paramsbutton);
        
        // Boxes 2 to 4 get a left margin as the gap after the previous box; at 720x1280 each box
        // is 137x117 px with a 30 px gap.
        LinearLayout.LayoutParams paramsenter = new LinearLayout.LayoutParams(
        		(int)(screenWidth*0.19027f+0.5f), (int)(screenHeight*0.09140625f+0.5f));
        paramsenter.leftMargin = (int)(screenWidth*0.0417f+0.5f);
        Showtext2.setLayoutParams(paramsenter);
        Showtext3.setLayoutParams(paramsenter);
        Showtext4.setLayoutParams(paramsenter);
        
        // Same size as the other boxes but with no left margin, so the first box starts at the
        // edge of the row.
        LinearLayout.LayoutParams paramsenter1 = new LinearLayout.LayoutParams(
        		(int)(screenWidth*0.19027f+0.5f), (int)(screenHeight*0.09140625f+0.5f));
        Showtext1.setLayoutParams(paramsenter1);
        
        // Centers the box row horizontally and moves it down by an eighth of the screen height,
        // 160 px at 1280.
        LinearLayout.LayoutParams paramslayout = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramslayout.gravity = Gravity.CENTER_HORIZONTAL;
        paramslayout.topMargin = (int)(screenHeight*0.125f+0.5f);
        layout.setLayoutParams(paramslayout);
        
        LinearLayout.LayoutParams paramsenterpass = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramsenterpass.gravity = Gravity.CENTER;
        paramsenterpass.topMargin = (int)(screenHeight*0.0234375f+0.5f);
        EnterPassword.setLayoutParams(paramsenterpass);
        
        // At 720x1280 Cancel is 119x65 px, with a 30 px left margin and a 16 px top margin.
        LinearLayout.LayoutParams paramscancel = new LinearLayout.LayoutParams(
        		(int)(screenWidth*0.16527778f+0.5f), (int)(screenHeight*0.05078125f+0.5f));
        paramscancel.leftMargin = (int)(screenWidth*0.0417f+0.5f);
        paramscancel.topMargin = (int)(screenHeight*0.0125f+0.5f);
        Cancel.setLayoutParams(paramscancel);
	}
	
	public  void SetListener(){
		// Leaves without saving anything: opens Setting and finishes this screen.
		Cancel.setOnClickListener(new OnClickListener(){		
			public void onClick(View v) {
				Intent intent = new Intent(ShowPassword.this, 
    				Setting.class);
		        startActivity(intent);
		        finish();
				}
			});
		
        // Fills the boxes left to right by writing into the first empty one; only the write into
        // the fourth box calls CheckIsRight, and once all four are full further presses do
        // nothing. Every other digit key repeats this with its own digit.
        One.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {		
				if (Showtext1.getText().toString().length()==0){
					Showtext1.setText("1");
				}
				else if (Showtext2.getText().toString().length()==0){
					Showtext2.setText("1");
				}
				else if (Showtext3.getText().toString().length()==0){
					Showtext3.setText("1");
				}
				else if (Showtext4.getText().toString().length()==0){
					Showtext4.setText("1");
					CheckIsRight( );
				}
			}
		});
        
        Two.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {		
				if (Showtext1.getText().toString().length()==0){
					Showtext1.setText("2");
				}
				else if (Showtext2.getText().toString().length()==0){
					Showtext2.setText("2");
				}
				else if (Showtext3.getText().toString().length()==0){
					Showtext3.setText("2");
				}
				else if (Showtext4.getText().toString().length()==0){
					Showtext4.setText("2");
					CheckIsRight( );
				}
			}
		});
        
        Three.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {		
				if (Showtext1.getText().toString().length()==0){
					Showtext1.setText("3");
				}
				else if (Showtext2.getText().toString().length()==0){
					Showtext2.setText("3");
				}
				else if (Showtext3.getText().toString().length()==0){
					Showtext3.setText("3");
				}
				else if (Showtext4.getText().toString().length()==0){
					Showtext4.setText("3");
					CheckIsRight( );
				}
			}
		});
        
        Four.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {		
				if (Showtext1.getText().toString().length()==0){
					Showtext1.setText("4");
				}
				else if (Showtext2.getText().toString().length()==0){
					Showtext2.setText("4");
				}
				else if (Showtext3.getText().toString().length()==0){
					Showtext3.setText("4");
				}
				else if (Showtext4.getText().toString().length()==0){
					Showtext4.setText("4");
					CheckIsRight( );
				}
			}
		});
	
        Five.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {		
				if (Showtext1.getText().toString().length()==0){
					Showtext1.setText("5");
				}
				else if (Showtext2.getText().toString().length()==0){
					Showtext2.setText("5");
				}
				else if (Showtext3.getText().toString().length()==0){
					Showtext3.setText("5");
				}
				else if (Showtext4.getText().toString().length()==0){
					Showtext4.setText("5");
					CheckIsRight( );
				}
			}
		});
        
        Six.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {		
				if (Showtext1.getText().toString().length()==0){
					Showtext1.setText("6");
				}
				else if (Showtext2.getText().toString().length()==0){
					Showtext2.setText("6");
				}
				else if (Showtext3.getText().toString().length()==0){
					Showtext3.setText("6");
				}
				else if (Showtext4.getText().toString().length()==0){
					Showtext4.setText("6");
					CheckIsRight( );
				}
			}
		});
        
        Seven.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {		
				if (Showtext1.getText().toString().length()==0){
					Showtext1.setText("7");
				}
				else if (Showtext2.getText().toString().length()==0){
					Showtext2.setText("7");
				}
				else if (Showtext3.getText().toString().length()==0){
					Showtext3.setText("7");
				}
				else if (Showtext4.getText().toString().length()==0){
					Showtext4.setText("7");
					CheckIsRight( );
				}
			}
		});
        
        Eight.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {		
				if (Showtext1.getText().toString().length()==0){
					Showtext1.setText("8");
				}
				else if (Showtext2.getText().toString().length()==0){
					Showtext2.setText("8");
				}
				else if (Showtext3.getText().toString().length()==0){
					Showtext3.setText("8");
				}
				else if (Showtext4.getText().toString().length()==0){
					Showtext4.setText("8");
					CheckIsRight( );
				}
			}
		});
        
        Nine.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {		
				if (Showtext1.getText().toString().length()==0){
					Showtext1.setText("9");
				}
				else if (Showtext2.getText().toString().length()==0){
					Showtext2.setText("9");
				}
				else if (Showtext3.getText().toString().length()==0){
					Showtext3.setText("9");
				}
				else if (Showtext4.getText().toString().length()==0){
					Showtext4.setText("9");
					CheckIsRight( );
				}
			}
		});
        
        Zore.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {		
				if (Showtext1.getText().toString().length()==0){
					Showtext1.setText("0");
				}
				else if (Showtext2.getText().toString().length()==0){
					Showtext2.setText("0");
				}
				else if (Showtext3.getText().toString().length()==0){
					Showtext3.setText("0");
				}
				else if (Showtext4.getText().toString().length()==0){
					// Like any other digit, a 0 can complete the code here and so trigger
					// CheckIsRight.
					Showtext4.setText("0");
					CheckIsRight( );
				}
			}
		});
        
		// Clears from right to left, the reverse of the fill order, so the next digit key refills
		// the box just cleared; with all boxes empty a press does nothing.
		PassDelete.setOnClickListener(new OnClickListener() {//删除按钮，依次删除  
			public void onClick(View v) {		
				if (Showtext4.getText().toString().length()>0){
					Showtext4.setText("");//置空第四个
				}
				else if (Showtext3.getText().toString().length()>0){
					Showtext3.setText("");
				}
				else if (Showtext2.getText().toString().length()>0){
					Showtext2.setText("");
				}
				else if (Showtext1.getText().toString().length()>0){
					Showtext1.setText("");
				}
			}
		});
	}
	
	/**
	 * Called only after a digit key fills the fourth box; it saves the code and moves on rather
	 * than comparing it with a stored one.
	 */
	public void CheckIsRight( ){
		// Read on the UI thread before the worker starts, so the saved code is fixed at this
		// moment; boxes holding 0, 0, 7, 0 give "0070", and the leading zeros survive because it
		// stays a string.
		final String newpassword = Showtext1.getText().toString()+Showtext2.getText().toString()
				+Showtext3.getText().toString()+Showtext4.getText().toString();
		sp = getSharedPreferences("password", Context.MODE_PRIVATE);    
		 Thread t = new Thread(){
			public void run(){
				try {
					// The half-second pause leaves the fourth digit on screen before the screen
					// changes; if the sleep is interrupted, the catch only prints the trace, so
					// nothing is saved and the screen stays.
					sleep(500);
					// commit() writes synchronously, so this value is stored before ReShowPassword
					// is started.
					sp.edit().putInt("onetime", 2).commit();//进入密码界面之后，存储一个值，二次确认密码时！！！
					Intent intent = new Intent(ShowPassword.this, ReShowPassword.class);
						startActivity(intent);
						finish();	
						// Goes into the same "password" file; finish() only requests closing, so
						// this line still runs on the worker thread.
						sp.edit().putString("words", newpassword).commit();//将密码存储到文件中
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}; t.start();
	}
		
    /**
     * Acts only on the back key, taking the same path as Cancel, and returns false for every key,
     * the back key included.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {//key的返回  
        switch (keyCode) {  
        case KeyEvent.KEYCODE_BACK:   
            Intent intent = new Intent(ShowPassword.this, 
    				Setting.class);
		        startActivity(intent);
		        finish();	  
            break;  
        }
		return false;  
	}
}
