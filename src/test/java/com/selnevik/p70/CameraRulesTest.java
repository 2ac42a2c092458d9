package com.selnevik.p70;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selnevik.SystemUtility;
import com.selnevik.database.Account;
import com.selnevik.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the camera screens rest on: playback minutes, firmware versions, share windows and
 * the calendar's range.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraRulesTest {

	@Test
	public void sdTimeGivesTheMinuteOfTheDayCountedFromOne() {
		IP116sSdTime t = new IP116sSdTime();
		int day = 20000 * 86400;
		int[][] cases = { { 0, 1 }, { 59, 1 }, { 60, 2 }, { 10 * 3600, 601 }, { 86399, 1440 } };
		for (int[] c : cases) {
			t.setTime(day + c[0]);
			assertEquals("second " + c[0], c[1], t.getStartPosition());
		}
	}

	@Test
	public void compareVersionOrdersNumberByNumber() {
		assertEquals(-1, SystemUtility.compareVersion("1.2.9", "1.2.10"));
		assertEquals(1, SystemUtility.compareVersion("1.2.10", "1.2.9"));
		assertEquals(0, SystemUtility.compareVersion("1.0", "1.0.0"));
		assertEquals(-1, SystemUtility.compareVersion("1.0", "1.0.1"));
		assertEquals(-1, SystemUtility.compareVersion(null, "0.1"));
		assertEquals(1, SystemUtility.compareVersion("2.0b", "2.0a"));
	}

	private static Account share(String period, String time, String day) {
		Account ac = new Account();
		ac.setmPeriod(period);
		ac.setmTime(time);
		ac.setmDay(day);
		return ac;
	}

	@Test
	public void shareWindowsHoldOnlyInsideEveryLimit() {
		SimpleDateFormat days = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		SimpleDateFormat hours = new SimpleDateFormat("HH:mm", Locale.US);
		Calendar c = Calendar.getInstance();
		int today = c.get(Calendar.DAY_OF_WEEK);
		c.add(Calendar.DAY_OF_MONTH, -1);
		String yesterday = days.format(c.getTime());
		c.add(Calendar.DAY_OF_MONTH, 2);
		String tomorrow = days.format(c.getTime());
		c = Calendar.getInstance();
		c.add(Calendar.HOUR_OF_DAY, 1);
		String inOneHour = hours.format(c.getTime());
		c.add(Calendar.HOUR_OF_DAY, 1);
		String inTwoHours = hours.format(c.getTime());

		assertTrue(DateUtils.myChecAuthDate(share("", "", "")));
		assertTrue(DateUtils.myChecAuthDate(share(yesterday + "," + tomorrow, "", "")));
		assertFalse(DateUtils.myChecAuthDate(share("2020-01-01,2020-01-31", "", "")));
		assertFalse(DateUtils.myChecAuthDate(share("not a day", "", "")));
		// hours that end before they begin run past midnight
		assertTrue(DateUtils.myChecAuthDate(share("", inTwoHours + "," + inOneHour, "")));
		assertFalse(DateUtils.myChecAuthDate(share("", inOneHour + "," + inTwoHours, "")));
		assertFalse(DateUtils.myChecAuthDate(share("", "25:00,26:00", "")));
		assertTrue(DateUtils.myChecAuthDate(share("", "", "" + today)));
		assertFalse(DateUtils.myChecAuthDate(share("", "", "" + (today % 7 + 1))));
	}

	@Test
	public void calendarRangeReportsTheEarlierDayFirstAndOneDayAlone() {
		final int[][] got = new int[1][];
		ICalenderCallback callback = (bd, ed, bm, em, by, ey) -> got[0] = new int[] { bd, ed, bm, em, by, ey };
		P70Calender range = new P70Calender(RuntimeEnvironment.getApplication(), callback, 10, 3, 2025, -1, -1, -1);
		range.getContentView().findViewWithTag(20250310).performClick();
		range.getContentView().findViewWithTag(20250305).performClick();
		assertArrayEquals(new int[] { 5, 10, 3, 3, 2025, 2025 }, got[0]);

		P70Calender single = new P70Calender(RuntimeEnvironment.getApplication(), callback, 10, 3, 2025);
		single.getContentView().findViewWithTag(20250307).performClick();
		assertArrayEquals(new int[] { 7, -1, 3, 3, 2025, 2025 }, got[0]);
	}
}
