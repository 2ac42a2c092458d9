/*
 * Shows a web page in a WebView under a title, both read from arguments that OthersFragment's
 * startWebFragment supplies under "URL" and "title". A loading dialog is shown with a 15,000
 * argument when the view is created. It is closed when the page finishes loading or when the user
 * goes back, which also pops the back stack.
 */
package com.selnevik.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnevik.p70.R;
import com.selnevik.p70.fragment.IP116sSettingBaseFragment;
import com.selnevik.utils.SelnevikDialog;

public class WebViewFragment extends IP116sSettingBaseFragment {

	private View view;
	private String URL;

	private FragmentManager ftm;

	private ImageView actionbarLeftTitle;

	private String title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment manager is taken in onCreate, once the activity is attached, and is used by
		// onBack.
		ftm = getActivity().getSupportFragmentManager();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.selnevik_frag_web, null);
		// getArguments must not be null. A missing key leaves URL or title null.
		URL = getArguments().getString("URL");
		title = getArguments().getString("title");
		initActionTitle();
		initView();
		SelnevikDialog.showUploading.show(15*1000);
		return view;
	}

	
	 
	@Override
	public boolean onBack() {
		SelnevikDialog.showUploading.close();
		ftm.popBackStack();
		return true;
	}
	
	

	@Override
	public void onResume() {
		super.onResume();

	}

	private void initActionTitle() {
		setActionTitle();
		ImageButton actionBack = (ImageButton) getActivity().findViewById(
				R.id.ip116s_title_left_imgb);
		actionBack.setImageResource(R.drawable.ip116s_ic_back);
		actionBack.setVisibility(View.VISIBLE);
		actionBack.setOnClickListener(this);
		actionBack.setColorFilter(getResources().getColor(R.color.white));
		TextView actionTitle = (TextView) getActivity().findViewById(
				R.id.ip116s_title_center_tv);
		actionTitle.setVisibility(View.VISIBLE);
		actionTitle.setText(title);

	}

	private void initView() {
		// With a null URL nothing is loaded, and the dialog is closed only by onBack or by its own
		// timeout argument.
		if (URL == null) {
		} else {
			WebView webView = (WebView) view.findViewById(R.id.webview_frag);
			WebSettings webSettings = webView.getSettings();
			// Wide viewport plus overview mode lays the page out at its own width and zooms out to
			// fit the screen, and built-in zoom lets the user zoom back in.
			webSettings.setBuiltInZoomControls(true);
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
			webView.loadUrl(URL);
			
			// The client is attached right after loadUrl, and its onPageFinished closes the
			// loading dialog.
			webView.setWebViewClient(new WebViewClient(){
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					SelnevikDialog.showUploading.close();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		// The title bar's back button takes the same path as a back press.
		case R.id.ip116s_title_left_imgb:
			onBack();
			break;
		}
	}
}
