/*
 * Seeds the device's notification history through standin.records, a comma list of seconds:flag
 * entries in which 1 marks an alarm. It then signs in an owner of DEVICE and opens the alarm
 * notices from the live screen's title menu. Rows are read from the PullToRefreshListView's inner
 * ListView, allowing for its header and footer. The tests check paging on pull-up, picking a day
 * on the title's calendar, opening an alarm's recording and the empty page. Times are built in GMT
 * from today's 08:00.
 */
package com.selnevik.p70;

import static com.selnevik.p70.CameraHarness.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.selnevik.NativeAgent;
import com.selnevik.activity.IP116sMainActivity;
import com.selnevik.custom.slipview.PullToRefreshListView;
import com.selnevik.p70.fragment.IP116sAlarmPlaybackFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Alarm notices of the current device, as the native stand-in's notification history gives them.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	private static final String DEVICE = "P70NOTE0001";
	private CameraHarness h;
	private IP116sMainActivity main;
	private Calendar yesterday;

	@Before
	public void setUp() throws Exception {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		c.set(Calendar.HOUR_OF_DAY, 8);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		// Today's 08:00 GMT in epoch seconds.
		long eight = c.getTimeInMillis() / 1000;
		// twelve alarms today from 08:00 a minute apart, a plain recording, one alarm yesterday
		StringBuilder records = new StringBuilder();
		for (int i = 0; i < 12; i++) {
			// Entries 0 to 11 run from 08:00 to 08:11, 60 s apart.
			records.append(eight + 60 * i).append(":1,");
		}
		// eight + 3600 is today's 09:00, a plain recording, and eight - 86400 + 3600 is
		// yesterday's 09:00, an alarm.
		records.append(eight + 3600).append(":0,").append(eight - 86400 + 3600).append(":1");
		System.setProperty("standin.records", records.toString());
		// A copy of 08:00 moved back one day, used only for its date.
		yesterday = (Calendar) c.clone();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		h = new CameraHarness();
		h.owner("note@mail.example", DEVICE);
		main = h.login("note@mail.example", 1);
		NativeAgent.getCache().setIP116DeviceTime("0");
		CameraHarness.menu(main, R.id.ip116_live_pir_imgv);
		// 100 ms of looper time lets the first page load.
		CameraHarness.idle(100);
	}

	@After
	public void tearDown() {
		System.clearProperty("standin.records");
		h.finish();
	}

	private ListView list() {
		return ((PullToRefreshListView) main.findViewById(R.id.ip116_PullToRefresh_lv)).getRefreshableView();
	}

	/** The adapter's rows, without the list's loading header and footer. */
	private int rows() {
		ListView list = list();
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private String rowText(int row, int id) {
		// Row n is at adapter position n + 1, because the loading header takes position 0.
		View v = list().getAdapter().getView(row + 1, null, list());
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void noticesListByDayAndOlderOnesLoadOnPullUp() {
		String today = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(Calendar.getInstance().getTime());
		// The first page holds 10 of today's 12 alarms, and the plain recording is not listed.
		assertEquals(10, rows());
		assertEquals("08:00:00", rowText(0, R.id.time_text));
		assertEquals(today, rowText(0, R.id.ip116_date_tv));
		// Position 2 is row 1, on the same day as row 0, so its date header is hidden.
		assertEquals(View.GONE, list().getAdapter().getView(2, null, list()).findViewById(R.id.ip116_date_rlt).getVisibility());

		// scrolled to its end and pulled up: the next page comes
		ListView list = list();
		// Scrolled to the end, so the gesture counts as a pull-up for more.
		list.scrollListBy(2000);
		View pull = main.findViewById(R.id.ip116_PullToRefresh_lv);
		long t = SystemClock.uptimeMillis();
		// Starts 20 px above the bottom and moves up 100 px per step, 400 px in all by the up
		// event.
		float y = pull.getHeight() - 20;
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		for (int i = 1; i <= 4; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 100, y - 100 * i, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, y - 400, 0));
		idle();
		// 10 plus the 2 alarms left from today plus yesterday's alarm makes 13.
		assertEquals(13, rows());
		// Position 13 is row 12, yesterday's alarm and the first row of a new day, so it shows a
		// date header.
		assertEquals(View.VISIBLE, list().getAdapter().getView(13, null, list()).findViewById(R.id.ip116_date_rlt).getVisibility());
	}

	/** Picks yesterday alone on the title's calendar. */
	private void pickYesterday() {
		main.findViewById(R.id.ip116s_title_right_imgb).performClick();
		// The day key is year × 10000 + month × 100 + day, with month + 1 because Calendar months
		// start at 0; the calendar cells carry it as their tag.
		int key = yesterday.get(Calendar.YEAR) * 10000 + (yesterday.get(Calendar.MONTH) + 1) * 100
				+ yesterday.get(Calendar.DAY_OF_MONTH);
		View calendar = CameraHarness.popup();
		// When today is the 1st, yesterday is in the previous month, so that page is shown first.
		if (calendar.findViewWithTag(key) == null) {
			calendar.findViewById(R.id.p70_calender_prev_btn).performClick();
		}
		calendar.findViewWithTag(key).performClick();
		calendar.findViewWithTag(key).performClick();
		idle();
	}

	@Test
	public void aPickedDayShowsItsNoticesAndOneOpensItsRecording() {
		pickYesterday();
		// Only yesterday's alarm is listed.
		assertEquals(1, rows());
		assertEquals("09:00:00", rowText(0, R.id.time_text));
		// The unread mark shows before the notice is opened.
		assertEquals(View.VISIBLE, list().getAdapter().getView(1, null, list()).findViewById(R.id.ip116_have_read_iv).getVisibility());

		list().performItemClick(list().getAdapter().getView(1, null, list()), 1, 1);
		idle();
		IP116sAlarmPlaybackFragment playback = (IP116sAlarmPlaybackFragment) main.getSupportFragmentManager()
				.findFragmentByTag("alarm_back");
		assertTrue(playback.isVisible());
		// The playback title shows the recording's date.
		assertEquals(new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(yesterday.getTime()),
				((TextView) main.findViewById(R.id.ip116s_title_center_tv)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.ip116s_alarm_playback_pbar).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.ip116s_alarm_playback_play_imgv).getVisibility());
		main.findViewById(R.id.ip116s_alarm_playback_play_imgv).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.ip116s_alarm_playback_play_imgv).getVisibility());
		// Opening the recording marked the notice read.
		assertEquals(View.GONE, list().getAdapter().getView(1, null, list()).findViewById(R.id.ip116_have_read_iv).getVisibility());

		// the Back key leaves the recording for the notices, and then the notices
		main.onBackPressed();
		idle();
		Fragment notices = main.getSupportFragmentManager().findFragmentByTag("notification");
		assertTrue(notices.isVisible());
		main.onBackPressed();
		idle();
		// The second Back removes the notices fragment.
		assertFalse(notices.isAdded());
	}

	@Test
	public void aPickedDayStaysWhenTheScreenComesBack() {
		pickYesterday();
		Instrumentation screen = InstrumentationRegistry.getInstrumentation();
		// Only pause and resume run, so the activity is never stopped.
		screen.callActivityOnPause(main);
		screen.callActivityOnResume(main);
		idle();
		// The list still holds yesterday's single alarm, not a reload of today.
		assertEquals(1, rows());
		assertEquals("09:00:00", rowText(0, R.id.time_text));
	}

	@Test
	public void noticesAllDated1970ShowNoRecord() {
		// alarms the camera recorded before its clock was set
		System.setProperty("standin.records", "3600:1,7200:1");
		// Leaving the notices and opening them again reloads the history under the new property,
		// whose two times fall in the first hours after the epoch.
		main.findViewById(R.id.ip116s_title_left_imgb).performClick();
		idle();
		CameraHarness.menu(main, R.id.ip116_live_pir_imgv);
		CameraHarness.idle(100);
		assertEquals(View.VISIBLE, main.findViewById(R.id.ip116_history_no_record).getVisibility());
	}
}
