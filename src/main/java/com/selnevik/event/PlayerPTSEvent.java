/*
 * Immutable holder of one playback position value, read back through getPTS.
 */
package com.selnevik.event;

/**
 * Playback position of the native player, in seconds.
 */
public class PlayerPTSEvent {
	private final int pts;

	public PlayerPTSEvent(int pts) {
		this.pts = pts;
	}

	public int getPTS() {
		return pts;
	}
}
