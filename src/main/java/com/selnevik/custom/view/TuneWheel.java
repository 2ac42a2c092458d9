package com.selnevik.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;
import java.util.Locale;

/**
 * Time ruler of one day for playback, one step a minute (0 to 1439). The ruler moves under a fixed
 * centre line: dragging it left moves the value later, and each change is reported through
 * OnValueChangeListener. Releasing a drag that changed the value reports it through
 * OnValueFinishChangeListener. setPosition moves the ruler without reporting. Recorded minutes
 * from setRecordIndex are marked: "1" normal recording, "2" alarm recording.
 */
public class TuneWheel extends View {

	public interface OnValueChangeListener {
		void onValueChange(float value);
	}

	public interface OnValueFinishChangeListener {
		void onValueFinishChange(float value);
	}

	public static final int MAX_VALUE = 24 * 60 - 1;

	private OnValueChangeListener mListener;
	private OnValueFinishChangeListener mFinishListener;
	private float mValue = 0;
	private float mLastX;
	private boolean mMoved;
	/** Pixels per minute. */
	private final float mLineDivider;
	private final float mDensity;
	private String[] mRecordIndex = new String[0];
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TuneWheel(Context context) {
		this(context, null);
	}

	public TuneWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		mLineDivider = 2 * mDensity;
		mPaint.setTextSize(10 * mDensity);
	}

	public void setValueChangeListener(OnValueChangeListener listener) {
		mListener = listener;
	}

	public void setValueFinishChangeListener(OnValueFinishChangeListener listener) {
		mFinishListener = listener;
	}

	/** Puts the minute under the centre line, kept within the day. */
	public void setPosition(int position) {
		mValue = Math.max(0, Math.min(MAX_VALUE, position));
		invalidate();
	}

	/** One entry a minute, the entry at index i marking minute i + 1. */
	public void setRecordIndex(List<String> index) {
		mRecordIndex = index.toArray(new String[index.size()]);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = x;
			mMoved = false;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			float value = Math.max(0, Math.min(MAX_VALUE, mValue - (x - mLastX) / mLineDivider));
			mLastX = x;
			if (value != mValue) {
				mValue = value;
				mMoved = true;
				if (mListener != null) {
					mListener.onValueChange(mValue);
				}
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mMoved && mFinishListener != null) {
				mFinishListener.onValueFinishChange(mValue);
			}
			mMoved = false;
			return true;
		default:
			return true;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (48 * mDensity), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		float center = w / 2f;
		int first = Math.max(0, (int) (mValue - center / mLineDivider));
		int last = Math.min(MAX_VALUE, (int) (mValue + center / mLineDivider) + 1);
		for (int m = first; m <= last; m++) {
			float x = center + (m - mValue) * mLineDivider;
			String mark = m >= 1 && m <= mRecordIndex.length ? mRecordIndex[m - 1] : "0";
			if ("1".equals(mark) || "2".equals(mark)) {
				mPaint.setColor("1".equals(mark) ? 0xFF2196F3 : 0xFFFF9800);
				canvas.drawRect(x, h / 2f, x + mLineDivider, h, mPaint);
			}
			if (m % 10 == 0) {
				mPaint.setColor(Color.GRAY);
				float top = m % 60 == 0 ? h / 3f : h * 2 / 3f;
				canvas.drawLine(x, top, x, h, mPaint);
				if (m % 60 == 0) {
					canvas.drawText(String.format(Locale.US, "%02d:00", m / 60), x + 2, h / 3f, mPaint);
				}
			}
		}
		mPaint.setColor(Color.RED);
		canvas.drawRect(center - mDensity, 0, center + mDensity, h, mPaint);
	}
}
