/*
 * Base activity for the ip6 screens. Each one registers with the Meltazo instance on create and
 * removes itself on destroy. It raises PassActivity as a lock in two cases: when the screen turns
 * off after having been on, and when an activity restarts after the user left it through
 * onUserLeaveHint. Both cases require the saved "PassNum" to be exactly four characters long. The
 * static isScreenOn and Meltazo.leftByHomeKey flags are shared by all subclasses.
 */
package com.meltazo.ip6;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.meltazo.ip6.screenLock.CGF;
import com.meltazo.ip6.screenLock.PassActivity;
import com.meltazo.ip6.screenLock.ScreenObserver;
import com.meltazo.ip6.utils.LogUtil;

/**
 * @description Activity基类
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	/**
	 * TAG
	 */
	protected final String TAG = getClass().getSimpleName();

	/**
	 * Each activity registers itself with Meltazo and watches screen on and off to raise the
	 * PassActivity lock.
	 */
	protected Activity context;

	/**
	 * Added in onCreate and removed in onDestroy, so it holds the activities that currently exist.
	 */
	protected Meltazo meltazo;
	
	private ScreenObserver mScreenObserver;
	
	/**
	 * Static, so it is shared across every activity's observer; screen-off handling runs only
	 * while it is true and clears it.
	 */
	public static boolean isScreenOn = false;
	public static boolean isInIp116 = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		meltazo = Meltazo.getInstance();
		meltazo.addActivity(this);
		
		mScreenObserver = new ScreenObserver(this);
		mScreenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {
			
			@Override
			public void onScreenOn() {
				
				doSomethingOnScreenOn();
			}
			
			@Override
			public void onScreenOff() {
				
				doSomethingOnScreenOff();
			}
			
			@Override
			public void onSystemDialogs() {
			}
		});
		
		
	}

	private void doSomethingOnScreenOn() {
		System.out.println("Screen is on");
		System.out.println(Meltazo.currentActivity().getClass().getName());
		isScreenOn = true;
	}
 
	// Shows the lock screen when the screen turns off and a 4-digit password is set
	private void doSomethingOnScreenOff() {
		if(isScreenOn){
			LogUtil.e("doSomethingOnScreenOff", "Screen is off");
				 LogUtil.e("doSomethingOnScreenOff", "-->"+Meltazo.currentActivity().getClass().getName());
				 isScreenOn = false;
				 // Compared by class name, so no second lock is started while PassActivity is
				 // already in front.
				 if(!Meltazo.currentActivity().getClass().getName().equals("com.meltazo.ip6.screenLock.PassActivity")){
					 if(CGF.getSaveData("PassNum").length() == 4){
						// The same "2" is saved under "PassONOFF" and passed as the "ONOFF" extra.
						CGF.setSaveData("PassONOFF", "2");
						Intent intent = new Intent(Meltazo.getInstance(),PassActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("ONOFF", "2");
						intent.putExtras(bundle);
						startActivity(intent);//跳转
						System.out.println("\u8df3\u8f6c----------------------\u300b");
						
					 }
				 }
		 }
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// leftByHomeKey is true only between onUserLeaveHint and the next resume.
		Meltazo.leftByHomeKey = false;
		context = this;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		 // Stops the observer before deregistering, so a destroyed activity no longer receives
		 // screen callbacks.
		 if(null != mScreenObserver){
			 mScreenObserver.stopScreenStateUpdate();
		 }
		
		meltazo.removeActivity(this);
	}

	/**
	 * Screens that pass themselves as a click listener override this.
	 */
	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onUserLeaveHint() {//手机按到Home Key或 Menu Key
		super.onUserLeaveHint();
		Meltazo.leftByHomeKey = true;
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		context = this;
		
		Meltazo.getInstance();
		// onRestart runs before onResume, so the flag set in onUserLeaveHint is still true here
		// when returning from Home.
		if(Meltazo.leftByHomeKey){
			if(CGF.getSaveData("PassNum").length() == 4){
				 Intent intent = new Intent(Meltazo.getInstance(),PassActivity.class);
				 Bundle bundle = new Bundle();
				 bundle.putString("ONOFF", "2");
				 intent.putExtras(bundle);
				 startActivity(intent);
			}
		}
	} 
}
