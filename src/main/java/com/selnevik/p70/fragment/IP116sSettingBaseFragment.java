/*
 * Sends clicks on the title bar's back button to onBack. Subclasses pass their other clicks here
 * with super.onClick, and any other id is ignored.
 */
package com.selnevik.p70.fragment;

import android.view.View;

import com.selnevik.p70.R;

/**
 * Base of the settings and account screens: the title bar's back button goes back.
 */
public class IP116sSettingBaseFragment extends IP116sBaseFragment {

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ip116s_title_left_imgb) {
			onBack();
		}
	}
}
