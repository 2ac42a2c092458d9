/*
 * Carries the same three strings as OnAlarmPushMsgEvent (device id, time and name), all fixed at
 * construction; being a separate type lets a handler tell the background case from the foreground
 * one.
 */
package com.selnevik.event;

/**
 * An alarm to show as a notification, the app being in the background.
 */
public class OnNotificationPushMsgEvent {
	private final String deviceId;
	private final String time;
	private final String name;

	public OnNotificationPushMsgEvent(String deviceId, String time, String name) {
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
