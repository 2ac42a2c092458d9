package com.hiflying.smartlink;

/**
 * Stand-in for the one-key setup SDK's record of a device that took the network. The app reads
 * nothing from it.
 */
public class SmartLinkedModule {
}
