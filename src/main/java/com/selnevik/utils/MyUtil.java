/*
 * Formats a count of seconds as a clock. A count of one hour or more adds an hours field.
 */
package com.selnevik.utils;

import java.util.Locale;

public class MyUtil {

	/**
	 * Seconds as a clock: 75 gives "01:15", 3675 gives "01:01:15".
	 */
	public static String num2time(int seconds) {
		int h = seconds / 3600;
		int m = seconds % 3600 / 60;
		// Hours are not wrapped into days: 90000 gives "25:00:00".
		int s = seconds % 60;
		if (h > 0) {
			return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
		}
		return String.format(Locale.US, "%02d:%02d", m, s);
	}
}
