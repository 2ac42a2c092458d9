/*
 * Subclasses build the scrolling view, place the header and footer rows in it, and say whether it
 * is at its top or bottom. onInterceptTouchEvent takes over a drag past the touch slop in a
 * direction the view is ready for, and records that direction in mPullType. onTouchEvent updates
 * that end's hint while the finger moves; on release it either starts a refresh, recording
 * mRefreshType, or hides the row. Nothing is intercepted while a refresh runs or while no listener
 * is set, so the owner must call onRefreshComplete before another pull can start.
 */
package com.selnevik.custom.slipview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnevik.p70.R;

/**
 * Holds a scrolling view and lets it be pulled past its ends: down at its top, or up at its
 * bottom. A pull further than the threshold calls the OnRefreshListener, and getRefreshType tells
 * which end was pulled. The loading row at that end stays until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Pulled down at the top. */
	public static final int REFRESH_PULL_DOWN = 1;
	/** Pulled up at the bottom. */
	public static final int REFRESH_PULL_UP = 2;
	/** The finger moves twice as far as the pull counts. */
	private static final float FRICTION = 2.0f;
	/**
	 * 60dp of counted pull; with FRICTION the finger must move 120dp, which at density 3 is 180 px
	 * counted and 360 px of finger.
	 */
	private static final int THRESHOLD_DP = 60;

	protected T mRefreshableView;
	protected LoadingLayout mHeaderLayout;
	protected LoadingLayout mFooterLayout;
	private OnRefreshListener mOnRefreshListener;
	private int mTouchSlop;
	private int mThreshold;
	private float mDownY;
	private boolean isBeingDragged = false;
	private boolean isRefreshing = false;
	/**
	 * The direction of the drag in progress, chosen when the drag is intercepted.
	 */
	private int mPullType = 0;
	/**
	 * Not reset by onRefreshComplete, so getRefreshType still reports the last refresh.
	 */
	private int mRefreshType = 0;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (THRESHOLD_DP * context.getResources().getDisplayMetrics().density);
		mHeaderLayout = new LoadingLayout(context);
		mFooterLayout = new LoadingLayout(context);
		// Called from this constructor, before any subclass constructor body runs, so the
		// subclass's own fields are not yet set there. The header and footer rows already exist at
		// this point, so the subclass can place them.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Builds the scrolling view and places the header and footer loading rows in it.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * Asked only while a drag is being intercepted.
	 */
	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * REFRESH_PULL_DOWN or REFRESH_PULL_UP for the last pull that refreshed, 0 before any.
	 */
	public int getRefreshType() {
		return mRefreshType;
	}

	public void onRefreshComplete() {
		isRefreshing = false;
		// Both rows are hidden, since only the pulled end was showing.
		mHeaderLayout.hide();
		mFooterLayout.hide();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Without a listener, no pull ever starts.
		if (isRefreshing || mOnRefreshListener == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			isBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			if (dy > mTouchSlop && isReadyForPullDown()) {
				isBeingDragged = true;
				mPullType = REFRESH_PULL_DOWN;
			} else if (dy < -mTouchSlop && isReadyForPullUp()) {
				isBeingDragged = true;
				mPullType = REFRESH_PULL_UP;
			}
			break;
		default:
			break;
		}
		return isBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Only drags taken over by onInterceptTouchEvent are handled here; any other event is
		// declined.
		if (!isBeingDragged) {
			return false;
		}
		LoadingLayout loading = mPullType == REFRESH_PULL_DOWN ? mHeaderLayout : mFooterLayout;
		// Measured from the down point on every event, and divided by FRICTION before it is
		// compared with the threshold.
		boolean farEnough = Math.abs(ev.getY() - mDownY) / FRICTION >= mThreshold;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// While the finger moves, only the hint changes; the spinner stays hidden.
			loading.show(farEnough ? R.string.ip116_release_to_refresh : R.string.ip116_pull_to_refresh, false);
			// Lets the subclass bring the row into view on every move.
			onLoadingShown(mPullType);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isBeingDragged = false;
			// A cancel never refreshes, however far the finger moved.
			if (farEnough && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				isRefreshing = true;
				mRefreshType = mPullType;
				loading.show(R.string.ip116_refreshing, true);
				onLoadingShown(mPullType);
				// isRefreshing is already true, so touches are not intercepted while the listener
				// works.
				mOnRefreshListener.onRefresh();
			} else {
				loading.hide();
			}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Lets the scrolling view bring the shown loading row into sight.
	 */
	protected void onLoadingShown(int pullType) {
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * The row at either end: a spinner and a hint. Hidden, its content is gone and it takes no
	 * height.
	 */
	protected static class LoadingLayout extends LinearLayout {
		/**
		 * Only this inner row is hidden and shown; the outer layout stays in the scrolling view.
		 */
		private LinearLayout content;
		private ProgressBar progress;
		private TextView hint;

		LoadingLayout(Context context) {
			super(context);
			content = new LinearLayout(context);
			content.setGravity(Gravity.CENTER);
			int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
			content.setPadding(pad, pad, pad, pad);
			progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			hint = new TextView(context);
			hint.setPadding(pad, 0, 0, 0);
			content.addView(progress);
			content.addView(hint);
			addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			// Every row starts hidden.
			hide();
		}

		void show(int text, boolean loading) {
			hint.setText(text);
			progress.setVisibility(loading ? View.VISIBLE : View.GONE);
			content.setVisibility(View.VISIBLE);
		}

		void hide() {
			content.setVisibility(View.GONE);
		}
	}
}
