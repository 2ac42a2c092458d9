/*
 * Both dialogs read SystemUtility.activity when they are shown and do nothing when it is null or
 * finishing. The wait dialog is one shared instance, and show always closes the earlier dialog and
 * cancels its timer first, so each show restarts the timeout. close may be called any number of
 * times. A new message dialog is built on each call, and its OK button dismisses it.
 */
package com.selnevik.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.selnevik.SystemUtility;
import com.selnevik.p70.R;

/**
 * The camera client's two common dialogs, shown over SystemUtility.activity (the screen in front):
 * the "uploading" wait dialog and a message dialog with an OK button.
 */
public class SelnevikDialog {

	public static final Uploading showUploading = new Uploading();

	/**
	 * Wait dialog; at most one is up. It closes itself after the time given to show.
	 */
	public static class Uploading {
		private Dialog dialog;
		/**
		 * Main looper, so the timeout runs on the UI thread where the dialog lives.
		 */
		private final Handler handler = new Handler(Looper.getMainLooper());
		private final Runnable timeout = new Runnable() {
			@Override
			public void run() {
				close();
			}
		};

		public void show(long timeoutMillis) {
			Activity activity = SystemUtility.activity;
			// Closing first cancels the old dialog and timer even when this show then returns
			// early.
			close();
			if (activity == null || activity.isFinishing()) {
				return;
			}
			dialog = new Dialog(activity, R.style.dialog);
			dialog.setContentView(R.layout.selnevik_uploading_dialog);
			// Back and outside taps do not dismiss it, so it stays until close or the timeout.
			dialog.setCancelable(false);
			dialog.show();
			handler.postDelayed(timeout, timeoutMillis);
		}

		public void close() {
			// The timer is removed first, so a stale timeout cannot close a dialog shown later.
			handler.removeCallbacks(timeout);
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				dialog = null;
			}
		}
	}

	public static void showMessageDialog(String message) {
		Activity activity = SystemUtility.activity;
		if (activity == null || activity.isFinishing()) {
			return;
		}
		final Dialog dialog = new Dialog(activity, R.style.dialog);
		dialog.setContentView(R.layout.selnevik_message_dialog);
		dialog.show();
		((TextView) dialog.findViewById(R.id.selnevik_dialog_message)).setText(message);
		dialog.findViewById(R.id.selnevik_dialog_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
}
