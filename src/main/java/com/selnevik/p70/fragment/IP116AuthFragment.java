/*
 * Fills the fragment's layout with fixed artwork and configures the host activity's shared title
 * bar: it shows the back and right-hand menu buttons and hides the logo. The right button opens a
 * small dropdown menu whose one item replaces the content frame with the share settings fragment.
 * Every click goes through onClick and is then passed on to the base fragment's onClick.
 */
package com.selnevik.p70.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.selnevik.p70.R;

public class IP116AuthFragment extends IP116sBaseFragment implements
		View.OnClickListener {

	private View view;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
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
		view = inflater.inflate(R.layout.ip116_auth_home, null);
		// Looks up the title bar views on the activity, not on this fragment's view, so the
		// activity's layout must already be set.
		initActionTitle();
		ImageView  iv=(ImageView) view.findViewById(R.id.imageView1);
		iv.setImageResource(R.drawable.ip116s_ip116_1);
		LinearLayout auth_back = (LinearLayout) view.findViewById(R.id.auth_back);
		auth_back.setBackgroundColor(getResources().getColor(R.color.ip116_titleBack));
		return view;
	}

	private ImageButton actionRightEdit;
	private View mTitleMenuView;
	private PopupWindow popupWindow;
	private void initActionTitle() {
		setActionTitle();
		ImageView title_logo_imgv = (ImageView) getActivity()
				.findViewById(R.id.ip116s_title_center_imgv);
		ImageButton actionBack = (ImageButton) getActivity().findViewById(
				R.id.ip116s_title_left_imgb);
		actionRightEdit = (ImageButton) getActivity().findViewById(
				R.id.ip116s_title_right_imgb);

		title_logo_imgv.setImageResource(R.drawable.p70_video_logo_selnevik);
		actionRightEdit.setImageResource(R.drawable.ip116_h_nav);
		actionBack.setImageResource(R.drawable.ip116_btn_main);
		actionRightEdit.setVisibility(View.VISIBLE);
		title_logo_imgv.setVisibility(View.GONE);
		actionBack.setVisibility(View.VISIBLE);
		
		actionBack.setOnClickListener(this);
		actionRightEdit.setOnClickListener(this);
		
		// The menu layout is inflated once each time the view is created. The popup, built later,
		// captures whichever instance exists when it is first opened.
		mTitleMenuView = LayoutInflater.from(getActivity()).inflate(R.layout.ip116s_auth_menu, null);
		ImageView ip116_live_set_imgv = (ImageView) mTitleMenuView.findViewById(R.id.ip116_live_set_imgv);
		ip116_live_set_imgv.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ip116s_title_left_imgb:
			main.showToggle();
			break;
		case R.id.ip116s_title_right_imgb:
			// The popup is created on the first right-button click and reused after that. The true
			// argument makes it focusable, so a back press dismisses it.
			if (popupWindow == null) {
				popupWindow = new PopupWindow(mTitleMenuView, WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT, true);
			}
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);
			// 实例化一个透明的ColorDrawable
			ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
			// 设置弹出窗体的背景
			popupWindow.setBackgroundDrawable(dw);
			// Anchors the popup below the right button, shifted 10 pixels up.
			popupWindow.showAsDropDown(v,0,-10);
			break;
		case R.id.ip116_live_set_imgv:
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			IP116sSettingShareFragment setShare = new  IP116sSettingShareFragment();
			ft.replace(R.id.content_frame, setShare);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack(null);
			ft.commit();
			// Hides the menu button on the shared title bar. It becomes visible again only when
			// initActionTitle runs, which happens when this fragment's view is created again.
			actionRightEdit.setVisibility(View.GONE);
			popupWindow.dismiss();
			break;
		
		}
		// Runs after every branch, including ids not listed above, so the base class also sees
		// each click.
		super.onClick(v);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	
}
