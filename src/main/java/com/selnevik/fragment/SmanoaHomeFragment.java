/*
 * Shows the help home menu, whose two rows push HelpFragment and RulesFragment onto the back stack
 * in content_frame. It also sets up the shared title bar with back, ok and the help title, and
 * routes every click through onClick to the base class afterwards.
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

public class SmanoaHomeFragment extends  IP116sSettingBaseFragment implements View.OnClickListener{
	private View view;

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
		setActionTitle();
		view = inflater.inflate(
				R.layout.selnevik_abount_home, null);
		initActionTitle();
		// Both rows report to this fragment's onClick, like the title bar's back button.
		view.findViewById(R.id.home_help_rl).setOnClickListener(this);
		view.findViewById(R.id.home_rules_rl).setOnClickListener(this);
	
		return view;
	}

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
	
	
	
	/**
	 * Every click, including back and each row tap, reaches super.onClick after the switch. The
	 * back case does nothing here itself, so its handling comes from the base class, and the base
	 * class also runs after a row has pushed its fragment.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ip116s_title_left_imgb:
			
			break;
		case R.id.home_help_rl:
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new HelpFragment()).addToBackStack(null).commit();
			break;
		case R.id.home_rules_rl:
			getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new RulesFragment()).addToBackStack(null).commit();
			break;

		default:
			break;
		}
		super.onClick(v);
	}

	
	/**
	 * Back handling is left unchanged from the base class.
	 */
	@Override
	public boolean onBack() {
		return super.onBack();
	}
	@Override
	public void onResume() {
		super.onResume();

	}

}
