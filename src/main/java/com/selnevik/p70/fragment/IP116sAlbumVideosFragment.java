/*
 * Lists the current device's recorded video clips as thumbnails and lets the user play, share or
 * delete them, using two lists of which one is visible at a time. A background MyTask reads the
 * device's record folder, keeps the PNG thumbnails, and turns each name into a display date and
 * time. The resulting list of maps becomes listHash. Both adapters, the handler and the action-bar
 * methods read it and edit its "flag" entries. In normal mode the swipe list offers share and
 * delete on each row; ActionRightImage switches to edit mode, where the plain list shows
 * checkboxes and the share and delete bar act on every flagged row. A video path is always made
 * from its thumbnail path by swapping the last three characters for "mp4", and the clip count is
 * written into the parent's album_videos label after each change.
 */
package com.selnevik.p70.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.activity.IP116sMainActivity;
import com.selnevik.adapter.MyAdapter;
import com.selnevik.custom.view.SwipeMenu;
import com.selnevik.custom.view.SwipeMenuCreator;
import com.selnevik.custom.view.SwipeMenuItem;
import com.selnevik.custom.view.SwipeMenuListView;
import com.selnevik.p70.IPictureChangeListener;
import com.selnevik.p70.R;
import com.selnevik.p70.activity.IP116AlbumVideoPlayActivity;
import com.selnevik.utils.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/****************************************************************************
 * include png & mp4, display png.
 * 
 * 
 ****************************************************************************/

public class IP116sAlbumVideosFragment extends IP116sBaseFragment
		implements MediaScannerConnection.MediaScannerConnectionClient,
		IPictureChangeListener {
	/**
	 * Root view inflated in onCreateView; initView finds every child view through it.
	 */
	private View v;
	private MyAdapter mAdapter;
	/**
	 * Names from the latest listing of folder; MyTask reads them off the UI thread and uses the
	 * first one as the scan path.
	 */
	private String[] allFiles;
	private File folder;
	private Dialog build;
	private final static Log LOG = Log.getLog();
	/**
	 * Path given to the media scanner once it connects; MyTask.doInBackground writes it before
	 * onPostExecute starts the scan.
	 */
	private String SCAN_PATH;
	/**
	 * True while the checkbox list is shown; several methods restore the normal action bar only
	 * when it is set.
	 */
	private boolean isEdit = false;
	/**
	 * Current scanner connection, replaced by startScan and set to null once its scan completes.
	 */
	private MediaScannerConnection conn;

	private static final String FILE_TYPE = "image/*";

	private String[] listDate;
	private ListView mListView;
	/**
	 * Count of rows whose flag is "true", changed on each toggle and reset to 0 after a batch
	 * delete.
	 */
	private int checkNum;
	private RelativeLayout shareanddel;
	/**
	 * Rows behind both lists: each map holds "filePath" (the png thumbnail), "day", "time" and
	 * "flag" ("true" or "false"); null until a MyTask finishes, and the action methods treat null
	 * like an empty list.
	 */
	private ArrayList<HashMap<String, String>> listHash;
	private String gid;

	/**
	 * Handler message codes: SHOW_EDIT swaps in the checkbox list, HIDE_EDIT deletes flagged rows
	 * and returns to the swipe list, DEL hides the bar and queues HIDE_EDIT 200 ms later.
	 */
	protected static final int SHOW_EDIT = 0;
	protected static final int HIDE_EDIT = 1;
	protected static final int DEL = 2;
	private FragmentManager ftm;
	private SwipeMenuListView mSwipeMenuListView;
	/**
	 * Select-all state for ActionRightText; reset to false each time edit mode is entered.
	 */
	private boolean isSelect;
	/**
	 * Kept so onStop can cancel a listing still in progress.
	 */
	private AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> onStartTask;

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		ftm = getActivity().getSupportFragmentManager();
		v = inflater.inflate(R.layout.ip116s_frag_videos, null);
		// Device id that picks the record folder; every getRecordPath call in this class gets it.
		gid = NativeAgent.getCache().getIP116DeviceId();
		initView();

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(final SwipeMenu menu) {

				// This first item carries the share icon and is reported as index 0.
				SwipeMenuItem shareItem = new SwipeMenuItem(
						getActivity().getApplicationContext());
				shareItem.setBackground(new ColorDrawable(getResources()
						.getColor(R.color.p70_app_bg)));
				// 68 dp converted to pixels for the screen density; both buttons use the same
				// width.
				shareItem.setWidth(dp2px(68));
				shareItem.setIcon(R.drawable.ip116_ic_replay_share);
				menu.addMenuItem(shareItem);
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getActivity().getApplicationContext());
				deleteItem.setBackground(new ColorDrawable(getResources()
						.getColor(R.color.delcolor)));
				deleteItem.setWidth(dp2px(68));
				deleteItem.setIcon(R.drawable.ip116_ic_replay_sl_delete);
				menu.addMenuItem(deleteItem);
			}
		};

		mSwipeMenuListView.setMenuCreator(creator);
		mSwipeMenuListView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// index follows the order in which create added the items, so 1 is the
						// delete item.
						switch (index) {
						case 0:
							// Replaces the last three characters of the thumbnail path, e.g.
							// ".../clip.png" becomes ".../clip.mp4".
							String url = listHash.get(position).get("filePath");
							String mFileUrl = url.subSequence(0,
									url.length() - 3) + "mp4";
							shareSingleImage(mFileUrl, SHARE_TYPE_VODE);
							break;
						case 1:
							// A non-negative position makes delVideo confirm and delete only this
							// row.
							delVideo(position);
							break;
						default:
							break;
						}
					}
				});

		// set SwipeListener
		mSwipeMenuListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {

			}

			@Override
			public void onSwipeEnd(int position) {

			}
		});
		mSwipeMenuListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Returning false leaves the long press unconsumed.
						return false;
					}
				});

		// A tap in normal mode opens the player with the whole row list and the tapped position.
		mSwipeMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext,
						IP116AlbumVideoPlayActivity.class);
				// The list can go into the Intent because ArrayList and HashMap of strings are
				// Serializable.
				intent.putExtra("listHash", listHash);
				intent.putExtra("position", position);
				intent.putExtra("size", listHash.size());
				// Set as a static listener on the play activity before it starts, so that activity
				// can call onPictureChange, which re-reads the folder.
				IP116AlbumVideoPlayActivity.setOnPictureChangeListener(IP116sAlbumVideosFragment.this);
				startActivity(intent);
			}
		});

		// With entries, parsing runs in MyTask; otherwise both lists get an empty adapter, and
		// listHash keeps its old value, which is null on first creation.
		folder = new File(SystemUtility.getRecordPath(gid, ""));
		if (folder != null) {
			allFiles = folder.list();
			if (allFiles != null && allFiles.length > 0) {
				// doInBackground runs off the UI thread and its rows come back in onPostExecute.
				onStartTask = new MyTask().execute();
			} else {
				ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
				mAdapter = new MyAdapter(result, getActivity());
				mListView.setAdapter(mAdapter);
				mSwipeMenuListView.setAdapter(mAdapter);
				// result was just created empty, so this branch always sets the plain title
				// without a count.
				int count = result.size();
				// album_videos is a static view owned by the parent album fragment and may be
				// null.
				if (IP116sAlbumFragment.album_videos != null) {
					if (count > 0) {
						IP116sAlbumFragment.album_videos.setText(getResources().getString(
								R.string.ip116_album_videos)
								+ "(" + count + ")");
					} else {
						IP116sAlbumFragment.album_videos.setText(getResources().getString(
								R.string.ip116_album_videos));
					}
				}
			}
		}
		return v;
	}

	private void initView() {
		mListView = (ListView) v.findViewById(R.id.albumvideo_listView);
		mSwipeMenuListView = (SwipeMenuListView) v
				.findViewById(R.id.swipeMenuListView);
		ImageButton del_btn = (ImageButton) v.findViewById(R.id.del_btn2);
		ImageButton share_btn = (ImageButton) v.findViewById(R.id.share_btn);
		// Both buttons go to this fragment's onClick, which tells them apart by view id.
		share_btn.setOnClickListener(this);
		shareanddel = (RelativeLayout) v
				.findViewById(R.id.albumpic_shareanddel);
		listDate = getActivity().getResources().getStringArray(
				R.array.list_date);
		del_btn.setOnClickListener(this);
		del_btn.setColorFilter(getResources().getColor(R.color.textcolot));
		// Starts in normal mode: swipe list shown, checkbox list and share and delete bar hidden.
		shareanddel.setVisibility(View.GONE);
		mSwipeMenuListView.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row view's tag is cast to MyAdapter's ViewHolder to reach its checkbox.
				MyAdapter.ViewHolder holder = (com.selnevik.adapter.MyAdapter.ViewHolder) view
						.getTag();
				holder.videosCheckbox.toggle();
				// The checkbox state after the toggle sets the row flag; alpha 1 shows the tick,
				// alpha 0 hides it, and checkNum follows each change.
				if (holder.videosCheckbox.isChecked()) {
					listHash.get(position).put("flag", "true");
					checkNum++;
					holder.videosCheckbox.setAlpha(1.0f);
				} else {
					listHash.get(position).put("flag", "false");
					checkNum--;
					holder.videosCheckbox.setAlpha(0.0f);
				}

			}
		});
	}

	@Override
	public void hideActionTitle() {
		// The bar is always hidden, but the swipe list and the edit and back icons are restored
		// only if edit mode was on, so repeated calls change nothing more.
		shareanddel.setVisibility(View.GONE);
		if (isEdit) {
			if (mAdapter != null) {
				mAdapter.hideCheckbox();
			}
			mSwipeMenuListView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			IP116sAlbumFragment.actionRightText.setVisibility(View.GONE);
			IP116sAlbumFragment.actionRight_imgb.setVisibility(View.VISIBLE);
			IP116sAlbumFragment.actionBack_imgb
					.setImageResource(R.drawable.ip116s_ic_back);
			IP116sAlbumFragment.actionRight_imgb
					.setImageResource(R.drawable.ip116s_ic_edit);
			isEdit = false;
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// -1 tells delVideo to act on every flagged row.
		if (viewId == R.id.del_btn2) {
			delVideo(-1);
		} else if (viewId == R.id.share_btn) {
			if (listHash == null || listHash.size() == 0) {
				return;
			}
			// Collects the mp4 path of every flagged row.
			Iterator<HashMap<String, String>> iterator = listHash.iterator();
			List<String> shareList = new ArrayList<String>();
			while (iterator.hasNext()) {
				HashMap<String, String> temp = iterator.next();
				String flag = temp.get("flag");
				if (flag.equals("true")) {
					String url = temp.get("filePath");
					String mFileUrl = url.subSequence(0, url.length() - 3)
							+ "mp4";
					shareList.add(mFileUrl);
				}
			}
			if (shareList != null && shareList.size() != 0) {
				// One path goes to the single share call and two or more to the multiple one; with
				// nothing flagged, nothing is shared.
				if (shareList.size() == 1) {
					shareSingleImage(shareList.get(0), SHARE_TYPE_VODE);
				} else {
					shareMultipleImage(shareList, SHARE_TYPE_VODE);
				}

			}
		}

	}

	@Override
	public boolean onBack() {
		// Resets the parent's static tab index to 0 and asks the host for fragment 0; mContext
		// must be an IP116sMainActivity or the cast throws ClassCastException.
		IP116sAlbumFragment.index = 0;
		IP116sMainActivity main = (IP116sMainActivity) mContext;
		main.startFragment(0);
		return true;
	}

	/**
	 * Asks for confirmation and deletes on OK. With position -1 the target is every flagged row,
	 * and the method returns without a dialog if none is flagged; any other value names one row.
	 * Cancel only dismisses.
	 */
	@SuppressLint("ResourceAsColor")
	private void delVideo(final int position) {
		if (listHash == null || listHash.size() == 0) {
			return;
		}
		if (position == -1) {
			boolean isDel = false;
			if (listHash == null || listHash.size() == 0) {
				return;
			}
			Iterator<HashMap<String, String>> iterator = listHash.iterator();
			while (iterator.hasNext()) {
				HashMap<String, String> temp = iterator.next();
				String flag = temp.get("flag");
				if (flag.equals("true")) {
					isDel = true;
				}
			}
			if (!isDel) {
				return;
			}
		}
		// Kept in a field so the button listeners can dismiss it.
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.ip116s_formatsd_dialog);
		LinearLayout dialogRL = (LinearLayout) build
				.findViewById(R.id.dialog_back);
		dialogRL.setVisibility(View.VISIBLE);
		TextView title_tv = (TextView) build.findViewById(R.id.dialog_title);
		TextView contentTv = (TextView) build.findViewById(R.id.dialog_content);
		title_tv.setText(R.string.ip116_archive_album_delete2);
		dialogRL.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pt180_replay_dialog));
		Button cancelButton = (Button) build.findViewById(R.id.dialog_cancel);
		Button okButton = (Button) build.findViewById(R.id.dialog_ok);
		okButton.setBackgroundResource(R.drawable.ip116_btn_share_white_selector);
		okButton.setTextColor(getResources().getColor(R.color.gray_bg));
		cancelButton
				.setBackgroundResource(R.drawable.ip116_btn_share_yellow_selector);
		cancelButton.setTextColor(getResources().getColor(R.color.white));
		LinearLayout prv_background = (LinearLayout) build
				.findViewById(R.id.prv_background);
		prv_background.setVisibility(View.GONE);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Single delete removes both the png and its mp4, then drops the row and rebuilds
				// the swipe list in normal mode.
				if (position != -1) {
					String url = listHash.get(position).get("filePath");
					File file = new File(url);
					deleteFile(file);
					String mFileUrl = url.subSequence(0, url.length() - 3)
							+ "mp4";
					File mfile = new File(mFileUrl);
					deleteFile(mfile);
					IP116sAlbumFragment.actionRight_imgb
							.setVisibility(View.VISIBLE);
					IP116sAlbumFragment.actionBack_imgb
							.setImageResource(R.drawable.ip116s_ic_back);
					IP116sAlbumFragment.actionRight_imgb
							.setImageResource(R.drawable.ip116s_ic_edit);
					IP116sAlbumFragment.actionRightText
							.setVisibility(View.GONE);

					// Removing by index shifts later rows down; the new adapter is built over the
					// shortened list.
					listHash.remove(position);
					mAdapter = new MyAdapter(listHash, getActivity());
					mAdapter.hideCheckbox();
					mSwipeMenuListView.setAdapter(mAdapter);
					mSwipeMenuListView.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
					shareanddel.setVisibility(View.GONE);
					if (listHash.size() > 0) {
						IP116sAlbumFragment.album_videos
								.setText(getResources().getString(
										R.string.ip116_album_videos)
										+ "(" + listHash.size() + ")");
					} else {
						IP116sAlbumFragment.album_videos.setText(getResources().getString(
								R.string.ip116_album_videos));
					}
				} else {
					// Batch delete: the files are removed in the HIDE_EDIT case, which is posted
					// with no delay and so runs after this click returns.
					IP116sAlbumFragment.actionRightText.setVisibility(View.GONE);
					shareanddel.setVisibility(View.GONE);
					handler.sendEmptyMessageDelayed(HIDE_EDIT, 0);
					isEdit = false;
				}
				build.dismiss();
			}
		});
	}

	private void startScan() {
		// Closes any earlier connection before opening a new one; the scan itself starts in
		// onMediaScannerConnected.
		if (conn != null) {
			conn.disconnect();
		}
		conn = new MediaScannerConnection(getActivity(), this);
		if (conn != null) {
			conn.connect();
		}
	}

	@Override
	public void onMediaScannerConnected() {
		// Scans the single path set by MyTask, with an image MIME type.
		conn.scanFile(SCAN_PATH, FILE_TYPE);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		// Each connection serves a single scan and is dropped afterwards.
		conn.disconnect();
		conn = null;
	}

	private int dp2px(int dp) {
		// applyDimension returns a float and the cast truncates it, e.g. 68 dp at density 1.5
		// gives 102 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void deleteFile(File file) {

		// Only an existing path is touched, and the delete result is not checked.
		if (file.exists()) { // 判断文件是否存在
			if (file.isFile()) { // 判断是否是文件
				file.delete(); // 删除文件
			}
			file.delete();
		}
	}

	private void dataChanged() {
		// mAdapter must already be set; callers get here only with a non-empty listHash, and an
		// adapter is built whenever listHash is set.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStop() {
		super.onStop();

		// Drops queued handler messages, so a delayed SHOW_EDIT, HIDE_EDIT or DEL does not run
		// after stop, and a batch delete still in the queue is lost with them.
		handler.removeCallbacksAndMessages(null);
		if (isEdit) {
			IP116sAlbumFragment.actionRightText.setVisibility(View.GONE);
			IP116sAlbumFragment.actionRight_imgb.setVisibility(View.VISIBLE);
			IP116sAlbumFragment.actionBack_imgb
					.setImageResource(R.drawable.ip116s_ic_back);
			IP116sAlbumFragment.actionRight_imgb
					.setImageResource(R.drawable.ip116s_ic_edit);
			shareanddel.setVisibility(View.GONE);
			if (mAdapter != null) {
				mAdapter.hideCheckbox();
			}
			mSwipeMenuListView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			isEdit = false;
		}
		shareanddel.setVisibility(View.GONE);
		// A cancelled AsyncTask skips onPostExecute, so listHash and the adapters keep their
		// previous values.
		if (onStartTask != null
				&& onStartTask
						.getStatus() != AsyncTask.Status.FINISHED) {
			onStartTask.cancel(true);
		}
	}

	/**
	 * Created without a Looper argument, so it binds to the creating thread's looper; its cases
	 * touch views, so that must be the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_EDIT:
				if (listHash != null) {
					if (listHash.size() != 0) {
						// Edit mode puts a new adapter over the same listHash on the checkbox
						// list, so row flags are shared with the normal list.
						mAdapter = new MyAdapter(listHash, getActivity());
						mListView.setAdapter(mAdapter);
						mAdapter.showCheckbox();
						mSwipeMenuListView.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						dataChanged();
					}
				}

				break;
			case HIDE_EDIT:
				if (listHash != null) {
					if (listHash.size() != 0) {
						// Each flagged row's png and mp4 are deleted, then iterator.remove drops
						// the row without a ConcurrentModificationException.
						Iterator<HashMap<String, String>> iterator = listHash
								.iterator();
						while (iterator.hasNext()) {
							HashMap<String, String> temp = iterator.next();
							String flag = temp.get("flag");
							if (flag.equals("true")) {
								String url = temp.get("filePath");
								File file = new File(url);
								deleteFile(file);
								String mFileUrl = url.subSequence(0,
										url.length() - 3) + "mp4";
								File mfile = new File(mFileUrl);
								deleteFile(mfile);
								iterator.remove();
							}

						}
						if (listHash.size() > 0) {
							IP116sAlbumFragment.album_videos.setText(getResources().getString(
									R.string.ip116_album_videos)
									+ "(" + listHash.size() + ")");
						} else {
							IP116sAlbumFragment.album_videos.setText(getResources().getString(
									R.string.ip116_album_videos));
						}
						// Every flagged row is gone, so the checked count restarts at 0.
						checkNum = 0;
						// Normal mode is rebuilt on the swipe list with a new adapter over the
						// shortened list.
						mAdapter = new MyAdapter(listHash, getActivity());
						mSwipeMenuListView.setAdapter(mAdapter);
						mAdapter.hideCheckbox();
						mSwipeMenuListView.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
						dataChanged();
						IP116sAlbumFragment.actionRight_imgb
								.setVisibility(View.VISIBLE);
						IP116sAlbumFragment.actionBack_imgb
								.setImageResource(R.drawable.ip116s_ic_back);
						IP116sAlbumFragment.actionRight_imgb
								.setImageResource(R.drawable.ip116s_ic_edit);
					}
				}
				break;
			case DEL:
				shareanddel.setVisibility(View.GONE);
				// The delete runs 200 ms after the bar is hidden.
				handler.sendEmptyMessageDelayed(HIDE_EDIT, 200);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		// Closes a scanner connection that never reached onScanCompleted.
		if (conn != null) {
			conn.disconnect();
		}
		super.onDestroy();
	}

	/**
	 * Back-arrow handler: with no rows it goes straight back; in edit mode it only leaves edit
	 * mode and restores the normal list and icons; otherwise it calls onBack.
	 */
	public void ActionBack() {
		if (listHash == null || listHash.size() == 0) {
			onBack();
			return;
		}
		if (isEdit) {
			IP116sAlbumFragment.actionRightText.setVisibility(View.GONE);
			IP116sAlbumFragment.actionRight_imgb.setVisibility(View.VISIBLE);
			IP116sAlbumFragment.actionBack_imgb
					.setImageResource(R.drawable.ip116s_ic_back);
			IP116sAlbumFragment.actionRight_imgb
					.setImageResource(R.drawable.ip116s_ic_edit);
			shareanddel.setVisibility(View.GONE);
			if (mAdapter != null) {
				mAdapter.hideCheckbox();
			}
			isEdit = false;
			mSwipeMenuListView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			return;
		} else {
			onBack();
		}
	}

	/**
	 * Toggles edit mode. Every flag is cleared first, and checkNum drops once per cleared row.
	 * Entering edit mode shows the select text, the X back icon and the bar, and posts SHOW_EDIT
	 * to swap lists; leaving through here changes only the flags.
	 */
	public void ActionRightImage() {
		if (listHash == null || listHash.size() == 0) {
			return;
		}
		isEdit = !isEdit;
		if (listHash != null && listHash.size() != 0) {
			for (int i = 0; i < listHash.size(); i++) {
				if (listHash.get(i).get("flag").equals("true")) {
					listHash.get(i).put("flag", "false");
					checkNum--;
				}
			}
		}
		if (isEdit) {
			IP116sAlbumFragment.actionRightText.setVisibility(View.VISIBLE);
			IP116sAlbumFragment.actionRightText
					.setText(R.string.ip116_archive_album_select);
			IP116sAlbumFragment.actionRight_imgb.setVisibility(View.GONE);
			IP116sAlbumFragment.actionBack_imgb
					.setImageResource(R.drawable.ip116_nav_icon_x);
			shareanddel.setVisibility(View.VISIBLE);
			handler.sendEmptyMessageDelayed(SHOW_EDIT, 0);
			// So the next ActionRightText call selects every row.
			isSelect = false;
		}
	}

	/**
	 * Select-all toggle: when on, every "false" flag becomes "true" and the text reads deselect;
	 * when off, every "true" becomes "false". E.g. 5 rows, 2 checked, checkNum 2: selecting all
	 * sets 3 more, so checkNum becomes 5.
	 */
	public void ActionRightText() {
		if (listHash == null || listHash.size() == 0) {
			return;
		}

		isSelect = !isSelect;
		if (!isSelect) {
			IP116sAlbumFragment.actionRightText
					.setText(R.string.ip116_archive_album_select);
			if (listHash != null && listHash.size() != 0) {
				for (int i = 0; i < listHash.size(); i++) {
					if (listHash.get(i).get("flag").equals("true")) {
						listHash.get(i).put("flag", "false");
						checkNum--;
					}
				}
			}
		} else {
			IP116sAlbumFragment.actionRightText
					.setText(R.string.ip116_archive_album_deselect);
			if (listHash != null && listHash.size() != 0) {
				for (int i = 0; i < listHash.size(); i++) {
					if (listHash.get(i).get("flag").equals("false")) {
						listHash.get(i).put("flag", "true");
						checkNum++;
					}
				}
			}
		}
		// Redraws the rows so the checkboxes match the new flags.
		dataChanged();
	}

	/**
	 * Called back from the play activity; re-lists the folder and rebuilds the lists as
	 * onCreateView does, starting a new MyTask when entries exist.
	 */
	@Override
	public void onPictureChange() {
		if (folder != null) {
			allFiles = folder.list();
			if (allFiles != null && allFiles.length > 0) {
				onStartTask = new MyTask().execute();
			} else {
				ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
				mAdapter = new MyAdapter(result, getActivity());
				mListView.setAdapter(mAdapter);
				mSwipeMenuListView.setAdapter(mAdapter);
				int count = result.size();
				if (IP116sAlbumFragment.album_videos != null) {
					if (count > 0) {
						IP116sAlbumFragment.album_videos.setText(getResources().getString(
								R.string.ip116_album_videos)
								+ "(" + count + ")");
					} else {
						IP116sAlbumFragment.album_videos.setText(getResources().getString(
								R.string.ip116_album_videos));
					}
				}
			}
		}
	}

	/**
	 * Inner class, so it reads allFiles and gid and writes SCAN_PATH on the enclosing fragment.
	 */
	class MyTask extends
			AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... params) {
			// Fills a new list, which becomes listHash in onPostExecute along with the adapter, so
			// flag changes made through listHash act on the list handed to the adapter and the
			// handlers keep reading the shown list until then.
			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			int size = allFiles.length;
			// Walks the names from last to first, so rows come out in the reverse of File.list
			// order, which that API does not promise to sort.
			for (int i = size; i > 0; i--) {
				String fileName = allFiles[i - 1];
				// Keeps only names that contain both ".png" and the video name marker.
				if (!fileName.contains(".png")
						|| !fileName.contains(SystemUtility.VIDEO_FILE_NAME)) {
					continue;
				}
				String mFileName = fileName
						.replace(SystemUtility.VIDEO_FILE_NAME, "");
				// With the marker removed, the rest must be 19 characters: date digits at 0 to 8,
				// one character skipped at 8, hour, minute and second digits at 9 to 15, then
				// ".png".
				if (mFileName.length() != 19) {
					continue;
				}
				String year = mFileName.substring(0, 4);
				LOG.i("year:" + year);
				String month = mFileName.substring(4, 6);
				String day = mFileName.substring(6, 8);
				LOG.i("date:" + day);
				String mDay = null;
				// Date order setting: 0 gives year/month/day, 1 gives month/day/year, and 2 or any
				// other value gives day/month/year.
				int index = NativeAgent.getCache().getIP116DeviceTime();
				switch (index) {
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

				String h = mFileName.substring(9, 11);
				LOG.i("h :" + h);
				String m = mFileName.substring(11, 13);
				LOG.i("m :" + m);
				String s = mFileName.substring(13, 15);
				LOG.i("s :" + s);
				String mTime = null;
				// Hour "00" stays two digits; any other hour loses a leading zero, e.g. "07",
				// "30", "05" gives "7:30:05", while "14" stays "14".
				if (h.substring(0, 2).equals("00")) {
					mTime = h + ":" + m + ":" + s;
				} else {
					if (h.substring(0, 1).equals("0")) {
						h = h.substring(1, 2);
					}
					int mH = Integer.valueOf(h);
					if (mH > 12) {
						mTime = h + ":" + m + ":" + s;
					} else {
						mTime = h + ":" + m + ":" + s;
					}
				}
				LOG.i("mTime:" + mTime);
				String filePath = SystemUtility.getRecordPath(
						gid, fileName);

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("filePath", filePath);
				map.put("day", mDay);
				map.put("time", mTime);
				map.put("flag", "false");
				list.add(map);
			}
			// Uses the first listed name, taken before any filtering; allFiles is non-empty
			// because callers start the task only then.
			SCAN_PATH = SystemUtility.getRecordPath(
					gid, allFiles[0]);
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			// Runs on the UI thread: the scanner connection opens first, then a single adapter
			// serves both lists.
			startScan();
			listHash = result;
			mAdapter = new MyAdapter(result, getActivity());
			mListView.setAdapter(mAdapter);
			mSwipeMenuListView.setAdapter(mAdapter);
			// The label shows the count in brackets only when at least one clip was found.
			int count = result.size();
			if (IP116sAlbumFragment.album_videos != null) {
				if (count > 0) {
					IP116sAlbumFragment.album_videos.setText(getResources().getString(
							R.string.ip116_album_videos)
							+ "(" + count + ")");
				} else {
					IP116sAlbumFragment.album_videos.setText(getResources().getString(
							R.string.ip116_album_videos));
				}
			}
		}
	}
}
