/*
 * Immutable holder of one link status code, stored as given without range checks.
 */
package com.selnevik.event;

/**
 * P2P link state: 21 lost, 22 failed.
 */
public class P2PstatusEvent {
	private final int status;

	public P2PstatusEvent(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
