/*
 * Application class that publishes itself through a static instance set in onCreate and tracks
 * open screens in a static stack. addActivity pushes a screen and removeActivity drops it.
 * currentActivity peeks at the newest screen, and finishActivity empties the stack, finishing each
 * screen.
 */
package com.meltazo.ip6;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import android.app.Activity;
import android.app.Application;

import com.selnevik.AppManager;

/**
 * The app's Application: keeps the stack of open screens (BaseActivity registers each one) and a
 * small in-memory cache of values shared between screens.
 */
public class Meltazo extends Application {

	private static Meltazo instance;

	private static final Stack<Activity> activityStack = new Stack<Activity>();

	private final Map<String, String> cache = new HashMap<String, String>();

	/** true between onUserLeaveHint (Home or Menu key) and the next onResume. */
	public static boolean leftByHomeKey = false;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The camera screens' AppManager follows every screen from the start.
		AppManager.getAppManager();
	}

	public static Meltazo getInstance() {
		// Null until onCreate has run, and CGF relies on it whenever it reads preferences.
		return instance;
	}

	public void putCache(String key, String value) {
		cache.put(key, value);
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		// Removes by equality, wherever the screen sits in the stack.
		activityStack.remove(activity);
	}

	/** The screen registered last, or null when none is open. */
	public static Activity currentActivity() {
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	/** Finishes every registered screen. */
	public void finishActivity() {
		while (!activityStack.isEmpty()) {
			Activity activity = activityStack.pop();
			// Screens already finishing are popped without a second finish call.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
