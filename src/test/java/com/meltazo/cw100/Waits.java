/*
 * Polls a caller's condition on the test thread, idling Robolectric's main looper before each
 * check so that work the app's own threads post back gets run between checks. The finders for
 * started screens, alert dialogs and sleeping threads all build on until. On a timeout they fail
 * the test instead of hanging.
 */
package com.meltazo.cw100;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import java.util.Map;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Bounded waits for what the app does on its own threads (sockets, downloads), idling the main
 * looper while they last.
 */
public final class Waits {

	/**
	 * holds may throw, and until passes the exception on at once instead of retrying.
	 */
	public interface Condition {
		boolean holds() throws Exception;
	}

	private Waits() {
	}

	/** Up to 10 s. */
	public static void until(String what, Condition condition) throws Exception {
		// The deadline is wall-clock time, 10000 ms from the call. Because the looper is idled
		// before the first check, a condition that a posted message makes true is seen on the
		// first pass. Once the deadline has passed, fail throws an AssertionError, and that is the
		// only way the loop ends without the condition holding.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.holds()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			// This real sleep gives the app's background threads time to run between polls.
			Thread.sleep(20);
		}
	}

	public static Intent nextStartedActivity(final Activity activity) throws Exception {
		until("a screen started by " + activity.getClass().getSimpleName(),
				() -> shadowOf(activity).peekNextStartedActivity() != null);
		// The wait only peeks, which leaves the intent queued. getNextStartedActivity then takes
		// it off, so a second call waits for a later start.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The next alert dialog shown after previous (null for the first). */
	public static AlertDialog nextAlertDialog(final AlertDialog previous) throws Exception {
		// Dialogs are compared by identity. Passing in the dialog that the last call returned
		// skips it, even if that same dialog is shown again.
		until("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog() != previous);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Interrupts the thread that sleeps in a run of className. The app's long real-time waits (the
	 * host joining the router) sleep on their own threads, where the looper's clock cannot drive
	 * them; the test ends such a wait and sends the message that would follow it.
	 */
	public static void interruptSleep(final String className) throws Exception {
		final Thread[] found = new Thread[1];
		until("a thread sleeping in " + className, () -> {
			for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
				StackTraceElement[] s = e.getValue();
				// The loop starts at 1 because frame i-1 is the method that frame i called. A
				// match means a frame of className called a method named sleep directly. Map
				// iteration order is unspecified, so if several threads match, any one of them may
				// be chosen.
				for (int i = 1; i < s.length; i++) {
					if (s[i].getClassName().equals(className) && s[i - 1].getMethodName().equals("sleep")) {
						found[0] = e.getKey();
						return true;
					}
				}
			}
			return false;
		});
		// found[0] is never null here, since until returns only after holds has returned true,
		// which sets it.
		found[0].interrupt();
	}
}
