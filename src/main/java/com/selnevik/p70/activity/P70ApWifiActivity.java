/*
 * Hosts the AP Wi-Fi setup fragments in one container, starting with the guide fragment. It
 * exposes a custom title bar, with title text and a back button, that those fragments drive. It
 * registers with the app event bus on create and unregisters on destroy, and a fragment can take
 * over the back key by installing a listener.
 */
package com.selnevik.p70.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selnevik.event.NetworkChangeEvent;
import com.selnevik.p70.R;
import com.selnevik.p70.fragment.IP116sAPGuideFragment;
import com.selnevik.utils.EventBusFactory;

public class P70ApWifiActivity extends FragmentActivity {
    public ImageButton back_button;
    private TextView titleView;
    private OnBackClickListener onBackClickListener;
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusFactory.getInstance().register(this);
        setContentView(R.layout.p70_ap_wifi_activity);
        fragmentManager = getSupportFragmentManager();
        initTitle();
        initView();
    }

    private void initTitle() {
        back_button = (ImageButton) findViewById(R.id.ip116s_title_left_imgb);
        titleView = (TextView) findViewById(R.id.ip116s_title_center_tv);
    }

    private void initView() {
        IP116sAPGuideFragment ap_guide = new IP116sAPGuideFragment();
        // The first fragment also goes on the back stack, so the stack count already includes it.
        // Fragments that pop by count depend on this.
        fragmentManager.beginTransaction()
                .replace(R.id.ip116s_ap_wifi_content, ap_guide, "APGuideFragmentTag")
                .addToBackStack(null).commit();
    }

    /**
     * This String overload writes the custom title bar text view, not the window title. initTitle
     * must have run first.
     */
    public void setTitle(String title) {
        titleView.setText(title);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When a listener is installed, its result is returned as is, so returning true swallows
        // back completely. Only one listener is kept, and setting a new one replaces the previous
        // one.
        if (keyCode == KeyEvent.KEYCODE_BACK && onBackClickListener != null) {
            return onBackClickListener.onBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setOnBackClickListener(OnBackClickListener onBackClickListener) {
        this.onBackClickListener = onBackClickListener;
    }

    public interface OnBackClickListener {
        boolean onBack();
    }

    public void hideBack() {
        back_button.setVisibility(View.GONE);
    }

    public void showBack() {
        back_button.setVisibility(View.VISIBLE);
    }

    public void setBackImage(int imageResource) {
        back_button.setImageResource(imageResource);
        back_button.setColorFilter(getResources().getColor(R.color.white));
    }

    public void onEvent(NetworkChangeEvent event) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusFactory.getInstance().unregister(this);
    }
}
