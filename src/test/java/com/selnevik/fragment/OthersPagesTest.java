/*
 * Drives the drawer's Others page inside a logged-in main activity under Robolectric, checking the
 * manual download, the page each row opens and the feedback the cloud receives. Every test starts
 * through others(), which seeds an account with one device, logs in and opens the page. shown()
 * then idles the main looper and asserts which fragment fills the content frame, so each click is
 * followed by a shown() call before the next lookup. The main field is set by others() and read by
 * every helper, so the helpers only work after it has run.
 */
package com.selnevik.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.selnevik.CameraTestBase;
import com.selnevik.activity.IP116sMainActivity;
import com.selnevik.p70.R;
import com.selnevik.p70.fragment.IP116sLiveVideoFragment;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The drawer's Others page and the pages it opens. */
@RunWith(RobolectricTestRunner.class)
public class OthersPagesTest extends CameraTestBase {

	/**
	 * The account email used to log in, and expected back as the feedback's userEmail field.
	 */
	private static final String ANN = "ann@mail.example";

	/**
	 * Set by others(); title(), back() and shown() read their views from it, so calling them
	 * before others() would meet a null field.
	 */
	private IP116sMainActivity main;

	/**
	 * Seeds the account and its single device, logs in expecting one device, then taps the
	 * drawer's about entry; it fails unless the Others page ends up shown.
	 */
	private Fragment others() throws Exception {
		account(ANN, "secret1");
		device(ANN, "P70A", "Door");
		main = login(ANN, "secret1", 1);
		main.findViewById(R.id.tvAbout).performClick();
		return shown(OthersFragment.class);
	}

	/**
	 * Idles first so the queued fragment transaction is committed; the assertion message carries
	 * the fragment actually found, or null, so a failed step shows where the app ended up.
	 */
	private <T extends Fragment> T shown(Class<T> type) {
		ShadowLooper.idleMainLooper();
		Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(String.valueOf(f), type.isInstance(f));
		return type.cast(f);
	}

	/**
	 * Searches only the page's own view tree, so a view with the same id elsewhere in the activity
	 * is never the one clicked.
	 */
	private void click(Fragment page, int id) {
		page.getView().findViewById(id).performClick();
	}

	/**
	 * Text of the title bar's centre label, which the tests compare with the string each page
	 * should show.
	 */
	private String title() {
		return ((TextView) main.findViewById(R.id.ip116s_title_center_tv)).getText().toString();
	}

	/**
	 * Taps the title bar's left button, which the tests use to go back from a page.
	 */
	private void back() {
		main.findViewById(R.id.ip116s_title_left_imgb).performClick();
	}

	@Test
	public void userGuideDownloadsTheManualAndOpensIt() throws Exception {
		// 20000 bytes of '%' form the manual's body; only their count is checked against the
		// stored file.
		final byte[] pdf = new byte[20000];
		Arrays.fill(pdf, (byte) '%');
		// Port 0 lets the system pick a free port, read back from getAddress() to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				// Any other path gets 404 with length -1, which sends no body; the failed download
				// later in the test relies on this.
				boolean found = ex.getRequestURI().getPath().equals("/manual.pdf");
				ex.sendResponseHeaders(found ? 200 : 404, found ? pdf.length : -1);
				OutputStream out = ex.getResponseBody();
				if (found) {
					out.write(pdf);
				}
				out.close();
			}
		});
		server.start();
		try {
			String local = "http://127.0.0.1:" + server.getAddress().getPort();
			// Points the manual download at the local server; the finally block clears the
			// property so later tests do not inherit it.
			System.setProperty("selnevik.manual.url", local + "/manual.pdf");
			Fragment page = others();
			// Where the download is expected to land: a p70 folder under external storage.
			final File file = new File(Environment.getExternalStorageDirectory() + "/p70", "help_p70.pdf");
			click(page, R.id.other_userGuide_rlt);
			// Waits for the activity to start an intent, which must be a PDF view of the stored
			// file at the served size.
			Intent view = waitForStarted(main);
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals("application/pdf", view.getType());
			assertEquals(file.getPath(), view.getData().getPath());
			assertEquals(pdf.length, file.length());
			// The progress dialog must already be closed when the viewer opens.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			// the stored copy of the same size opens without a new download
			int dialogs = ShadowDialog.getShownDialogs().size();
			// The second tap must not add a dialog, so the viewer opens without a new download.
			click(page, R.id.other_userGuide_rlt);
			assertEquals(file.getPath(), shadowOf(main).getNextStartedActivity().getData().getPath());
			assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
			// a failed download leaves no part of the file behind
			FileOutputStream stale = new FileOutputStream(file);
			// A one-byte file, so its size differs from the served 20000 bytes and the next tap
			// has to download again.
			stale.write('%');
			stale.close();
			// The missing path makes the server answer 404.
			System.setProperty("selnevik.manual.url", local + "/missing.pdf");
			// Opens the Others page again before tapping the manual row.
			main.findViewById(R.id.tvAbout).performClick();
			click(shown(OthersFragment.class), R.id.other_userGuide_rlt);
			// The progress bar is showing while the request is under way.
			assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.progressBar_conn).isShown());
			// The failed download must remove the stale one-byte file, and no viewer may be
			// started.
			waitFor(() -> !file.exists());
			assertNull(shadowOf(main).getNextStartedActivity());
		} finally {
			System.clearProperty("selnevik.manual.url");
			server.stop(0);
		}
	}

	@Test
	public void eachRowOpensItsPage() throws Exception {
		// Each row is opened, checked and left with back(); back must show the Others page again,
		// so a fresh reference is taken each time.
		Fragment page = others();
		click(page, R.id.rateus_rlt);
		WebView web = (WebView) shown(WebViewFragment.class).getView().findViewById(R.id.webview_frag);
		// The rate row loads this package's store listing into the web page and sets the title to
		// the rate caption.
		assertEquals("https://play.google.com/store/apps/details?id=com.selnevik.p70", shadowOf(web).getLastLoadedUrl());
		assertEquals(main.getString(R.string.selnevik_main_left_about_rate), title());
		back();
		page = shown(OthersFragment.class);
		click(page, R.id.visit_rlt);
		web = (WebView) shown(WebViewFragment.class).getView().findViewById(R.id.webview_frag);
		// The visit row opens the web page fragment too, with a different address.
		assertEquals("http://www.vendor.example", shadowOf(web).getLastLoadedUrl());
		back();
		click(shown(OthersFragment.class), R.id.other_about_rlt);
		View about = shown(AboutFragment.class).getView();
		// The about page shows the app label from the application info and a version text
		// beginning with the version caption.
		assertEquals(main.getApplicationInfo().loadLabel(main.getPackageManager()).toString(),
				((TextView) about.findViewById(R.id.about_app_name_tv)).getText().toString());
		assertTrue(((TextView) about.findViewById(R.id.about_version_tv)).getText().toString()
				.startsWith(main.getString(R.string.ip116_other_version)));
		back();
		click(shown(OthersFragment.class), R.id.other_feedback_rlt);
		shown(FeedbackFragment.class);
		// Two backs: feedback to Others, then Others to the live video page that the login left
		// showing.
		back();
		back();
		shown(IP116sLiveVideoFragment.class);
		// the drawer, locked while a page of it is open, opens again
		assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED,
				((DrawerLayout) main.findViewById(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START));

		// Opens Others again to reach the help home, whose rows lead to the rules and help pages.
		main.findViewById(R.id.tvAbout).performClick();
		click(shown(OthersFragment.class), R.id.other_help_rlt);
		Fragment home = shown(SmanoaHomeFragment.class);
		assertEquals(main.getString(R.string.selnevik_main_help), title());
		click(home, R.id.home_rules_rl);
		shown(RulesFragment.class);
		back();
		click(shown(SmanoaHomeFragment.class), R.id.home_help_rl);
		click(shown(HelpFragment.class), R.id.ip116_help_rl);
		// The manual page shows the PDF view and hides the help row that led to it.
		View manual = shown(HelpManualFragmen.class).getView();
		assertEquals(View.VISIBLE, manual.findViewById(R.id.pdfView).getVisibility());
		assertEquals(View.GONE, manual.findViewById(R.id.ip116_help_rl).getVisibility());
	}

	@Test
	public void feedbackReachesTheServer() throws Exception {
		click(others(), R.id.other_feedback_rlt);
		Fragment feedback = shown(FeedbackFragment.class);
		((EditText) feedback.getView().findViewById(R.id.et_feedback_input)).setText("No picture\nat night");
		// The input holds a newline, "No picture\nat night", which must reach the cloud as "No
		// picture at night".
		click(feedback, R.id.btn_send);
		// Sending finishes later, so the test polls until exactly one feedback body is recorded.
		waitFor(() -> cloud.getFeedback().size() == 1);
		JSONObject sent = new JSONObject(cloud.getFeedback().get(0));
		assertEquals("No picture at night", sent.getString("msg"));
		assertEquals(ANN, sent.getString("userEmail"));
		assertEquals("p70", sent.getString("deviceType"));
		// The result dialog appears later; the test waits until it has a content text.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.text_content) != null);
		assertEquals(main.getString(R.string.feedback_succ),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_content)).getText().toString());
		// Closing the success dialog must leave the Others page showing.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn).performClick();
		shown(OthersFragment.class);
	}
}
