package com.selnevik.event;

/**
 * The user's nickname or head icon changed.
 */
public class ViewUpdateHeadIconEvent {
}
