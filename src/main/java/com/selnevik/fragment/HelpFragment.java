/*
 * Help menu built on the same layout as HelpManualFragmen, with that layout's PDF view hidden. Of
 * the two entries, only the ip116 row acts: it pushes HelpManualFragmen onto the back stack in the
 * shared content frame. The back-button and aw1 branches of onClick are empty. InputStreamToByte
 * reads a stream fully into memory.
 */
package com.selnevik.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joanzapata.pdfview.PDFView;
import com.selnevik.p70.R;
import com.selnevik.p70.fragment.IP116sSettingBaseFragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HelpFragment extends IP116sSettingBaseFragment {

	private View view;
	private ImageView actionbarLeftTitle;
	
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
		
		RelativeLayout aw1HelpLayout = (RelativeLayout)view.findViewById(R.id.aw1_help_rl);
		aw1HelpLayout.setOnClickListener(this);
		RelativeLayout ip116HelpLayout = (RelativeLayout)view.findViewById(R.id.ip116_help_rl);
		ip116HelpLayout.setOnClickListener(this);
		
		PDFView pdf = (PDFView)view.findViewById(R.id.pdfView);
		// The shared layout also holds the PDF viewer; hidden here so only the menu rows show.
		pdf.setVisibility(View.GONE);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	private void initActionTitle() {
		setActionTitle();
		ImageButton actionBack = (ImageButton)getActivity().findViewById(R.id.ip116s_title_left_imgb);
		actionBack.setImageResource(R.drawable.ip116s_ic_back);
		actionBack.setVisibility(View.VISIBLE);
		actionBack.setOnClickListener(this);
		actionBack.setColorFilter(getResources().getColor(R.color.white));
		// The right title button is shown with an ok icon, but no listener is set on it here.
		ImageButton actionOk = (ImageButton)getActivity().findViewById(R.id.ip116s_title_right_imgb);
		actionOk.setVisibility(View.VISIBLE);
		TextView actionTitle = (TextView)getActivity().findViewById(R.id.ip116s_title_center_tv);
		actionTitle.setVisibility(View.VISIBLE);
		actionOk.setImageResource(R.drawable.selnevik_ic_ok);
		actionTitle.setText(this.getString(R.string.selnevik_main_help));
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.ip116s_title_left_imgb){
		}else if (id == R.id.aw1_help_rl) {
		}else if (id == R.id.ip116_help_rl) {
			// Added to the back stack so back from the manual returns to this menu.
			FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			HelpManualFragmen manual = new HelpManualFragmen();
			ft.replace(R.id.content_frame, manual);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack(null);
			ft.commit();
		}
	}

	/**
	 * Reads one byte at a time until read() returns -1 and returns everything read; an empty
	 * stream gives an empty array. The input stream is left open.
	 */
	private byte[] InputStreamToByte(InputStream is) throws IOException {
		ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
		int ch;
		while ((ch = is.read()) != -1) {
			bytestream.write(ch);
		}
		byte imgdata[] = bytestream.toByteArray();
		bytestream.close();
		return imgdata;
	}
}
