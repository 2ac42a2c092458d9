/*
 * Gives camera tests a fresh CloudServerStandIn on a free port, system properties that carry its
 * address, emptied NativeAgent lists and cached login fields, and a bus subscriber that records
 * every event. Helpers open screens and services through Robolectric controllers and remember
 * them, so stopAll can tear them down in reverse lifecycle order. Other helpers wait on the main
 * looper, read dialogs, and call the server over HTTP to build accounts and devices. login chains
 * these steps together the way a user would.
 */
package com.selnevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.selnevik.activity.IP116sMainActivity;
import com.selnevik.activity.LoginActivity;
import com.selnevik.mqttServer.PushMsgService;
import com.selnevik.p70.R;
import com.selnevik.utils.EventBusFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import cloud.CloudServerStandIn;

/**
 * Setup shared by the camera tests: the cloud stand-in on a free port that the app points at, a
 * clean account list and cache, the bus events of the test, and the screens that a test built,
 * destroyed after it so that they leave the bus.
 */
public abstract class CameraTestBase {

	/**
	 * A new server is made for each test in startCloud and stopped in stopAll.
	 */
	protected CloudServerStandIn cloud;
	protected String base;
	/**
	 * Filled by onEvent, possibly from other threads. Read it through events(type), or use size()
	 * directly when every event counts.
	 */
	protected final List<Object> events = new ArrayList<Object>();
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
	private final List<ServiceController<?>> services = new ArrayList<ServiceController<?>>();

	@Before
	public void startCloud() throws IOException {
		cloud = new CloudServerStandIn();
		// Port 0 lets the server pick any free port, so base must be built from getPort
		// afterwards.
		cloud.start(0);
		base = "http://127.0.0.1:" + cloud.getPort();
		// The properties are set before any screen is built and cleared in stopAll, so one test's
		// port never reaches the next test.
		System.setProperty("selnevik.cloud.url", base);
		System.setProperty("selnevik.feedback.url", base + "/uac/feedback");
		// NativeAgent's static lists and cache outlive a test, so they are emptied here before
		// each one.
		NativeAgent.getInstance();
		NativeAgent.AccountManager.clear();
		NativeAgent.getSareList().clear();
		NativeAgent.getForSareUserList().clear();
		Cache c = NativeAgent.getCache();
		c.setUsername(null);
		c.setPassword(null);
		c.setUserNickname(null);
		c.setIP116DeviceId(null);
		// Registering makes onEvent see every event posted from here on. stopAll unregisters
		// first, so events posted during teardown are not recorded.
		EventBusFactory.getInstance().register(this);
		// the host's media player: every sound the screens load plays
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			// An empty MediaInfo for every source means that any data source the screens give the
			// shadow player is accepted.
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo();
			}
		});
	}

	@After
	public void stopAll() {
		EventBusFactory.getInstance().unregister(this);
		for (ActivityController<?> a : screens) {
			try {
				// The calls follow Android's lifecycle order. A screen that the test already
				// finished or destroyed may throw, and that is ignored so the remaining screens,
				// the services and the server still get stopped.
				a.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already gone
			}
		}
		for (ServiceController<?> s : services) {
			s.destroy();
		}
		cloud.stop();
		System.clearProperty("selnevik.cloud.url");
		System.clearProperty("selnevik.feedback.url");
	}

	/** Every event posted on the bus during the test. */
	public synchronized void onEvent(Object event) {
		// Synchronized with events(type), so a post from a background thread cannot change the
		// list while it is being filtered.
		events.add(event);
	}

	/**
	 * Returns a new list, in posting order, of the events that are instances of type, subclasses
	 * included. It is empty when none match.
	 */
	protected synchronized <T> List<T> events(Class<T> type) {
		List<T> list = new ArrayList<T>();
		for (Object e : events) {
			if (type.isInstance(e)) {
				list.add(type.cast(e));
			}
		}
		return list;
	}

	protected <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup drives the activity through create, start and resume. The controller is kept so
		// that stopAll can destroy it.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		screens.add(c);
		return c.get();
	}

	/** Opens the screen that the activity started last, checking its class. */
	protected <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = waitForStarted(from);
		// A screen of the wrong class fails the test here, before it is built.
		assertEquals(type.getName(), next.getComponent().getClassName());
		return open(type, next);
	}

	protected Intent waitForStarted(final Activity from) {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity takes the intent off the queue. The one-element array
				// carries it out of the callable.
				next[0] = shadowOf(from).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Creates the service that the activity started, as Android would. */
	protected <T extends android.app.Service> T startService(Activity from, Class<T> type) {
		// There is no wait here. The activity must already have started the service, or intent is
		// null and getComponent throws.
		Intent intent = shadowOf(from).getNextStartedService();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Flags 0 and start id 1, as for a first start.
		ServiceController<T> c = Robolectric.buildService(type, intent).create().startCommand(0, 1);
		services.add(c);
		return c.get();
	}

	/** Runs the main looper, a little at a time, until the condition holds or 5 s pass. */
	protected static void waitFor(Callable<Boolean> condition) {
		// The deadline is checked only after a false result, so a condition that already holds
		// returns at once.
		long end = System.currentTimeMillis() + 5000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					fail("timed out");
				}
				// Each pass advances the looper clock by 20 ms, so delayed posts such as timers
				// run as well as posts that are already due. The short real sleep then lets
				// background threads progress.
				ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
				Thread.sleep(10);
			}
		} catch (Exception e) {
			// Exceptions from the condition or from the sleep are wrapped, so callers need no
			// throws clause. The AssertionError from fail is an Error, not an Exception, so it
			// passes through unwrapped.
			throw new AssertionError(e);
		}
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The text of the message dialog in front, once it shows. */
	protected static String messageDialogText() {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// Other dialogs may be the latest one, so the wait needs a showing dialog that
				// also has the message view.
				return d != null && d.isShowing() && d.findViewById(R.id.selnevik_dialog_message) != null;
			}
		});
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.selnevik_dialog_message))
				.getText().toString();
	}

	/** GET on the stand-in, with the password in the dcsn header when given; the answer's body. */
	protected String call(String path, String password) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(base + "/" + path).openConnection();
		if (password != null) {
			// The header carries what SystemUtility.getCheckType makes of the password, not the
			// password itself.
			c.setRequestProperty("dcsn", SystemUtility.getCheckType(password));
		}
		// For any status other than 200 the error stream is read, so the caller still gets the
		// server's error body.
		InputStream in = c.getResponseCode() == 200 ? c.getInputStream() : c.getErrorStream();
		// The delimiter \A only matches at the start of input, so next() returns the whole stream
		// as one token. An empty body gives "".
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String body = s.hasNext() ? s.next() : "";
		s.close();
		return body;
	}

	protected void ok(String path, String password) throws IOException {
		String body = call(path, password);
		// This checks the status field inside the JSON body, not the HTTP code. The body becomes
		// the failure message.
		assertTrue(body, body.contains("\"status\":\"200\""));
	}

	/** An account on the stand-in, made as the sign-up screens make it. */
	protected void account(String email, String password) throws IOException {
		// The order matters: the resend makes the server mail a code, that code creates the
		// account, and the same code with the password header sets the password.
		ok("uResendAct2?email=" + email, null);
		String code = cloud.getMailedCode(email);
		ok("uCreateAcc2?email=" + email + "&code=" + code, null);
		ok("setPw2?email=" + email + "&code=" + code, password);
	}

	/** A device that the user owns on the stand-in, named alias unless that is null. */
	protected void device(String email, String id, String alias) throws IOException {
		// The device is added with auth=admin, and the alias is set in a second call only when one
		// is given.
		ok("addDevice2?email=" + email + "&deviceID=" + id + "&auth=admin&timeZone=8", null);
		if (alias != null) {
			ok("setDeviceAlias?email=" + email + "&deviceID=" + id + "&alias=" + alias, null);
		}
	}

	/**
	 * Logs in through LoginActivity and opens IP116sMainActivity with its PushMsgService, waiting
	 * until the device list has come from the stand-in.
	 */
	protected IP116sMainActivity login(String email, String password, final int devices) {
		LoginActivity login = open(LoginActivity.class, new Intent());
		type(login, R.id.loginEmail, email);
		type(login, R.id.loginPassword, password);
		// Clicking login starts the main screen, and follow waits for that start and builds the
		// screen.
		login.findViewById(R.id.loginBtn).performClick();
		IP116sMainActivity main = follow(login, IP116sMainActivity.class);
		// Builds the service that the main screen started.
		startService(main, PushMsgService.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the list holds as many accounts as devices, for example 2 after two
				// device calls. The list was emptied in startCloud, so with devices 0 this holds
				// at once and does not wait for the list to arrive.
				return NativeAgent.AccountManager.getAccountList().size() == devices;
			}
		});
		// Runs whatever the arrival of the list posted, such as a refresh of the adapter.
		ShadowLooper.idleMainLooper();
		return main;
	}
}
