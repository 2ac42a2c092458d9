package com.selnevik.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar that writes its progress as a whole percent of its max in its middle,
 * for example "75%" for 750 of 1000.
 */
public class TextProgressBar extends ProgressBar {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect mBounds = new Rect();

	public TextProgressBar(Context context) {
		this(context, null);
	}

	public TextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		mPaint.setColor(Color.BLACK);
		mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int max = getMax();
		long percent = max > 0 ? (long) getProgress() * 100 / max : 0;
		String text = percent + "%";
		mPaint.getTextBounds(text, 0, text.length(), mBounds);
		canvas.drawText(text, (getWidth() - mBounds.width()) / 2f, (getHeight() + mBounds.height()) / 2f, mPaint);
	}
}
