package com.selnevik.event;

/**
 * Asks PushMsgService to open the device's MQTT client on the given server.
 */
public class LoginMessage {
	private final String deviceId;
	private final String IP;

	public LoginMessage(String deviceId, String IP) {
		this.deviceId = deviceId;
		this.IP = IP;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getIP() {
		return IP;
	}
}
