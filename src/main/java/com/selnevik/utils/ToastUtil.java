/*
 * Both overloads end in showToast(String), which cancels the toast kept in the static field before
 * it makes and shows the next one.
 */
package com.selnevik.utils;

import android.widget.Toast;

import com.meltazo.ip6.Meltazo;

/**
 * Short toasts on the application context; a new toast replaces the one still showing.
 */
public class ToastUtil {

	private static Toast toast;

	public static void showToast(int resId) {
		showToast(Meltazo.getInstance().getString(resId));
	}

	public static void showToast(String text) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(Meltazo.getInstance(), text, Toast.LENGTH_SHORT);
		toast.show();
	}
}
