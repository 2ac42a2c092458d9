/*
 * Shows a bottom popup with three video quality choices, high, middle and low, and marks the
 * current choice in the app's accent colour. The caller's single click listener goes on all three
 * buttons, so the caller tells the choices apart by view id and decides when to dismiss. A release
 * in the transparent area above the inner layout closes the popup.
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

public class SetVideoQualityWindow extends PopupWindow {
    private View mMenuView;
    private Button one_btn, two_btn, three_btn;
    /**
     * Holds the quality code parsed from the constructor string. It stays 0 when the string is
     * null or empty, but in that case no button is highlighted.
     */
    private int mode;

    public SetVideoQualityWindow(Context context, View.OnClickListener itemsOnClick, String video_mode) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.ip116s_set_popwind, null);
        one_btn = (Button) mMenuView.findViewById(R.id.ip116s_popwind_one_btn);
        two_btn = (Button) mMenuView.findViewById(R.id.ip116s_popwind_two_btn);
        three_btn = (Button) mMenuView.findViewById(R.id.ip116s_popwind_three_btn);

        one_btn.setText(R.string.ip116_quality_hight);
        two_btn.setText(R.string.ip116_quality_middle);
        three_btn.setText(R.string.ip116_quality_low);

        // 设置按钮监听
        three_btn.setOnClickListener(itemsOnClick);
        two_btn.setOnClickListener(itemsOnClick);
        one_btn.setOnClickListener(itemsOnClick);
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // This is the top edge of the inner layout in the root view's coordinates, the
                // same space as event.getY() on the root. A release above it, e.g. y 120 with a
                // top of 300, falls in the transparent area and dismisses the popup.
                int height = mMenuView.findViewById(R.id.ip116s_popwind_llt).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Consumes every touch that reaches the root, including ACTION_DOWN. This is
                // needed for the later ACTION_UP to arrive at this listener.
                return true;
            }
        });
        if (video_mode != null && !video_mode.isEmpty()) {
            // Integer.valueOf throws NumberFormatException on a non-numeric string. Codes run
            // opposite to button order: 2 marks the first (high) button, 1 the middle one and 0
            // the third (low); any other value marks none.
            mode = Integer.valueOf(video_mode);
            if (mode == 2) {
                one_btn.setTextColor(Meltazo.getInstance().getResources().getColor(R.color.p70_app_bg));
            } else if (mode == 1) {
                two_btn.setTextColor(Meltazo.getInstance().getResources().getColor(R.color.p70_app_bg));
            } else if (mode == 0) {
                three_btn.setTextColor(Meltazo.getInstance().getResources().getColor(R.color.p70_app_bg));
            }
        }
    }

}
