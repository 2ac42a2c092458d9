/*
 * Fragment base that saves the top running activity's class name through CGF when it is created,
 * and closes the SocketConnect socket when the screen turns off or system dialogs appear.
 * Constant.AppIsOpen is set on resume and cleared on stop, and the screen observer is released on
 * destroy.
 */
package com.meltazo.cw100;

import java.util.List;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.meltazo.ip6.screenLock.CGF;
import com.meltazo.ip6.screenLock.ScreenObserver;
import com.demo.constant.Constant;
import com.demo.constant.SocketConnect;

public class WBaseFragmentActivity extends Fragment {
	public boolean SocketClose = false;//是否服务器断开

	ScreenObserver mScreenObserver;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManager activtyManager = (ActivityManager) getActivity()
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for just one task, so get(0) reads the foreground task's top activity.
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activtyManager
				.getRunningTasks(1);
		String runningActivity = runningTaskInfos
				.get(0).topActivity.getClassName();
		if (runningActivity.indexOf("", 0) >= 0) {
			CGF.setSaveData("classname", runningActivity);
		}
		
		mScreenObserver = new ScreenObserver(getActivity());
		// Screen-on does nothing; both other events close the socket.
		mScreenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {			
			public void onScreenOn() {
			
			}
			
			public void onScreenOff() {
				SocketConnect.Close();
			}
	
			public void onSystemDialogs() {
				SocketConnect.Close();
			}
		});
	}
	
	public void onResume(){
		super.onResume();
		// True only between onResume and onStop of any fragment using this base.
		Constant.AppIsOpen = true;
		GC.context = getActivity();
	}
	
	public void onStop() {
		super.onStop();
		Constant.AppIsOpen = false;
	}
	
	public void onDestroy() {
		super.onDestroy();
		if (mScreenObserver != null)
			mScreenObserver.stopScreenStateUpdate();
	}
}
