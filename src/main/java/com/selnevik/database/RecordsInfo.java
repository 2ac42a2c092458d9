/*
 * Describes one event record and builds its display label. getAlarmName treats type 10 as an
 * arm-state change and names who caused it, and hands every other type to Aw1AlarmType, which
 * words the label by alarm kind; getAlarmDstTimezone marks the zone when DST is on. Fields are
 * plain storage filled in by the caller beforehand.
 */
package com.selnevik.database;

import android.text.TextUtils;

public class RecordsInfo {
	private int dst;
	private String timeZone;
	private Long Time;
	private int trig_type;
	private int text_change;
	private String text;
	private int type;
	private String day;
	private String year;
	private String nickName;
	private String mAlarmName;
	private String mAlarmType;
	private String mAlarmTimeZone;
	private String mAlarmTimeYear;
	private String mAlarmTimeDay;
	private Long mAlarmTime;
	private Integer mType;
	private int pid;
	private int a_type;

	public void setTimeZone(String value) {
		timeZone = value;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setDst(int value) {
		dst = value;
	}

	public int getDst() {
		return dst;
	}

	public void setTime(Long value) {
		Time = value;
	}

	public Long getTime() {
		return Time;
	}

	public void setTrigType(int value) {
		trig_type = value;
	}

	public int getTrigType(int value) {
		return trig_type;
	}

	public void setTextChange(int value) {
		text_change = value;
	}

	public int getTextChange(int value) {
		return text_change;
	}

	public void setText(String value) {
		text = value;
	}

	public String getText() {
		return text;
	}

	public void setTyp(int value) {
		type = value;
	}

	public int getTyp() {
		return type;
	}

	public void setTimeDay(String value) {
		day = value;
	}

	public String getTimeDay() {
		return day;
	}

	public void setTimeYear(String value) {
		year = value;
	}

	public String getTimeYear() {
		return year;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAlarmName() {
		// Any text other than arm, disarm or home still yields Armed.
		String alarmName = "Armed";
		if (TextUtils.equals("arm", this.text)) {
			alarmName = "Armed";
		}
		if (TextUtils.equals("disarm", this.text)) {
			alarmName = "Disarmed";
		}
		if (TextUtils.equals("home", this.text)) {
			alarmName = "Home Armed";
		}
		String name;
		// Example: text home, type 10 and no nickname give Home Armed by Remote Control.
		if (this.type == 10) {

			if (this.nickName == null || this.nickName.length() == 0) {
				name = alarmName + " by " + "Remote Control";
			} else {
				name = alarmName + " by " + this.nickName;
			}
		} else {

			// The arm-state word computed above is not used on this path.
			name = Aw1AlarmType(this.pid, this.a_type, this.text);
		}
		return name;

	}

	public void setPid(int value) {
		pid = value;
	}

	public int getPid() {
		return pid;
	}

	public void setAType(int value) {
		a_type = value;
	}

	public int getAType() {
		return a_type;
	}

	/**
	 * The pid argument is not read; a_type 1 and any unlisted value both give the generic form,
	 * and every result ends in a space, e.g. a_type 2 with text Door gives Tamper Alarm by Door
	 * followed by a space.
	 */
	public String Aw1AlarmType(int pid, int a_type, String text) {
		String ret = "Alarm by " + text + " ";
		if (a_type == 1) {
			ret = "Alarm by " + text + " ";
		} else if (a_type == 2) {
			ret = "Tamper Alarm by " + text + " ";
		} else if (a_type == 3) {
			ret = "SOS Alarm by " + text + " ";
		} else if (a_type == 4) {
			ret = "Low Battery by " + text + " ";
		} else if (a_type == 8) {
			ret = "Low Voltage by " + text + " ";
		} else if (a_type == 9) {
			ret = "Power Disconnected by " + text + " ";
		} else if (a_type == 10) {
			ret = "Power Connected by " + text + " ";
		}
		return ret;
	}
	public String getAlarmDstTimezone() {
		String zone = timeZone;
		// Any positive dst appends the suffix, e.g. GMT+8 becomes GMT+8 DST; zero or negative
		// leaves the zone unchanged.
		if (this.dst > 0) {
			zone = timeZone + " DST";
		}
		return zone;
	}
}
