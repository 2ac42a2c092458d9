/*
 * Immutable carrier of one native-player state code, stored unchecked and read through
 * getBuffering.
 */
package com.selnevik.event;

/**
 * Player state from the native player: 0 and 1 are the buffering states, 2 a new PTS.
 */
public class PlayerEvent {
	private final int buffering;

	public PlayerEvent(int buffering) {
		this.buffering = buffering;
	}

	public int getBuffering() {
		return buffering;
	}
}
