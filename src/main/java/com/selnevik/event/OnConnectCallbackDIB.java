package com.selnevik.event;

/**
 * Result of opening an MQTT client.
 */
public class OnConnectCallbackDIB {
	private final String gid;
	private final String clientId;
	private final int code;

	public OnConnectCallbackDIB(String gid, String clientId, int code) {
		this.gid = gid;
		this.clientId = clientId;
		this.code = code;
	}

	public String getGid() {
		return gid;
	}

	public String getClientId() {
		return clientId;
	}

	public int getCode() {
		return code;
	}
}
