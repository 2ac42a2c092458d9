/*
 * Builds the shared setup for the camera screen tests and drives their screens through
 * Robolectric. The constructor starts the cloud server and points the app at it with a system
 * property. It also clears NativeAgent's accounts and current device and listens for published
 * messages. signUp, owner and login then build an account and sign it in. open() and next() record
 * every activity controller, so controller() can find one again and closeScreens() can tear them
 * all down in reverse order. The static idle and waitFor helpers move the main looper's clock, and
 * waitFor also sleeps in real time so that work on other threads, such as HTTP calls to the cloud,
 * can finish.
 */
package com.selnevik.p70;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.selnevik.NativeAgent;
import com.selnevik.activity.IP116sMainActivity;
import com.selnevik.activity.LoginActivity;
import com.selnevik.event.SendMessage;
import com.selnevik.mqttServer.PushMsgService;
import com.selnevik.utils.EventBusFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import cloud.CloudServerStandIn;

/**
 * What the camera screen tests share: the cloud stand-in that the app is pointed at, accounts
 * and devices made on it, the main screen signed in through LoginActivity with its push service
 * (the service that the activity asks to start), and the messages the app publishes to the
 * devices, which the native stand-in answers. finish() closes every screen it opened, so none
 * stays on the event bus.
 */
public class CameraHarness {

	public static final String PASSWORD = "secret1";
	/**
	 * One server per harness, started in the constructor and stopped in finish().
	 */
	public final CloudServerStandIn cloud = new CloudServerStandIn();
	/** Bodies the app published to devices, in order. */
	public final List<String> sent = new ArrayList<String>();
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
	private ServiceController<PushMsgService> service;
	/**
	 * Static, so it counts across every test in the process (see newDevice).
	 */
	private static int devicesMade;

	public CameraHarness() throws IOException {
		// the phone's animator duration scale off, so the screens' endless fades take no frames
		ValueAnimator.setDurationScale(0);
		// Robolectric's media player plays any sound or video the app gives it
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		cloud.start(0);
		// getPort() is the port the server started on, so the app's cloud calls reach this local
		// server.
		System.setProperty("selnevik.cloud.url", "http://127.0.0.1:" + cloud.getPort());
		// NativeAgent's state outlives a test, so its account list and current device id are
		// cleared here.
		NativeAgent.getInstance();
		NativeAgent.AccountManager.clear();
		NativeAgent.getCache().setIP116DeviceId(null);
		// From here until finish() unregisters, SendMessage events land in onEvent.
		EventBusFactory.getInstance().register(this);
	}

	public void onEvent(SendMessage m) {
		// Only the body is kept, and sent(String) parses it later.
		sent.add(m.getBody());
	}

	public String cloud(String request) throws IOException {
		return cloud(request, null);
	}

	/** A GET on the cloud stand-in; dcsn is the password header. The answer's body. */
	public String cloud(String request, String dcsn) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + cloud.getPort() + "/" + request)
				.openConnection();
		if (dcsn != null) {
			// The password goes as Base64 of its UTF-8 bytes, NO_WRAP so no line break ends the
			// header value.
			c.setRequestProperty("dcsn", Base64.encodeToString(dcsn.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
		}
		// An error status returns its body as well, because getInputStream would throw for it, so
		// tests can read a refusal.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	public void signUp(String email) throws IOException {
		String e = URLEncoder.encode(email, "UTF-8");
		// The first request mails a code, and that same code then creates the account and sets its
		// password, so the order is fixed.
		cloud("uResendAct2?email=" + e);
		String code = cloud.getMailedCode(email);
		cloud("uCreateAcc2?email=" + e + "&code=" + code);
		cloud("setPw2?email=" + e + "&code=" + code, PASSWORD);
	}

	/**
	 * A device id that no test used before: the native stand-in keeps each camera's state for the
	 * life of the process.
	 */
	public static String newDevice(String prefix) {
		// Pre-increment makes the first id the prefix plus 1, for example P70AP1, and each later
		// call a higher number.
		return prefix + (++devicesMade);
	}

	/** An account that owns the devices. */
	public void owner(String email, String... devices) throws IOException {
		signUp(email);
		for (String id : devices) {
			// Each device is added on the cloud directly, so the account owns it before login.
			cloud("addDevice2?auth=admin&timeZone=UTC&email=" + URLEncoder.encode(email, "UTF-8") + "&deviceID=" + id);
		}
	}

	/**
	 * Signs the account in on the login screen and opens the camera main screen that it starts;
	 * the device list comes from the cloud and, with devices, the first becomes current.
	 */
	public IP116sMainActivity login(String email, int devices) {
		final LoginActivity login = open(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.loginEmail)).setText(email);
		((EditText) login.findViewById(R.id.loginPassword)).setText(PASSWORD);
		login.findViewById(R.id.loginBtn).performClick();
		// peek leaves the intent in place for next(), which takes it.
		waitFor("signed in", () -> shadowOf(login).peekNextStartedActivity() != null);
		IP116sMainActivity main = next(login, IP116sMainActivity.class);
		// The push service is built from the intent that main started and only created;
		// closeScreens destroys it.
		service = Robolectric.buildService(PushMsgService.class, shadowOf(main).getNextStartedService()).create();
		// The count must match the account's devices exactly, or waitFor fails after 5 s.
		waitFor("device list", () -> NativeAgent.AccountManager.getAccountList().size() == devices);
		if (devices > 0) {
			// a tap on its row in the drawer's device list
			ListView list = (ListView) main.findViewById(R.id.ip116_devices_list_lv);
			list.getAdapter().getView(0, null, list).findViewById(R.id.tv_accessory_if_liner).performClick();
			idle();
		}
		return main;
	}

	/** Opens the live screen's title menu and taps the item. */
	public static void menu(Activity main, int item) {
		main.findViewById(R.id.ip116s_title_right_imgb).performClick();
		popup().findViewById(item).performClick();
		idle();
	}

	/** The content of the popup window shown last. */
	public static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	public <T extends Activity> T open(Class<T> type, Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), type);
		// setup() takes the activity through create, start and resume.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		screens.add(c);
		idle();
		return c.get();
	}

	/** The controller of a screen that open() opened, to stop and resume it as leaving the app does. */
	public ActivityController<?> controller(Activity screen) {
		for (ActivityController<?> c : screens) {
			// Compared by identity, so only an activity opened through open() is found.
			if (c.get() == screen) {
				return c;
			}
		}
		throw new IllegalArgumentException("not opened here: " + screen);
	}

	/** Opens the activity that the given one started last. */
	public <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// getNextStartedActivity removes the intent, so each started screen opens once; a null
		// intent or another class fails the test.
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			fail("not started: " + type.getName() + ", but " + intent);
		}
		return open(type, intent);
	}

	/** The last message the app published to a device that holds the text, or fails. */
	public JSONObject sent(String text) throws Exception {
		// 200 ms of looper time lets messages queued by the last click be published before the
		// search.
		idle(200);
		// Searched from the newest, so a later message with the same text wins.
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (sent.get(i).contains(text)) {
				// Returns the object under message.request in the body's JSON.
				return new JSONObject(sent.get(i)).getJSONObject("message").getJSONObject("request");
			}
		}
		fail("no message with " + text + " in " + sent);
		// Never reached, since fail throws, but the method must still return a value.
		return null;
	}

	/** The drawable resource that the image view shows. */
	public static int image(View v) {
		return shadowOf(((android.widget.ImageView) v).getDrawable()).getCreatedFromResId();
	}

	public static void idle() {
		// Runs what is due now without moving the clock, unlike idle(long), which moves it on and
		// runs what falls due.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper's clock run on. */
	public static void idle(long millis) {
		ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
	}

	/**
	 * Runs the main looper, its clock 10 ms on each turn, until the condition holds, for up to 5 s
	 * of real time.
	 */
	public static void waitFor(String what, BooleanSupplier condition) {
		// Each turn runs 10 ms of looper time and sleeps 10 ms, so 5 s of real time allows at most
		// about 500 turns.
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean()) {
			// The condition is checked first, so one that already holds returns at once.
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			idle(10);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public void finish() {
		// Unregistered first, so closing the screens adds nothing to sent.
		EventBusFactory.getInstance().unregister(this);
		closeScreens();
		cloud.stop();
	}

	/** Closes the screens and the push service, as leaving the app does. */
	public void closeScreens() {
		// Newest first, so a screen is torn down before the one that opened it.
		for (int i = screens.size() - 1; i >= 0; i--) {
			ActivityController<?> c = screens.get(i);
			try {
				c.pause().stop().destroy();
			} catch (RuntimeException e) {
				// finished by the app already
			}
		}
		// Cleared so that a second call does not touch the same controllers again.
		screens.clear();
		if (service != null) {
			service.destroy();
			service = null;
		}
		// Runs the work that the destroyed screens and service posted.
		idle();
	}
}
