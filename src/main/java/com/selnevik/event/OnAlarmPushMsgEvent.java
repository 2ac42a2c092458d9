/*
 * Immutable holder of a device id, a time and a name, all strings fixed by the constructor and
 * returned unchanged by the getters. Nothing here parses or checks the time, so any text, empty or
 * null, passes through.
 */
package com.selnevik.event;

/**
 * An alarm to show in the app, which is in the foreground.
 */
public class OnAlarmPushMsgEvent {
	private final String deviceId;
	private final String time;
	private final String name;

	public OnAlarmPushMsgEvent(String deviceId, String time, String name) {
		this.deviceId = deviceId;
		this.time = time;
		this.name = name;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getTime() {
		return time;
	}

	public String getName() {
		return name;
	}
}
