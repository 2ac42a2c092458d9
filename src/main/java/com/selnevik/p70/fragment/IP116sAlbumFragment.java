/*
 * Hosts the album's picture and video pages as child fragments and routes the shared title bar to
 * whichever page is shown. The title bar views and the page index are static fields, set here and
 * read by the pages to swap the edit icon and the select-all text. The right icon, the right text
 * and back are forwarded to the shown page. The tabs switch pages through showPage, which also
 * colours the active tab.
 */
package com.selnevik.p70.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selnevik.p70.R;

/**
 * Album of the current device: a pictures page and a videos page under two tabs. The pages drive
 * the shared title bar through the static views below: back, the edit icon on the right, and the
 * select-all text that replaces it in edit mode. Each tab shows its page's count once loaded.
 */
public class IP116sAlbumFragment extends IP116sBaseFragment {

	/**
	 * The tags let onActivityCreated find pages that the child manager kept.
	 */
	private static final String TAG_PICTURES = "album_pictures";
	private static final String TAG_VIDEOS = "album_videos";
	/** Page shown: 0 pictures, 1 videos. The pages set it back to 0 when they leave the album. */
	public static int index = 0;
	public static TextView album_pictures;
	public static TextView album_videos;
	public static TextView actionRightText;
	public static ImageButton actionRight_imgb;
	public static ImageButton actionBack_imgb;
	private View view;
	private IP116sAlbumPictureFragment pictureFragment;
	private IP116sAlbumVideosFragment videosFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The main activity opens the album with 5 for the pictures page or 6 for the videos page.
		Bundle data = getArguments();
		// Without arguments, index keeps its last value, which the pages reset to 0 when they
		// leave the album.
		if (data != null) {
			int page = data.getInt("", 5);
			// Any value other than 6, including the default 5, opens the pictures page.
			index = (page == 6) ? 1 : 0;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ip116s_frag_album, null);
		album_pictures = (TextView) view.findViewById(R.id.ip116s_album_pictures_tv);
		album_videos = (TextView) view.findViewById(R.id.ip116s_album_videos_tv);
		album_pictures.setOnClickListener(this);
		album_videos.setOnClickListener(this);
		initActionTitle();
		showActionTitle();
		return view;
	}

	private void initActionTitle() {
		setActionTitle();
		actionBack_imgb = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
		actionRight_imgb = (ImageButton) getActivity().findViewById(R.id.ip116s_title_right_imgb);
		actionRightText = (TextView) getActivity().findViewById(R.id.ip116s_title_right_tv);
		TextView actionCenterTitleName = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
		actionCenterTitleName.setText(R.string.ip116_album);
		actionCenterTitleName.setVisibility(View.VISIBLE);
		actionBack_imgb.setImageResource(R.drawable.ip116s_ic_back);
		// The right side starts as the edit icon with the text hidden; the pages swap them in edit
		// mode.
		actionRight_imgb.setImageResource(R.drawable.ip116s_ic_edit);
		actionRight_imgb.setVisibility(View.VISIBLE);
		actionRightText.setVisibility(View.GONE);
		actionBack_imgb.setOnClickListener(this);
		actionRight_imgb.setOnClickListener(this);
		actionRightText.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Both pages are added at once, so each tab shows its count from the start. Pages kept by
		// the child manager from an earlier view are reused.
		FragmentManager cfm = getChildFragmentManager();
		pictureFragment = (IP116sAlbumPictureFragment) cfm.findFragmentByTag(TAG_PICTURES);
		videosFragment = (IP116sAlbumVideosFragment) cfm.findFragmentByTag(TAG_VIDEOS);
		if (pictureFragment == null || videosFragment == null) {
			pictureFragment = new IP116sAlbumPictureFragment();
			videosFragment = new IP116sAlbumVideosFragment();
			cfm.beginTransaction().add(R.id.ip116s_album_content, pictureFragment, TAG_PICTURES)
					.add(R.id.ip116s_album_content, videosFragment, TAG_VIDEOS).commit();
		}
		// index holds the value from onCreate or the one kept from before.
		showPage(index);
	}

	private void showPage(int page) {
		// A page left in edit mode quits it before the other tab shows.
		if (page != index) {
			if (index == 0) {
				pictureFragment.hideActionTitle();
			} else {
				videosFragment.hideActionTitle();
			}
		}
		index = page;
		FragmentManager cfm = getChildFragmentManager();
		if (index == 0) {
			// Both pages stay in the container and only their visibility changes, so each keeps
			// its state across tab switches.
			cfm.beginTransaction().show(pictureFragment).hide(videosFragment).commit();
		} else {
			cfm.beginTransaction().show(videosFragment).hide(pictureFragment).commit();
		}
		// For example, index 1 colours the videos tab p70_app_bg and the pictures tab gray_bg.
		album_pictures.setTextColor(getResources().getColor(index == 0 ? R.color.p70_app_bg : R.color.gray_bg));
		album_videos.setTextColor(getResources().getColor(index == 1 ? R.color.p70_app_bg : R.color.gray_bg));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ip116s_album_pictures_tv) {
			showPage(0);
		} else if (id == R.id.ip116s_album_videos_tv) {
			showPage(1);
		} else if (id == R.id.ip116s_title_left_imgb) {
			onBack();
		} else if (id == R.id.ip116s_title_right_imgb) {
			if (index == 0) {
				pictureFragment.ActionRightImage();
			} else {
				videosFragment.ActionRightImage();
			}
		} else if (id == R.id.ip116s_title_right_tv) {
			if (index == 0) {
				pictureFragment.ActionRightText();
			} else {
				videosFragment.ActionRightText();
			}
		}
	}

	/**
	 * Back first leaves the shown page's edit mode, then the album.
	 */
	@Override
	public boolean onBack() {
		if (index == 0) {
			pictureFragment.ActionBack();
		} else {
			videosFragment.ActionBack();
		}
		// Always true, so the activity never handles back itself while the album shows.
		return true;
	}
}
