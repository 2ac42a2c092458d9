/*
 * Signs in an account that owns one new device and drives its live view on the main screen. The
 * first test plays the video and then uses snapshot, recording, sound, hold-to-talk and privacy
 * mode. It checks the files saved in the device's picture and record folders and the messages the
 * app publishes, read back through the harness. The second test drops the link with a native
 * callback, then checks the buffering state and the reconnect that follows.
 */
package com.selnevik.p70;

import static com.selnevik.p70.CameraHarness.idle;
import static com.selnevik.p70.CameraHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.selnevik.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.activity.IP116sMainActivity;
import com.selnevik.custom.view.SwitchButton;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Live video of a device opened from the device list, against the native stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveVideoTest {

	/**
	 * A new id for each test, since each camera's native state lasts for the whole process.
	 */
	private final String DEVICE = CameraHarness.newDevice("P70LIVE");
	private CameraHarness h;
	private IP116sMainActivity main;

	@Before
	public void setUp() throws Exception {
		h = new CameraHarness();
		h.owner("live@mail.example", DEVICE);
		// 1 is the device count that login waits for, and that device becomes current.
		main = h.login("live@mail.example", 1);
	}

	@After
	public void tearDown() {
		h.finish();
	}

	private View view(int id) {
		return main.findViewById(id);
	}

	private static File[] files(String folder, final String prefix, final String suffix) {
		File[] found = new File(folder).listFiles((dir, name) -> name.startsWith(prefix) && name.endsWith(suffix));
		// listFiles gives null when the folder does not exist yet, so this returns an empty array
		// and a count of 0.
		return found == null ? new File[0] : found;
	}

	private static void touch(View v, int action) {
		// A one-pointer event at (1, 1), with the current uptime as both down and event time.
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0));
	}

	@Test
	public void liveVideoPlaysAndEachControlReachesTheDevice() throws Exception {
		final String pictures = SystemUtility.getSnapshotPath(DEVICE);
		view(R.id.ip116s_video_play_imgb).performClick();
		idle();
		// The play button opens the peer link and starts the video straight away.
		assertTrue(NativeAgent.AccountManager.getAccount(DEVICE).isP2PConnect());
		assertEquals(View.VISIBLE, view(R.id.ip116s_video_glsurface_gl).getVisibility());
		assertEquals(View.GONE, view(R.id.ip116s_video_buffing_pBar).getVisibility());
		assertEquals(View.GONE, view(R.id.ip116s_video_play_imgb).getVisibility());
		// the first frame is kept as the device's picture in the list
		waitFor("live.png", () -> new File(pictures, "live.png").exists());

		view(R.id.ip116s_video_snapshot_imgv).performClick();
		// The snapshot name starts with PIC_FILE_NAME, and exactly one file means one picture for
		// one tap.
		waitFor("snapshot", () -> files(pictures, SystemUtility.PIC_FILE_NAME, ".png").length == 1);

		String videos = SystemUtility.getRecordPath(DEVICE);
		// The first tap starts recording: the REC bar shows and the button takes its pressed
		// image.
		view(R.id.ip116s_video_record_imgv).performClick();
		assertEquals(View.VISIBLE, view(R.id.ip116s_video_rec_rlt).getVisibility());
		assertEquals(R.drawable.ip116_btn_video_pre, CameraHarness.image(view(R.id.ip116s_video_record_imgv)));
		// The second tap stops it, which leaves one .mp4 and one .png with the VIDEO_FILE_NAME
		// prefix.
		view(R.id.ip116s_video_record_imgv).performClick();
		assertEquals(View.GONE, view(R.id.ip116s_video_rec_rlt).getVisibility());
		assertEquals(1, files(videos, SystemUtility.VIDEO_FILE_NAME, ".mp4").length);
		assertEquals(1, files(videos, SystemUtility.VIDEO_FILE_NAME, ".png").length);

		ImageView audio = (ImageView) view(R.id.ip116s_video_audio_imgv);
		// Sound starts off, and one tap turns it on.
		assertEquals(R.drawable.ip116_btn_sound_off, CameraHarness.image(audio));
		audio.performClick();
		assertEquals(R.drawable.ip116_btn_sound_on, CameraHarness.image(audio));

		// talk: held for more than 800 ms
		View mic = view(R.id.ip116s_video_mic_imgv);
		// Down shows the hint at once; 1000 ms of looper time then passes the 800 ms hold, so the
		// talk loading view shows.
		touch(mic, MotionEvent.ACTION_DOWN);
		assertEquals(View.VISIBLE, view(R.id.ip116_hold_to_talk_tv).getVisibility());
		CameraHarness.idle(1000);
		assertEquals(View.VISIBLE, view(R.id.ip116s_talk_loading).getVisibility());
		touch(mic, MotionEvent.ACTION_UP);
		assertEquals(View.GONE, view(R.id.ip116s_talk_loading).getVisibility());

		// privacy mode: switched off, confirmed, sent; the device's answer hides the video, and
		// it turns on and off again
		privacyOn();
		view(R.id.ip116_live_priv_sbtn).performClick();
		// h.sent returns the newest priv_mode message, so after privacyOn this is the one with
		// state 0.
		assertEquals(0, h.sent("priv_mode").getInt("state"));
		assertEquals(View.VISIBLE, view(R.id.ip116s_video_page_llt).getVisibility());
		assertEquals(true, ((SwitchButton) view(R.id.ip116_live_priv_sbtn)).isChecked());
		// A second privacyOn shows that privacy mode turns on again after being turned off.
		privacyOn();
	}

	private void privacyOn() throws Exception {
		// The switch opens a dialog, and its OK button sends state 1 and hides the video page.
		view(R.id.ip116_live_priv_sbtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.prv_dialog_ok).performClick();
		assertEquals(View.GONE, view(R.id.ip116s_video_page_llt).getVisibility());
		assertEquals(1, h.sent("priv_mode").getInt("state"));
		assertEquals(View.VISIBLE, view(R.id.ip116s_video_hint_tv).getVisibility());
		// The switch reads unchecked while privacy mode is on.
		assertEquals(false, ((SwitchButton) view(R.id.ip116_live_priv_sbtn)).isChecked());
	}

	@Test
	public void lostLinkShowsBufferingUntilReconnected() {
		view(R.id.ip116s_video_play_imgb).performClick();
		idle();
		// After this callback for the device, the account's link flag reads false.
		NativeAgent.getInstance().onNativeMsgCallBack(21, DEVICE);
		idle();
		assertEquals(false, NativeAgent.AccountManager.getAccount(DEVICE).isP2PConnect());
		assertEquals(View.VISIBLE, view(R.id.ip116s_video_buffing_pBar).getVisibility());
		// The snapshot button is disabled while buffering.
		assertEquals(false, view(R.id.ip116s_video_snapshot_imgv).isEnabled());
		// after 10 s the screen connects again and the stand-in plays
		CameraHarness.idle(11500);
		assertTrue(NativeAgent.AccountManager.getAccount(DEVICE).isP2PConnect());
		assertEquals(View.GONE, view(R.id.ip116s_video_buffing_pBar).getVisibility());
		// Reconnecting hides the buffer bar and enables the snapshot button again.
		assertTrue(view(R.id.ip116s_video_snapshot_imgv).isEnabled());
	}
}
