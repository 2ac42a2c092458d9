/*
 * Immutable carrier of the closed client's gid, fixed at construction and read through getGid.
 */
package com.selnevik.event;

/**
 * An MQTT client was closed.
 */
public class OnDisconnectCallbackDIB {
	private final String gid;

	public OnDisconnectCallbackDIB(String gid, String clientId) {
		this.gid = gid;
	}

	public String getGid() {
		return gid;
	}
}
