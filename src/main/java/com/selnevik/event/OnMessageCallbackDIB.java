/*
 * Immutable record of one MQTT arrival: the gid of the receiving client, the topic and the payload
 * text, each stored as given and read back through getters.
 */
package com.selnevik.event;

/**
 * A message that arrived on an MQTT client.
 */
public class OnMessageCallbackDIB {
	private final String gid;
	private final String topic;
	private final String msg;

	public OnMessageCallbackDIB(String gid, String clientId, String topic, String msg) {
		this.gid = gid;
		this.topic = topic;
		this.msg = msg;
	}

	public String getGid() {
		return gid;
	}

	public String getTopic() {
		return topic;
	}

	public String getMsg() {
		return msg;
	}
}
