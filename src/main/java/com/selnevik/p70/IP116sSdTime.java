/*
 * Mutable bean for one SD-card minute; getStartPosition maps its time onto a 1-based minute index
 * within the day.
 */
package com.selnevik.p70;

/**
 * One minute of recording on the device's SD card: its start time in seconds (device clock,
 * counted as GMT) and its type, "01" plain recording or "02" alarm recording.
 */
public class IP116sSdTime {

	private int time;
	private String recdType;

	public void setTime(int time) {
		this.time = time;
	}

	public int getTime() {
		return time;
	}

	public void setRecdType(String recdType) {
		this.recdType = recdType;
	}

	public String getRecdType() {
		return recdType;
	}

	/**
	 * The minute of the day the recording starts in, counted from 1: 00:00 gives 1, 10:00 gives
	 * 601 and 23:59 gives 1440.
	 */
	public int getStartPosition() {
		// Seconds into the day come from % 86400 and whole minutes from / 60; time 3661 gives 3661
		// / 60 = 61, so position 62.
		return (time % 86400) / 60 + 1;
	}
}
