/*
 * Immutable outgoing message: the target device id and the body text, both stored unchanged and
 * read through getters.
 */
package com.selnevik.event;

/**
 * A message to publish to a device.
 */
public class SendMessage {
	private final String deviceId;
	private final String body;

	public SendMessage(String deviceId, String body) {
		this.deviceId = deviceId;
		this.body = body;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getBody() {
		return body;
	}
}
