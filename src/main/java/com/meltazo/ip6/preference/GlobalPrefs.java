/*
 * Thin wrapper over a private SharedPreferences file. getPreferences builds a new wrapper on each
 * call, and all wrappers share the same preferences through the application context.
 */
package com.meltazo.ip6.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's global settings, kept in its private "global_prefs" preferences.
 */
public class GlobalPrefs {

	private static final String PREFS_NAME = "global_prefs";
	private static final String KEY_APP_LOCK = "app_lock";

	private final SharedPreferences prefs;

	private GlobalPrefs(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static GlobalPrefs getPreferences(Context context) {
		return new GlobalPrefs(context);
	}

	/** Whether the user has chosen the app lock in Setting. */
	public void putAppLock(boolean on) {
		// commit writes synchronously before returning.
		prefs.edit().putBoolean(KEY_APP_LOCK, on).commit();
	}
}
