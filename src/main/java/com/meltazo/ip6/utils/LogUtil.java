package com.meltazo.ip6.utils;

import android.util.Log;

/**
 * Logging of the ip6 screens.
 */
public class LogUtil {

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
