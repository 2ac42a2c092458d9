package com.selnevik.utils;

/**
 * A device's socket on the local network, kept by device id in NativeAgent.mPT180Socket.
 */
public class LANSocket {
}
