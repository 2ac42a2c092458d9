/*
 * Immutable holder of a recording count and a list of IP116sSdTime entries. The list is stored by
 * reference, not copied, so later changes to it show through getSDTime, and the count is kept
 * apart from the list's size.
 */
package com.selnevik.event;

import com.selnevik.p70.IP116sSdTime;

import java.util.ArrayList;

/**
 * The SD-card recordings of a day: count entries, one a minute of recording.
 */
public class PlayBackEvent {
	private final int count;
	private final ArrayList<IP116sSdTime> SDTime;

	public PlayBackEvent(int day, int count, ArrayList<IP116sSdTime> SDTime) {
		this.count = count;
		this.SDTime = SDTime;
	}

	public int getCount() {
		return count;
	}

	public ArrayList<IP116sSdTime> getSDTime() {
		return SDTime;
	}
}
