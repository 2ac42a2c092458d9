/*
 * Walks the app from its launcher activity one screen at a time, printing each screen's visible
 * texts and any dialog still showing. It then follows whichever activity that screen started,
 * until a screen starts nothing or the screen limit is reached.
 */
package com.meltazo.cw100;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start under Robolectric (README: "Start the app"): runs the manifest's launcher
 * activity, lets its main looper run, and prints each screen that shows with its visible texts,
 * and the dialog in front, following the screens it opens (up to start.screens, each given
 * start.seconds).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Both limits default to 3 when the system properties are unset.
		int screens = Integer.getInteger("start.screens", 3);
		long seconds = Long.getLong("start.seconds", 3);
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The walk stops early when a screen started nothing, because getNextStartedActivity then
		// gives null.
		for (int i = 0; i < screens && intent != null; i++) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			// Runs the main looper's delayed work for up to the given time, so timed switches and
			// dialogs happen before printing.
			ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
			System.out.println("== screen: " + type.getName());
			print(activity.getWindow().getDecorView());
			// getLatestDialog is the last dialog created anywhere, so isShowing skips one that has
			// already been dismissed.
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("   -- dialog:");
				print(dialog.getWindow().getDecorView());
			}
			intent = Shadows.shadowOf(activity).getNextStartedActivity();
		}
	}

	private static void print(View view) {
		// An invisible or gone view hides its whole subtree, so its children are never visited.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons are TextViews too, so their labels print as well; empty texts are skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
