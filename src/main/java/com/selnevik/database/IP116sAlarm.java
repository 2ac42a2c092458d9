/*
 * Holds one recording alarm entry and turns its epoch-seconds timestamp into display strings. The
 * constructor picks the date layout; updateTime must run after setRecTime before getAlarmTime or
 * getAlarmDay return anything but null, unless setAlarmDay supplied the day directly.
 */
package com.selnevik.database;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class IP116sAlarm {

	private int index;
	private int zone_dst;
	private int zone_hour;
	private int zone_minute;
	private int rec_state;
	private int rec_time;
	private String alarmTime;
	private String alarmDay;
	private int offset;
	/**
	 * 1 selects month/day/year, 2 day/month/year, and any other value year/month/day.
	 */
	private int indexSdf = 0;
	private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss",Locale.US);
	private SimpleDateFormat sdf_ymd = new SimpleDateFormat("yyyy/MM/dd",Locale.US);
	private SimpleDateFormat sdf_mdy = new SimpleDateFormat("MM/dd/yyyy",Locale.US);
	private SimpleDateFormat sdf_dmy = new SimpleDateFormat("dd/MM/yyyy",Locale.US);
	 TimeZone tzone = TimeZone.getTimeZone("GMT+0");

	public IP116sAlarm(int value) {
		super();
		indexSdf = value;
	}

	public void setIndex(int value) {
		index = value;
	}

	public void setZoneDst(int value) {
		zone_dst = value;
	}

	public void setZoneHour(int value) {
		zone_hour = value;
	}

	public int getIndex() {
		return index;
	}

	public int getZoneDst() {
		return zone_dst;
	}

	public int getZoneHour() {
		return zone_hour;
	}

	public void setZoneMinute(int value) {
		zone_minute = value;
	}

	public int getZoneMinute() {
		return zone_minute;
	}

	public void setRecState(int value) {
		rec_state = value;
	}

	public int getRecState() {
		return rec_state;
	}

	public void setRecTime(int value) {
		rec_time = value;
	}

	public int getRecTime() {
		return rec_time;
	}

	public String getAlarmTime() {
		return alarmTime;
	}
	
   public String getAlarmDay() {
		
		return alarmDay;
	}
	
  public int getRecOffset() {
	  return offset;
  }
	
  public void setRecOffset(int mOffset) {
	  offset = mOffset;
}
	
	public void updateTime() {
		
		// Both strings are rendered in GMT+0; the stored zone hour, minute and DST values are not
		// applied here.
		tzone = TimeZone.getTimeZone("GMT+0");
		// The long cast keeps the seconds-to-milliseconds product from overflowing int; for
		// example rec_time 90061 gives 01:01:01 on 1970/01/02.
		Date date = new Date(rec_time * (long) 1000);
		sdf.setTimeZone(tzone);
		alarmTime = sdf.format(date);
		if(indexSdf == 1){
			sdf_mdy.setTimeZone(tzone);
			alarmDay  = sdf_mdy.format(date);
		}else if (indexSdf == 2) {
			sdf_dmy.setTimeZone(tzone);
			alarmDay  = sdf_dmy.format(date);
		}else {
			sdf_ymd.setTimeZone(tzone);
			alarmDay  = sdf_ymd.format(date);
		}
		
	}
	/**
	 * Overwrites whatever updateTime produced; a later updateTime call replaces it again.
	 */
	public void setAlarmDay(String day) {
		alarmDay = day;
	}

}
