/*
 * Holds one greenrobot EventBus, the library default, behind a singleton built on first use.
 * register, unregister and post pass straight through, and postDelayed queues the post on the main
 * looper.
 */
package com.selnevik.utils;

import android.os.Handler;
import android.os.Looper;

import de.greenrobot.event.EventBus;

/**
 * The one event bus of the camera client. Subscribers use onEvent (posting thread) and
 * onEventMainThread (main thread) methods.
 */
public class EventBusFactory {

	private static EventBusFactory instance;
	private final EventBus bus = EventBus.getDefault();
	/**
	 * Bound to the main looper, so delayed events are posted from the main thread whatever thread
	 * called postDelayed.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private EventBusFactory() {
	}

	/**
	 * Synchronized so that first calls from several threads still create only one instance.
	 */
	public static synchronized EventBusFactory getInstance() {
		if (instance == null) {
			instance = new EventBusFactory();
		}
		return instance;
	}

	/**
	 * Posts the event now, on the caller's thread.
	 */
	public static void postEvent(Object event) {
		getInstance().post(event);
	}

	public void register(Object subscriber) {
		bus.register(subscriber);
	}

	public void unregister(Object subscriber) {
		bus.unregister(subscriber);
	}

	public void post(Object event) {
		bus.post(event);
	}

	/**
	 * Posts the event from the main thread after delayMillis.
	 */
	public void postDelayed(final Object event, long delayMillis) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				bus.post(event);
			}
		}, delayMillis);
	}
}
