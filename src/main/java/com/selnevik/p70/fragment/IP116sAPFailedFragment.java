/*
 * Shows the failure screen of the AP Wi-Fi setup flow inside P70ApWifiActivity. It resets the
 * guide fragment's static state, hides the back button, blocks the back key and plays a failure
 * animation. One option toggles a help panel, another moves on to the success fragment, and retry
 * pops back through the stack after setting the guide state to its third page.
 */
package com.selnevik.p70.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.p70.R;
import com.selnevik.p70.activity.P70ApWifiActivity;
import com.selnevik.utils.Log;

public class IP116sAPFailedFragment extends Fragment implements View.OnClickListener {
    private View view;
    private TextView failed_tv;
    private P70ApWifiActivity apActivity;
    private RelativeLayout fail_bflash_rlt, fail_constant_rlt;
    private LinearLayout process_llt;
    private ImageView anim_iv;
    private Button fail_back_btn, fail_retry_btn;
    private boolean isCheck = false;
    private FragmentManager ftm;
    private final static Log LOG = Log.getLog();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ftm = getActivity().getSupportFragmentManager();
        view = inflater.inflate(R.layout.ip116s_frag_process_failed, null);
        // The cast requires the host to be P70ApWifiActivity; any other activity throws
        // ClassCastException here.
        apActivity = (P70ApWifiActivity) getActivity();
        initTitle();
        initView();
        return view;
    }

    private void initTitle() {
        apActivity.hideBack();
        apActivity.setTitle(getString(R.string.ip116_process_connect_failed));
        // These static fields on the guide fragment are shared across instances. They are reset to
        // pageCount 1, isSetAp false and AP 0 each time this view is created.
        IP116sAPGuideFragment.pageCount = 1;
        IP116sAPGuideFragment.isSetAp = false;
        IP116sAPGuideFragment.AP = 0;
        // The listener returns true, so the back key does nothing. It stays installed on the
        // activity until another fragment replaces it.
        apActivity.setOnBackClickListener(new P70ApWifiActivity.OnBackClickListener() {
            @Override
            public boolean onBack() {
                return true;
            }
        });
    }

    private void initActionTitle() {
        ImageButton actionBack = (ImageButton) getActivity().findViewById(
                R.id.ip116s_title_left_imgb);
        actionBack.setImageResource(R.drawable.ip116_pclose_back);
        actionBack.setColorFilter(getResources().getColor(R.color.white));
        actionBack.setVisibility(View.VISIBLE);


        TextView ip116s_title_right_tv = (TextView) getActivity()
                .findViewById(R.id.ip116s_title_center_tv);
        ip116s_title_right_tv.setText(R.string.ip116_process_connect_failed);
        ip116s_title_right_tv.setVisibility(View.VISIBLE);


        actionBack.setVisibility(View.GONE);
    }

    private void initView() {
        anim_iv = (ImageView) view.findViewById(R.id.ip116s_process_failed_imgv);
        fail_bflash_rlt = (RelativeLayout) view
                .findViewById(R.id.aw1_fail_bflash_rlt);
        fail_constant_rlt = (RelativeLayout) view
                .findViewById(R.id.aw1_fail_constant_rlt);
        process_llt = (LinearLayout) view.findViewById(R.id.ip116_process_llt);
        failed_tv = (TextView) view.findViewById(R.id.ip116s_process_failed_tv);
        fail_back_btn = (Button) view.findViewById(R.id.ip116s_fail_back_btn);
        fail_retry_btn = (Button) view.findViewById(R.id.ip116s_fail_retry_btn);
        fail_bflash_rlt.setOnClickListener(this);
        fail_constant_rlt.setOnClickListener(this);
        fail_retry_btn.setOnClickListener(this);
        fail_back_btn.setOnClickListener(this);
        // The toggle state resets with each new view, while the layout's initial visibility
        // decides what appears first.
        isCheck = false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ip116s_title_left_imgb) {
            // Pops three entries (i runs from 0 to 2), but only when more than two are stacked;
            // for example, 4 entries leave 1. popBackStack only queues each pop, so the count read
            // beforehand is what decides.
            int count = ftm.getBackStackEntryCount();
            if (count > 2) {
                for (int i = 0; i <= 2; i++) {
                    ftm.popBackStack();
                }
                return;
            }
        } else if (id == R.id.aw1_fail_bflash_rlt) {
            // When isCheck is true, the failure text and process panel show and the other option
            // is hidden; when false, the reverse.
            isCheck = !isCheck;
            if (isCheck) {
                failed_tv.setVisibility(View.VISIBLE);
                process_llt.setVisibility(View.VISIBLE);
                fail_constant_rlt.setVisibility(View.GONE);
            } else {
                failed_tv.setVisibility(View.GONE);
                process_llt.setVisibility(View.GONE);
                fail_constant_rlt.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.aw1_fail_constant_rlt) {
            FragmentTransaction ft = ftm.beginTransaction();
            // Replaces this screen in the activity's container and records the change on the back
            // stack.
            IP116sAPSuccessfullyFragment successFragment = new IP116sAPSuccessfullyFragment();
            ft.replace(R.id.ip116s_ap_wifi_content, successFragment);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.addToBackStack(null);
            ft.commit();
        } else if (id == R.id.ip116s_fail_back_btn) {
            // Returns the screen to the same state as an unchecked toggle.
            isCheck = false;
            failed_tv.setVisibility(View.GONE);
            process_llt.setVisibility(View.GONE);
            fail_constant_rlt.setVisibility(View.VISIBLE);
        } else if (id == R.id.ip116s_fail_retry_btn) {
            // 更新再次选择AP 的条件
            IP116sAPGuideFragment.pageCount = 3;
            IP116sAPGuideFragment.isSetAp = false;
            IP116sAPGuideFragment.AP = 0;
            // Retry pops two entries, one fewer than the title-bar branch, and only when more than
            // two are stacked; for example, 4 entries leave 2. With two or fewer entries nothing
            // is popped, but the static fields have already changed.
            int count = ftm.getBackStackEntryCount();
            if (count > 2) {
                for (int i = 0; i < 2; i++) {
                    ftm.popBackStack();
                }
                return;
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading the drawable on every resume restarts the animation from its first frame. The
        // cast requires the resource to be an animation-list.
        anim_iv.setImageResource(R.drawable.ip116s_ap_fail_anim);  //加载动画资源文件
        AnimationDrawable anim = (AnimationDrawable) anim_iv.getDrawable();
        anim.start();//启动动画
    }

    public boolean onBack() {
        return true;
    }
}
