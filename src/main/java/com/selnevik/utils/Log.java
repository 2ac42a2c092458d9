/*
 * Wraps android.util.Log at four levels. String.valueOf turns a null message into "null" before it
 * is passed on.
 */
package com.selnevik.utils;

/**
 * Logging for the camera client. Instances (from getLog) tag each line with the class that asked
 * for the logger; the static two-argument forms take the tag from the caller.
 */
public class Log {

	private final String tag;

	private Log(String tag) {
		this.tag = tag;
	}

	/**
	 * Returns a logger tagged with the simple name of the calling class.
	 */
	public static Log getLog() {
		// stack[0] is getLog itself and stack[1] its caller. Example: a call from
		// com.selnevik.utils.MyUtil gives the tag "MyUtil", and a nested class keeps its "$" part.
		StackTraceElement[] stack = new Throwable().getStackTrace();
		// Fallback tag when the stack has no caller frame.
		String name = stack.length > 1 ? stack[1].getClassName() : "Selnevik";
		return new Log(name.substring(name.lastIndexOf('.') + 1));
	}

	public void i(String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}

	public void d(String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
	}

	public void w(String msg) {
		android.util.Log.w(tag, String.valueOf(msg));
	}

	public void e(String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}
}
