/*
 * Holds one connectivity flag in a public final field, fixed at construction.
 */
package com.selnevik.event;

/**
 * The phone's network connectivity changed.
 */
public class NetworkChangeEvent {
	public final boolean isConnected;

	public NetworkChangeEvent(boolean isConnected) {
		this.isConnected = isConnected;
	}
}
