package com.selnevik.custom.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnevik.fragment.EditeAccountFragment;
import com.selnevik.p70.R;

/**
 * Asks for the account's password before the account is removed from this phone. The right
 * password calls onBirthCallBack(true) on the account page; cancel calls onBirthCallBack(false).
 */
public class EditeAccountPopupWindow extends PopupWindow {
    private View mMenuView;

    public EditeAccountPopupWindow(Activity context, final EditeAccountFragment fragment,
            String email, final String password) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.selnevik_popup_remove_account, null);
        TextView tips = (TextView) mMenuView.findViewById(R.id.remove_tips);
        tips.setText(context.getString(R.string.account_remove_tips, email));
        final EditText passwordEt = (EditText) mMenuView.findViewById(R.id.remove_password);
        final TextView error = (TextView) mMenuView.findViewById(R.id.remove_error);
        mMenuView.findViewById(R.id.remove_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (password != null && password.equals(passwordEt.getText().toString())) {
                    dismiss();
                    fragment.onBirthCallBack(true);
                } else {
                    error.setText(R.string.account_password_wrong);
                }
            }
        });
        mMenuView.findViewById(R.id.remove_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                fragment.onBirthCallBack(false);
            }
        });
        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
