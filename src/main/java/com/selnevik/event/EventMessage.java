package com.selnevik.event;

/**
 * Broadcast message on the event bus; it carries nothing.
 */
public class EventMessage {
}
