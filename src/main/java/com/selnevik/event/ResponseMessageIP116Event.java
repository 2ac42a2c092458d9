/*
 * Immutable pair of a device id and the message text, both stored as given; any parsing is left to
 * whoever reads it.
 */
package com.selnevik.event;

/**
 * A status message from the current IP116 device (its values are in the MemoryCache).
 */
public class ResponseMessageIP116Event {
	private final String deviceId;
	private final String msg;

	public ResponseMessageIP116Event(String deviceId, String msg) {
		this.deviceId = deviceId;
		this.msg = msg;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getMsg() {
		return msg;
	}
}
