/*
 * Direct checks of SystemUtility, ByteLimitWatcher and DateUtils: each case feeds one input and
 * asserts the result. Only the name test needs a real view; the others use strings, an Account and
 * parsed dates.
 */
package com.selnevik.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.selnevik.SystemUtility;
import com.selnevik.database.Account;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that the camera screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class CameraRulesTest {

	@Test
	public void emailsAreCheckedForForm() {
		// Surrounding spaces are accepted and inner ones are not; null gives false rather than an
		// exception.
		assertTrue(SystemUtility.isCheckEmail(" ann.lee+cam@mail.example.org "));
		assertFalse(SystemUtility.isCheckEmail("ann@mail"));
		assertFalse(SystemUtility.isCheckEmail("ann lee@mail.example"));
		assertFalse(SystemUtility.isCheckEmail("@mail.example"));
		assertFalse(SystemUtility.isCheckEmail(null));
	}

	@Test
	public void versionsCompareNumberByNumber() {
		// Parts compare as numbers, so 10 beats 9 and 1.9 trails 1.10, and a missing part counts
		// as 0. A null version ranks below any other.
		assertEquals(1, SystemUtility.compareVersion("1.2.10", "1.2.9"));
		assertEquals(-1, SystemUtility.compareVersion("1.9", "1.10"));
		assertEquals(0, SystemUtility.compareVersion("1.2", "1.2.0"));
		assertEquals(-1, SystemUtility.compareVersion("1.2a", "1.2b"));
		assertEquals(-1, SystemUtility.compareVersion(null, "0.1"));
	}

	@Test
	public void topicsAndTimeZonesAreRead() {
		// Fields are split on '/': index 4 is P70A and index 6 is 101, while an index past the end
		// gives an empty string.
		assertEquals("P70A", SystemUtility.getTopicUID("00s/01/x/300/P70A/post/101", 4));
		assertEquals("101", SystemUtility.getTopicUID("00s/01/x/300/P70A/post/101", 6));
		assertEquals("", SystemUtility.getTopicUID("00s/01", 4));
		// A bare hour offset becomes GMT±HH:MM, with a half hour as :30. An offset already in
		// HH:MM form gets the GMT prefix, and a zone ID passes through unchanged.
		assertEquals("GMT+08:00", SystemUtility.timeZoneStr("8"));
		assertEquals("GMT+05:30", SystemUtility.timeZoneStr("+5.5"));
		assertEquals("GMT-03:00", SystemUtility.timeZoneStr("-3"));
		assertEquals("GMT+09:00", SystemUtility.timeZoneStr("+09:00"));
		assertEquals("Europe/Oslo", SystemUtility.timeZoneStr("Europe/Oslo"));
	}

	@Test
	public void namesKeepWholeCharactersWithin32Bytes() {
		EditText name = new EditText(RuntimeEnvironment.getApplication());
		name.addTextChangedListener(new ByteLimitWatcher(name));
		// 31 bytes and a 4-byte emoji: the emoji goes whole
		name.setText("abcdefghijklmnopqrstuvwxyz01234\uD83D\uDE00");
		// The two-char surrogate pair is removed together, leaving 31 bytes rather than half an
		// emoji.
		assertEquals("abcdefghijklmnopqrstuvwxyz01234", name.getText().toString());
		name.setText("abcdefghijklmnopqrstuvwxyz012345");
		// Exactly 32 ASCII characters make 32 bytes, and all of them stay.
		assertEquals(32, name.getText().length());
	}

	/**
	 * Builds an auth-2 account with a date span, an hour window and weekdays; an empty string is
	 * expected to leave that limit open.
	 */
	private static Account share(String period, String time, String day) {
		Account ac = new Account();
		ac.setAuth(2);
		ac.setmPeriod(period);
		ac.setmTime(time);
		ac.setmDay(day);
		return ac;
	}

	@Test
	public void sharesHoldOnlyWithinTheirWindows() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		Date wednesdayNight = f.parse("2024-03-06 23:30");
		Date wednesdayNoon = f.parse("2024-03-06 12:00");
		// The end date counts through its last minute, so 23:30 on the end day is inside.
		assertTrue(DateUtils.checkAuthDate(share("2024-03-01,2024-03-06", "", ""), wednesdayNight));
		assertFalse(DateUtils.checkAuthDate(share("2024-03-07,2024-03-09", "", ""), wednesdayNight));
		assertFalse(DateUtils.checkAuthDate(share("2024-02-01,2024-03-05", "", ""), wednesdayNight));
		// A single date means that day alone; a malformed date is refused.
		assertTrue(DateUtils.checkAuthDate(share("2024-03-06", "", ""), wednesdayNoon));
		assertFalse(DateUtils.checkAuthDate(share("2024-3-x", "", ""), wednesdayNoon));
		// the hours may run past midnight
		assertTrue(DateUtils.checkAuthDate(share("", "22:00,06:00", ""), wednesdayNight));
		assertFalse(DateUtils.checkAuthDate(share("", "22:00,06:00", ""), wednesdayNoon));
		assertTrue(DateUtils.checkAuthDate(share("", "08:00,12:00", ""), wednesdayNoon));
		// An hour of 25 makes the window invalid, and the check fails.
		assertFalse(DateUtils.checkAuthDate(share("", "25:00,06:00", ""), wednesdayNight));
		// days of the week: 1 Sunday .. 7 Saturday; Wednesday is 4
		assertTrue(DateUtils.checkAuthDate(share("", "", "246"), wednesdayNoon));
		assertFalse(DateUtils.checkAuthDate(share("", "", "17"), wednesdayNoon));
	}
}
