/*
 * Draws an on/off switch as a rounded track with a round knob at the left or right end, and
 * changes it from touches. A tap flips the state; a drag sets it from where the finger is lifted.
 * The listener hears only user changes that actually alter the state.
 */
package com.demo.switches;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 滑动开关：点击或左右滑动切换开关状态，由用户切换时通过 OnSwitchListener 通知
 *
 */
public class MySlipSwitch extends View {

	/** 开关状态改变时回调 */
	public interface OnSwitchListener {
		void onSwitched(boolean isSwitchOn);
	}

	private boolean isSwitchOn = false;
	private OnSwitchListener onSwitchListener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();
	private int touchSlop;
	private float downX;

	public MySlipSwitch(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public MySlipSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 设置开关状态，不通知监听器
	 * @param isSwitchOn 是否打开
	 */
	public void setCheck(boolean isSwitchOn) {
		this.isSwitchOn = isSwitchOn;
		invalidate();
	}

	public void setOnSwitchListener(OnSwitchListener listener) {
		onSwitchListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth(), h = getHeight();
		float r = h / 2f;
		// 轨道：打开为绿色，关闭为灰色；滑块在打开时靠右
		paint.setColor(isSwitchOn ? 0xFF4CAF50 : 0xFFB0B0B0);
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		float cx = isSwitchOn ? w - r : r;
		// The knob's radius is 80 percent of half the height, and its centre sits half a height in
		// from the chosen end.
		canvas.drawCircle(cx, r, r * 0.8f, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			// Returning true for ACTION_DOWN is what makes the view receive the matching
			// ACTION_UP.
			break;
		case MotionEvent.ACTION_UP:
			// 点击切换；滑动则按松开的位置停在左半边（关）或右半边（开）
			boolean on;
			if (Math.abs(event.getX() - downX) < touchSlop) {
				on = !isSwitchOn;
			} else {
				// Example: on a view 100 pixels wide, a drag released at x 70 turns the switch on
				// whatever its earlier state.
				on = event.getX() > getWidth() / 2f;
			}
			if (on != isSwitchOn) {
				setCheck(on);
				if (onSwitchListener != null) {
					onSwitchListener.onSwitched(on);
				}
			}
			// Called on every release, even when the state stays, so click listeners and
			// accessibility see the touch.
			performClick();
			break;
		}
		return true;
	}
}
