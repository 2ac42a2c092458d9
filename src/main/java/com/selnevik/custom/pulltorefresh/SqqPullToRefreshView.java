/*
 * The spinner is child 0, and the scrolling content is expected to be child 1, added after
 * construction. onInterceptTouchEvent watches a gesture meant for the content and takes it over
 * once the finger moves down past the touch slop while the content is at its top. onTouchEvent
 * then moves the content by half the drag and, on release, decides whether to refresh. While a
 * refresh runs, canPull is false, so no new pull starts until the owner calls
 * setRefreshing(false).
 */
package com.selnevik.custom.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Pull-to-refresh container for one scrolling child, such as the device list. A downward drag
 * that starts while the child is scrolled to its top pulls the child down; releasing it further
 * than the threshold shows the spinner and calls OnRefreshListener.onRefresh once. The owner ends
 * the refresh with setRefreshing(false).
 */
public class SqqPullToRefreshView extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener mOnRefreshListener;
	private ProgressBar mHeader;
	private boolean mRefreshing = false;
	private boolean mPulling = false;
	private float mDownY;
	private final int mTouchSlop;
	/**
	 * This is 60dp of content travel. Because the content moves half as far as the finger, the
	 * finger must move 120dp; at density 2 that is 120 px of content and 240 px of finger.
	 */
	private final int mThreshold;

	public SqqPullToRefreshView(Context context) {
		this(context, null);
	}

	public SqqPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		// 刷新时显示的进度圈，放在列表上方
		mHeader = new ProgressBar(context);
		mHeader.setVisibility(View.GONE);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		// Index 0, so content added later, for example from the layout, becomes child 1.
		addView(mHeader, 0, lp);
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		mOnRefreshListener = l;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	public void setRefreshing(boolean refreshing) {
		mRefreshing = refreshing;
		mHeader.setVisibility(refreshing ? View.VISIBLE : View.GONE);
		// Whether the refresh starts or ends, the content returns to its resting place.
		setContentOffset(0);
	}

	private View getContent() {
		// Null while only the spinner has been added.
		return getChildCount() > 1 ? getChildAt(1) : null;
	}

	private boolean canPull() {
		View content = getContent();
		// canScrollVertically(-1) is false when the content cannot scroll further up, that is,
		// when it is at its top.
		return !mRefreshing && content != null && !content.canScrollVertically(-1);
	}

	private void setContentOffset(float offset) {
		View content = getContent();
		if (content != null) {
			content.setTranslationY(offset);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward move counts, because dy must be positive.
			if (!mPulling && ev.getY() - mDownY > mTouchSlop && canPull()) {
				mPulling = true;
			}
			break;
		default:
			break;
		}
		// Returning true takes the rest of the gesture away from the child.
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			// A down event that reaches here was not taken by any child; returning canPull asks
			// for the rest of the gesture only when a pull could start.
			return canPull();
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			if (!mPulling && dy > mTouchSlop && canPull()) {
				mPulling = true;
			}
			if (mPulling) {
				// 阻尼：内容只跟随手指一半的距离
				setContentOffset(Math.max(0, dy / 2));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A cancel never refreshes. At density 2 the threshold is 120, so a finger 250 px
			// below the start gives 125 and triggers a refresh.
			boolean pulled = mPulling && ev.getAction() == MotionEvent.ACTION_UP
					&& (ev.getY() - mDownY) / 2 >= mThreshold;
			mPulling = false;
			setContentOffset(0);
			if (pulled) {
				// The refreshing state is set before the listener runs, so isRefreshing is already
				// true inside onRefresh.
				setRefreshing(true);
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh();
				}
			}
			return true;
		default:
			return true;
		}
	}
}
