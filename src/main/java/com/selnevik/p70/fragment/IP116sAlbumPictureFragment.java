/*
 * Shows a device's snapshot pictures as a grid and lets the user select, share or delete them.
 * onCreateView resolves the device's snapshot folder and starts MyTask, whose background step
 * turns matching file names into path, day and time entries. Its UI step installs a fresh adapter
 * and updates the picture count on the parent album fragment. Selection lives in the static
 * Ip116sAlbumAdapter.mSelectedImage and filesArray, which onClick and delVideo read by position.
 * Edit mode is held in isEdit together with the parent's static action-bar views, and several
 * paths leave it the same way. onStop cancels an unfinished load and onResume restarts it.
 */
package com.selnevik.p70.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.activity.IP116sMainActivity;
import com.selnevik.custom.gridimage.ImagePagerActivity;
import com.selnevik.custom.gridimage.Ip116sAlbumAdapter;
import com.selnevik.p70.IPictureChangeListener;
import com.selnevik.p70.R;
import com.selnevik.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Album Picture Fragment
 * 
 */
public class IP116sAlbumPictureFragment extends IP116sBaseFragment implements MediaScannerConnection.MediaScannerConnectionClient,
		IPictureChangeListener {

	private static final Log LOG = Log.getLog();
	private FragmentManager ftm;
	private GridView gridView;
	private File folder;
	/**
	 * The list shown by the grid; ActionRightText, ActionRightImage and ActionBack do nothing of
	 * their own while it is empty.
	 */
	private ArrayList<HashMap<String, String>> listpath = new ArrayList<HashMap<String, String>>();
	private Ip116sAlbumAdapter mAdapter;
	private View v;
	/**
	 * True while the grid shows checkboxes and the share/delete bar is visible.
	 */
	private boolean isEdit = false;
	/**
	 * True means the next ActionRightText selects all; false means it deselects all.
	 */
	private boolean isSelect = true;
	/**
	 * SCAN_PATH is written on the background thread in doInBackground and read later in
	 * onMediaScannerConnected.
	 */
	private String SCAN_PATH, picturePath;
	private String[] allFiles;
	private MediaScannerConnection conn;
	private static final String FILE_TYPE = "image/*";
	private int screenWidth;
	private String deviceId;
	/**
	 * Both widths come from the default display: wmWidth goes to the adapter's constructor, and
	 * screenWidth to setScreenWidth.
	 */
	private int wmWidth;
	private RelativeLayout albumpicShareanddel;
	private ImageButton share_btn;

	/**
	 * The latest load; onStop cancels it while unfinished, and onResume starts a new one if it was
	 * cancelled.
	 */
	private AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> onStartTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		v = inflater.inflate(R.layout.ip116s_frag_picture_videos, null);
		ftm = getActivity().getSupportFragmentManager();
		initView();
		deviceId = getCache().getIP116DeviceId();
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		wmWidth = wm.getDefaultDisplay().getWidth();

		// The empty file name gives the folder itself, and its listing is what MyTask parses.
		folder = new File(SystemUtility.getSnapshotPath(deviceId, ""));

		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;

		if (folder != null) {
			onStartTask = new MyTask().execute();
		}

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A load that onStop cancelled runs again.
		if (onStartTask != null && onStartTask.isCancelled()) {
			onStartTask = new MyTask().execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.del_btn2:
			delVideo();
			break;

		case R.id.share_btn:
			// Selected positions are kept as strings and parsed with Integer.valueOf; a position
			// at or past filesArray's size is skipped.
			List<String> selected = Ip116sAlbumAdapter.mSelectedImage;
			if (selected.size() == 0)
				break;
			ArrayList<HashMap<String, String>> mFileArray = Ip116sAlbumAdapter.filesArray;
			List<String> mlistPath = new ArrayList<String>();
			String filepath;
			int position;
			int size = mFileArray.size();
			for (int i = 0; i < selected.size(); i++) {
				position = Integer.valueOf(selected.get(i));
				// When filesArray holds exactly one entry, the first selected position is shared
				// on its own and the method returns. Otherwise all valid paths go to
				// shareMultipleImage, even when only one is selected.
				if (size == 1) {
					filepath = mFileArray.get(position).get("filePath");
					shareSingleImage(filepath, SHARE_TYPE_IMG);
					return;
				}
				if (position < size) {
					filepath = mFileArray.get(position).get("filePath");
					mlistPath.add(filepath);
				}
			}
			shareMultipleImage(mlistPath, SHARE_TYPE_IMG);
			break;
		default:
			break;
		}
	}

	@Override
	public void onStop() {
		// Leaves edit mode the same way hideActionTitle does, then cancels an unfinished load with
		// interruption before the fragment stops.
		albumpicShareanddel.setVisibility(View.GONE);
		if (isEdit) {
			if (mAdapter != null)
				mAdapter.hideCheckbox();
			IP116sAlbumFragment.actionRightText.setVisibility(View.GONE);
			IP116sAlbumFragment.actionRight_imgb.setVisibility(View.VISIBLE);
			IP116sAlbumFragment.actionBack_imgb.setImageResource(R.drawable.ip116s_ic_back);
			IP116sAlbumFragment.actionRight_imgb.setImageResource(R.drawable.ip116s_ic_edit);

			isEdit = false;
		}
		if (onStartTask != null && onStartTask.getStatus() != AsyncTask.Status.FINISHED) {
			onStartTask.cancel(true);
		}
		super.onStop();
	}

	class MyTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {

			// A new list is filled on the background thread. It becomes listpath and the adapter's
			// data in onPostExecute, so the grid keeps reading the list it shows until then.
			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			// allFiles is a field, so it is replaced on every load.
			allFiles = folder.list();

			if (allFiles != null && allFiles.length > 0) {
				String mFileName, fileName, month, year, minute, h, mDay, mTime;
				HashMap<String, String> map;
				int size = allFiles.length;
				// Walks the names from last to first, so the grid lists them in reverse of the
				// order folder.list returned.
				for (int i = size; i > 0; i--) {
					fileName = allFiles[i - 1];
					// Only names containing ".png" and PIC_FILE_NAME are kept. After PIC_FILE_NAME
					// is removed the rest must be exactly 19 characters. The code reads year from
					// 0-3, month from 4-5, day from 6-7, hour from 9-10, minute from 11-12 and
					// second from 13-14.
					if (fileName.contains(".png") && fileName.contains(SystemUtility.PIC_FILE_NAME)) {
						mFileName = fileName.replace(SystemUtility.PIC_FILE_NAME, "");
						if (mFileName.length() == 19) {
							year = mFileName.substring(0, 4);
							LOG.i("year:" + year);
							month = mFileName.substring(4, 6);
							// Drops a leading zero from the month, so "03" becomes "3" while "12"
							// stays as it is.
							String monthStr = month.substring(0, 1);
							if (monthStr.equals("0")) {
								month = month.substring(1, 2);
							}

							LOG.i("month:" + month);
							String day = mFileName.substring(6, 8);
							LOG.i("date:" + day);
							// Type 0 gives year/month/day and 1 gives month/day/year. Type 2 and
							// any other value give day/month/year.
							int timeType = NativeAgent.getCache().getIP116DeviceTime();
							switch (timeType) {
							case 0:
								mDay = year + "/" + month + "/" + day;
								break;
							case 1:
								mDay = month + "/" + day + "/" + year;
								break;
							case 2:
								mDay = day + "/" + month + "/" + year;
								break;
							default:
								mDay = day + "/" + month + "/" + year;
								break;
							}
							LOG.i("mDay :" + mDay);
							h = mFileName.substring(9, 11);
							LOG.i("h :" + h);
							minute = mFileName.substring(11, 13);
							LOG.i("m :" + minute);
							String second = mFileName.substring(13, 15);
							LOG.i("s :" + second);

							// h is two characters, so hourStr equals h. Hour "00" keeps both
							// zeros, "09" becomes "9", and "14" stays, giving for example
							// "9:30:15".
							String hourStr = h.substring(0, 2);
							if (hourStr.equals("00")) {
								mTime = h + ":" + minute + ":" + second;
							} else {
								String hourFirstDigit = h.substring(0, 1);
								if (hourFirstDigit.equals("0")) {
									h = h.substring(1, 2);
								}
								mTime = h + ":" + minute + ":" + second;
							}

							LOG.i("mTime:" + mTime);
							// Each entry holds filePath, day, time and flag, with flag starting as
							// "false".
							picturePath = SystemUtility.getSnapshotPath(deviceId, fileName);
							map = new HashMap<String, String>();
							map.put("filePath", picturePath);
							map.put("day", mDay);
							map.put("time", mTime);
							map.put("flag", "false");
							list.add(map);
						}
					}
				}
				// Only one path is handed to the scanner per load: the first name from
				// folder.list, whether or not it passed the filter above.
				SCAN_PATH = SystemUtility.getSnapshotPath(deviceId, allFiles[0]);
				startScan(); // Refresh MediaDB
			}

			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {

			listpath = result;
			mAdapter = new Ip116sAlbumAdapter(IP116sAlbumPictureFragment.this, result, getActivity(), wmWidth);
			gridView.setAdapter(mAdapter);
			mAdapter.setScreenWidth(screenWidth);
			int count = result.size();
			if (IP116sAlbumFragment.album_pictures != null) {
				// The label shows the count in parentheses only when at least one picture was
				// found.
				if (count > 0)
					IP116sAlbumFragment.album_pictures.setText(getResources().getString(R.string.ip116_album_pictures)
							+ "(" + count + ")");
				else
					IP116sAlbumFragment.album_pictures.setText(getResources().getString(R.string.ip116_album_pictures));
			}
		}
	}

	@SuppressLint("ResourceAsColor")
	private void delVideo() {

		if (listpath == null || listpath.size() == 0)
			return;

		final List<String> selected = Ip116sAlbumAdapter.mSelectedImage;
		if (selected.size() == 0)
			return;

		final Dialog build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.ip116s_formatsd_dialog);
		LinearLayout dialogRL = (LinearLayout) build.findViewById(R.id.dialog_back);
		dialogRL.setVisibility(View.VISIBLE);

		TextView title_tv = (TextView) build.findViewById(R.id.dialog_title);
		TextView content_tv = (TextView) build.findViewById(R.id.dialog_content);
		content_tv.setText(R.string.ip116_archive_album_delete1);
		title_tv.setText(R.string.ip116_archive_album_delete3);

		dialogRL.setBackgroundDrawable(getResources().getDrawable(R.drawable.pt180_replay_dialog));

		Button cancelButton = (Button) build.findViewById(R.id.dialog_cancel);
		Button okButton = (Button) build.findViewById(R.id.dialog_ok);
		okButton.setBackgroundResource(R.drawable.ip116_btn_share_white_selector);
		okButton.setTextColor(getResources().getColor(R.color.gray_bg));
		cancelButton.setBackgroundResource(R.drawable.ip116_btn_share_yellow_selector);
		cancelButton.setTextColor(getResources().getColor(R.color.white));

		LinearLayout update_bg = (LinearLayout) build.findViewById(R.id.prv_background);
		// This shared dialog layout also holds a prv_background section, which is hidden here.
		update_bg.setVisibility(View.GONE);

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Puts the parent's action bar back to its non-edit state before the files are
				// removed.
				IP116sAlbumFragment.actionRight_imgb.setVisibility(View.VISIBLE);
				IP116sAlbumFragment.actionBack_imgb.setImageResource(R.drawable.ip116s_ic_back);
				IP116sAlbumFragment.actionRight_imgb.setImageResource(R.drawable.ip116s_ic_edit);
				albumpicShareanddel.setVisibility(View.GONE);

				IP116sAlbumFragment.actionRightText.setVisibility(View.GONE);
				ArrayList<HashMap<String, String>> mFileArray = Ip116sAlbumAdapter.filesArray;
				int position;
				String filepath;
				int size = mFileArray.size();
				for (int i = 0; i < selected.size(); i++) {
					position = Integer.valueOf(selected.get(i));
					// Positions at or past filesArray's size are ignored, as in the share path.
					if (position < size) {
						filepath = mFileArray.get(position).get("filePath");
						File file = new File(filepath);
						SystemUtility.deleteFile(file);
					}
				}

				// The reload runs asynchronously, so hideCheckbox and notifyDataSetChanged act on
				// the current adapter. onPostExecute then replaces it with a new one. It is kept
				// in onStartTask, so onStop cancels it and onResume runs it again.
				onStartTask = new MyTask().execute();
				mAdapter.hideCheckbox();
				mAdapter.notifyDataSetChanged();
				isEdit = false;
				build.dismiss();

			}
		});
	}

	@Override
	public void hideActionTitle() {
		albumpicShareanddel.setVisibility(View.GONE);
		if (isEdit) {
			if (mAdapter != null)
				mAdapter.hideCheckbox();
			IP116sAlbumFragment.actionRightText.setVisibility(View.GONE);
			IP116sAlbumFragment.actionRight_imgb.setVisibility(View.VISIBLE);
			IP116sAlbumFragment.actionBack_imgb.setImageResource(R.drawable.ip116s_ic_back);
			IP116sAlbumFragment.actionRight_imgb.setImageResource(R.drawable.ip116s_ic_edit);
			isEdit = false;
		}
	}

	private void initView() {

		gridView = (GridView) v.findViewById(R.id.gridView);

		albumpicShareanddel = (RelativeLayout) v.findViewById(R.id.albumpic_shareanddel);
		albumpicShareanddel.setVisibility(View.GONE);
		albumpicShareanddel.setAlpha(0.6f);

		ImageButton del_btn = (ImageButton) v.findViewById(R.id.del_btn2);
		del_btn.setColorFilter(getResources().getColor(R.color.textcolot));
		del_btn.setOnClickListener(this);
		share_btn = (ImageButton) v.findViewById(R.id.share_btn);
		share_btn.setOnClickListener(this);
	}

	/**
	 * Registers this fragment as ImagePagerActivity's static picture-change listener so that
	 * onPictureChange reloads the grid, then opens the pager at the given index with request code
	 * 1001.
	 */
	public void imageBrower(int position, ArrayList<HashMap<String, String>> dataList) {
		Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
		intent.putExtra("image_urls", dataList);
		intent.putExtra("image_index", position);
		ImagePagerActivity.setOnPictureChangeListener(this);
		startActivityForResult(intent, 1001);
	}

	private void startScan() {
		// Disconnects any earlier connection first, so only the newest one is held. Connecting
		// leads to onMediaScannerConnected, which scans SCAN_PATH.
		if (conn != null) {
			conn.disconnect();
		}
		conn = new MediaScannerConnection(getActivity(), this);
		conn.connect();
	}

	@Override
	public void onMediaScannerConnected() {
		conn.scanFile(SCAN_PATH, FILE_TYPE);
	}

	@Override
	public void onDestroy() {
		if (conn != null)
			conn.disconnect();
		super.onDestroy();
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		// conn is cleared after the scan, so onDestroy has nothing left to disconnect.
		conn.disconnect();
		conn = null;
	}

	public void ActionRightText() {
		if (listpath == null || listpath.size() == 0)
			return;

		// The label names the action the next tap will take: after selectAll it reads deselect,
		// and after delectAll it reads select.
		isSelect = !isSelect;
		if (!isSelect) {
			IP116sAlbumFragment.actionRightText.setText(R.string.ip116_archive_album_deselect);
			mAdapter.selectAll();
		} else {
			IP116sAlbumFragment.actionRightText.setText(R.string.ip116_archive_album_select);
			mAdapter.delectAll();
		}
		mAdapter.notifyDataSetChanged();
	}

	public void ActionRightImage() {
		if (listpath == null || listpath.size() == 0)
			return;

		// Only the switch into edit mode changes the UI here; the other branch only refreshes the
		// grid. ActionBack, hideActionTitle, onStop and the delete confirmation each restore the
		// action bar.
		isEdit = !isEdit;
		if (isEdit) {
			IP116sAlbumFragment.actionRightText.setVisibility(View.VISIBLE);
			mAdapter.delectAll();
			IP116sAlbumFragment.actionRightText.setText(R.string.ip116_archive_album_select);
			// Reset so the first ActionRightText after entering edit mode selects all.
			isSelect = true;
			IP116sAlbumFragment.actionRight_imgb.setVisibility(View.GONE);
			IP116sAlbumFragment.actionBack_imgb.setImageResource(R.drawable.ip116_nav_icon_x);
			mAdapter.showCheckbox();
			albumpicShareanddel.setVisibility(View.VISIBLE);
		}
		mAdapter.notifyDataSetChanged();
	}

	public void ActionBack() {
		// With an empty grid there is no edit mode to leave, so back always goes straight to
		// onBack.
		if (listpath == null || listpath.size() == 0) {
			onBack();
			return;
		}

		if (isEdit) {
			if (mAdapter != null)
				mAdapter.hideCheckbox();
			IP116sAlbumFragment.actionRightText.setVisibility(View.GONE);
			IP116sAlbumFragment.actionRight_imgb.setVisibility(View.VISIBLE);
			IP116sAlbumFragment.actionBack_imgb.setImageResource(R.drawable.ip116s_ic_back);
			IP116sAlbumFragment.actionRight_imgb.setImageResource(R.drawable.ip116s_ic_edit);
			albumpicShareanddel.setVisibility(View.GONE);
			isEdit = false;
		} else {
			onBack();
		}
	}

	public void ActionCenterName() {
	}

	public void shareText() {
		// Sends a fixed text through the system chooser, which has an empty title.
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_TEXT, "This is my Share text.");
		shareIntent.setType("text/plain");
		startActivity(Intent.createChooser(shareIntent, ""));
	}

	@Override
	public void onPictureChange() {
		// Reloads the grid after the pager reports a change, keeping the task in onStartTask so
		// that onStop can cancel it.
		if (folder != null) {
			onStartTask = new MyTask().execute();
		}
	}

	@Override
	public boolean onBack() {
		// Resets the parent album fragment's index to 0 and asks the main activity to show
		// fragment 0. mContext must be an IP116sMainActivity or the cast fails.
		IP116sAlbumFragment.index = 0;
		IP116sMainActivity main = (IP116sMainActivity) mContext;
		main.startFragment(0);
		if (mAdapter != null)
			mAdapter.hideCheckbox();
		return true;
	}

}
