package com.selnevik.event;

/**
 * A device was shared; share views refresh.
 */
public class ViewUpdateShareDevice {
}
