/*
 * Base class for screen tests that talk to a running AlarmHostStandIn. Before each test it starts
 * the host on free local ports, points GC.context and Constant.preferences at the Robolectric
 * application and its Constant.FileName preferences, and stores the key and server address there.
 * After each test it closes the socket, stops the host and clears the static listener, flag and
 * dialog threads, so that nothing reaches the next test. The helpers let subclasses wait on the
 * main looper, read text views, tap views and take the next started activity.
 */
package com.meltazo.cw100;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import alarmhost.AlarmHostStandIn;

import com.demo.constant.Constant;
import com.demo.constant.CwReListener;
import com.demo.constant.SocketConnect;
import com.meltazo.ip6.Meltazo;

/**
 * Shared set-up of the alarm host screens' tests: the host stand-in on 127.0.0.1, and the stored
 * device id, code and server address as the set-up screens leave them in the "CW99" preferences.
 */
public abstract class HostScreenTest {

	/**
	 * The host's device id; the stored key is this id with "00" appended.
	 */
	static final String ID = "10203040";

	protected AlarmHostStandIn host;
	protected Application app;
	protected SharedPreferences prefs;
	protected int serverPort;

	/**
	 * Binding port 0 makes the system choose a free port; the socket is closed so the host can
	 * bind that port.
	 */
	private static int freePort() throws IOException {
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		return socket.getLocalPort();
	}

	private static int freeUdpPort() throws IOException {
		// The UDP counterpart, which reads the port before closing.
		DatagramSocket socket = new DatagramSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	@Before
	public void startHost() throws Exception {
		// Ports of the machine's choosing, so that other test runs on it do not collide.
		host = new AlarmHostStandIn(ID);
		serverPort = freePort();
		// The host gets a server port, two more TCP ports and two UDP ports; only serverPort is
		// kept, because the preferences store it.
		host.start("127.0.0.1", serverPort, freePort(), freePort(), freeUdpPort(), freeUdpPort());
		app = RuntimeEnvironment.getApplication();
		GC.context = app;
		prefs = app.getSharedPreferences(Constant.FileName, Context.MODE_PRIVATE);
		// Constant reads these statics, so they must point at this test's app and preferences
		// before any screen is built.
		Constant.preferences = prefs;
		prefs.edit().putString(Constant.Keyvalue, ID + "00").putString(Constant.KeyServerIp, "127.0.0.1")
				.putString(Constant.KeyServerPort, "" + serverPort)
				.putString("DialogShow", "01").putString("outin", "1").commit();
		// The phone's Wi-Fi address, which the login command carries.
		app.getSharedPreferences("CACHE", Context.MODE_PRIVATE).edit()
				.putString("SAVED_MACADDRESS", "0a1b2c3d4e5f").commit();
		// WBaseFragmentActivity reads the task in front, which the system hands in.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, TabHostActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	@After
	public void stopHost() {
		SocketConnect.Close();
		host.stop();
		CwReListener.setListener(null);
		// Constant.Flag is static and would otherwise carry over to the next test.
		Constant.Flag = false;
		// Upload dialogs' timeouts still waiting are not to reach the next test.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Dialog threads are found by class name among all live threads; interrupting them
			// ends their wait.
			if (thread.getClass().getName().equals("com.demo.constant.MeltazoDialog$MyThread")) {
				thread.interrupt();
			}
		}
		Meltazo.getInstance().finishActivity();
	}

	/** MainMenu once it has logged in and shown what the host answered. */
	protected MainMenu menu() throws Exception {
		final MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		// The start logs in and asks for the mode (the host is disarmed) and the accessories. A
		// reply read together with another in one packet is lost: the next step waits for both.
		await("the mode after login", () -> menu.Disarm.getCurrentTextColor() == Color.BLACK
				&& menu.FitCode.size() == 3);
		// The short sleep and idle let a reply still on its way reach the screen before the test
		// goes on.
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		return menu;
	}

	/** Runs the main looper until done holds, as Waits.until does. */
	protected static void await(String what, Callable<Boolean> done) throws Exception {
		Waits.until(what, done::call);
	}

	/** Waits for the host to hold value, as read by get. */
	protected static void awaitHost(final String value, final Callable<String> get) throws Exception {
		await("host to hold " + value, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// value is compared first, so a null from get fails the wait instead of throwing.
				return value.equals(get.call());
			}
		});
	}

	/**
	 * Each text overload casts the found view to TextView; an id that is not found gives a
	 * NullPointerException.
	 */
	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	protected static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** A tap with a finger: down and up at the middle of the view. */
	protected static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		// The centre comes from the laid-out size, so an unlaid view is tapped at 0, 0.
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Up 50 ms after down, well inside a tap rather than a long press.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	protected static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected static Intent next(Activity activity) {
		// Takes the intent off the shadow's queue, so repeated calls step through starts in order
		// and return null when none are left.
		return shadowOf(activity).getNextStartedActivity();
	}
}
