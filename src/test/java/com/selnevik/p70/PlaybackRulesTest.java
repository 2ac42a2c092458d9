/*
 * Two independent checks with no shared state: one turns epoch seconds into a minute of the day
 * counted from one, the other clicks day cells of the calendar and reads the six values its
 * callback gets.
 */
package com.selnevik.p70;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the playback and notice screens rest on: playback minutes and the calendar's range.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackRulesTest {

	@Test
	public void sdTimeGivesTheMinuteOfTheDayCountedFromOne() {
		IP116sSdTime t = new IP116sSdTime();
		// 20000 days of 86400 s is 1,728,000,000, which still fits an int and falls on a UTC
		// midnight, so day + c[0] is c[0] seconds into that day.
		int day = 20000 * 86400;
		int[][] cases = { { 0, 1 }, { 59, 1 }, { 60, 2 }, { 10 * 3600, 601 }, { 86399, 1440 } };
		for (int[] c : cases) {
			t.setTime(day + c[0]);
			assertEquals("second " + c[0], c[1], t.getStartPosition());
		}
	}

	@Test
	public void calendarRangeReportsTheEarlierDayFirstAndOneDayAlone() {
		final int[][] got = new int[1][];
		ICalenderCallback callback = (bd, ed, bm, em, by, ey) -> got[0] = new int[] { bd, ed, bm, em, by, ey };
		P70Calender range = new P70Calender(RuntimeEnvironment.getApplication(), callback, 10, 3, 2025, -1, -1, -1);
		range.getContentView().findViewWithTag(20250310).performClick();
		// The later day is clicked first, yet the callback must get 5 before 10.
		range.getContentView().findViewWithTag(20250305).performClick();
		assertArrayEquals(new int[] { 5, 10, 3, 3, 2025, 2025 }, got[0]);

		// Without the last three arguments only one day is picked, so the end day comes back as
		// -1.
		P70Calender single = new P70Calender(RuntimeEnvironment.getApplication(), callback, 10, 3, 2025);
		single.getContentView().findViewWithTag(20250307).performClick();
		assertArrayEquals(new int[] { 7, -1, 3, 3, 2025, 2025 }, got[0]);
	}
}
