package com.selnevik.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * On/off switch. A tap toggles it and the inherited OnCheckedChangeListener hears the user's
 * choice; setChecked only shows a state, such as the one the device reported, and tells no one,
 * so the screens can show it without sending it back. It is drawn as a track, green when on and
 * grey when off, with the round thumb at the matching end.
 */
public class SwitchButton extends CompoundButton {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mTrack = new RectF();
	private OnCheckedChangeListener mListener;

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setFocusable(true);
	}

	@Override
	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void toggle() {
		super.toggle();
		if (mListener != null) {
			mListener.onCheckedChanged(this, isChecked());
		}
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		float r = h / 2f;
		mTrack.set(0, 0, w, h);
		mPaint.setColor(!isEnabled() ? Color.LTGRAY : isChecked() ? 0xFF4CAF50 : 0xFF9E9E9E);
		canvas.drawRoundRect(mTrack, r, r, mPaint);
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(isChecked() ? w - r : r, r, r - 3, mPaint);
	}
}
