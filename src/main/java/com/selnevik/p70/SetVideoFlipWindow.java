/*
 * Builds a bottom popup whose four buttons choose how the video image is mirrored and flipped, and
 * colours the button for the current state. The constructor does all the work: it inflates the
 * shared popup layout, labels and wires the buttons, sets up the window, and highlights the
 * current choice. The caller only has to show the popup afterwards.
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
 * Popup offering normal, mirror, flip and flip with mirror. All four buttons share the caller's
 * listener, so the caller must tell them apart by view id.
 */
public class SetVideoFlipWindow extends PopupWindow {
    private View mMenuView;
    private Button one_btn, two_btn, three_btn, four_btn;

    public SetVideoFlipWindow(Context context, View.OnClickListener itemsOnClick, String mirror_state, String flip_state) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the popup's size comes from the width and height set below
        // rather than from the layout root.
        mMenuView = inflater.inflate(R.layout.ip116s_set_popwind, null);
        one_btn = (Button) mMenuView.findViewById(R.id.ip116s_popwind_one_btn);
        two_btn = (Button) mMenuView.findViewById(R.id.ip116s_popwind_two_btn);
        three_btn = (Button) mMenuView.findViewById(R.id.ip116s_popwind_three_btn);
        four_btn = (Button) mMenuView.findViewById(R.id.ip116s_popwind_four_btn);

        one_btn.setText(R.string.ip116_flip_tv_normal);
        two_btn.setText(R.string.ip116_flip_tv_mirror);
        three_btn.setText(R.string.ip116_flip_tv_flip);
        four_btn.setText(R.string.ip116_flip_tv_flip_mirror);
        // Made visible here, since the same layout also serves popups that use fewer buttons, such
        // as the frequency popup.
        four_btn.setVisibility(View.VISIBLE);

        // 设置按钮监听
        one_btn.setOnClickListener(itemsOnClick);
        two_btn.setOnClickListener(itemsOnClick);
        three_btn.setOnClickListener(itemsOnClick);
        four_btn.setOnClickListener(itemsOnClick);
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup takes key input and back can dismiss it.
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // The popup needs a background to dismiss on back and on outside touches. A transparent
        // one leaves the layout's own look unchanged.
        this.setBackgroundDrawable(dw);
        // Touches above the top of ip116s_popwind_llt dismiss the popup on release.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int height = mMenuView.findViewById(R.id.ip116s_popwind_llt).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Every touch that reaches the root is consumed, so taps on blank areas go no
                // further. The buttons still get their clicks, because they handle their own
                // touches first.
                return true;
            }
        });
        // The current mirror and flip bits highlight their button: 0/0 normal, 1/0 mirror, 0/1
        // flip and 1/1 both. With neither state known nothing is highlighted; one missing state
        // counts as 0.
        if (mirror_state != null || flip_state != null) {
            boolean mirror = "1".equals(mirror_state);
            boolean flip = "1".equals(flip_state);
            // For example, mirror "1" with flip null gives mirror true and flip false, which picks
            // two_btn.
            Button current = mirror ? (flip ? four_btn : two_btn) : (flip ? three_btn : one_btn);
            current.setTextColor(Meltazo.getInstance().getResources().getColor(R.color.p70_app_bg));
        }
    }

}
