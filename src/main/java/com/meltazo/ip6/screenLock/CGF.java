/*
 * Static string store over SharedPreferences, fetched fresh through Meltazo.getInstance() on every
 * call, so it works only after the Application's onCreate has run.
 */
package com.meltazo.ip6.screenLock;

import android.content.Context;
import android.content.SharedPreferences;

import com.meltazo.ip6.Meltazo;

/**
 * Saved data of the app lock (the password under "PassNum", the lock mode under "PassONOFF" and
 * the like), kept as strings in the application's private "CGF" preferences.
 */
public class CGF {

	private static SharedPreferences getPreferences() {
		return Meltazo.getInstance().getSharedPreferences("CGF", Context.MODE_PRIVATE);
	}

	/** The value saved under key, or "" when none is saved. */
	public static String getSaveData(String key) {
		return getPreferences().getString(key, "");
	}

	public static void setSaveData(String key, String value) {
		// commit makes the value visible to the next read before this returns.
		getPreferences().edit().putString(key, value).commit();
	}
}
