package com.selnevik.custom.view;

/**
 * Fills the swipe menu of a row of SwipeMenuListView when the row is first built.
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
