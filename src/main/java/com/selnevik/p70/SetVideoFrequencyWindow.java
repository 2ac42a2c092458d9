/*
 * Builds a bottom popup for choosing the video frequency and colours the current choice. The
 * constructor hides the layout's first button and labels and wires the other two. It then sets up
 * the window and dismisses on outside touches as the flip popup does, and finally highlights the
 * button matching video_freq.
 */
package com.selnevik.p70;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.meltazo.ip6.Meltazo;

/**
 * Popup offering the 50 Hz and 60 Hz video frequency, on the second and third button; the first
 * is hidden. Both share the caller's listener, so the caller must tell them apart by view id.
 */
public class SetVideoFrequencyWindow extends PopupWindow {
    private View mMenuView;
    private Button one_btn, two_btn, three_btn;

    public SetVideoFrequencyWindow(Context context, View.OnClickListener itemsOnClick, String video_freq) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.ip116s_set_popwind, null);
        one_btn = (Button) mMenuView.findViewById(R.id.ip116s_popwind_one_btn);
        two_btn = (Button) mMenuView.findViewById(R.id.ip116s_popwind_two_btn);
        three_btn = (Button) mMenuView.findViewById(R.id.ip116s_popwind_three_btn);

        // GONE rather than INVISIBLE, so the two remaining buttons close up without a gap. It gets
        // no listener, since it cannot be tapped.
        one_btn.setVisibility(View.GONE);
        two_btn.setText(R.string.ip116_frequency_50hz);
        three_btn.setText(R.string.ip116_frequency_60hz);

        // 设置按钮监听
        two_btn.setOnClickListener(itemsOnClick);
        three_btn.setOnClickListener(itemsOnClick);
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        this.setBackgroundDrawable(dw);
        // Touches above the top of ip116s_popwind_llt dismiss the popup on release.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // getTop is read on every touch, so it reflects the laid-out position rather than
                // a value taken at construction.
                int height = mMenuView.findViewById(R.id.ip116s_popwind_llt).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // The event is consumed whether or not it dismissed the popup.
                return true;
            }
        });
        // "0" highlights 50 Hz and any other non-empty value 60 Hz, as the settings page shows
        // them.
        if (video_freq != null && video_freq.length() != 0) {
            // The comparison is exact, so "1", "60" and " 0" all highlight 60 Hz.
            Button current = video_freq.equals("0") ? two_btn : three_btn;
            current.setTextColor(Meltazo.getInstance().getResources().getColor(R.color.p70_app_bg));
        }
    }

}
