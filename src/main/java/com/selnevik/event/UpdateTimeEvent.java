package com.selnevik.event;

/**
 * A minute has passed (posted on each system time tick).
 */
public class UpdateTimeEvent {
}
