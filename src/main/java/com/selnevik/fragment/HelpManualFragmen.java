/*
 * Reuses the help layout to show a bundled PDF manual: both menu rows are hidden, and the PDF view
 * is shown and loaded from the app's assets. The title bar is set up as in HelpFragment. The back
 * button pops this fragment off the back stack and then defers to the base class's onBack.
 */
package com.selnevik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joanzapata.pdfview.PDFView;
import com.selnevik.p70.R;
import com.selnevik.p70.fragment.IP116sSettingBaseFragment;

public class HelpManualFragmen extends IP116sSettingBaseFragment {

	private View view;
	private PDFView pdfView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.selnevik_frag_help, null);
		initActionTitle();
		init();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void init(){
		RelativeLayout relativeLayout = (RelativeLayout)view.findViewById(R.id.aw1_help_rl);
		relativeLayout.setVisibility(View.GONE);
		RelativeLayout ip116HelpLayout = (RelativeLayout)view.findViewById(R.id.ip116_help_rl);
		ip116HelpLayout.setVisibility(View.GONE);
		pdfView = (PDFView)view.findViewById(R.id.pdfView);
		pdfView.setVisibility(View.VISIBLE);
		// Loads the named file from the APK's assets, opening at page 1 with the minimap shown;
		// the file must be present in assets.
		pdfView.fromAsset("aw1_help.pdf")
			.defaultPage(1)
			.showMinimap(true)
			.load();

	}
	
	private void initActionTitle() {
		setActionTitle();
		ImageButton actionBack = (ImageButton)getActivity().findViewById(R.id.ip116s_title_left_imgb);
		actionBack.setImageResource(R.drawable.ip116s_ic_back);
		actionBack.setVisibility(View.VISIBLE);
		actionBack.setOnClickListener(this);
		actionBack.setColorFilter(getResources().getColor(R.color.white));
		ImageButton actionOk = (ImageButton)getActivity().findViewById(R.id.ip116s_title_right_imgb);
		actionOk.setVisibility(View.VISIBLE);
		TextView actionTitle = (TextView)getActivity().findViewById(R.id.ip116s_title_center_tv);
		actionTitle.setVisibility(View.VISIBLE);
		actionOk.setImageResource(R.drawable.selnevik_ic_ok);
		actionTitle.setText(this.getString(R.string.selnevik_main_help));
	}
	
	@Override
	public boolean onBack() {
		// Pops this fragment's back-stack entry first, then returns whatever the base class
		// reports.
		getFragmentManager().popBackStack();
		return super.onBack();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.ip116s_title_left_imgb){
			this.onBack();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
