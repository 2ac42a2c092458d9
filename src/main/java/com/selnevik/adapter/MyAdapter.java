/*
 * Supplies a list view with one row per video: the first frame, the time, and a day header on the
 * first row of each day. The constructor sorts the caller's list in place, newest first. getView
 * compares each row's day with the day of the row before it to decide whether to show the header.
 * showCheckbox and hideCheckbox only switch edit mode and redraw. The selected state is read from
 * each map's "flag" and is not kept here.
 */
package com.selnevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnevik.p70.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Rows of the album's video list. Each row is a map with "filePath" (the first-frame .png of the
 * video), "day", "time" and "flag" ("true" when selected). Rows of one day sit under one day
 * header. In edit mode the check mark shows which rows are flagged.
 */
public class MyAdapter extends BaseAdapter {

	/**
	 * The caller's own list, so changes the caller makes to the maps show on the next redraw.
	 */
	private ArrayList<HashMap<String, String>> list;
	private LayoutInflater mInflater;
	private boolean isShowCheckbox = false;

	public MyAdapter(ArrayList<HashMap<String, String>> list, Context context) {
		// File names carry the time they were recorded, so the newest come first and the videos of
		// one day sit together. The list is sorted in place, so the caller's positions match.
		Collections.sort(list, new Comparator<HashMap<String, String>>() {

			@Override
			public int compare(HashMap<String, String> lhs, HashMap<String, String> rhs) {
				// Comparing rhs with lhs gives descending order: a path that comes later in text
				// order is listed first.
				return rhs.get("filePath").compareTo(lhs.get("filePath"));
			}
		});
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	public void showCheckbox() {
		isShowCheckbox = true;
		notifyDataSetChanged();
	}

	public void hideCheckbox() {
		isShowCheckbox = false;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row keeps its views in the tag, so findViewById runs only when a row is first
		// inflated.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ip116s_item_album_video, parent, false);
			holder = new ViewHolder();
			holder.date_rlt = (RelativeLayout) convertView.findViewById(R.id.album_video_date_rlt);
			holder.date_tv = (TextView) convertView.findViewById(R.id.album_video_date_tv);
			holder.picture = (ImageView) convertView.findViewById(R.id.album_video_imgv);
			holder.time_tv = (TextView) convertView.findViewById(R.id.album_video_time_tv);
			holder.videosCheckbox = (CheckBox) convertView.findViewById(R.id.album_video_cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, String> item = list.get(position);
		String day = item.get("day");
		// For days A, A, B, rows 0 and 2 show the header and row 1 hides it. This works only
		// because the sort keeps the rows of one day next to each other. GONE gives up the
		// header's height, unlike the picture grid.
		if (position == 0 || !day.equals(list.get(position - 1).get("day"))) {
			holder.date_rlt.setVisibility(View.VISIBLE);
		} else {
			holder.date_rlt.setVisibility(View.GONE);
		}
		// The text is set even when the header is hidden, so a recycled row is right when it
		// shows.
		holder.date_tv.setText(day);
		holder.time_tv.setText(item.get("time"));
		ImageLoader.getInstance().displayImage("file://" + item.get("filePath"), holder.picture);
		// The mark is shown only on flagged rows, the same way a tap in edit mode shows or hides
		// it through its alpha.
		boolean checked = "true".equals(item.get("flag"));
		holder.videosCheckbox.setVisibility(isShowCheckbox ? View.VISIBLE : View.GONE);
		holder.videosCheckbox.setChecked(checked);
		holder.videosCheckbox.setAlpha(checked ? 1.0f : 0.0f);
		return convertView;
	}

	/**
	 * videosCheckbox is public so code outside the adapter that holds a row's tag can change its
	 * mark.
	 */
	public static class ViewHolder {
		public CheckBox videosCheckbox;
		RelativeLayout date_rlt;
		TextView date_tv;
		ImageView picture;
		TextView time_tv;
	}
}
