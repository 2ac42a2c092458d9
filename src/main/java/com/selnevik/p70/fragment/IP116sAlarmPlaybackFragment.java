/*
 * Plays an alarm's recorded clip through NativeAgent into a GLSurfaceView. A play button shows
 * while stopped and a spinner while buffering. Playback starts in onResume and stops in onStop,
 * and setAlarmInfo restarts it for a new alarm. Player events arrive through the event bus,
 * registered in onCreate and unregistered in onDestroy. They become handler messages, so the views
 * change on the thread that created the handler, and isPlay drops buffering events that come after
 * a stop.
 */
package com.selnevik.p70.fragment;

import android.annotation.SuppressLint;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnevik.NativeAgent;
import com.selnevik.database.IP116sAlarm;
import com.selnevik.event.MediaMsgEvent;
import com.selnevik.event.PlayerEvent;
import com.selnevik.p70.R;
import com.selnevik.utils.EventBusFactory;

/**
 * Plays back the recording of one alarm notice from the device's SD card, through the same native
 * playback as IP116sPlayBackFragment. It starts as soon as it shows; the button pauses and plays
 * it again. The notification list opens it and shows again when it is popped.
 */
public class IP116sAlarmPlaybackFragment extends IP116sSettingBaseFragment {

	/** Buffering values of PlayerEvent, used as message codes as in the playback page. */
	private static final int SHOW_BUFFERING = 0, HIDE_BUFFERING = 1, PLAY_END = 10;
	/** Playback of a recording rather than of one SD day, as the playback page passes. */
	private static final int PLAYBACK_DAY = -1;
	/**
	 * Null until set by the constructor or setAlarmInfo; while it is null, startPlay does nothing.
	 */
	private IP116sAlarm mAlarm;
	private String mTitle;
	private View view;
	private TextView actionCenterTitleName;
	private ImageView play_imgv;
	private ProgressBar buffer_pbar;
	/**
	 * True from startPlay until stopPlay; it decides whether the button starts or stops playback.
	 */
	private boolean isPlay = false;

	/**
	 * Leaves mAlarm null, so nothing plays until setAlarmInfo supplies an alarm.
	 */
	public IP116sAlarmPlaybackFragment() {
	}

	public IP116sAlarmPlaybackFragment(IP116sAlarm alarm, String title) {
		mAlarm = alarm;
		mTitle = title;
	}

	/**
	 * Takes another alarm. When shown already, its recording replaces the one playing.
	 */
	public void setAlarmInfo(IP116sAlarm alarm) {
		mAlarm = alarm;
		// Only a resumed fragment is playing. Otherwise the next onResume starts the new alarm.
		if (isResumed()) {
			stopPlay();
			startPlay();
		}
	}

	public void setTitle(String title) {
		mTitle = title;
		// The title view exists only after onCreateView. Before that, the stored title is applied
		// when the view is set up.
		if (actionCenterTitleName != null && isVisible()) {
			actionCenterTitleName.setText(mTitle);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusFactory.getInstance().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ip116s_frag_alarm_playback, null);
		initActionTitle();
		showActionTitle();
		GLSurfaceView glSurfaceView = (GLSurfaceView) view.findViewById(R.id.ip116s_alarm_playback_gl);
		play_imgv = (ImageView) view.findViewById(R.id.ip116s_alarm_playback_play_imgv);
		buffer_pbar = (ProgressBar) view.findViewById(R.id.ip116s_alarm_playback_pbar);
		play_imgv.setOnClickListener(this);
		// The surface is handed to the native player here, before onResume calls startPlay.
		NativeAgent.getInstance().initABView(glSurfaceView);
		return view;
	}

	private void initActionTitle() {
		setActionTitle();
		ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
		actionCenterTitleName = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
		actionBack.setImageResource(R.drawable.ip116s_ic_back);
		actionBack.setOnClickListener(this);
		actionCenterTitleName.setText(mTitle);
		actionCenterTitleName.setVisibility(View.VISIBLE);
	}

	@Override
	public void onResume() {
		super.onResume();
		startPlay();
	}

	/**
	 * The recording starts at the alarm's rec_time and runs rec_offset seconds, both in the
	 * device's seconds as the playback page passes its range.
	 */
	private void startPlay() {
		if (mAlarm == null) {
			return;
		}
		isPlay = true;
		play_imgv.setVisibility(View.GONE);
		buffer_pbar.setVisibility(View.VISIBLE);
		int begin = mAlarm.getRecTime();
		// For example, rec_time 1000 with rec_offset 30 plays the range 1000 to 1030.
		NativeAgent.getInstance().startPlayBack(PLAYBACK_DAY, begin, begin + mAlarm.getRecOffset());
	}

	private void stopPlay() {
		isPlay = false;
		// Pending buffering and end messages are dropped, so a late one cannot show the spinner or
		// stop a later replay.
		handler.removeCallbacksAndMessages(null);
		NativeAgent.getInstance().stopPlayer();
		play_imgv.setVisibility(View.VISIBLE);
		buffer_pbar.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ip116s_title_left_imgb) {
			onBack();
		} else if (id == R.id.ip116s_alarm_playback_play_imgv) {
			if (isPlay) {
				stopPlay();
			} else {
				startPlay();
			}
		}
	}

	public void onEvent(MediaMsgEvent e) {
		String msg = e.getMsg();
		if (msg != null && msg.contains("playback_finish")) {
			// Stopping goes through the handler, so the views change on its thread rather than on
			// the event's.
			handler.sendEmptyMessageDelayed(PLAY_END, 100);
		}
	}

	/**
	 * As on the playback page: 0 ends buffering at once, 1 shows the spinner if buffering lasts 2
	 * seconds.
	 */
	public void onEvent(PlayerEvent e) {
		int buffering = e.getBuffering();
		// After a stop, buffering events are ignored and the spinner stays hidden.
		if (!isPlay) {
			return;
		}
		if (buffering == SHOW_BUFFERING) {
			// Any delayed show is cancelled, so short buffering never shows the spinner. For
			// example, 1 at 0 s then 0 at 1.5 s keeps it hidden. 0 at 2.5 s hides it after it
			// showed at 2 s.
			handler.removeMessages(SHOW_BUFFERING);
			handler.sendEmptyMessage(HIDE_BUFFERING);
		} else if (buffering == HIDE_BUFFERING) {
			handler.sendEmptyMessageDelayed(SHOW_BUFFERING, 2000);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_BUFFERING:
				buffer_pbar.setVisibility(View.VISIBLE);
				break;
			case HIDE_BUFFERING:
				buffer_pbar.setVisibility(View.GONE);
				break;
			case PLAY_END:
				stopPlay();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onStop() {
		super.onStop();
		// Leaving the page ends the native playback; onResume starts it again on return.
		stopPlay();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusFactory.getInstance().unregister(this);
	}
}
