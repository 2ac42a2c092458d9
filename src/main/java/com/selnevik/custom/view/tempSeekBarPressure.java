/*
 * A two-thumb range slider that draws a full track, a highlighted segment between the thumbs,
 * degree labels above each thumb and Min/Max captions below. Each thumb's position is held as the
 * pixel x of its centre (mOffsetLow, mOffsetHigh). onMeasure rebuilds those positions from the
 * stored percentages defaultScreenLow and defaultScreenHigh, and touch handling moves them. onDraw
 * turns them back into progress values and passes them to the listener. After setProgressLow or
 * setProgressHigh, the isEdit flag stops those reports until a touch-down clears it, and that only
 * happens while a listener is set.
 */
package com.selnevik.custom.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selnevik.p70.R;

import java.math.BigDecimal;

public class tempSeekBarPressure extends View {

	private static final String TAG = "SeekBarPressure";

	/**
	 * Receives onProgressBefore on touch down and onProgressAfter on touch up; onProgressChanged
	 * comes from onDraw, not from the touch code.
	 */
	private OnSeekBarChangeListener mBarChangeListener;

	private Drawable notScrollBarBg;
	/**
	 * notScrollBarBg is the full-width track; hasScrollBarBg covers only the span from the low
	 * thumb's centre to the high thumb's centre.
	 */
	private Drawable hasScrollBarBg;

	/** 两个滑块 */
	private Drawable mThumbLow;
	private Drawable mThumbHigh;

	/** 背景宽高 */
	private int mScollBarWidth;
	private int mScollBarHeight;

	/** seekBar范围 */
	private double mOffsetLow = 0;
	/**
	 * Pixel x positions of the thumb centres, kept between thumbWidth/2 and mDistance +
	 * thumbWidth/2 by the touch and setter code.
	 */
	private double mOffsetHigh = 0;

	/** ThumbDrawable宽高 */

	private int mThumbWidth;
	private int mThumbHeight;
	/** ThumbDrawable 离顶部距离 */
	private int mThumbMarginTop = 50;

	/**
	 * The hit code taken on ACTION_DOWN and read again on each ACTION_MOVE; only CLICK_ON_LOW and
	 * CLICK_ON_HIGH make a drag follow the finger.
	 */
	private int mFlag = 0;

	/** 滑块可滑动的距离，等于控件宽度减去滑块宽度 */
	private int mDistance = 0;

	/** 未按下时图片状态 */
	private static final int[] STATE_NORMAL = {};

	/** 已经按下图片状态 */
	private static final int[] STATE_PRESSED = { android.R.attr.state_pressed, android.R.attr.state_window_focused };

	/**
	 * Thumb positions as percentages from 0 to 100 of mDistance, reapplied on every measure.
	 */
	private double defaultScreenLow = 0; // 用于设置滑动块的距离
	private double defaultScreenHigh = 100; // 用于设置滑动块的距离

	@SuppressWarnings("unused")
	private final static int CLICK_INVAILD = 0;
	@SuppressWarnings("unused")
	private final static int CLICK_ON_LOW = 1;
	@SuppressWarnings("unused")
	private final static int CLICK_ON_HIGH = 2;
	@SuppressWarnings("unused")
	private final static int CLICK_IN_LOW_AREA = 3;
	@SuppressWarnings("unused")
	private final static int CLICK_IN_HIGH_AREA = 4;
	@SuppressWarnings("unused")
	private final static int CLICK_OUT_AREA = 5;
	/**
	 * Set by the progress setters and cleared on touch down, so a programmatic change is not
	 * echoed back through onProgressChanged.
	 */
	private boolean isEdit = false;

	public tempSeekBarPressure(Context context) {
		this(context, null);
	}

	public tempSeekBarPressure(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private boolean isFahrenheit = false;

	@SuppressWarnings("deprecation")
	public tempSeekBarPressure(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		final Resources res = getResources();
		notScrollBarBg = res.getDrawable(R.drawable.aw1_parts_timp);
		hasScrollBarBg = res.getDrawable(R.drawable.aw1_pir02);

		mThumbLow = res.getDrawable(R.drawable.aw1_key_click_location);
		mThumbHigh = res.getDrawable(R.drawable.aw1_key_click_location);

		mThumbLow.setState(STATE_NORMAL);
		mThumbHigh.setState(STATE_NORMAL);

		// 获取滑动条背景的宽高
		mScollBarWidth = notScrollBarBg.getIntrinsicWidth();
		// The width is only provisional; onMeasure replaces it with the measured width.
		mScollBarHeight = notScrollBarBg.getIntrinsicHeight();
		// The 10 px padding enlarges both the drawn thumb bounds and the touch hit box beyond the
		// image size.
		mThumbWidth = mThumbLow.getIntrinsicWidth() + 10;
		mThumbHeight = mThumbLow.getIntrinsicHeight() + 10;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 测量自定义控件的宽度
		final int mScollBarWidth = measureWidth(widthMeasureSpec);
		// 测量自定义控件的高度
		measureHeight(heightMeasureSpec);

		// 获取滑动条背景的宽度，并为滑动条做一些设置
		this.mScollBarWidth = mScollBarWidth;
		mOffsetHigh = this.mScollBarWidth - this.mThumbWidth;
		mOffsetLow = this.mThumbWidth;
		// The travel of a thumb centre; a progress of 100 puts the centre at mDistance +
		// thumbWidth/2.
		this.mDistance = mScollBarWidth - this.mThumbWidth;

		// 默认显示位置

		this.mOffsetLow = formatDouble((this.defaultScreenLow / 100) * this.mDistance) + this.mThumbWidth / 2;
		// Runs on every measure, so positions are rebuilt from defaultScreenLow and
		// defaultScreenHigh. With width 600 and thumb 50: low 0 gives 0 + 25 = 25, and high 100
		// gives 550 + 25 = 575.
		this.mOffsetHigh = formatDouble((this.defaultScreenHigh / 100) * this.mDistance) + this.mThumbWidth / 2;

		// 设置当前控件的大小
		this.setMeasuredDimension(mScollBarWidth + 40, mThumbHeight + mThumbMarginTop + 130);

	}

	/**
	 * 测量自定义控件的宽度
	 */
	private int measureWidth(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		// The spec size is returned whatever the mode, so with wrap_content the bar takes the
		// whole width the parent offers.
		return specSize;
	}

	/**
	 * 测量自定义控件的高度
	 */
	private int measureHeight(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		return specSize;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * onProgressChanged can fire many times per drag, once for every redraw.
	 */
	public interface OnSeekBarChangeListener {
		void onProgressChanged(tempSeekBarPressure seekBarPressure, double progressLow, double progressHigh);

		void onProgressBefore();

		void onProgressAfter();
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		double progressLow;
		double progressHigh;
		// A new Paint is built on every draw, which the lint suppression above allows.
		Paint text_Paint = new Paint();
		text_Paint.setTextAlign(Paint.Align.CENTER);
		text_Paint.setColor(getResources().getColor(R.color.k1_home_disarm));
		text_Paint.setTextSize(30);
		// 背景图片顶部距离
		int barTop = mThumbMarginTop + mThumbHeight / 2 - mScollBarHeight / 2;
		// barTop centres the track vertically on the thumb row, so the bar passes through the
		// middle of each thumb.
		int barBottom = barTop + mScollBarHeight;
		// 绘制背景
		notScrollBarBg.setBounds(mThumbWidth / 2, barTop, mScollBarWidth - mThumbWidth / 2, barBottom);
		notScrollBarBg.draw(canvas);
		// 绘制完成

		// 绘制有颜色渐变的背景
		hasScrollBarBg.setBounds((int) mOffsetLow, barTop, (int) mOffsetHigh, barBottom);
		// This draws after the plain track, so the coloured segment appears on top of it.
		hasScrollBarBg.draw(canvas);

		// 绘制两个滑动块
		mThumbLow.setBounds((int) (mOffsetLow - mThumbWidth / 2), mThumbMarginTop,
				(int) (mOffsetLow + mThumbWidth / 2), mThumbHeight + mThumbMarginTop);
		// The low thumb is drawn before the high one, so when they overlap the high thumb is on
		// top.
		mThumbLow.draw(canvas);

		mThumbHigh.setBounds((int) (mOffsetHigh - mThumbWidth / 2), mThumbMarginTop,
				(int) (mOffsetHigh + mThumbWidth / 2), mThumbHeight + mThumbMarginTop);
		mThumbHigh.draw(canvas);

		// 回调方法，向外部传递当前滑动块的数据
		// 当前滑动块数据
		if (isFahrenheit) {
			// Same mapping as below, scaled to 10 and shown in Fahrenheit as progress * 18 + 32: an
			// offset of 300 gives (275 * 10) / 550 = 5, 50 °C, shown as 122.
			progressLow = formatDouble(((mOffsetLow - mThumbWidth / 2) * 10) / mDistance);
			progressHigh = formatDouble(((mOffsetHigh - mThumbWidth / 2) * 10) / mDistance);
			// Value labels sit at y = 30 above the thumbs and the Min/Max captions at y = 170
			// below them; the small x shifts nudge the text off-centre.
			canvas.drawText(String.valueOf((int) (progressLow * 18 + 32)) + "°", (int) mOffsetLow - 4, 30, text_Paint);
			canvas.drawText("Min", (int) mOffsetLow + 6.5f, 170, text_Paint);
			canvas.drawText(String.valueOf((int) (progressHigh * 18 + 32)) + "°", (int) mOffsetHigh - 10, 30, text_Paint);
			canvas.drawText("Max", (int) mOffsetHigh - 11, 170, text_Paint);
		} else {
			// Progress is (centre - thumbWidth/2) * 100 / mDistance; with thumb 50 and mDistance
			// 550, a centre at 162.5 gives 137.5 * 100 / 550 = 25.
			progressLow = formatDouble(((mOffsetLow - mThumbWidth / 2) * 100) / mDistance);
			progressHigh = formatDouble(((mOffsetHigh - mThumbWidth / 2) * 100) / mDistance);
			canvas.drawText(String.valueOf((int) progressLow) + "°", (int) mOffsetLow - 4, 30, text_Paint);
			canvas.drawText("Min", (int) mOffsetLow + 6.5f, 170, text_Paint);
			canvas.drawText(String.valueOf((int) progressHigh) + "°", (int) mOffsetHigh - 10, 30, text_Paint);
			canvas.drawText("Max", (int) mOffsetHigh - 11, 170, text_Paint);
		}

		// This runs on every draw, including each refresh during a drag, so listeners receive a
		// steady stream of values.
		if (mBarChangeListener != null) {
			if (!isEdit) {
				mBarChangeListener.onProgressChanged(this, progressLow, progressHigh);
			}
		}

	}

	/**
	 * Every event is consumed by returning true, so the view keeps receiving the MOVE and UP
	 * events of a gesture it started.
	 */
	@SuppressWarnings("deprecation")
	public boolean onTouchEvent(android.view.MotionEvent event) {

		// 手按下操作
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			if (mBarChangeListener != null) {
				mBarChangeListener.onProgressBefore();
				isEdit = false;
			}

			// 检查是否按下滑动块
			mFlag = getAreaFlag(event);

			// 用户触摸LOW
			if (mFlag == CLICK_ON_LOW) {
				// Only the pressed drawable state changes here; the thumb moves on the following
				// MOVE events.
				mThumbLow.setState(STATE_PRESSED);

			}
			// 用户触摸HIGH
			else if (mFlag == CLICK_ON_HIGH) {
				mThumbHigh.setState(STATE_PRESSED);
			}
			// 按下低的区域
			else if (mFlag == CLICK_IN_LOW_AREA) {
				// Pressing the low area makes the low thumb jump to the touch x, clamped between
				// the left and right centre limits.
				mThumbLow.setState(STATE_PRESSED);
				// A touch at x < 0 and one at x <= thumbWidth/2 both pin the thumb to the left
				// limit.
				if (event.getX() < 0) {
					mOffsetLow = mThumbWidth / 2;
				} else if (event.getX() <= mThumbWidth / 2) {
					mOffsetLow = mThumbWidth / 2;
				} else if (event.getX() > mScollBarWidth - (mThumbWidth / 2)) {
					mOffsetLow = mDistance + mThumbWidth / 2;
				} else {
					mOffsetLow = formatDouble(event.getX());
				}

			}
			// 按下高的区域
			else if (mFlag == CLICK_IN_HIGH_AREA) {
				mThumbHigh.setState(STATE_PRESSED);
				// Only the right end needs clamping here, because getAreaFlag reports the high
				// area only to the right of the midpoint between the thumbs.
				if (event.getX() >= mScollBarWidth - mThumbWidth / 2) {
					mOffsetHigh = mDistance + mThumbWidth / 2;
				} else {
					mOffsetHigh = formatDouble(event.getX());
				}
			}

			// A tap in an area moves the thumb once; later MOVE events do nothing, because mFlag
			// is not an ON_ code.
			refresh();

		}
		// 手移动操作
		else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			if (mFlag == CLICK_ON_LOW) {
				if (event.getX() < 0) {
					mOffsetLow = mThumbWidth / 2;
				} else if (event.getX() <= mThumbWidth / 2) {
					mOffsetLow = mThumbWidth / 2;
				} else if (event.getX() >= mScollBarWidth - mThumbWidth / 2) {
					// When the low thumb reaches the right end it carries the high thumb with it,
					// so the low value never passes the high one.
					mOffsetLow = mDistance + mThumbWidth / 2;
					mOffsetHigh = mOffsetLow;
				} else {
					mOffsetLow = formatDouble(event.getX());
					// If the low thumb crosses the high one, the high thumb is pushed to the same
					// spot.
					if (mOffsetHigh - mOffsetLow <= 0) {
						if (mOffsetLow <= (mDistance + mThumbWidth / 2)) {
							mOffsetHigh = mOffsetLow;
						} else {
							mOffsetHigh = mDistance + mThumbWidth / 2;
						}
					}
				}
			} else if (mFlag == CLICK_ON_HIGH) {
				// Dragging the high thumb past the left limit collapses both thumbs onto that
				// limit.
				if (event.getX() < mThumbWidth / 2) {
					mOffsetLow = mThumbWidth / 2;
					mOffsetHigh = mOffsetLow;
				} else if (event.getX() > mScollBarWidth - mThumbWidth / 2) {
					mOffsetHigh = mDistance + mThumbWidth / 2;
				} else {
					mOffsetHigh = formatDouble(event.getX());
					// The mirror of the low-thumb case: the low thumb is pushed down so that low
					// never exceeds high.
					if (mOffsetHigh - mOffsetLow <= 0) {
						if (mOffsetHigh >= mThumbWidth / 2) {
							mOffsetLow = mOffsetHigh;
						} else {
							mOffsetLow = mThumbWidth / 2;
						}
					}
				}
			}
			refresh();
		}
		// 手抬起操作
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Both thumbs return to their normal look, whichever one was pressed.
			mThumbLow.setState(STATE_NORMAL);
			mThumbHigh.setState(STATE_NORMAL);
			if (mBarChangeListener != null) {
				mBarChangeListener.onProgressAfter();
			}
		}

		return true;
	}

	/** 判断点击的是哪个 */
	public int getAreaFlag(MotionEvent e) {

		// The checks run in order, so where the thumbs overlap the low thumb wins. Points left of
		// the midpoint between the centres belong to the low area and points right of it to the
		// high area. With low 100, high 300 and thumb 50, the midpoint is 200, so x = 180 is the
		// low area and x = 220 the high area.
		int top = mThumbMarginTop;
		int bottom = mThumbMarginTop + mThumbHeight;
		if (e.getY() >= top && e.getY() <= bottom
				&& e.getX() >= (mOffsetLow - mThumbWidth / 2 + 0)
				&& e.getX() <= (mOffsetLow + mThumbWidth / 2 + 0)) {
			return CLICK_ON_LOW;
		} else if (e.getY() >= top && e.getY() <= bottom
				&& e.getX() >= (mOffsetHigh - mThumbWidth / 2 + 0)
				&& e.getX() <= (mOffsetHigh + mThumbWidth / 2 + 0)) {
			return CLICK_ON_HIGH;
		} else if ((e.getY() >= top && e.getY() <= bottom)
				&& (((e.getX() >= 0 && e.getX() < (mOffsetLow - mThumbWidth / 2)) || (e
						.getX() > mOffsetLow + mThumbWidth / 2
						&& e.getX() <= (mOffsetHigh + mOffsetLow) / 2)))) {
			return CLICK_IN_LOW_AREA;
		} else if ((e.getY() >= top && e.getY() <= bottom)
				&& (((e.getX() > (((mOffsetHigh + mOffsetLow) / 2)) && e
						.getX() < (mOffsetHigh - mThumbWidth / 2)) || (e.getX() > mOffsetHigh
						+ mThumbWidth / 2 && e.getX() <= mScollBarWidth)))) {

			return CLICK_IN_HIGH_AREA;
		} else if (e.getX() >= 0 && e.getX() <= mScollBarWidth && e.getY() >= top
				&& e.getY() <= bottom) {

			// Points inside the thumb row that match none of the cases above get this code, and no
			// thumb moves for them.
			return CLICK_INVAILD;
		} else {

			return CLICK_OUT_AREA;
		}
	}

	/** 刷新组件，当滑动块位置发生改变，或者数据源发生改变时，应该调用该方法 */
	private void refresh() {
		// Redrawing both repaints the bar and, through onDraw, reports progress to the listener.
		invalidate(); // 刷新组件
	}

	/**
	 * 设置为华氏法
	 */
	public void setFahrenheit() {
		// Only the labels and the scale of reported progress change; the thumb positions stay
		// where they are.
		isFahrenheit = true;
		refresh();
	}

	/**
	 * 设置为摄氏法
	 */
	public void setdegreeCentigrade() {
		isFahrenheit = false;
		refresh();
	}

	// 设置当前min的界面上的显示
	public void setProgressLow(double mProgressLow) {
		this.defaultScreenLow = mProgressLow;
		// Like onMeasure, this adds half a thumb, so 50 maps back to a progress of 50 in onDraw.
		// If this runs before the first measure, mDistance is 0 and the thumb sits at thumb/2.
		this.mOffsetLow = formatDouble((this.defaultScreenLow / 100) * this.mDistance) + this.mThumbWidth / 2;
		isEdit = true;
		refresh();// 刷新组件
	}

	// 设置当前max的界面上的显示
	public void setProgressHigh(double mProgressHigh) {
		// Works like setProgressLow; neither setter clamps its value or checks it against the
		// other thumb.
		this.defaultScreenHigh = mProgressHigh;
		this.mOffsetHigh = formatDouble((this.defaultScreenHigh / 100) * this.mDistance) + this.mThumbWidth / 2;
		isEdit = true;
		refresh();// 刷新组件
	}

	/**
	 * @param mListener
	 *            the mListener to set
	 */
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener mListener) {
		// Passing null stops the callbacks; the touch-down branch then also stops clearing isEdit.
		this.mBarChangeListener = mListener;
	}

	/**
	 * Rounds half-up to two decimals using the exact binary value of the double, so 2.675, stored
	 * slightly below 2.675, becomes 2.67.
	 */
	public static double formatDouble(double pDouble) {
		BigDecimal bd1 = new BigDecimal(pDouble);
		bd1 = bd1.setScale(2, BigDecimal.ROUND_HALF_UP);
		return bd1.doubleValue();
	}

}
