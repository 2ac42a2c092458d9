/*
 * Immutable topic-and-text pair for one local-network message; both strings are stored as given,
 * without checks.
 */
package com.selnevik.event;

/**
 * A message that arrived from a device on the local network.
 */
public class OnLANMsg {
	private final String topic;
	private final String msg;

	public OnLANMsg(String topic, String msg) {
		this.topic = topic;
		this.msg = msg;
	}

	public String getTopic() {
		return topic;
	}

	public String getMsg() {
		return msg;
	}
}
