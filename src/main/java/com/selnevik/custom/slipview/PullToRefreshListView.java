package com.selnevik.custom.slipview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView that can be pulled down at its top or up at its bottom. The loading rows are the
 * list's header and footer, so the list's positions run one ahead of the adapter's: position 1 is
 * the adapter's first row.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		listView.addHeaderView(mHeaderLayout, null, false);
		listView.addFooterView(mFooterLayout, null, false);
		return listView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView list = mRefreshableView;
		if (list.getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = list.getChildAt(0);
		return first == null || first.getTop() >= list.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView list = mRefreshableView;
		int count = list.getCount();
		// A list with no rows of its own has nothing older to load.
		if (count <= list.getHeaderViewsCount() + list.getFooterViewsCount()) {
			return false;
		}
		int last = list.getLastVisiblePosition();
		if (last < count - 1) {
			return false;
		}
		View lastChild = list.getChildAt(last - list.getFirstVisiblePosition());
		return lastChild != null && lastChild.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}

	@Override
	protected void onLoadingShown(int pullType) {
		if (pullType == REFRESH_PULL_UP) {
			mRefreshableView.setSelection(mRefreshableView.getCount() - 1);
		}
	}
}
