/*
 * Shows a static rules page and sets up the shared title bar with a back icon, an ok icon and the
 * help title. Only the back button is handled, and it is passed on to the base class.
 */
package com.selnevik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selnevik.p70.R;
import com.selnevik.p70.fragment.IP116sSettingBaseFragment;

public class RulesFragment extends IP116sSettingBaseFragment {
	
	
	public RulesFragment() {
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.selnevik_frag_rules, null);
		initActionTitle();
		return view;
	}

	

	/**
	 * The back listener is this fragment, which relies on the base class being a click listener,
	 * since onClick is overridden here. The right icon is only made visible and given an image.
	 */
	private void initActionTitle() {
		setActionTitle();
		ImageButton actionBack = (ImageButton) getActivity().findViewById(
				R.id.ip116s_title_left_imgb);
		actionBack.setImageResource(R.drawable.ip116s_ic_back);
		actionBack.setVisibility(View.VISIBLE);
		actionBack.setOnClickListener(this);
		actionBack.setColorFilter(getResources().getColor(R.color.white));
		
		ImageButton actionOk = (ImageButton) getActivity().findViewById(
				R.id.ip116s_title_right_imgb);
		actionOk.setVisibility(View.VISIBLE);
		TextView actionTitle = (TextView) getActivity().findViewById(
				R.id.ip116s_title_center_tv);
		actionTitle.setVisibility(View.VISIBLE);
		
		actionOk.setImageResource(R.drawable.selnevik_ic_ok);
		actionTitle.setText(getString(R.string.selnevik_main_help));
		
		
	}
	

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ip116s_title_left_imgb:
			// Back handling is left to the base class's onClick.
			super.onClick(v);
			break;

		}
	}

	

	
}
