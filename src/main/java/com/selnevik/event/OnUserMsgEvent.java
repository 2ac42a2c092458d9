/*
 * Immutable carrier of one user-topic message text, returned unchanged by getMsg.
 */
package com.selnevik.event;

/**
 * A message on the user's own topic, e.g. acc_login.
 */
public class OnUserMsgEvent {
	private final String msg;

	public OnUserMsgEvent(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}
}
