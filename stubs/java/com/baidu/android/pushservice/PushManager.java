package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Baidu's push SDK, which no package registry serves: a push service is not rebuilt
 * here. It holds the members the app calls, reaches no push server and delivers no message; it
 * only logs the calls.
 */
public class PushManager {

	private static final String TAG = "PushManager";

	/** Would bind the app to the push service with the API key given as loginValue. */
	public static void startWork(Context context, int loginType, String loginValue) {
		Log.i(TAG, "startWork: no push service in this build");
	}

	/** Would count the screen's stop for the push service's statistics. */
	public static void activityStoped(Context context) {
		Log.i(TAG, "activityStoped: " + context.getClass().getName());
	}
}
