/*
 * Plays back one day of a device's SD-card recordings: the user picks a day, scrubs a
 * minute-of-day timeline wheel, pauses, changes speed, takes snapshots, records to local files and
 * pinch-zooms or pans the GL picture. Each day change asks NativeAgent for the day's segment list
 * with avGetPlaybackTimeRange. The reply arrives as a PlayBackEvent, which sets the wheel, may
 * start playback and runs MyTask to turn the segments into per-minute wheel markers. During
 * playback PlayerPTSEvent moves the wheel, and a wheel release schedules a SEEK_TIME message that
 * maps the chosen minute to a device time. Delayed steps run through videoHandler, and isPlay,
 * isPausePlayback, isTimeRange, position and seektime are shared by the listeners, the event
 * methods and the handler, so a change to one path needs a check of the others.
 */
package com.selnevik.p70.fragment;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.AVPlayer.GLRenderer;
import com.selnevik.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.custom.view.TuneWheel;
import com.selnevik.event.EventMessage;
import com.selnevik.event.MediaMsgEvent;
import com.selnevik.event.PlayBackEvent;
import com.selnevik.event.PlayerEvent;
import com.selnevik.event.PlayerPTSEvent;
import com.selnevik.event.StartRecordEvent;
import com.selnevik.event.VideoSizeEvent;
import com.selnevik.p70.ICalenderCallback;
import com.selnevik.p70.IP116sSdTime;
import com.selnevik.p70.P70Calender;
import com.selnevik.p70.R;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;
import com.selnevik.utils.MyUtil;
import com.selnevik.utils.ToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the touch listener for the GL surface, the gesture listener for its own GestureDetector
 * and the callback for the day picker. Its onEvent and onEventMainThread methods receive player
 * and playback events from the event bus, which it joins in onCreate and leaves in onDestroy.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class IP116sPlayBackFragment extends IP116sSettingBaseFragment implements OnTouchListener, OnGestureListener, ICalenderCallback {
	private TextView actionTime;
	private FragmentManager ftm;
	private View view;
	private WindowManager wm;
	private LinearLayout noSD, haveSD;
	/**
	 * Recording segments for the shown day, replaced wholesale by each PlayBackEvent. The seek and
	 * play code treat index 0 as the earliest segment and the last index as the latest. They read
	 * each entry's startPosition as a minute of the day on the wheel, and its time as the
	 * device-side value passed to playback.
	 */
	private ArrayList<IP116sSdTime> sdTimeList = new ArrayList<IP116sSdTime>();
	/**
	 * One entry per minute of the day (24 * 60 = 1440): "0" for no recording, or "1" or "2" for
	 * the recording type at that minute. MyTask builds it and hands it to both wheels as their
	 * markers.
	 */
	private ArrayList<String> sdList = new ArrayList<>();
	/**
	 * isTimeRange is true while a time-range request is outstanding, so a play press re-requests
	 * the list instead of starting. isPausePlayback makes the next play press resume instead of
	 * restarting. isSeeking marks a wheel drag in progress, so a pending seek is dropped only once
	 * per drag.
	 */
	private boolean isStartRecord = false, isPausePlayback = false, isTimeRange = false, Translate = false, isPlay = false, zoom_picture = false, isShowSeekbar = false, isSeeking = false;
	/**
	 * position is the wheel value in minutes since midnight. seektime is the device time sent with
	 * the last seek, with 0 meaning none. zoomDis is the finger spread in pixels at the previous
	 * pinch move.
	 */
	private int wmWidth, wmHeight, mAViewWidth, mAViewHeight, position, count, seektime, zoomDis;
	/**
	 * Minute of the day at which the current playback began; each PlayerPTSEvent adds its PTS to
	 * this to move the wheel.
	 */
	protected int onStartTime;
	private String recordDate, deviceId, sdEnable;
	private ProgressBar buffer_pbar;
	private ImageButton gettime_imgb, actionBack;
	private LinearLayout ctrl_down_llt, ctrl_seekHor_llt;
	private ImageView snapshot_down_imgv, play_down_imgv, record_down_imgv, rec_imgv, speed_down_imgv, play_imgb, logo_rlt, speedCross_imgv, snapshotCross_imgv, recordCross_imgv, playCross_imgv;
	private TextView time_down_tv, rectiming_tv, playback_speed_tv, scale_tv, timeHor_tv, h_speed_tv;
	private TuneWheel seekbar_down_twh_c, seekBarHor_twh_c;
	/**
	 * Every touch on the GL surface goes through this detector first; of its callbacks only
	 * onScroll does work, panning the zoomed picture.
	 */
	private GestureDetector detector = new GestureDetector(this);
	private Timer timer = null;
	/**
	 * lock serialises record start/stop toggles; lockShoot is held only while a snapshot thread is
	 * being started.
	 */
	private byte[] lock = new byte[0], lockShoot = new byte[100];
	/**
	 * t0 is the ACTION_DOWN time, used to tell a quick tap (under 100 ms) from a drag. firClick
	 * and secClick time two successive ACTION_UPs to detect a double tap.
	 */
	private long t0 = 0, firClick, secClick;
	/**
	 * currentRatio is the zoom factor passed to GLRenderer.zoom. The translations are offsets in
	 * view-relative units, which onScroll keeps within plus or minus (currentRatio - 1). The down
	 * values hold the offset at the start of a drag.
	 */
	private float currentRatio = 1, translationY = 0, translationX = 0, downTranslationX, downTranslationY, maxTranslationX = 0, maxTranslationY = 0;
	private View shootback_v;
	private RelativeLayout fullview_rlt, rec_rlt, scale_rlt;
	private GLSurfaceView glSurfaceView;
	private int recordNum = 0;
	private P70Calender menuWindow;
	/**
	 * The day shown and queried, with a 1-based month; the mBegin fields are passed to the
	 * calendar as its starting selection.
	 */
	private int currentYear = -1;
	private int currentMonth = -1;
	private int currentDay = -1;
	private int mBeginDay = -1;
	private int mBeginMonth = -1;
	private int mBeginYear = -1;
	private String month, day;
	private Calendar calendar;
	/**
	 * Passed unchanged as the first argument of each startPlayBack call.
	 */
	private int sd_Type = -1;
	private static final Log LOG = Log.getLog();
	/**
	 * A pinch-in shrinks the zoom only while currentRatio is at least this value.
	 */
	private static final float SCALE_MID = 0.8f;
	/**
	 * A pinch-out grows the zoom only while currentRatio is below this value.
	 */
	public static final float SCALE_MAX = 10f;
	/**
	 * Message codes for videoHandler. SHOW_BUFFERING and HIDE_BUFFERING also equal the buffering
	 * values 0 and 1 that onEvent(PlayerEvent) compares.
	 */
	private static final int PLAYWAIT = 4, SHOW_PTS = 3, SEEK_TIME = 2, PLAY_END = 10, SHOW_BUFFERING = 0, HIDE_BUFFERING = 1;
	/**
	 * Playback speed factor shown on the speed buttons, cycling through 1, 2 and 4; snapshots and
	 * recording are refused unless it is 1.
	 */
	private int speed = 1;
	/**
	 * Set when the last seek went past the final segment; the next seek before the first segment
	 * then restarts playback instead of seeking.
	 */
	private boolean isSeekMax = false;

	private String dateFormat, titleDay;
	/**
	 * The list-building task in flight. Each new task cancels an unfinished previous one, so a
	 * stale marker list is not published.
	 */
	private AsyncTask<Void, Void, ArrayList<String>> onStartTask;

	/**
	 * Registers with the event bus so player and playback events reach this fragment, and takes
	 * today as the initial day; Calendar.MONTH is 0-based, hence the + 1.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusFactory.getInstance().register(this);
		calendar = Calendar.getInstance();
		currentYear = calendar.get(Calendar.YEAR);
		currentMonth = calendar.get(Calendar.MONTH) + 1;
		currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		if (currentMonth < 10) {
			month = "0" + currentMonth;
		} else {
			month = "" + currentMonth;
		}
		if (currentDay < 10) {
			day = "0" + currentDay;
		} else {
			day = "" + currentDay;
		}
		// Zero-padded year/month/day; for example, month 3 and day 7 of year Y give "Y/03/07".
		titleDay = currentYear + "/" + month + "/" + day;
	}

	/**
	 * Builds the view, then shows either the no-card panel or the playback panel and asks the
	 * device for today's segment list. The answer arrives later as a PlayBackEvent; PLAYWAIT
	 * resets the play controls if none has come within 10 seconds.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ip116s_frag_playback, null);
		wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		ftm = getActivity().getSupportFragmentManager();
		// deviceId must be set before initActionTitle runs, because that method reads the
		// date-format key stored under it.
		deviceId = getCache().getIP116DeviceId();
		// Fills the marker list with 1440 "0" entries, so the wheels have a value for every minute
		// before MyTask runs.
		for (int i = 0; i < 1440; i++) {
			sdList.add("0");
		}
		initActionTitle();
		initView();
		changeLayout(getResources().getConfiguration());
		// Marks a time-range request as pending, so a play press before the reply re-requests the
		// list instead of starting.
		isTimeRange = true;
		sdEnable = mMemoryCache.get(deviceId + "sd_card_state");
		LOG.i("sdEnable==" + sdEnable);
		// A missing or "0" card state hides the playback panel and makes the date button
		// unclickable.
		if (sdEnable == null || sdEnable.equals("0")) {
			noSD.setVisibility(View.VISIBLE);
			haveSD.setVisibility(View.GONE);
			gettime_imgb.setClickable(false);
		} else {
			noSD.setVisibility(View.GONE);
			haveSD.setVisibility(View.VISIBLE);
			videoHandler.sendEmptyMessageDelayed(PLAYWAIT, 10 * 1000);
			// The day is sent as one yyyymmdd integer: year Y, month 3 and day 7 give Y * 10000 +
			// 300 + 7.
			NativeAgent.avGetPlaybackTimeRange((currentYear * 10000) + (currentMonth * 100) + currentDay);
		}
		return view;
	}

	/**
	 * Takes the title bar views from the host activity rather than from this fragment's layout,
	 * and routes the back and date buttons to onClick.
	 */
	private void initActionTitle() {
		setActionTitle();
		actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
		gettime_imgb = (ImageButton) getActivity().findViewById(R.id.ip116s_title_right_imgb);
		actionTime = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
		actionBack.setImageResource(R.drawable.ip116s_ic_back);
		gettime_imgb.setImageResource(R.drawable.ip116s_replay_time);
		// Loaded before getTitleTime runs, because that method reads this field.
		dateFormat = mApp.getMemoryCache().get(deviceId + "date_format");
		actionTime.setText(getTitleTime(currentYear, currentMonth, currentDay));
		actionBack.setOnClickListener(this);
		gettime_imgb.setOnClickListener(this);
		actionBack.setVisibility(View.VISIBLE);
		actionTime.setVisibility(View.VISIBLE);
		gettime_imgb.setVisibility(View.VISIBLE);
	}

	/**
	 * dateFormat selects the title format: 0 gives year/month/day, 1 gives month/day/year and 2 gives
	 * day/month/year, each zero-padded. Null, empty or -1 keep the unpadded year/month/day. A set
	 * value must parse as an integer in -1..2.
	 */
	private String getTitleTime(int year, int month, int day) {
		String result = year + "/" + month + "/" + day;
		String mMonth = month + "";
		String mDay = day + "";

		if (month < 10)
			mMonth = "0" + month;
		if (day < 10)
			mDay = "0" + day;
		List<String> dateList = new ArrayList<String>();
		dateList.add(year + "/" + mMonth + "/" + mDay);
		dateList.add(mMonth + "/" + mDay + "/" + year);
		dateList.add(mDay + "/" + mMonth + "/" + year);

		if (null != dateFormat && !dateFormat.isEmpty()) {
			// For example, "1" selects index 1, so month 3, day 7 of year Y gives "03/07/Y".
			// Integer.valueOf throws NumberFormatException for text that is not a number.
			int index = Integer.valueOf(dateFormat);
			if (index != -1)
				result = dateList.get(index);
		}
		return result;
	}

	/**
	 * Binds both control sets to the same listeners: the _down views for portrait, and the Cross
	 * and Hor views for landscape. Either layout therefore drives the same playback state.
	 */
	@SuppressLint("NewApi")
	private void initView() {
		noSD = (LinearLayout) view.findViewById(R.id.noSD);
		haveSD = (LinearLayout) view.findViewById(R.id.haveSD);
		fullview_rlt = (RelativeLayout) view.findViewById(R.id.ip116s_playback_fullview_rlt);
		glSurfaceView = (GLSurfaceView) view.findViewById(R.id.ip116s_playback_gl);
		logo_rlt = (ImageView) view.findViewById(R.id.ip116s_playback_logo_rlt);
		rec_rlt = (RelativeLayout) view.findViewById(R.id.ip116s_playback_rec_rlt);
		rectiming_tv = (TextView) view.findViewById(R.id.ip116s_playback_rectiming_tv);
		playback_speed_tv = (TextView) view.findViewById(R.id.ip116_playback_speed_tv);
		shootback_v = view.findViewById(R.id.ip116s_playback_shootback_v);
		scale_tv = (TextView) view.findViewById(R.id.ip116s_playback_scale_tv);
		rec_imgv = (ImageView) view.findViewById(R.id.ip116s_playback_rec_imgv);
		scale_rlt = (RelativeLayout) view.findViewById(R.id.ip116s_playback_scale_rlt);
		ctrl_down_llt = (LinearLayout) view.findViewById(R.id.ip116s_playback_ctrl_down_llt);
		ctrl_seekHor_llt = (LinearLayout) view.findViewById(R.id.ip116s_playback_seekHor_llt);
		snapshotCross_imgv = (ImageView) view.findViewById(R.id.ip116s_playback_snapshotCross_imgv);
		speed_down_imgv = (ImageView) view.findViewById(R.id.ip116s_playback_speed_down_imgv);
		speedCross_imgv = (ImageView) view.findViewById(R.id.ip116s_playback_speedCross_imgv);
		recordCross_imgv = (ImageView) view.findViewById(R.id.ip116s_playback_recordCross_imgv);
		playCross_imgv = (ImageView) view.findViewById(R.id.ip116s_playback_playCross_imgv);
		play_down_imgv = (ImageView) view.findViewById(R.id.ip116s_playback_play_down_imgv);
		play_imgb = (ImageView) view.findViewById(R.id.ip116s_playback_play_imgb);

		buffer_pbar = (ProgressBar) view.findViewById(R.id.ip116s_playback_buffer_pbar);
		snapshot_down_imgv = (ImageView) view.findViewById(R.id.ip116s_playback_snapshot_down_imgv);
		record_down_imgv = (ImageView) view.findViewById(R.id.ip116s_playback_record_down_imgv);
		time_down_tv = (TextView) view.findViewById(R.id.ip116s_playback_time_down_tv);
		seekbar_down_twh_c = (TuneWheel) view.findViewById(R.id.ip116s_playback_seekbar_down_twh_c);
		timeHor_tv = (TextView) view.findViewById(R.id.ip116s_playback_timeHor_tv);
		seekBarHor_twh_c = (TuneWheel) view.findViewById(R.id.ip116s_playback_seekBarHor_twh_c);
		h_speed_tv = (TextView) view.findViewById(R.id.ip116s_playback_h_speed_tv);

		seekbar_down_twh_c.setValueChangeListener(onValueChangeListener);
		seekBarHor_twh_c.setValueChangeListener(onValueChangeListener);
		seekbar_down_twh_c.setValueFinishChangeListener(onValueFinishChangeListener);
		seekBarHor_twh_c.setValueFinishChangeListener(onValueFinishChangeListener);

		snapshot_down_imgv.setOnClickListener(snapshot_oClickListener);
		snapshotCross_imgv.setOnClickListener(snapshot_oClickListener);
		speed_down_imgv.setOnClickListener(speed_oClickListener);
		speedCross_imgv.setOnClickListener(speed_oClickListener);
		record_down_imgv.setOnClickListener(record_oClickListener);
		recordCross_imgv.setOnClickListener(record_oClickListener);
		play_down_imgv.setOnClickListener(play_oClickListener);
		play_imgb.setOnClickListener(play_oClickListener);
		playCross_imgv.setOnClickListener(play_oClickListener);

		glSurfaceView.setOnTouchListener(this);
		fullview_rlt.setOnClickListener(this);
		glSurfaceView.setFocusable(true);
		glSurfaceView.setClickable(true);
		rec_rlt.setVisibility(View.GONE);
		timeHor_tv.setVisibility(View.GONE);
		// Gives the GL surface to NativeAgent so decoded playback is drawn there.
		NativeAgent.getInstance().initABView(glSurfaceView);

		// Shows the time label only while a finger is on the landscape wheel. Returning false lets
		// TuneWheel still handle the touch itself.
		seekBarHor_twh_c.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					timeHor_tv.setVisibility(View.VISIBLE);
					break;
				case MotionEvent.ACTION_MOVE:

					break;
				case MotionEvent.ACTION_UP:
					timeHor_tv.setVisibility(View.GONE);
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Starts a local recording: a PNG snapshot and an MP4 share one timestamped name in the
	 * device's record folder. A daemon Timer posts a StartRecordEvent every second, so
	 * onEventMainThread can advance recordNum and the elapsed-time label.
	 */
	private void startRecord() {
		// Locale.US keeps the timestamp digits Western in file names.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
		recordDate = sDateFormat.format(new java.util.Date());
		String path = SystemUtility.getRecordPath(deviceId);
		String snapshot_file = SystemUtility.VIDEO_FILE_NAME + recordDate + ".png";
		NativeAgent.getInstance().snapshot(path, snapshot_file);
		String file = SystemUtility.VIDEO_FILE_NAME + recordDate + ".mp4";
		// recordNum counts elapsed one-second ticks, and onStop reads it to decide whether to keep
		// the files.
		recordNum = 0;
		NativeAgent.getInstance().startSave(path, file);
		isStartRecord = true;
		record_down_imgv.setImageResource(R.drawable.ip116_btn_video_pre);
		recordCross_imgv.setImageResource(R.drawable.ip116_btn_video_pre);
		timer = new Timer(true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				EventBusFactory.getInstance().postDelayed(new StartRecordEvent(rectiming_tv), 0);
			}
		}, 0, 1000);
		rec_rlt.setVisibility(View.VISIBLE);
	}

	/**
	 * Goes through videoHandler, so the end-of-playback reset in PLAY_END runs on the handler's
	 * thread 100 ms later.
	 */
	public void onEvent(MediaMsgEvent e) {
		if (e.getMsg().contains("playback_finish"))
			videoHandler.sendEmptyMessageDelayed(PLAY_END, 100);
	}

	/**
	 * Called only while isStartRecord is true, so timer holds the Timer created by startRecord.
	 */
	private void stopRecord() {
		rectiming_tv.setVisibility(View.GONE);
		rec_rlt.setVisibility(View.GONE);
		record_down_imgv.setImageResource(R.drawable.ip116_btn_video_nor);
		recordCross_imgv.setImageResource(R.drawable.ip116_btn_video_nor);
		timer.cancel();
		isStartRecord = false;
		NativeAgent.getInstance().stopSave();
	}

	/**
	 * The left title button pops the back stack. The right one opens the calendar at the bottom of
	 * the activity layout, and the chosen day comes back through onBirthCallBack.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ip116s_title_left_imgb) {
			ftm.popBackStack();
		} else if (id == R.id.ip116s_title_right_imgb) {
			menuWindow = new P70Calender(getActivity(), this, mBeginDay, mBeginMonth, mBeginYear);
			menuWindow.showAtLocation((View) getActivity().findViewById(R.id.RelativeLayout01), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	public void onEvent(EventMessage msg) {
	}

	/**
	 * Lets the sensor rotate the screen again, since onStop locks it to portrait. Matches the
	 * controls to the current orientation, and resets the speed display to 1x and the play button
	 * to its idle image.
	 */
	@Override
	public void onResume() {
		super.onResume();
		zoom_picture = false;
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			hideActionTitle();
			ctrl_down_llt.setVisibility(View.GONE);
			ctrl_seekHor_llt.setVisibility(View.VISIBLE);
			h_speed_tv.setVisibility(View.VISIBLE);
			isShowSeekbar = true;
		} else {
			showActionTitle();
			ctrl_seekHor_llt.setVisibility(View.GONE);
			ctrl_down_llt.setVisibility(View.VISIBLE);
			h_speed_tv.setVisibility(View.GONE);
			isShowSeekbar = false;
		}
		// Recomputed from the actual visibility; this gives the same result as the branch above.
		isShowSeekbar = ctrl_seekHor_llt.getVisibility() == View.VISIBLE;
		play_imgb.setVisibility(View.VISIBLE);
		play_down_imgv.setImageResource(R.drawable.ip116_btn_play_nor);
		playCross_imgv.setImageResource(R.drawable.ip116_btn_play_nor);
		speed = 1;
		playback_speed_tv.setText("");
		h_speed_tv.setText("");
		speed_down_imgv.setImageResource(R.drawable.ip116s_ic_speed_nor);
		speedCross_imgv.setImageResource(R.drawable.ip116s_ic_speed_nor);
		buffer_pbar.setVisibility(View.GONE);
		initVideoWindowLayout();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		changeLayout(newConfig);
	}

	/**
	 * Landscape hides the title bar, shows the horizontal wheel and makes the window full screen;
	 * portrait reverses each step. Both cases end by hiding the time label and resizing the video
	 * area.
	 */
	private void changeLayout(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			hideActionTitle();
			ctrl_down_llt.setVisibility(View.GONE);
			ctrl_seekHor_llt.setVisibility(View.VISIBLE);
			h_speed_tv.setVisibility(View.VISIBLE);
			WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getActivity().getWindow().setAttributes(lp);
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			isShowSeekbar = true;
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			showActionTitle();
			ctrl_seekHor_llt.setVisibility(View.GONE);
			ctrl_down_llt.setVisibility(View.VISIBLE);
			h_speed_tv.setVisibility(View.GONE);
			WindowManager.LayoutParams attr = getActivity().getWindow().getAttributes();
			attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getActivity().getWindow().setAttributes(attr);
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			isShowSeekbar = false;
		}
		timeHor_tv.setVisibility(View.GONE);
		initVideoWindowLayout();
	}

	/**
	 * Portrait gives a 16:9 area as wide as the screen: a width of 1080 gives a height of 1080 *
	 * 720 / 1280 = 607 after integer division. Landscape fills the whole display.
	 */
	private void initVideoWindowLayout() {
		@SuppressWarnings("deprecation")
		int mHeight = wm.getDefaultDisplay().getHeight();
		@SuppressWarnings("deprecation")
		int mWidth = wm.getDefaultDisplay().getWidth();
		wmHeight = mHeight;
		wmWidth = mWidth;
		if (wmHeight > wmWidth) {
			mAViewHeight = wmWidth * 720 / 1280;
			mAViewWidth = wmWidth;
		} else {
			mAViewHeight = wmHeight;
			mAViewWidth = wmWidth;
		}
		setAView(mAViewWidth, mAViewHeight);
	}

	/**
	 * Resizes the video container, then places the logo at the top right and the recording badge
	 * at the top left. The pixel margins are larger when the display is wider than it is tall.
	 */
	private void setAView(int width, int height) {
		RelativeLayout.LayoutParams mRecordFullView = (RelativeLayout.LayoutParams) fullview_rlt.getLayoutParams();
		mRecordFullView.height = height;
		mRecordFullView.width = width;
		fullview_rlt.setLayoutParams(mRecordFullView);

		RelativeLayout.LayoutParams mRecordView = (android.widget.RelativeLayout.LayoutParams) rec_rlt.getLayoutParams();
		RelativeLayout.LayoutParams mLogo = (RelativeLayout.LayoutParams) logo_rlt.getLayoutParams();
		mLogo.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		if (wmHeight < wmWidth) {
			mLogo.topMargin = 49;
			mLogo.rightMargin = 49;
			mLogo.height = 50;
			mLogo.width = 350;
			mRecordView.topMargin = 80;
			mRecordView.leftMargin = 20;
		} else {
			mLogo.topMargin = 28;
			mLogo.rightMargin = 30;
			mLogo.height = 32;
			mLogo.width = 248;
			mRecordView.topMargin = 35;
			mRecordView.leftMargin = 20;
		}
		logo_rlt.setLayoutParams(mLogo);
		rec_rlt.setLayoutParams(mRecordView);
	}

	/**
	 * Each tick shows recordNum before incrementing it, so the first label shows 0. Ticks that
	 * arrive after recording stops are ignored.
	 */
	public void onEventMainThread(StartRecordEvent e) {
		if (isStartRecord) {
			String time = MyUtil.num2time(recordNum);
			rectiming_tv.setText(time);
			rectiming_tv.setVisibility(View.VISIBLE);
			recordNum++;
		}
	}

	/**
	 * Takes a snapshot only while playing at 1x speed. The buttons show a pressed image for 200
	 * ms, NativeAgent writes the file on a new thread, and shootback_v fades from 0.3 to 0 alpha
	 * over 300 ms as a flash.
	 */
	OnClickListener snapshot_oClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isPlay) {
				if (speed != 1) {
					ToastUtil.showToast(getString(R.string.ip116_speed_zhangtingzhuangtai));
				} else {
					snapshot_down_imgv.setImageResource(R.drawable.ip116_btn_snap_click);
					snapshotCross_imgv.setImageResource(R.drawable.ip116_btn_snap_click);
					videoHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							snapshot_down_imgv.setImageResource(R.drawable.ip116_btn_snap_default);
							snapshotCross_imgv.setImageResource(R.drawable.ip116_btn_snap_default);
						}
					}, 200);
					synchronized (lockShoot) {
						new Thread(new Runnable() {
							@Override
							public void run() {

								SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
								String date = sDateFormat.format(new java.util.Date());
								String file = SystemUtility.PIC_FILE_NAME + date + ".png";
								String path = SystemUtility.getSnapshotPath(deviceId);
								NativeAgent.getInstance().snapshot(path, file);
							}
						}).start();
					}
					ObjectAnimator animator = ObjectAnimator.ofFloat(shootback_v, "alpha", 0.3f, 0f);
					animator.setDuration(300);
					animator.start();
					Capture();
				}
			}
		}
	};
	/**
	 * Runs when the wheel is released. The cast binds before the division, so a value of 605.7
	 * gives h = 10, min = 5 and position = 605. Any pending SEEK_TIME is replaced by one a second
	 * later, so of several quick releases only the last one seeks.
	 */
	TuneWheel.OnValueFinishChangeListener onValueFinishChangeListener = new TuneWheel.OnValueFinishChangeListener() {
		@Override
		public void onValueFinishChange(float value) {
			int h = (int) value / 60;
			int min = (int) value % 60;
			String mMin;
			String mH;
			if (min < 10)
				mMin = 0 + "" + min;
			else
				mMin = min + "";
			if (h < 10)
				mH = 0 + "" + h;
			else
				mH = h + "";

			position = h * 60 + min;
			videoHandler.removeMessages(SEEK_TIME);
			videoHandler.sendEmptyMessageDelayed(SEEK_TIME, 1000);
			isSeeking = false;
			timeHor_tv.setVisibility(View.GONE);
		}
	};
	/**
	 * Toggles recording while playing at 1x speed. The speed button refuses to change speed while
	 * recording, so the two never combine.
	 */
	OnClickListener record_oClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isPlay) {
				if (speed != 1) {
					ToastUtil.showToast(getString(R.string.ip116_speed_zhangtingzhuangtai));
				} else {
					synchronized (lock) {
						if (!isStartRecord) {
							startRecord();
						} else {
							stopRecord();
						}
					}
				}
			}
		}
	};

	/**
	 * Each press moves the speed through 1, 2, 4 and back to 1, updating both labels and icons and
	 * telling the device through avPlaybackQuick.
	 */
	OnClickListener speed_oClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (isPlay) {
				if (isStartRecord) {
					ToastUtil.showToast(getString(R.string.ip116_live_zhangtingzhuangtai));
				} else if (speed == 1) {
					speed = 2;
					playback_speed_tv.setText("x2");
					h_speed_tv.setText("x2");
					speed_down_imgv.setImageResource(R.drawable.ip116s_ic_speed_pre);
					speedCross_imgv.setImageResource(R.drawable.ip116s_ic_speed_pre);
					NativeAgent.avPlaybackQuick(2);
				} else if (speed == 2) {
					speed = 4;
					playback_speed_tv.setText("x4");
					h_speed_tv.setText("x4");
					speed_down_imgv.setImageResource(R.drawable.ip116s_ic_speed_pre);
					speedCross_imgv.setImageResource(R.drawable.ip116s_ic_speed_pre);
					NativeAgent.avPlaybackQuick(4);
				} else if (speed == 4) {
					speed = 1;
					playback_speed_tv.setText("");
					h_speed_tv.setText("");
					speed_down_imgv.setImageResource(R.drawable.ip116s_ic_speed_nor);
					speedCross_imgv.setImageResource(R.drawable.ip116s_ic_speed_nor);
					NativeAgent.avPlaybackQuick(1);
				}
			}

		}
	};

	/**
	 * Fires on every wheel move: it stops any recording and shows the value as HH:MM, so 65 gives
	 * "01:05". On the first move of a drag it removes a pending SEEK_TIME, so no seek runs until
	 * the release schedules a new one.
	 */
	TuneWheel.OnValueChangeListener onValueChangeListener = new TuneWheel.OnValueChangeListener() {
		@Override
		public void onValueChange(float value) {
			if (isStartRecord)
				stopRecord();
			int h = (int) value / 60;
			int min = (int) value % 60;
			String mMin;
			String mH;
			if (min < 10)
				mMin = 0 + "" + min;
			else
				mMin = min + "";
			if (h < 10)
				mH = 0 + "" + h;
			else
				mH = h + "";
			String time = mH + ":" + mMin;

			time_down_tv.setText(time);
			timeHor_tv.setText(time);
			if (!isSeeking) {
				videoHandler.removeMessages(SEEK_TIME);
				isSeeking = true;
			}
		}
	};
	/**
	 * Does nothing until a segment list exists. When idle, a pending time range makes it
	 * re-request the list, and the PlayBackEvent reply then starts playback because isPlay is
	 * already true; otherwise it resumes a pause or starts fresh. When playing, it stops any
	 * recording and pauses.
	 */
	OnClickListener play_oClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (sdTimeList.size() >= 1) {
				isSeeking = false;
				if (!isPlay) {
					isPlay = true;
					play_imgb.setVisibility(View.GONE);
					play_down_imgv.setImageResource(R.drawable.ip116s_ic_stop);
					playCross_imgv.setImageResource(R.drawable.ip116s_ic_stop);
					buffer_pbar.setVisibility(View.VISIBLE);
					if (isTimeRange) {
						sdTimeList.clear();
						NativeAgent.avGetPlaybackTimeRange(currentYear * 10000 + currentMonth * 100 + currentDay);
						videoHandler.sendEmptyMessageDelayed(PLAYWAIT, 10 * 1000);
					} else {
						isPlay = true;
						if (isPausePlayback) {
							NativeAgent.avResumePlayback();
						} else {
							int firstTime = sdTimeList.get(0).getTime();
							int endTime = sdTimeList.get(sdTimeList.size() - 1).getTime();
							// A seektime above 1000000 means SEEK_TIME has set a seek target, and
							// 0 means none. SEEK_TIME leaves position one below the sought minute,
							// so position + 1 gives that minute as the PTS base.
							if (seektime > 1000000) {
								onStartTime = position + 1;
								// The end is the last segment's time plus 59. The seek math counts
								// 60 units per wheel minute, so this reaches the final unit of
								// that segment's minute.
								NativeAgent.getInstance().startPlayBack(sd_Type, seektime, endTime + 59);
							} else {
								onStartTime = sdTimeList.get(0).getStartPosition() + 1;
								NativeAgent.getInstance().startPlayBack(sd_Type, firstTime, endTime + 59);
							}
						}
					}
				} else {
					isPlay = false;
					play_imgb.setVisibility(View.VISIBLE);
					videoHandler.removeMessages(SHOW_BUFFERING);
					videoHandler.removeMessages(HIDE_BUFFERING);
					playCross_imgv.setImageResource(R.drawable.ip116_btn_play_nor);
					play_down_imgv.setImageResource(R.drawable.ip116_btn_play_nor);
					buffer_pbar.setVisibility(View.GONE);
					if (isStartRecord) {
						record_down_imgv.setImageResource(R.drawable.ip116_btn_video_nor);
						recordCross_imgv.setImageResource(R.drawable.ip116_btn_video_nor);
						rec_rlt.setVisibility(View.GONE);
						isStartRecord = false;
						if (timer != null)
							timer.cancel();
						NativeAgent.getInstance().stopSave();
						seekbar_down_twh_c.setClickable(true);
						seekBarHor_twh_c.setClickable(true);
					}
					// Marks the pause so the next press resumes instead of restarting.
					isPausePlayback = true;
					NativeAgent.avPausePlayback();
				}
			}
		}
	};

	/**
	 * Cancels every pending handler message and callback, locks the screen to portrait, stops any
	 * recording and the player, and cancels an unfinished MyTask. The files checked are those
	 * named by the latest recordDate, judged by the tick count of that recording.
	 */
	@Override
	public void onStop() {
		super.onStop();
		videoHandler.removeCallbacksAndMessages(null);
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// recordings shorter than 4 seconds are discarded
		if (recordDate != null && recordNum < 4) {
			String file = SystemUtility.VIDEO_FILE_NAME + recordDate + ".mp4";
			String fileName = SystemUtility.getRecordPath(deviceId, file);
			SystemUtility.deleteFile(new File(fileName));
			String reordfile = SystemUtility.VIDEO_FILE_NAME + recordDate + ".png";
			String fileName2 = SystemUtility.getRecordPath(deviceId, reordfile);
			SystemUtility.deleteFile(new File(fileName2));
		}
		isPlay = false;
		isPausePlayback = false;
		videoHandler.removeMessages(SHOW_BUFFERING);
		videoHandler.removeMessages(HIDE_BUFFERING);
		if (isStartRecord) {
			record_down_imgv.setImageResource(R.drawable.ip116_btn_video_nor);
			recordCross_imgv.setImageResource(R.drawable.ip116_btn_video_nor);
			rec_rlt.setVisibility(View.GONE);
			isStartRecord = false;
			if (timer != null)
				timer.cancel();
			NativeAgent.getInstance().stopSave();
		}
		NativeAgent.getInstance().stopPlayer();
		showActionTitle();
		if (null != onStartTask && onStartTask.getStatus() != Status.FINISHED) {
			onStartTask.cancel(true);
		}
		speed = 1;
		seekbar_down_twh_c.setClickable(true);
		seekBarHor_twh_c.setClickable(true);
	}

	/**
	 * The detector sees each event first, and only events it does not consume reach the switch
	 * below. getAction() is not masked, so second-pointer actions keep their pointer index bits;
	 * this is why the POINTER_1 and POINTER_2 constants are matched. Two or more fingers switch to
	 * pinch mode.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (detector.onTouchEvent(event)) {
			return true;
		} else {
			int action = event.getAction();
			float x = 0, y = 0;
			final int pointerCount = event.getPointerCount();
			for (int i = 0; i < pointerCount; i++) {
				x += event.getX(i);
				y += event.getY(i);
			}
			final float focusX = x / pointerCount;
			final float focusY = y / pointerCount;

			if (event.getPointerCount() < 2) {
				zoom_picture = false;
			} else {
				zoom_picture = true;
				Translate = false;
			}
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				t0 = System.currentTimeMillis();
				if (event.getPointerCount() == 1) {
					// Saves the current offset, so onScroll measures the pan from where this drag
					// began.
					downTranslationY = translationY;
					downTranslationX = translationX;
				}
				break;
			case MotionEvent.ACTION_UP:
				// count pairs successive ACTION_UPs; the pair resets after the second one, whether
				// or not it came fast enough.
				count++;
				if (count == 1) {
					firClick = System.currentTimeMillis();
				} else if (count == 2) {
					secClick = System.currentTimeMillis();
					// double tap resets the zoom
					if (secClick - firClick < 500) {
						if (!Translate) {
							currentRatio = 1;
							translationX = 0;
							translationY = 0;
							GLRenderer.zoom(currentRatio, 0, 0);
							scale_tv.setText("1x");
							scale_tv.setVisibility(View.GONE);
						}
					}
					count = 0;
					firClick = 0;
					secClick = 0;
				}
				long t1 = System.currentTimeMillis();
				// A one-finger touch shorter than 100 ms toggles the landscape wheel bar.
				if (t1 - t0 < 100 && (!zoom_picture)) {
					if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						if (isShowSeekbar) {
							ctrl_seekHor_llt.setVisibility(View.GONE);
						} else {
							ctrl_seekHor_llt.setVisibility(View.VISIBLE);
						}
						isShowSeekbar = !isShowSeekbar;
					}
				}
				if (event.getPointerCount() == 1) {
					Translate = false;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_POINTER_1_UP:
			case MotionEvent.ACTION_POINTER_2_UP:
				break;
			case MotionEvent.ACTION_MOVE:
				if (event.getPointerCount() == 1) {
					Translate = true;
				} else {
					Translate = false;
				}
				if (zoom_picture) {
					// Compares with the spread at the previous move, so every move that changes
					// the spread by more than 5 pixels changes the zoom by one step.
					int curDis = getDistance(event);
					if (curDis - zoomDis < -5) {
						if (currentRatio >= SCALE_MID) {
							currentRatio *= 0.98f;
							// The label keeps the first three characters: 1.2 gives "1.2x", while
							// 2.0 gives "2.0", whose last character is "0", so the label becomes
							// "2x".
							String scale = (currentRatio + "").substring(0, 3);
							if (scale.substring(2, 3).equals("0"))
								scale = scale.substring(0, 1);
							scale_tv.setText(scale + "x");
							scale_tv.setVisibility(View.VISIBLE);
							GLRenderer.zoom(currentRatio, 0, 0);
							// A shrink below 1 snaps back to 1, so pinching never leaves the
							// picture smaller than the view.
							if (currentRatio < 1) {
								currentRatio = 1;
								scale_tv.setText("1x");
								GLRenderer.zoom(currentRatio, 0, 0);
								scale_tv.setVisibility(View.GONE);
							}
						} else {
							currentRatio = 1;
							scale_tv.setText("1x");
							scale_tv.setVisibility(View.GONE);
						}

					} else if (curDis - zoomDis > 5) {
						// Growth stops once the ratio reaches SCALE_MAX, so the last step can take
						// it to about 10 * 1.02 = 10.2.
						if (currentRatio < SCALE_MAX) {
							currentRatio *= 1.02f;
							String scale = (currentRatio + "").substring(0, 3);
							if (scale.substring(2, 3).equals("0"))
								scale = scale.substring(0, 1);
							GLRenderer.zoom(currentRatio, 0, 0);
							scale_tv.setText(scale + "x");
							scale_tv.setVisibility(View.VISIBLE);
						}
					}
					zoomDis = curDis;
				}
				break;
			case MotionEvent.ACTION_POINTER_2_DOWN:
				// Records the spread when a second finger lands, so the first move compares
				// against it.
				zoomDis = getDistance(event);
				break;
			default:
				LOG.w("Unknown action " + action);
			}
		}
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * Pans only during a one-finger drag while zoomed in. A drag across the full view width adds
	 * 2.0 to translationX; the Y difference is start minus end, so an upward drag is positive.
	 * Each offset is clamped to plus or minus (currentRatio - 1), so a ratio of 2 allows -1 to 1.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		float whY, whX;
		if (!zoom_picture && Translate && currentRatio > 1) {
			whY = e1.getY() - e2.getY();
			whX = e2.getX() - e1.getX();
			// downTranslationX and downTranslationY hold the offset saved at ACTION_DOWN, so the pan is
			// measured from where the drag began.
			translationY = downTranslationY + whY / mAViewHeight * 2.0f;
			translationX = downTranslationX + whX / mAViewWidth * 2.0f;
			maxTranslationX = currentRatio - 1.0f;
			maxTranslationY = currentRatio - 1.0f;
			if (translationX > maxTranslationX)
				translationX = maxTranslationX;
			if (translationX < -maxTranslationX)
				translationX = -maxTranslationX;
			if (translationY > maxTranslationY)
				translationY = maxTranslationY;
			if (translationY < -maxTranslationY)
				translationY = -maxTranslationY;
			GLRenderer.zoom(currentRatio, translationX, translationY);
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Measures the distance between the first two pointers, truncating each difference to an int
	 * before squaring: dx 30.7 and dy 40.2 give 30, 40 and so 50. Returns 0 if the event has no
	 * second pointer and getX throws.
	 */
	private int getDistance(MotionEvent event) {
		int dis = 0;
		try {
			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			int ix = (int) x, iy = (int) y;
			dis = (int) Math.sqrt(ix * ix + iy * iy);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return dis;
	}

	/**
	 * Shows a tips dialog that a touch outside or its button dismisses;
	 * onEventMainThread(PlayBackEvent) opens it when the card is enabled but the day has no
	 * segments.
	 */
	private void showBuild() {
		final Dialog build = new Dialog(mContext, R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.selnevik_tips);
		build.setCanceledOnTouchOutside(true);
		TextView tips = (TextView) build.findViewById(R.id.tips_tv);
		tips.setText(R.string.selnevik_sd_record_tips);
		Button okBtn = (Button) build.findViewById(R.id.selnevik_tips_btn);
		okBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});

	}

	/**
	 * Leaves the event bus joined in onCreate.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusFactory.getInstance().unregister(this);
	}

	/**
	 * Created with no Looper argument, so it uses the Looper of the thread that constructs the
	 * fragment, and all its view updates run there. onStop removes everything still queued.
	 */
	private Handler videoHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_BUFFERING:
				play_imgb.setVisibility(View.GONE);
				buffer_pbar.setVisibility(View.VISIBLE);
				break;
			case HIDE_BUFFERING:
				play_imgb.setVisibility(View.GONE);
				buffer_pbar.setVisibility(View.GONE);
				logo_rlt.setVisibility(View.VISIBLE);
				break;
			// The 10-second timeout after a time-range request: if there are still no segments, it
			// returns the play controls to idle.
			case PLAYWAIT:
				if (sdTimeList.size() < 1) {
					play_imgb.setVisibility(View.VISIBLE);
					playCross_imgv.setImageResource(R.drawable.ip116_btn_play_nor);
					play_down_imgv.setImageResource(R.drawable.ip116_btn_play_nor);
					buffer_pbar.setVisibility(View.GONE);
					isPlay = false;
				}
				break;
			// Playback reached its end. Drops back to 1x speed, stops any recording and the
			// player, and clears the zoom values. Parks the wheel at the first segment with
			// isTimeRange false, so the next play press starts again from the list.
			case PLAY_END:
				if (speed != 1) {
					speed = 1;
					playback_speed_tv.setText("");
					h_speed_tv.setText("");
					speed_down_imgv.setImageResource(R.drawable.ip116s_ic_speed_nor);
					speedCross_imgv.setImageResource(R.drawable.ip116s_ic_speed_nor);
					NativeAgent.avPlaybackQuick(1);
					initSnapRecord();
				}
				isPlay = false;
				play_imgb.setVisibility(View.VISIBLE);
				videoHandler.removeMessages(SHOW_BUFFERING);
				videoHandler.removeMessages(HIDE_BUFFERING);
				playCross_imgv.setImageResource(R.drawable.ip116_btn_play_nor);
				play_down_imgv.setImageResource(R.drawable.ip116_btn_play_nor);
				buffer_pbar.setVisibility(View.GONE);
				if (isStartRecord) {
					record_down_imgv.setImageResource(R.drawable.ip116_btn_video_nor);
					recordCross_imgv.setImageResource(R.drawable.ip116_btn_video_nor);
					rec_rlt.setVisibility(View.GONE);
					isStartRecord = false;
					if (timer != null)
						timer.cancel();
					NativeAgent.getInstance().stopSave();
				}
				isPausePlayback = false;
				currentRatio = 1.0f;
				translationY = 0.0f;
				translationX = 0.0f;
				maxTranslationX = 0.0f;
				maxTranslationY = 0.0f;
				NativeAgent.getInstance().stopPlayer();
				seektime = 0;
				isTimeRange = false;
				position = sdTimeList.get(0).getStartPosition();
				seekbar_down_twh_c.setPosition(position);
				seekBarHor_twh_c.setPosition(position);
				videoHandler.removeMessages(PLAYWAIT);
				play_imgb.setVisibility(View.VISIBLE);
				buffer_pbar.setVisibility(View.GONE);
				play_down_imgv.setImageResource(R.drawable.ip116_btn_play_nor);
				playCross_imgv.setImageResource(R.drawable.ip116_btn_play_nor);
				if (position < 0)
					position = 0;
				onStartTime = position;
				seekBarHor_twh_c.setPosition(position);
				seekbar_down_twh_c.setPosition(position);
				break;
			// Turns the wheel minute into a device time: seektime = (position - firstPosition) *
			// 60 + firstTime, so firstPosition 600 and position 605 give firstTime + 300. A target
			// before the first segment clamps to the first, restarting playback if the previous
			// seek went past the end. A target after the last clamps to the last and sets
			// isSeekMax. A target in range snaps back to the start of its segment.
			case SEEK_TIME:
				int size = sdTimeList.size();
				if (size > 0) {
					int firstTime = sdTimeList.get(0).getTime();
					int firstPosition = sdTimeList.get(0).getStartPosition();
					seektime = ((position - firstPosition) * 60) + firstTime;
					IP116sSdTime sdEndtime = sdTimeList.get(size - 1);

					if (firstTime > seektime && sdEndtime.getTime() > seektime) {
						seektime = firstTime;
						position = firstPosition;

						if (!isSeekMax) {
							NativeAgent.avSeekPlayback(deviceId, seektime);
						} else {
							NativeAgent.getInstance().startPlayBack(sd_Type, seektime, sdEndtime.getTime() + 59);
						}
						isSeekMax = false;
					} else if (firstTime < seektime && sdEndtime.getTime() < seektime) {
						seektime = sdEndtime.getTime();
						position = sdEndtime.getStartPosition();
						NativeAgent.avSeekPlayback(deviceId, seektime);
						isSeekMax = true;
					} else if (firstTime <= seektime && sdEndtime.getTime() >= seektime) {

						// Finds the first segment that starts after the target and takes the one
						// before it. With times A, A + 600 and A + 1200 and a target of A + 700,
						// the loop stops at index 2 and seeks to A + 600. A target equal to the
						// last time leaves seektime unchanged.
						for (int i = 1; i < sdTimeList.size(); i++) {
							IP116sSdTime sdtime = sdTimeList.get(i);
							IP116sSdTime prevSdtime = sdTimeList.get(i - 1);
							int time = sdtime.getTime();
							if (time > seektime) {
								seektime = prevSdtime.getTime();
								position = prevSdtime.getStartPosition();
								break;
							}
						}
						NativeAgent.avSeekPlayback(deviceId, seektime);
						isSeekMax = false;
					}
					seekbar_down_twh_c.setPosition(position);
					seekBarHor_twh_c.setPosition(position);
					// Leaves position one below the sought minute; the play listener adds 1 back
					// when it uses position as the PTS base.
					position--;
				}
				break;
			}
		};
	};

	public void onBirthCallBack(String year, String month, String day) {
	}

	/**
	 * Handles a day picked in the calendar; a -1 anywhere in the begin date means nothing was
	 * picked. Stops the player, clears the segments and rebuilds the markers from the empty list,
	 * so the wheels show none. Then requests the new day's list with the same 10-second timeout
	 * used at start. Only the begin date is used.
	 */
	@Override
	public void onBirthCallBack(int beginDay, int endDay, int beginMonth, int endMonth, int beginYear, int endYear) {
		if (beginDay == -1 || beginMonth == -1 || beginYear == -1)
			return;
		NativeAgent.getInstance().stopPlayer();
		sdTimeList.clear();
		if (null != onStartTask && onStartTask.getStatus() != Status.FINISHED) {
			onStartTask.cancel(true);
		}
		onStartTask = new MyTask().execute();
		position = 0;
		seekBarHor_twh_c.setPosition(position);
		seekbar_down_twh_c.setPosition(position);
		currentYear = beginYear;
		currentMonth = beginMonth;
		currentDay = beginDay;
		actionTime.setText(getTitleTime(currentYear, currentMonth, currentDay));
		isTimeRange = true;
		isPausePlayback = false;
		seektime = 0;
		videoHandler.sendEmptyMessageDelayed(PLAYWAIT, 10 * 1000);
		NativeAgent.avGetPlaybackTimeRange((currentYear * 10000) + (currentMonth * 100) + currentDay);
	}

	/**
	 * Builds the per-minute marker list off the main thread and hands it to both wheels.
	 */
	class MyTask extends AsyncTask<Void, Void, ArrayList<String>> {

		@Override
		protected ArrayList<String> doInBackground(Void... params) {
			// The same sdList object is cleared and refilled here, then passed to the wheels.
			sdList.clear();
			for (int i = 0; i < 1440; i++) {
				sdList.add("0");
			}
			for (int i = 0; i < sdTimeList.size(); i++) {
				IP116sSdTime sdTime = sdTimeList.get(i);
				String type = sdTime.getRecdType();
				int position = sdTime.getStartPosition();
				// A segment with startPosition 605 and type "01" sets sdList[604] to "1".
				// Positions below 1 and any other types leave the entry at "0".
				if (position >= 1) {
					if (type.equals("01")) {
						sdList.set(position - 1, "1");
					} else if (type.equals("02")) {
						sdList.set(position - 1, "2");
					}
				}
			}
			return sdList;
		}

		/**
		 * AsyncTask skips this method for a cancelled task, so only the latest task's list reaches
		 * the wheels.
		 */
		protected void onPostExecute(ArrayList<String> result) {
			if (seekbar_down_twh_c != null && null != result && result.size() > 0) {
				seekbar_down_twh_c.setRecordIndex(result);
			}
			if (seekBarHor_twh_c != null && null != result && result.size() > 0) {
				seekBarHor_twh_c.setRecordIndex(result);
			}

		};
	}

	/**
	 * While playing, a buffering value of 0 hides the spinner at once and drops any pending show.
	 * A value of 1 shows the spinner only if no 0 arrives within 2 seconds.
	 */
	public void onEvent(PlayerEvent e) {
		int buffering = e.getBuffering();
		if (buffering == SHOW_BUFFERING) {
			if (isPlay) {
				videoHandler.removeMessages(SHOW_BUFFERING);
				videoHandler.sendEmptyMessage(HIDE_BUFFERING);
			}
		} else if (buffering == HIDE_BUFFERING) {
			if (isPlay) {
				videoHandler.sendEmptyMessageDelayed(SHOW_BUFFERING, 2000);
			}
		} else if (buffering == 2) {
			videoHandler.sendEmptyMessageDelayed(SHOW_PTS, 0);
		}
	}

	/**
	 * Adds the PTS to the start minute: onStartTime 600 and PTS 5 put the wheel at 605.
	 */
	public void onEventMainThread(PlayerPTSEvent e) {
		int pts = e.getPTS();
		position = onStartTime + pts;
		seekbar_down_twh_c.setPosition(position);
		seekBarHor_twh_c.setPosition(position);
	}

	/**
	 * Delivers the segment list for the requested day and clears the pending request. With
	 * segments, it cancels the PLAYWAIT timeout, starts playback from the first to the last
	 * segment if play was pressed while waiting, and parks the wheel at the first segment. Without
	 * segments, it resets the play controls and shows the tips dialog when the card state is "1".
	 * The markers are rebuilt in both cases.
	 */
	public void onEventMainThread(PlayBackEvent e) {
		sdTimeList = e.getSDTime();
		seektime = 0;
		isTimeRange = false;
		if (sdTimeList.size() > 0) {
			position = sdTimeList.get(0).getStartPosition();
			seekbar_down_twh_c.setPosition(position);
			seekBarHor_twh_c.setPosition(position);
			videoHandler.removeMessages(PLAYWAIT);
			if (isPlay) {
				int beginTime = sdTimeList.get(0).getTime();
				int endTime = sdTimeList.get(sdTimeList.size() - 1).getTime();
				NativeAgent.getInstance().startPlayBack(sd_Type, beginTime, endTime + 59);
			} else {
				play_imgb.setVisibility(View.VISIBLE);
				buffer_pbar.setVisibility(View.GONE);
				play_down_imgv.setImageResource(R.drawable.ip116_btn_play_nor);
				playCross_imgv.setImageResource(R.drawable.ip116_btn_play_nor);
			}
			position = sdTimeList.get(0).getStartPosition();
			if (position < 0)
				position = 0;
			onStartTime = position;
			seekBarHor_twh_c.setPosition(position);
			seekbar_down_twh_c.setPosition(position);
		} else {
			position = 0;
			onStartTime = position;
			play_imgb.setVisibility(View.VISIBLE);
			play_down_imgv.setImageResource(R.drawable.ip116_btn_play_nor);
			playCross_imgv.setImageResource(R.drawable.ip116_btn_play_nor);
			buffer_pbar.setVisibility(View.GONE);
			if (sdEnable != null && sdEnable.equals("1"))
				showBuild();
		}
		isTimeRange = false;
		if (null != onStartTask && onStartTask.getStatus() != Status.FINISHED) {
			onStartTask.cancel(true);
		}
		onStartTask = new MyTask().execute();
	}

	/**
	 * Restores the snapshot and record buttons to their idle images and makes them clickable;
	 * PLAY_END calls this after leaving fast playback.
	 */
	private void initSnapRecord() {
		snapshot_down_imgv.setImageResource(R.drawable.ip116_btn_snap_default);
		snapshotCross_imgv.setImageResource(R.drawable.ip116_btn_snap_default);
		record_down_imgv.setImageResource(R.drawable.ip116_btn_video_nor);
		recordCross_imgv.setImageResource(R.drawable.ip116_btn_video_nor);
		snapshot_down_imgv.setClickable(true);
		snapshotCross_imgv.setClickable(true);
		record_down_imgv.setClickable(true);
		recordCross_imgv.setClickable(true);
	}

	public void onEventMainThread(VideoSizeEvent e) {
		e.getH();
		e.getW();
		e.getTranW();
		e.getTranH();
	}

	/**
	 * Offsets the record badge, logo and scale label by transW and transH, using fixed pixel
	 * sizes; for example, transH 40 gives the badge a top margin of 70.
	 */
	private void setAViewRecord(int transW, int transH) {
		RelativeLayout.LayoutParams mRecordView = (RelativeLayout.LayoutParams) rec_rlt.getLayoutParams();
		mRecordView.height = 300;
		mRecordView.width = 700;
		mRecordView.topMargin = transH + 30;
		mRecordView.leftMargin = transW + 10;
		rec_rlt.setLayoutParams(mRecordView);

		RelativeLayout.LayoutParams mSelnevikLogo = (RelativeLayout.LayoutParams) logo_rlt.getLayoutParams();
		mSelnevikLogo.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mSelnevikLogo.height = 300;
		mSelnevikLogo.width = 700;
		mSelnevikLogo.topMargin = transH + 5;
		mSelnevikLogo.rightMargin = transW + 10;
		logo_rlt.setLayoutParams(mSelnevikLogo);

		RelativeLayout.LayoutParams mscaleRelayout = (RelativeLayout.LayoutParams) scale_rlt.getLayoutParams();
		mscaleRelayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mscaleRelayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mscaleRelayout.height = 200;
		mscaleRelayout.width = 300;
		mscaleRelayout.bottomMargin = transH + 5;
		mscaleRelayout.rightMargin = transW + 10;
		scale_rlt.setLayoutParams(mscaleRelayout);
	}
}
