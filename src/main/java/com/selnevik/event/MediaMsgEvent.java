/*
 * Immutable holder of one media-link message string, returned unchanged by getMsg.
 */
package com.selnevik.event;

/**
 * A message from the device over the media (P2P) link, as JSON text.
 */
public class MediaMsgEvent {
	private final String msg;

	public MediaMsgEvent(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}
}
