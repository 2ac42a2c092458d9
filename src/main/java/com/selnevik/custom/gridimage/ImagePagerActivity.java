/*
 * Shows the album's pictures one per page. onCreate copies the list from the intent, builds a
 * pager adapter that makes an ImageView for each page, jumps to the start index and keeps the
 * indicator in step with the current page. Delete asks for confirmation, then deleteCurrent
 * removes the file and the list entry, tells the listener, and either rebuilds the pages or closes
 * when none are left. The listener is a static field that the album sets before this screen
 * starts, so it outlives any single instance.
 */
package com.selnevik.custom.gridimage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnevik.SystemUtility;
import com.selnevik.p70.IPictureChangeListener;
import com.selnevik.p70.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Pages through the album's pictures at full size. The extras are "image_urls", the grid's list
 * of maps with "filePath", "day" and "time", and "image_index", the picture to start on. A picture
 * deleted here is removed from disk and the listener set by the album reloads its grid.
 */
public class ImagePagerActivity extends Activity implements View.OnClickListener {

	/**
	 * Static, so it stays set until setOnPictureChangeListener replaces it.
	 */
	private static IPictureChangeListener mListener;
	private ArrayList<HashMap<String, String>> urls;
	private ViewPager pager;
	private TextView indicator;
	private PagerAdapter adapter;

	public static void setOnPictureChangeListener(IPictureChangeListener listener) {
		mListener = listener;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ip116s_image_pager);
		// A copy, so removing a deleted picture here leaves the album's own list to its reload.
		urls = new ArrayList<HashMap<String, String>>();
		ArrayList<HashMap<String, String>> extra = (ArrayList<HashMap<String, String>>) getIntent()
				.getSerializableExtra("image_urls");
		// With no extra, the list stays empty: the pager shows no pages and delete returns early.
		if (extra != null) {
			urls.addAll(extra);
		}
		int index = getIntent().getIntExtra("image_index", 0);
		indicator = (TextView) findViewById(R.id.image_pager_indicator_tv);
		ImageButton back = (ImageButton) findViewById(R.id.image_pager_back_imgb);
		ImageButton delete = (ImageButton) findViewById(R.id.image_pager_delete_imgb);
		back.setOnClickListener(this);
		delete.setOnClickListener(this);
		pager = (ViewPager) findViewById(R.id.image_pager_vp);
		adapter = new PagerAdapter() {

			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page object is its own view, as returned by instantiateItem.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// A new ImageView is made for every page; views are not reused.
				ImageView image = new ImageView(ImagePagerActivity.this);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				ImageLoader.getInstance().displayImage("file://" + urls.get(position).get("filePath"), image);
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			// Pages are rebuilt after a delete, so none keeps showing a removed picture.
			@Override
			public int getItemPosition(Object object) {
				return POSITION_NONE;
			}
		};
		pager.setAdapter(adapter);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		pager.setCurrentItem(index);
		// showIndicator is also called directly, so the first page's text is set whether or not
		// the pager reports the start page as a change.
		showIndicator(index);
	}

	/**
	 * Shows "3/10" for the third of ten pictures, with its day and time.
	 */
	private void showIndicator(int position) {
		// Guards against an image_index outside the list and against an empty list.
		if (position < 0 || position >= urls.size()) {
			return;
		}
		HashMap<String, String> item = urls.get(position);
		indicator.setText((position + 1) + "/" + urls.size() + "  " + item.get("day") + " " + item.get("time"));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.image_pager_back_imgb) {
			finish();
		} else if (id == R.id.image_pager_delete_imgb) {
			// Nothing to delete, so no dialog is shown.
			if (urls.size() == 0) {
				return;
			}
			new AlertDialog.Builder(this).setTitle(R.string.ip116_archive_album_delete3)
					.setMessage(R.string.ip116_archive_album_delete1)
					.setNegativeButton(R.string.selnevik_no, null)
					.setPositiveButton(R.string.selnevik_yes, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteCurrent();
						}
					}).show();
		}
	}

	private void deleteCurrent() {
		// The page is read when the user confirms, not when the dialog opened.
		int position = pager.getCurrentItem();
		SystemUtility.deleteFile(new File(urls.get(position).get("filePath")));
		// Only this screen's copy changes; the album's list is refreshed through the listener.
		urls.remove(position);
		if (mListener != null) {
			mListener.onPictureChange();
		}
		if (urls.size() == 0) {
			// The last picture was deleted, so the screen closes instead of showing an empty
			// pager.
			finish();
			return;
		}
		// With POSITION_NONE every page is rebuilt, and the pager keeps its current index within
		// the shorter list. Deleting index 4 of 5 moves it to 3; deleting index 2 of 5 stays on 2,
		// which now shows the former third-from-last picture.
		adapter.notifyDataSetChanged();
		showIndicator(pager.getCurrentItem());
	}
}
