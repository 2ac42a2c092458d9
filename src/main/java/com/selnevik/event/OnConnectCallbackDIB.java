/*
 * Immutable pair of a client's gid and its result code, both fixed at construction and read
 * through getters.
 */
package com.selnevik.event;

/**
 * Result of opening an MQTT client.
 */
public class OnConnectCallbackDIB {
	private final String gid;
	private final int code;

	public OnConnectCallbackDIB(String gid, String clientId, int code) {
		this.gid = gid;
		this.code = code;
	}

	public String getGid() {
		return gid;
	}

	public int getCode() {
		return code;
	}
}
