/*
 * Plays the album's videos one at a time in a VideoView, titled with the row's day and time.
 * play() is the single path that loads a row. onCreate, the replay button, previous, next and a
 * finished delete all call it. A delete asks for confirmation, removes the picture and the video,
 * and calls the static listener so the album reloads. It then plays the row that took the deleted
 * one's place. The listener is static, so it must be set before this activity starts and stays set
 * until replaced.
 */
package com.selnevik.p70.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.selnevik.SystemUtility;
import com.selnevik.p70.IPictureChangeListener;
import com.selnevik.p70.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Plays one recorded video of the album. The extras are "listHash", the album's rows with
 * "filePath" (the first-frame .png beside each .mp4), "day" and "time", and "position", the row
 * to play. Previous and next step through the rows; a delete removes both files and tells the
 * album to reload.
 */
public class IP116AlbumVideoPlayActivity extends Activity implements View.OnClickListener,
		MediaPlayer.OnCompletionListener {

	private static IPictureChangeListener mListener;
	private ArrayList<HashMap<String, String>> listHash;
	private int position;
	private VideoView videoView;
	private TextView title_tv;
	private ImageButton play_imgb;

	public static void setOnPictureChangeListener(IPictureChangeListener listener) {
		mListener = listener;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ip116_album_video_play);
		// A copy, so rows removed here leave the album's own list to its reload.
		listHash = new ArrayList<HashMap<String, String>>();
		// A missing extra leaves the list empty, and play() then does nothing.
		ArrayList<HashMap<String, String>> extra = (ArrayList<HashMap<String, String>>) getIntent()
				.getSerializableExtra("listHash");
		if (extra != null) {
			listHash.addAll(extra);
		}
		// Defaults to 0. An out-of-range index is not checked here; play() and deleteCurrent
		// ignore it.
		position = getIntent().getIntExtra("position", 0);
		title_tv = (TextView) findViewById(R.id.video_play_title_tv);
		videoView = (VideoView) findViewById(R.id.video_play_vv);
		play_imgb = (ImageButton) findViewById(R.id.video_play_play_imgb);
		findViewById(R.id.video_play_back_imgb).setOnClickListener(this);
		findViewById(R.id.video_play_delete_imgb).setOnClickListener(this);
		findViewById(R.id.video_play_prev_btn).setOnClickListener(this);
		findViewById(R.id.video_play_next_btn).setOnClickListener(this);
		play_imgb.setOnClickListener(this);
		videoView.setMediaController(new MediaController(this));
		videoView.setOnCompletionListener(this);
		play();
	}

	/**
	 * The video sits beside its first-frame picture under the same name, so "/rec/a.png" plays
	 * "/rec/a.mp4".
	 */
	private static String videoPath(String picturePath) {
		// The last three characters are replaced, whatever they are.
		return picturePath.substring(0, picturePath.length() - 3) + "mp4";
	}

	private void play() {
		if (position < 0 || position >= listHash.size()) {
			return;
		}
		HashMap<String, String> item = listHash.get(position);
		title_tv.setText(item.get("day") + " " + item.get("time"));
		// The replay button hides while a video plays and comes back in onCompletion.
		play_imgb.setVisibility(View.GONE);
		videoView.setVideoPath(videoPath(item.get("filePath")));
		videoView.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		play_imgb.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.video_play_back_imgb) {
			finish();
		} else if (id == R.id.video_play_play_imgb) {
			play();
		} else if (id == R.id.video_play_prev_btn) {
			if (position > 0) {
				position--;
				play();
			}
		} else if (id == R.id.video_play_next_btn) {
			// At either end, previous and next do nothing rather than wrap around.
			if (position < listHash.size() - 1) {
				position++;
				play();
			}
		} else if (id == R.id.video_play_delete_imgb) {
			new AlertDialog.Builder(this).setMessage(R.string.ip116_archive_album_delete2)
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
		if (position < 0 || position >= listHash.size()) {
			return;
		}
		// Playback stops before the files are deleted, so the player no longer reads the video.
		videoView.stopPlayback();
		String picture = listHash.get(position).get("filePath");
		SystemUtility.deleteFile(new File(picture));
		SystemUtility.deleteFile(new File(videoPath(picture)));
		// The row is removed only after both files, while position still points at it.
		listHash.remove(position);
		if (mListener != null) {
			mListener.onPictureChange();
		}
		if (listHash.size() == 0) {
			finish();
			return;
		}
		// The next row shifts into the same index, so it plays next; only removing the last row
		// steps back. For example, with 3 rows, deleting index 2 plays index 1, while deleting
		// index 0 plays the former index 1, now at 0.
		if (position >= listHash.size()) {
			position = listHash.size() - 1;
		}
		play();
	}

	@Override
	protected void onPause() {
		super.onPause();
		videoView.pause();
	}

	@Override
	protected void onDestroy() {
		videoView.stopPlayback();
		super.onDestroy();
	}
}
