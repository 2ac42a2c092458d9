/*
 * Shows the album's pictures in a three-column grid. The constructor sorts the list in place,
 * newest first, publishes it in the static filesArray and empties the static selection. getView
 * sizes each cell to a third of the width, shows the day only over the first picture of each day,
 * and sets a click listener that either toggles the selection or opens the pager through the
 * fragment. Selections are stored as position strings, so they stay valid only while filesArray
 * keeps its order; a new adapter or hideCheckbox clears them. Both static lists are shared by
 * every instance.
 */
package com.selnevik.custom.gridimage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnevik.p70.R;
import com.selnevik.p70.fragment.IP116sAlbumPictureFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Picture grid of the album. Each entry is a map with "filePath", "day" and "time". Pictures of
 * one day sit together, and the first picture of each day carries the day above it. In edit mode
 * a tap selects or clears a picture; otherwise it opens the picture in ImagePagerActivity.
 */
public class Ip116sAlbumAdapter extends BaseAdapter {

	/**
	 * The cell side is screenWidth / COLUMNS in integer division: 1080 gives 360, and 1000 gives
	 * 333 with one pixel left over.
	 */
	private static final int COLUMNS = 3;
	/**
	 * Selected grid positions, kept as decimal strings. The fragment reads them to share and
	 * delete.
	 */
	public static List<String> mSelectedImage = new ArrayList<String>();
	/** The list the grid shows, so positions in mSelectedImage index into it. */
	public static ArrayList<HashMap<String, String>> filesArray = new ArrayList<HashMap<String, String>>();
	/**
	 * Receives the taps made outside edit mode.
	 */
	private IP116sAlbumPictureFragment fragment;
	private LayoutInflater mInflater;
	private int screenWidth;
	private boolean isShowCheckbox = false;

	public Ip116sAlbumAdapter(IP116sAlbumPictureFragment fragment, ArrayList<HashMap<String, String>> list,
			Context context, int wmWidth) {
		this.fragment = fragment;
		// File names carry the time they were taken, so the newest come first and the pictures of
		// one day sit together. The list is sorted in place, so the caller's positions match.
		Collections.sort(list, new Comparator<HashMap<String, String>>() {

			@Override
			public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
				return rhs.get("filePath").compareTo(lhs.get("filePath"));
			}
		});
		filesArray = list;
		// The old positions would point into the previous list, so the selection is emptied.
		mSelectedImage.clear();
		mInflater = LayoutInflater.from(context);
		screenWidth = wmWidth;
	}

	/**
	 * A new width resizes every cell on the redraw.
	 */
	public void setScreenWidth(int width) {
		screenWidth = width;
		notifyDataSetChanged();
	}

	public void showCheckbox() {
		isShowCheckbox = true;
		notifyDataSetChanged();
	}

	/**
	 * Leaves edit mode and forgets the selection.
	 */
	public void hideCheckbox() {
		isShowCheckbox = false;
		mSelectedImage.clear();
		notifyDataSetChanged();
	}

	public void selectAll() {
		mSelectedImage.clear();
		for (int i = 0; i < filesArray.size(); i++) {
			// Adds "0" to "n-1" without a redraw; the marks appear on the next
			// notifyDataSetChanged.
			mSelectedImage.add(String.valueOf(i));
		}
	}

	public void delectAll() {
		// Also changes the selection without a redraw.
		mSelectedImage.clear();
	}

	@Override
	public int getCount() {
		return filesArray.size();
	}

	@Override
	public Object getItem(int position) {
		return filesArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ip116s_item_album_picture, parent, false);
			holder = new ViewHolder();
			holder.day = (TextView) convertView.findViewById(R.id.album_picture_day_tv);
			holder.image = (ImageView) convertView.findViewById(R.id.album_picture_imgv);
			holder.time = (TextView) convertView.findViewById(R.id.album_picture_time_tv);
			holder.check = (CheckBox) convertView.findViewById(R.id.album_picture_cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> item = filesArray.get(position);
		String day = item.get("day");
		// The day is shown over the first picture of each day. The other cells keep its room, so
		// the rows of the grid stay level.
		if (position == 0 || !day.equals(filesArray.get(position - 1).get("day"))) {
			holder.day.setVisibility(View.VISIBLE);
		} else {
			holder.day.setVisibility(View.INVISIBLE);
		}
		holder.day.setText(day);
		holder.time.setText(item.get("time"));
		int size = screenWidth / COLUMNS;
		ViewGroup.LayoutParams lp = holder.image.getLayoutParams();
		lp.width = size;
		lp.height = size;
		holder.image.setLayoutParams(lp);
		ImageLoader.getInstance().displayImage("file://" + item.get("filePath"), holder.image);

		// The key is a String, so remove(key) below removes it by value through remove(Object),
		// not by index through remove(int).
		final String key = String.valueOf(position);
		holder.check.setVisibility(isShowCheckbox ? View.VISIBLE : View.GONE);
		holder.check.setChecked(mSelectedImage.contains(key));
		// A new listener is set on every bind, so a recycled cell acts on the position it shows
		// now.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isShowCheckbox) {
					if (mSelectedImage.contains(key)) {
						mSelectedImage.remove(key);
					} else {
						mSelectedImage.add(key);
					}
					// Redraws so the check mark follows the change.
					notifyDataSetChanged();
				} else {
					// The whole list is passed so the pager can move through every picture.
					fragment.imageBrower(position, filesArray);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView day;
		ImageView image;
		TextView time;
		CheckBox check;
	}
}
