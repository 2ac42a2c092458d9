/*
 * Seeds a day of SD-card recordings through standin.records, signs in an owner of a new device and
 * opens playback from the live screen's title menu. The TuneWheel ruler is read through
 * reflection. mRecordIndex holds one mark per minute of the day once the segments arrive, and
 * mValue is the position in minutes, one more than the minute's index. The tests drag the ruler
 * with made-up touches, pinch and double-tap the video, and pick a day with no recordings on the
 * title's calendar.
 */
package com.selnevik.p70;

import static com.selnevik.p70.CameraHarness.idle;
import static com.selnevik.p70.CameraHarness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.selnevik.activity.IP116sMainActivity;
import com.selnevik.custom.view.TuneWheel;

import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Playback of the device's SD-card recordings for a day, as the native stand-in reports them.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayBackTest {

	private final String DEVICE = CameraHarness.newDevice("P70PLAY");
	private CameraHarness h;
	private IP116sMainActivity main;
	/** Today 10:00 in device seconds (the device clock counted as GMT). */
	private long ten;

	@Before
	public void setUp() throws Exception {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		c.set(Calendar.HOUR_OF_DAY, 10);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		// Today's 10:00 GMT in epoch seconds.
		ten = c.getTimeInMillis() / 1000;
		// 10:00 and 10:06 recordings, an alarm recording at 10:05
		System.setProperty("standin.records", ten + ":0," + (ten + 300) + ":1," + (ten + 360) + ":0");
		h = new CameraHarness();
		h.owner("play@mail.example", DEVICE);
		main = h.login("play@mail.example", 1);
		// Opens the playback page, which asks the device for the day's segments.
		CameraHarness.menu(main, R.id.ip116_live_replay_imgv);
	}

	@After
	public void tearDown() {
		System.clearProperty("standin.records");
		h.finish();
	}

	private TuneWheel wheel() {
		return (TuneWheel) main.findViewById(R.id.ip116s_playback_seekbar_down_twh_c);
	}

	private float position() {
		// mValue is a private float field, and the cast unboxes it.
		return (Float) ReflectionHelpers.getField(wheel(), "mValue");
	}

	private static void touch(View v, int action, float x) {
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 10, 0));
	}

	@Test
	public void dayShowsItsSegmentsPlaysSeeksAndPauses() {
		assertEquals(View.VISIBLE, main.findViewById(R.id.haveSD).getVisibility());
		// minute 601 (10:00) normal, 606 (10:05) alarm, 607 (10:06) normal
		waitFor("segments", () -> ((String[]) ReflectionHelpers.getField(wheel(), "mRecordIndex")).length == 1440);
		// 1440 entries, one per minute of the day.
		String[] marks = ReflectionHelpers.getField(wheel(), "mRecordIndex");
		// Indices 599 to 607: 10:00 is index 600 and 10:06 is index 606, both marked 1, while
		// 10:05 is index 605, marked 2 for the alarm.
		assertArrayEquals(new String[] { "0", "1", "0", "0", "0", "0", "2", "1", "0" }, Arrays.copyOfRange(marks, 599, 608));
		// Before play the ruler sits at 601, which is index 600 plus one.
		assertEquals(601f, position(), 0f);

		View play = main.findViewById(R.id.ip116s_playback_play_imgb);
		play.performClick();
		idle();
		assertEquals(View.GONE, play.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.ip116s_playback_buffer_pbar).getVisibility());
		// Once playing, the device reports one minute on, 602.
		assertEquals(602f, position(), 0f);

		// drag the ruler five minutes on and let go: the device seeks to 10:06
		drag(5);
		assertEquals("10:07", ((TextView) main.findViewById(R.id.ip116s_playback_time_down_tv)).getText().toString());
		// 1.1 s of looper time lets the seek reach the device before the position is read.
		CameraHarness.idle(1100);
		// 602 + 6 = 608.
		assertEquals(602f + 6, position(), 0f);

		// The lower play/stop button pauses playback and brings back the large play button.
		main.findViewById(R.id.ip116s_playback_play_down_imgv).performClick();
		assertEquals(View.VISIBLE, play.getVisibility());
		play.performClick();
		assertEquals(View.GONE, play.getVisibility());
		// Playing again sets the lower button's image to stop.
		assertEquals(R.drawable.ip116s_ic_stop, CameraHarness.image(main.findViewById(R.id.ip116s_playback_play_down_imgv)));
	}

	/** Drags the ruler the minutes on and lets go. */
	private void drag(int minutes) {
		// Assumes 2 dp per minute; at density 1, five minutes is a 10 px move from x 500 to 490,
		// and moving left goes forward in time.
		float step = 2 * main.getResources().getDisplayMetrics().density;
		touch(wheel(), MotionEvent.ACTION_DOWN, 500);
		touch(wheel(), MotionEvent.ACTION_MOVE, 500 - minutes * step);
		touch(wheel(), MotionEvent.ACTION_UP, 500 - minutes * step);
	}

	@Test
	public void playFromAMinuteChosenBeforeStartsThere() {
		waitFor("segments", () -> ((String[]) ReflectionHelpers.getField(wheel(), "mRecordIndex")).length == 1440);
		// 10:05 chosen before playing: playback starts there
		drag(5);
		CameraHarness.idle(1100);
		// 601 + 5 = 606, the alarm recording at 10:05.
		assertEquals(606f, position(), 0f);
		main.findViewById(R.id.ip116s_playback_play_imgb).performClick();
		idle();
		// Play starts at the chosen minute and keeps it.
		assertEquals(606f, position(), 0f);
		// a minute on, to 10:06: the device reports a minute from where it plays
		drag(1);
		CameraHarness.idle(1100);
		// 606 + 1 = 607.
		assertEquals(607f, position(), 0f);
	}

	private static void touch(View v, int action, float x, float x2) {
		// Two pointers, ids 0 and 1, at the given x values with y 10, meta state 0 and precision
		// 1.
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 2,
				new int[] { 0, 1 }, new MotionEvent.PointerCoords[] { coords(x), coords(x2) }, 0, 1f, 1f, 0, 0, 0, 0));
	}

	private static MotionEvent.PointerCoords coords(float x) {
		MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
		c.x = x;
		c.y = 10;
		return c;
	}

	@Test
	public void doubleTapResetsTheZoomOnceTheDaysRecordingsAreIn() {
		// with the day's three recordings in
		waitFor("segments", () -> ((String[]) ReflectionHelpers.getField(wheel(), "mRecordIndex")).length == 1440);
		View video = main.findViewById(R.id.ip116s_playback_gl);
		View scale = main.findViewById(R.id.ip116s_playback_scale_tv);
		// two fingers spread apart zoom in
		touch(video, MotionEvent.ACTION_DOWN, 100);
		// The second finger goes down 100 px from the first.
		touch(video, MotionEvent.ACTION_POINTER_2_DOWN, 100, 200);
		// The fingers spread to 200 px apart.
		touch(video, MotionEvent.ACTION_MOVE, 100, 300);
		touch(video, MotionEvent.ACTION_POINTER_2_UP, 100, 300);
		touch(video, MotionEvent.ACTION_UP, 100);
		assertEquals(View.VISIBLE, scale.getVisibility());
		// the pinch's release and a tap within half a second make the double tap
		touch(video, MotionEvent.ACTION_DOWN, 100);
		touch(video, MotionEvent.ACTION_UP, 100);
		// The scale label hides once the zoom is reset.
		assertEquals(View.GONE, scale.getVisibility());
	}

	@Test
	public void dayWithoutRecordingsShowsTheTip() {
		main.findViewById(R.id.ip116s_title_right_imgb).performClick();
		Calendar day = Calendar.getInstance();
		// Yesterday, or tomorrow when today is the 1st, so the day stays on the month the calendar
		// shows and has none of today's recordings.
		day.add(Calendar.DAY_OF_MONTH, day.get(Calendar.DAY_OF_MONTH) == 1 ? 1 : -1);
		// The same day key that the calendar cells carry as their tag.
		int key = day.get(Calendar.YEAR) * 10000 + (day.get(Calendar.MONTH) + 1) * 100 + day.get(Calendar.DAY_OF_MONTH);
		CameraHarness.popup().findViewWithTag(key).performClick();
		idle();
		TextView title = (TextView) main.findViewById(R.id.ip116s_title_center_tv);
		// The first argument is the title text, shown if the assert fails.
		assertTrue(title.getText().toString(), title.getText().toString().endsWith("/" + day.get(Calendar.DAY_OF_MONTH)));
		assertEquals(main.getString(R.string.selnevik_sd_record_tips),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tips_tv)).getText().toString());
		// With nothing to play, the play button stays shown.
		assertEquals(View.VISIBLE, main.findViewById(R.id.ip116s_playback_play_imgb).getVisibility());
	}
}
