/*
 * A process-wide string map behind a singleton created on first use. get and set are synchronized
 * on the instance, so values written on one thread are seen on others. Entries are never removed,
 * and a later set replaces the value for its key.
 */
package com.selnevik.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Values the devices last reported, held for the app's run; keys are the device id followed by
 * the field name, e.g. "D1online".
 */
public class MemoryCache {

	private static MemoryCache instance;
	private final Map<String, String> values = new HashMap<String, String>();

	private MemoryCache() {
	}

	public static synchronized MemoryCache getInstance() {
		if (instance == null) {
			instance = new MemoryCache();
		}
		return instance;
	}

	/**
	 * Returns the stored value, or null when none was set.
	 */
	public synchronized String get(String key) {
		return values.get(key);
	}

	public synchronized void set(String key, String value) {
		values.put(key, value);
	}
}
