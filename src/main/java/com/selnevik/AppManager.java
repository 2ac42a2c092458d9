package com.selnevik;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.meltazo.ip6.Meltazo;

import java.util.ArrayList;
import java.util.List;

/**
 * The open screens of the app, in the order they were created. It follows them through the
 * application's activity callbacks from its first use on; the screen in front of the Meltazo
 * stack at that moment is taken in as well.
 */
public class AppManager implements Application.ActivityLifecycleCallbacks {

	private static AppManager instance;
	private final List<Activity> activities = new ArrayList<Activity>();

	private AppManager() {
		Meltazo app = Meltazo.getInstance();
		if (app != null) {
			app.registerActivityLifecycleCallbacks(this);
		}
		Activity current = Meltazo.currentActivity();
		if (current != null && !current.isFinishing()) {
			activities.add(current);
		}
	}

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * The screen created last that is still open, or null.
	 */
	public synchronized Activity currentActivity() {
		return activities.isEmpty() ? null : activities.get(activities.size() - 1);
	}

	/**
	 * Finishes every open screen.
	 */
	public synchronized void finishAllActivity() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}

	/**
	 * Finishes every open screen that is not of the given class.
	 */
	public synchronized void finishNotSpecifiedActivity(Class<?> cls) {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.getClass().equals(cls)) {
				activities.remove(activity);
				if (!activity.isFinishing()) {
					activity.finish();
				}
			}
		}
	}

	@Override
	public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		activities.remove(activity);
		activities.add(activity);
	}

	@Override
	public synchronized void onActivityDestroyed(Activity activity) {
		activities.remove(activity);
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}
}
