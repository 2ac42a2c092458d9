package com.selnevik.event;

/**
 * The stored device list changed; listeners reload it.
 */
public class DeviceListEvent {
}
