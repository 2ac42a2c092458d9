/*
 * Exercises the start screen's version check and update download, and the guide pages, against a
 * local update server started once for the class. The version check compares the installed
 * versionCode, which installedVersion rewrites in the package manager's shadow, with the version
 * the server reports. Address_Http and Localpath are overwritten on MainActivity to point the
 * query or the download elsewhere, after the activity is built and before its results are read.
 * Waits polls for the next started activity or a new alert dialog, because the check and the
 * download report back only after the activity is already running.
 */
package com.meltazo.cw100;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.demo.constant.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import updateserver.UpdateServer;

/**
 * The start screen (MainActivity: version check, FTP update) and the guide pages (ApDirectory),
 * against the update server stand-in on this machine's ports 80 and 21, serving version 2 (the
 * manifest's versionCode is 1).
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

	/**
	 * The server's root folder; tests write or delete APK here to control what the download finds.
	 */
	static final File FTP_ROOT = new File("target/updateserver").getAbsoluteFile();
	static final File APK = new File(FTP_ROOT, "W100Apk/Selnevik_W100.apk");

	@BeforeClass
	public static void startUpdateServer() throws Exception {
		APK.getParentFile().mkdirs();
		// A server already listening on port 21 is reused rather than started a second time.
		if (!listening(21)) {
			Thread server = new Thread(() -> {
				try {
					UpdateServer.main(new String[] { "2", FTP_ROOT.getPath() });
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			// The thread is a daemon, so the server never keeps the test JVM alive.
			server.setDaemon(true);
			server.start();
		}
		// Polls up to 100 times at 50 ms each, about 5 seconds, for the port to open, and returns
		// either way.
		for (int i = 0; i < 100 && !listening(21); i++) {
			Thread.sleep(50);
		}
	}

	private static boolean listening(int port) {
		// A successful connect means something is listening; try-with-resources closes the probe
		// socket.
		try (Socket s = new Socket("127.0.0.1", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void installedVersion(int versionCode) {
		// Rewrites the versionCode the app reads for itself, so the check compares this value with
		// the server's.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = versionCode;
	}

	@Test
	public void startWithoutNewerVersionOpensGuidePages() throws Exception {
		// An installed 2 equals the served version, so no update is offered.
		installedVersion(2);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_Image).getVisibility());

		Intent next = Waits.nextStartedActivity(main);
		assertEquals(ApDirectory.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());
		// Start also obtains a registration id, so the test waits until Constant holds a non-empty
		// one.
		Waits.until("the GCM registration id", () -> Constant.getRegId().length() > 0);
	}

	@Test
	public void failedVersionQueryGoesOnToMainMenuAfterEarlierSetup() throws Exception {
		// bool "1" marks an earlier setup, which sends the failed check on to MainMenu instead of
		// the guide.
		app().getSharedPreferences(Constant.FileName, Context.MODE_PRIVATE).edit().putString("bool", "1").commit();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		// Set after create() and before start(), so the query made later uses this address with
		// its wrong password parameter.
		controller.get().Address_Http = "http://update.example/Verson/?user=W100&pw=wrong";
		controller.start().resume();

		Intent next = Waits.nextStartedActivity(controller.get());
		assertEquals(MainMenu.class.getName(), next.getComponent().getClassName());
		// MainMenu receives flag true, and auto is stored as "2" on this path.
		assertTrue(next.getBooleanExtra("flag", false));
		assertEquals("2", Constant.GetSpData(Constant.preferences, "auto"));
	}

	@Test
	public void versionThatIsNotANumberGoesOnToGuidePages() throws Exception {
		final int[] ports = new int[2];
		// Binding port 0 picks two free ports; the sockets close at once so the second server can
		// take them.
		try (ServerSocket http = new ServerSocket(0); ServerSocket ftp = new ServerSocket(0)) {
			ports[0] = http.getLocalPort();
			ports[1] = ftp.getLocalPort();
		}
		Thread server = new Thread(() -> {
			try {
				// Serves the version "2.0", which is not a whole number.
				UpdateServer.main(new String[] { "2.0", FTP_ROOT.getPath(), "" + ports[0], "" + ports[1] });
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		server.setDaemon(true);
		server.start();
		Waits.until("the second update server", () -> listening(ports[1]));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		controller.get().Address_Http = "http://127.0.0.1:" + ports[0] + "/Verson/?user=W100&pw=YOUR_PASSWORD";
		controller.start().resume();

		Intent next = Waits.nextStartedActivity(controller.get());
		assertEquals(ApDirectory.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void newerVersionDownloadsOverFtpWithProgressAndDropsAForeignArchive() throws Exception {
		// A 300 KiB file of zeros: it downloads completely but is not this app's package, so the
		// app drops it after reaching 100%.
		FileOutputStream out = new FileOutputStream(APK);
		out.write(new byte[300 * 1024]);
		out.close();
		// A fresh folder for each run, so no earlier download can be found.
		File local = new File("target/download-" + System.nanoTime()).getAbsoluteFile();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.Localpath = local.getPath() + "/";

		AlertDialog offer = Waits.nextAlertDialog(null);
		assertEquals(main.getString(R.string.IsUpdateToTheNewestApk), shadowOf(offer).getMessage());
		// Accepting starts the FTP download; once it ends, the Retry dialog follows.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// nextAlertDialog waits for a dialog other than the one passed in.
		AlertDialog retry = Waits.nextAlertDialog(offer);
		assertEquals(main.getString(R.string.Retry), shadowOf(retry).getMessage());
		assertEquals(View.VISIBLE, main.Progresslayout.getVisibility());
		assertEquals(main.getString(R.string.Updating) + "  100%", main.ShowProgress.getText().toString());
		// Not this app's package and signature: not handed to the installer, deleted
		assertFalse(new File(local, main.ApkName).exists());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void updateMissingOnFtpServerOffersRetry() throws Exception {
		// With the file gone the download gets no bytes, so progress stays at 0% before Retry is
		// offered.
		APK.delete();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.Localpath = new File("target/download-" + System.nanoTime()).getAbsolutePath() + "/";

		AlertDialog offer = Waits.nextAlertDialog(null);
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		AlertDialog retry = Waits.nextAlertDialog(offer);
		assertEquals(main.getString(R.string.Retry), shadowOf(retry).getMessage());
		assertEquals(main.getString(R.string.Updating) + "  0%", main.ShowProgress.getText().toString());
	}

	@Test
	public void guidePagesPageWithTheirDotsAndLeadOnToLogin() throws Exception {
		// With this SSID the guide may go on to its last page; compare HomeNet in
		// lastGuidePageNeedsTheHostsWifi.
		connectTo("W100-5F2A");
		ApDirectory guide = Robolectric.buildActivity(ApDirectory.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guidePages);
		ViewGroup dots = (ViewGroup) guide.findViewById(R.id.viewGroup);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		assertDot(dots, 0);

		pager.setCurrentItem(1);
		assertDot(dots, 1);
		pager.setCurrentItem(2);
		assertDot(dots, 2);

		guide.findViewById(R.id.btn_pull).performClick();
		// btn_pull on the last page opens Login, finishes the guide and sets the in and out
		// animations.
		assertEquals(Login.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
		assertEquals(R.anim.in_anim, shadowOf(guide).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.out_anim, shadowOf(guide).getPendingTransitionExitAnimationResourceId());
	}

	@Test
	public void guideNoticeShowsOnlyAtTheFirstOpening() throws Exception {
		connectTo("W100-5F2A");
		Robolectric.buildActivity(ApDirectory.class).setup();
		// The notice appears after a delay, so a second of main-looper time is run first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(notice);

		Robolectric.buildActivity(ApDirectory.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Still the first notice: the second opening created no new dialog.
		assertSame(notice, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void lastGuidePageNeedsTheHostsWifi() throws Exception {
		connectTo("HomeNet");
		ApDirectory guide = Robolectric.buildActivity(ApDirectory.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guidePages);

		pager.setCurrentItem(1);
		pager.setCurrentItem(2);
		// On another network, page 2 is refused: the pager returns to page 1 and a dialog with
		// text3 shows.
		assertEquals(1, pager.getCurrentItem());
		assertDot((ViewGroup) guide.findViewById(R.id.viewGroup), 1);
		assertEquals(guide.getString(R.string.text3), shadowOf(Waits.nextAlertDialog(null)).getMessage());
	}

	private static void connectTo(String ssid) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		// WifiManager's shadow hands this info to the app as the current connection.
		shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	/** The selected page's dot is point_b, every other point_a. */
	private static void assertDot(ViewGroup dots, int selected) {
		for (int i = 0; i < dots.getChildCount(); i++) {
			// Compares the drawable resource that each dot's background was created from.
			assertEquals("dot " + i, i == selected ? R.drawable.point_b : R.drawable.point_a,
					shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
		}
	}
}
