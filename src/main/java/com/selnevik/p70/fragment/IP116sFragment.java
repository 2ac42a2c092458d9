/*
 * Makes the camera page in front the Back key listener of IP116sMainActivity. It takes the key on
 * resume and when shown again, and answers Back by popping the fragment back stack.
 */
package com.selnevik.p70.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.selnevik.OnFragmentBackListener;
import com.selnevik.activity.IP116sMainActivity;

/**
 * Base of the camera screens: while one is in front of IP116sMainActivity, the Back key goes to
 * its onBack.
 */
public class IP116sFragment extends Fragment implements OnFragmentBackListener {

	@Override
	public void onResume() {
		super.onResume();
		takeBackKey();
	}

	/** A page shown again after the one above it is gone takes the Back key back. */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			takeBackKey();
		}
	}

	private void takeBackKey() {
		// Under any other activity nothing is registered.
		if (getActivity() instanceof IP116sMainActivity) {
			((IP116sMainActivity) getActivity()).setOnFragmentBackListener(this);
		}
	}

	/**
	 * Goes back to the screen before; false when there is none.
	 */
	@Override
	public boolean onBack() {
		FragmentManager fm = getFragmentManager();
		// With an empty stack, e.g. on the first page, false leaves Back to the activity.
		if (fm != null && fm.getBackStackEntryCount() > 0) {
			fm.popBackStack();
			return true;
		}
		return false;
	}
}
