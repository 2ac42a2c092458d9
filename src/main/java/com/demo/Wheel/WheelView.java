/*
 * Draws a vertical picker with the adapter's item at currentItem in a highlighted band and its
 * neighbours above and below, and changes the current item as the user drags. Touch events feed
 * doScroll, which adds the finger's movement to scrollOffset and moves currentItem by one for
 * every full item height, keeping the remainder as offset. Releasing the finger may add a fling
 * distance, and finishScrolling then snaps to the nearest item. onDraw positions every row from
 * currentItem and scrollOffset alone, so those two fields are the whole scroll state. Changing
 * listeners hear every change of currentItem; scrolling listeners hear the start and end of a
 * drag.
 */
package com.demo.Wheel;

import java.util.LinkedList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 滚轮控件：显示当前项及其上下相邻的项，上下拖动或快速滑动时切换当前项
 *
 */
public class WheelView extends View {

	/** 默认可见条目数 */
	private static final int DEF_VISIBLE_ITEMS = 5;
	/** 文字大小（sp） */
	private static final int TEXT_SIZE = 18;
	/** 快速滑动的最小速度（像素/毫秒）及其延续的时间（毫秒） */
	private static final float FLING_MIN_VELOCITY = 0.5f;
	/**
	 * Example: a release at 2 pixels per ms adds 2 * 150 = 300 pixels of scroll.
	 */
	private static final int FLING_TIME = 150;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;

	private Paint itemPaint, centerPaint, bandPaint;
	private float textSize;
	/**
	 * Finger movement smaller than this many pixels after ACTION_DOWN does not start a drag.
	 */
	private int touchSlop;

	// 拖动状态：scrollOffset 为当前项偏离中心的像素，向下为正
	private boolean isScrolling = false;
	private float scrollOffset = 0;
	private float downY, lastY, velocity;
	private long lastTime;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE,
				context.getResources().getDisplayMetrics());
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextSize(textSize);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setColor(Color.GRAY);
		centerPaint = new Paint(itemPaint);
		centerPaint.setColor(Color.BLACK);
		centerPaint.setTypeface(Typeface.DEFAULT_BOLD);
		bandPaint = new Paint();
		bandPaint.setColor(0xFFDDEEFF);
	}

	/**
	 * 设置适配器
	 * @param adapter 滚轮适配器
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		scrollOffset = 0;
		requestLayout();
		invalidate();
	}

	/**
	 * 获取当前项的索引
	 * @return 当前项索引
	 */
	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项，索引超出适配器范围时不变
	 * @param index 项索引
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount()) {
			return;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			// Listeners fire for every accepted change, whether it comes from code or a drag, and
			// only when the index actually changes.
			notifyChangingListeners(old, currentItem);
			invalidate();
		}
	}

	/**
	 * 设置可见条目数
	 * @param count 可见条目数
	 */
	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private int getItemHeight() {
		if (getHeight() > 0 && visibleItems > 0) {
			// Before layout the height is 0, so the fallback matches the per-row height onMeasure
			// asks for; Math.max keeps the result at least 1, since doScroll divides by it.
			return Math.max(1, getHeight() / visibleItems);
		}
		return (int) (textSize * 1.5f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width is at least two characters, each counted as one text size.
		int chars = adapter != null ? Math.max(adapter.getMaximumLength(), 2) : 2;
		int width = (int) (chars * textSize) + getPaddingLeft() + getPaddingRight();
		int height = (int) (textSize * 1.5f) * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, bandPaint);
		if (adapter == null) {
			return;
		}
		Paint.FontMetrics fm = itemPaint.getFontMetrics();
		// Adding this to a row's centre line centres the text vertically, since ascent is
		// negative.
		float baseline = -(fm.ascent + fm.descent) / 2f;
		// One row beyond each visible edge is drawn so that a partly scrolled row still fills the
		// edge; rows without an adapter item are skipped. Example: 5 visible items draw i from -3
		// to 3.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			String text = adapter.getItem(currentItem + i);
			if (text == null) {
				continue;
			}
			// A positive offset moves every row down, bringing the items above the current one
			// toward the centre.
			float y = centerY + i * itemHeight + scrollOffset + baseline;
			canvas.drawText(text, getWidth() / 2f, y, i == 0 ? centerPaint : itemPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || adapter == null || adapter.getItemsCount() == 0) {
			return super.onTouchEvent(event);
		}
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = lastY = y;
			lastTime = event.getEventTime();
			velocity = 0;
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isScrolling) {
				if (Math.abs(y - downY) < touchSlop) {
					break;
				}
				isScrolling = true;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			long dt = event.getEventTime() - lastTime;
			if (dt > 0) {
				// Velocity is taken from the last move only, in pixels per millisecond.
				velocity = (y - lastY) / dt;
			}
			doScroll(y - lastY);
			lastY = y;
			lastTime = event.getEventTime();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isScrolling) {
				if (event.getAction() == MotionEvent.ACTION_UP
						&& Math.abs(velocity) > FLING_MIN_VELOCITY) {
					// Only a real release flings; ACTION_CANCEL snaps without one. A touch that
					// never passed touchSlop changes nothing.
					doScroll(velocity * FLING_TIME);
				}
				finishScrolling();
			}
			break;
		}
		return true;
	}

	/**
	 * 按像素移动，每满一个条目高度切换一次当前项，两端不再越过半个条目
	 */
	private void doScroll(float delta) {
		int itemHeight = getItemHeight();
		scrollOffset += delta;
		// The cast truncates toward zero, so what remains in scrollOffset stays smaller than one
		// item height. Example: with itemHeight 40, currentItem 5, offset 0 and delta 90, steps is
		// 2, target is 3 and the offset becomes 90 - 80 = 10.
		int steps = (int) (scrollOffset / itemHeight);
		int target = Math.max(0, Math.min(adapter.getItemsCount() - 1, currentItem - steps));
		scrollOffset -= (currentItem - target) * itemHeight;
		setCurrentItem(target);
		// At either end the offset may not pull past half a row. Example: currentItem 1 and delta
		// 90 give target 0 and offset 50, which is clamped to 20.
		if ((currentItem == 0 && scrollOffset > 0)
				|| (currentItem == adapter.getItemsCount() - 1 && scrollOffset < 0)) {
			scrollOffset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, scrollOffset));
		}
		invalidate();
	}

	/**
	 * 停在最近的条目上并通知滚动结束
	 */
	private void finishScrolling() {
		int itemHeight = getItemHeight();
		// A leftover of more than half a row moves one item in its direction; setCurrentItem
		// ignores a move past either end.
		if (scrollOffset > itemHeight / 2f) {
			setCurrentItem(currentItem - 1);
		} else if (scrollOffset < -itemHeight / 2f) {
			setCurrentItem(currentItem + 1);
		}
		scrollOffset = 0;
		isScrolling = false;
		invalidate();
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingFinished(this);
		}
	}
}
