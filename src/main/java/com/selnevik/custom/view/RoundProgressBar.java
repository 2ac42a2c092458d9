package com.selnevik.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as progress goes from 0 to 100, with the percent
 * written inside.
 */
public class RoundProgressBar extends View {

	private static final int MAX = 100;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private float roundWidth;
	private int progress;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		roundWidth = 4 * getResources().getDisplayMetrics().density;
	}

	/**
	 * Values are kept within 0 and 100.
	 */
	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(progress, MAX));
		postInvalidate();
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centre = Math.min(getWidth(), getHeight()) / 2f;
		float radius = centre - roundWidth / 2;
		mOval.set(centre - radius, centre - radius, centre + radius, centre + radius);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(roundWidth);
		mPaint.setColor(0xFF455A64);
		canvas.drawCircle(centre, centre, radius, mPaint);
		mPaint.setColor(0xFF4CAF50);
		canvas.drawArc(mOval, -90, 360f * progress / MAX, false, mPaint);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(0);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(centre / 2);
		String text = progress + "%";
		canvas.drawText(text, centre - mPaint.measureText(text) / 2, centre + mPaint.getTextSize() / 3, mPaint);
	}
}
