/*
 * Builds three format strings from localized year, month and day words and shows them as the
 * display values of a NumberPicker, whose value range 0..2 doubles as the format code. The
 * starting value is clamped; OK passes the picker value and its string to fragment.onBirthCallBack
 * before dismissing, while cancel dismisses without a callback.
 */
package com.selnevik.p70;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.selnevik.p70.fragment.IP116sDeviceTimeFragment;

/**
 * Bottom popup with a wheel of the device's date formats, in the order of their format codes: 0
 * year/month/day, 1 month/day/year, 2 day/month/year. OK hands the picked code and its text to
 * the time fragment; cancel or a touch outside leaves it unchanged.
 */
public class IP116sTimeWheelPopupWindow extends PopupWindow {
    private View mMenuView;
    private NumberPicker wheel;
    /**
     * The index into this array is the format code sent to the fragment, so the order must not
     * change.
     */
    private String[] formats;

    /**
     * index is the current format code, or -1 when none is known, which starts the wheel on 0.
     */
    public IP116sTimeWheelPopupWindow(Context context, final IP116sDeviceTimeFragment fragment, int index) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.ip116s_time_wheel_popup, null);
        String year = context.getString(R.string.selnevik_year);
        String month = context.getString(R.string.selnevik_month);
        String day = context.getString(R.string.selnevik_day);
        formats = new String[] { year + " / " + month + " / " + day,
                month + " / " + day + " / " + year, day + " / " + month + " / " + year };
        wheel = (NumberPicker) mMenuView.findViewById(R.id.ip116s_time_wheel_np);
        wheel.setDisplayedValues(formats);
        wheel.setMinValue(0);
        wheel.setMaxValue(formats.length - 1);
        // No wrapping, so scrolling stops at the ends instead of looping from 2 back to 0.
        wheel.setWrapSelectorWheel(false);
        // Keeps the picker's inner text field from taking focus, so no keyboard opens and values
        // cannot be typed.
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Out-of-range codes such as -1 or 3 start the wheel on 0.
        wheel.setValue(index >= 0 && index < formats.length ? index : 0);
        Button cancel_btn = (Button) mMenuView.findViewById(R.id.ip116s_time_wheel_cancel_btn);
        Button ok_btn = (Button) mMenuView.findViewById(R.id.ip116s_time_wheel_ok_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int value = wheel.getValue();
                // The min and max set above keep value within 0..formats.length - 1, so the lookup
                // stays in bounds.
                fragment.onBirthCallBack(value, formats[value]);
                dismiss();
            }
        });
        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable with a background, so a touch outside or Back closes the popup.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
