/*
 * Walks the user through the three access-point steps, one page per step, then opens the next
 * setup fragment. The page number and the two flags are static so other screens of the setup can
 * read and set them. The failure screen picks the page to return to, and the success screen resets
 * all three. onCreate resets the page only for a fresh fragment, onResume redraws it, and Back and
 * Next move between pages through showPage.
 */
package com.selnevik.p70.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selnevik.p70.R;
import com.selnevik.p70.activity.P70ApWifiActivity;

/**
 * First step of adding a camera through its access point, in three pages: power the camera on,
 * wait for its light to blink, then join the camera's own Wi-Fi network from the phone's Wi-Fi
 * settings. Next on the last page goes on to IP116sAPGetWiFiFragment, which talks to the camera
 * over that network. Each new setup starts on page 1; the failure screen sets the static state to
 * come back on page 1 or 3.
 */
public class IP116sAPGuideFragment extends Fragment implements View.OnClickListener {

    /**
     * Also the length of STEPS. showPage reads STEPS[pageCount - 1], so pageCount must stay within
     * 1..PAGES.
     */
    private static final int PAGES = 3;
    /** Page shown, from 1 to 3. */
    public static int pageCount = 1;
    /** True once the user went to the phone's Wi-Fi settings from page 3 to join the camera. */
    public static boolean isSetAp = false;
    /** 1 once the AP step was done and the next step opened, else 0. */
    public static int AP = 0;
    private static final int[] STEPS = { R.string.ip116_ap_guide_step1, R.string.ip116_ap_guide_step2,
            R.string.ip116_ap_guide_step3 };
    private View view;
    private FragmentManager ftm;
    private P70ApWifiActivity apActivity;
    private TextView page_tv, step_tv;
    private Button wifi_btn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new setup starts on the first page; the failure screen's retry comes back to this
        // same fragment, on the page it set.
        if (savedInstanceState == null) {
            pageCount = 1;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ftm = getActivity().getSupportFragmentManager();
        view = inflater.inflate(R.layout.ip116s_frag_ap_guide, null);
        apActivity = (P70ApWifiActivity) getActivity();
        page_tv = (TextView) view.findViewById(R.id.ip116s_ap_guide_page_tv);
        step_tv = (TextView) view.findViewById(R.id.ip116s_ap_guide_step_tv);
        wifi_btn = (Button) view.findViewById(R.id.ip116s_ap_guide_wifi_btn);
        Button next_btn = (Button) view.findViewById(R.id.ip116s_ap_guide_next_btn);
        wifi_btn.setOnClickListener(this);
        next_btn.setOnClickListener(this);
        initTitle();
        return view;
    }

    private void initTitle() {
        apActivity.setTitle(getString(R.string.ip116_ap_guide_title));
        apActivity.showBack();
        // The title bar's back button and the activity's back both call back(), so each steps one
        // page back rather than leaving at once.
        apActivity.back_button.setOnClickListener(this);
        apActivity.setOnBackClickListener(new P70ApWifiActivity.OnBackClickListener() {
            @Override
            public boolean onBack() {
                back();
                // True tells the activity that the back press is handled.
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page is redrawn on every resume, since pageCount may have changed while the fragment
        // was away, for example set by the failure screen.
        showPage();
    }

    private void showPage() {
        page_tv.setText(pageCount + "/" + PAGES);
        step_tv.setText(STEPS[pageCount - 1]);
        // Only the last page shows the button to the Wi-Fi settings.
        wifi_btn.setVisibility(pageCount == PAGES ? View.VISIBLE : View.GONE);
    }

    /**
     * Back turns to the page before; on the first page it leaves the setup.
     */
    private void back() {
        if (pageCount > 1) {
            pageCount--;
            showPage();
        } else {
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ip116s_title_left_imgb) {
            back();
        } else if (id == R.id.ip116s_ap_guide_wifi_btn) {
            isSetAp = true;
            // The user joins the camera's network there and returns to this page, which onResume
            // redraws.
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } else if (id == R.id.ip116s_ap_guide_next_btn) {
            if (pageCount < PAGES) {
                pageCount++;
                showPage();
            } else {
                AP = 1;
                FragmentTransaction ft = ftm.beginTransaction();
                ft.replace(R.id.ip116s_ap_wifi_content, new IP116sAPGetWiFiFragment());
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                // Added to the back stack, so popping the next step comes back here. pageCount
                // still holds 3, so the guide reopens on its last page.
                ft.addToBackStack(null);
                ft.commit();
            }
        }
    }
}
