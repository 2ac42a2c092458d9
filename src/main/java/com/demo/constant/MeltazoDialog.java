/*
 * Static helpers that show modal alert dialogs, plus an "uploading" dialog with a timeout.
 * showUploading keeps one shared Dialog. show() replaces that dialog, sets Constant.Flag and
 * starts a fresh MyThread. close() cancels the dialog, clears Constant.Flag and interrupts the
 * thread. If the thread sleeps its full 15 seconds while Constant.Flag is still true, it calls
 * CwReListener.HandlerData("00").
 */
package com.demo.constant;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.meltazo.cw100.R;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("InflateParams")
public class MeltazoDialog {

	/**
	 * Passes the text to showDialog(context, message), so the dialog has no title.
	 */
	public static void showErrorDialog(Context context, String error) {
		showDialog(context, error);
	}

	public static void showMesageDialog(Context context, String error) {
		showDialog(context, error);
	}

	public static void showMesageDialog(Context context) {
		showDialog(context);
	}

	public static void showDialog(Context context, String title, String message) {
		// The key listener returns true, which consumes every key event, so the back key cannot
		// dismiss the dialog; only the positive button closes it.
		new AlertDialog.Builder(context).setTitle(title).setIcon(android.R.drawable.ic_dialog_info).setMessage(message).setPositiveButton(R.string.queding, null).setCancelable(false)
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
						return true;
					}
				}).show();
	}

	/**
	 * 报警提示弹出框
	 */
	public static void showDialogAlarm(Context context, String title, String message, String DeviceID, String FitID) {
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		// The dialog is shown before its window gets the custom layout, so dialog_alarm is set on
		// a window that already exists.
		dlg.show();
		dlg.setCancelable(false);// 不能点击取消
		Window window = dlg.getWindow();
		// 设置窗口里的布局

		window.setContentView(R.layout.dialog_alarm);
		TextView txtContent = (TextView) window.findViewById(R.id.alarmTextContent);
		TextView zoneContent = (TextView) window.findViewById(R.id.alarmZone);
		TextView txtTime = (TextView) window.findViewById(R.id.alarmTextTime);
		Button btnOK = (Button) window.findViewById(R.id.alarmBtnOK);
		zoneContent.setText(title);
		txtContent.setText(message);
		// The pattern gives month, day and four-digit year separated by dots, then 24-hour time
		// with seconds, taken when the dialog opens.
		SimpleDateFormat formet = new SimpleDateFormat("MM.dd.yyyy HH:mm:ss");
		Date date = new Date();
		String time = formet.format(date);
		txtTime.setText(time);
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 不显示 隐藏
				dlg.cancel();
			}
		});

	}

	public static void showDialog(Context context, String message) {
		// Any exception from building or showing the dialog is caught and ignored, so the caller
		// always returns normally.
		try {
			new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_info).setMessage(message).setPositiveButton(R.string.queding, null).setCancelable(false)
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(android.content.DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
							return true;// 如果按遥控器 Menu或者 back键 就不要销毁此页面
						}
					}).show();
		} catch (Exception e) {
		}
	}

	public static void showDialog(Context context) {
		View view = LayoutInflater.from(context).inflate(com.meltazo.cw100.R.layout.dialog_1, null);
		new AlertDialog.Builder(context).setView(view).setPositiveButton(context.getString(com.meltazo.cw100.R.string.noted), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

			}
		}).show();
	}

	/**
	 * Holds the one pending timeout thread shared by show() and close().
	 */
	static MyThread myThread;

	public static class showUploading {

		private static Dialog dialog = null;
		static boolean isr = true;

		private static void init(Context context) {
			try {
				// Dismisses a dialog that is still showing before a new one replaces it, so only
				// one uploading dialog is on screen.
				if (null != dialog && dialog.isShowing()) {
					dialog.dismiss();
				}
				dialog = null;
				isr = true;
				dialog = new Dialog(context, R.style.alertDialog);
				dialog.addContentView(LayoutInflater.from(context).inflate(R.layout.uploading, null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(android.content.DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
						return true;// 如果按遥控器 Menu或者 back键 就不要销毁此页面
					}
				});
				dialog.setCancelable(false);
			} catch (Exception e) {
			}
		}

		public static void show(Context context) {
			// When no network is available, nothing is shown and no timeout starts.
			if (Constant.isNetworkAvailable()) {
				init(context);
				dialog.show();
				// Constant.Flag marks an upload as waiting, and MyThread checks it after its
				// sleep.
				Constant.Flag = true;
				// The timeout of an upload still waiting gives way to this one's.
				if (myThread != null) {
					myThread.interrupt();
				}
				myThread = new MyThread();
				myThread.start();

			}
		}

		public static void close() {
			// Acts only while the dialog is showing; otherwise Constant.Flag and the thread are
			// left as they are.
			if (null != dialog && dialog.isShowing()) {
				dialog.cancel();
				Constant.Flag = false;
				if (myThread != null) {
					myThread.interrupt();
					myThread = null;
				}

			}
		}

		/**
		 * Stores isr and closes as close() does, which also stops the pending timeout.
		 */
		public static void close(boolean isr) {
			if (null != dialog && dialog.isShowing()) {
				// The parameter shadows the field, so the class name is needed to store it in the
				// static isr.
				showUploading.isr = isr;
				close();
			}
		}
	}

	static class MyThread extends Thread {
		@Override
		public void run() {
			try {
				// Waits 15000 ms (15 seconds). An interrupt from show() or close() throws
				// InterruptedException here, so the HandlerData call is skipped.
				Thread.sleep(15000);
				// Reports the timeout only if Constant.Flag is still true when the sleep ends.
				if (Constant.Flag) {
					CwReListener.HandlerData("00"); // timeout
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
