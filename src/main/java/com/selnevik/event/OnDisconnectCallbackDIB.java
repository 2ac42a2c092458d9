package com.selnevik.event;

/**
 * An MQTT client was closed.
 */
public class OnDisconnectCallbackDIB {
	private final String gid;
	private final String clientId;

	public OnDisconnectCallbackDIB(String gid, String clientId) {
		this.gid = gid;
		this.clientId = clientId;
	}

	public String getGid() {
		return gid;
	}

	public String getClientId() {
		return clientId;
	}
}
