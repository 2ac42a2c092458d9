package com.selnevik.event;

/**
 * A device's nickname changed.
 */
public class NickNameChangeEvent {
}
