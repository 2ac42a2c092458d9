/*
 * Tests the period, then the weekday, then the hours, and returns false at the first limit that
 * fails, so every limit must pass. checkAuthDate takes the moment as a parameter, and
 * myChecAuthDate passes the current time.
 */
package com.selnevik.utils;

import com.selnevik.database.Account;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Checks the limits of a time-limited share (an account with auth 2). The limits are held on the
 * account as text:
 * <ul>
 * <li>period: "yyyy-MM-dd,yyyy-MM-dd", the first and last day of the share;</li>
 * <li>time: "HH:mm,HH:mm", the hours of each day; an end before the start runs past midnight;</li>
 * <li>day: the days of the week, digits 1 (Sunday) to 7 (Saturday), e.g. "23456".</li>
 * </ul>
 * A limit that is null or empty does not restrict.
 */
public class DateUtils {

	/**
	 * True when the current moment is inside every limit of the account.
	 */
	public static boolean myChecAuthDate(Account ac) {
		return checkAuthDate(ac, new Date());
	}

	static boolean checkAuthDate(Account ac, Date now) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(now);
		String period = ac.getmPeriod();
		if (period != null && period.length() != 0) {
			String[] days = period.split(",");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			String today = sdf.format(now);
			try {
				sdf.setLenient(false);
				// A strict parse followed by formatting gives both dates the same zero-padded form
				// as today, so string order matches date order.
				String begin = sdf.format(sdf.parse(days[0].trim()));
				// A single date means the share lasts that one day. Both ends are inclusive.
				String end = days.length > 1 ? sdf.format(sdf.parse(days[1].trim())) : begin;
				if (today.compareTo(begin) < 0 || today.compareTo(end) > 0) {
					return false;
				}
			} catch (ParseException e) {
				// A period that does not parse denies access.
				return false;
			}
		}
		String day = ac.getmDay();
		if (day != null && day.length() != 0
				&& day.indexOf(Character.forDigit(cal.get(Calendar.DAY_OF_WEEK), 10)) < 0) {
			return false;
		}
		String time = ac.getmTime();
		if (time != null && time.length() != 0) {
			String[] hours = time.split(",");
			// Anything other than exactly two times denies access.
			if (hours.length != 2) {
				return false;
			}
			int begin = minutes(hours[0]);
			int end = minutes(hours[1]);
			if (begin < 0 || end < 0) {
				return false;
			}
			int current = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
			if (begin <= end) {
				return current >= begin && current <= end;
			}
			// The range crosses midnight. Example: "22:00,06:00" gives begin 1320 and end 360.
			// 23:30 (1410) passes and 03:00 (180) passes, but noon (720) fails.
			return current >= begin || current <= end;
		}
		return true;
	}

	/**
	 * "HH:mm" as minutes of the day, or -1 when it is not such a time.
	 */
	private static int minutes(String hhmm) {
		String[] parts = hhmm.trim().split(":");
		try {
			int h = Integer.parseInt(parts[0]);
			// A bare hour counts as on the hour, e.g. "8" gives 480. Parts after the minutes are
			// ignored.
			int m = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
			if (h < 0 || h > 23 || m < 0 || m > 59) {
				return -1;
			}
			return h * 60 + m;
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
