package com.selnevik.custom.view;

import java.util.ArrayList;
import java.util.List;

/**
 * The actions behind one row of SwipeMenuListView, in the order they were added. That order is
 * the index reported to the list's OnMenuItemClickListener.
 */
public class SwipeMenu {

	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
