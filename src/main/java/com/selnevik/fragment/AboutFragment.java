/*
 * Builds the About page: it inflates the layout, sets up the activity's title bar through
 * initActionTitle, then reads the app's label and version name from the PackageManager into two
 * text views. This class registers itself as the back button's listener without overriding
 * onClick, so those clicks go to the inherited handler of the base fragment.
 */
package com.selnevik.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selnevik.p70.R;
import com.selnevik.p70.fragment.IP116sSettingBaseFragment;

/**
 * About page opened from OthersFragment: the app's name and version.
 */
public class AboutFragment extends IP116sSettingBaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the layout params on the layout's root are ignored and the
		// container decides the size.
		View view = inflater.inflate(R.layout.selnevik_frag_app_about, null);
		initActionTitle();
		TextView name = (TextView) view.findViewById(R.id.about_app_name_tv);
		name.setText(getActivity().getApplicationInfo().loadLabel(getActivity().getPackageManager()));
		TextView version = (TextView) view.findViewById(R.id.about_version_tv);
		// If getPackageInfo throws NameNotFoundException, the version view keeps its layout text
		// and the error is only printed.
		try {
			version.setText(getString(R.string.ip116_other_version) + " " + getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Works on views of the activity's title bar, not on this fragment's layout, so it needs
	 * getActivity to be non-null when it runs.
	 */
	private void initActionTitle() {
		setActionTitle();
		ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
		actionBack.setImageResource(R.drawable.ip116s_ic_back);
		actionBack.setVisibility(View.VISIBLE);
		actionBack.setOnClickListener(this);
		TextView actionTitle = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
		actionTitle.setVisibility(View.VISIBLE);
		actionTitle.setText(R.string.account_about);
		actionTitle.setTextColor(getResources().getColor(R.color.white));
	}
}
