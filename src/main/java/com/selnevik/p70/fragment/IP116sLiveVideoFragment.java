/*
 * Shows the live video of the current camera account with its controls: play, mute, hold-to-talk,
 * snapshot, recording, a privacy switch, pinch zoom with one-finger panning, and a title menu that
 * opens album, notification, playback and settings screens. Pressing play calls NativeAgent
 * onConnect and then startPlayer. PlayerEvent, P2PstatusEvent and NetworkChangeEvent posts then
 * feed a Handler whose buffering and timeout messages toggle the spinner, enable the controls and
 * retry the connection. Most steps first refresh deviceId through checkDeviceId and read rssi,
 * privacy mode, date format and firmware version from the memory cache under keys prefixed with
 * that id. onResume resets the playback state and onStop runs onStopPlay, which stops the player
 * and deletes very short recordings. Once the firmware check reports a forced update,
 * isForceUpdate makes every control open the update dialog instead.
 */
package com.selnevik.p70.fragment;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.AVPlayer.GLRenderer;
import com.selnevik.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.database.Account;
import com.selnevik.event.EventMessage;
import com.selnevik.event.NetworkChangeEvent;
import com.selnevik.event.P2PstatusEvent;
import com.selnevik.event.PlayerEvent;
import com.selnevik.event.ResponseMessageIP116Event;
import com.selnevik.event.UpdateTimeEvent;
import com.selnevik.event.VideoSizeEvent;
import com.selnevik.p70.R;
import com.selnevik.p70.activity.P70ApWifiActivity;
import com.selnevik.utils.DateUtils;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;
import com.selnevik.utils.MemoryCache;
import com.selnevik.utils.MyUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views in this fragment pass this as their click listener, yet this class declares only the touch
 * and gesture interfaces, so View.OnClickListener must come from IP116sSettingBaseFragment. The
 * onClick below is its implementation.
 */
public class IP116sLiveVideoFragment extends IP116sSettingBaseFragment implements
		OnTouchListener, OnGestureListener {

	private static final Log LOG = Log.getLog();

	/**
	 * The detector reports to this fragment. Only onScroll does any work, and the other gesture
	 * callbacks return false, so onTouch still handles the raw events after the detector has seen
	 * them.
	 */
	private GestureDetector detector = new GestureDetector(this);
	/**
	 * True while two or more pointers are down. It blocks panning in onScroll and the
	 * tap-to-toggle of the landscape overlay, and it enables pinch handling in ACTION_MOVE.
	 */
	private boolean zoom_picture = false;

	/**
	 * Set when play is requested and cleared by onStopPlay or onResume. It is broader than
	 * isPlaying, which only turns true once the first frame has arrived.
	 */
	private boolean isPlayStatus = false;
	/**
	 * Changed only through setPlaying, so the snapshot buttons stay enabled exactly while this is
	 * true. The mic, audio and record listeners also act only when it is true.
	 */
	private boolean isPlaying = false;
	/**
	 * True while the screen is landscape. It routes hold-to-talk hints to the landscape label and
	 * allows taps to toggle Cross_rlt.
	 */
	private boolean isCrossScreen = false;
	/**
	 * When true, the next short tap in landscape shows the overlay; the tap then flips it.
	 * Portrait layout resets it to true.
	 */
	private boolean isVisible = true;
	private boolean isStartRecord = false;
	/**
	 * Mirrors the audio toggle. It becomes true after the user unmutes or after a hold-to-talk
	 * session ends, and in that case STOP_MIC unmutes playback.
	 */
	private boolean audioIsClick = false;
	/**
	 * Set only when the 800 ms hold has fired two_way_speaker. On release it tells the mic
	 * listener that talk really started and must be stopped.
	 */
	private boolean isLongPressMode = false;
	/**
	 * True during a one-finger move. onScroll pans only while it is set, and a double tap resets
	 * the zoom only while it is clear.
	 */
	private boolean Translate = false;
	private boolean is_mic = false;
	/**
	 * Tracks the device privacy mode: true when the cached mode is "1". It blocks snapshots and
	 * turns the record button into stop-and-discard.
	 */
	private boolean isClosed = false;
	/**
	 * Set by getLatestfw when the server marks the newer firmware as forced. Until reset in
	 * updateViewDevice(true), every control opens upDateFw instead of acting.
	 */
	private boolean isForceUpdate = false;

	/**
	 * Left edge of cross_ll, captured on each layout pass in landscape so that hold_talk_cross
	 * lines up with the control row.
	 */
	private int cross_left;

	private LinearLayout page_llt;
	private RelativeLayout havedevice_live_rlt;
	private LinearLayout ip116_no_camera_add_llt;
	private RelativeLayout rec_rlt;
	private LinearLayout video_page_llt, cross_ll;
	private RelativeLayout Cross_rlt;
	private RelativeLayout fullvideo_rlt, priv_name_rlt;
	private RelativeLayout scale_rlt;
	private TextView rectiming_tv;
	private TextView hint_tv;
	private ProgressBar buffing_pBar;
	private TextView rec_tv, scale_tv, name_tv;
	private TextView hold_talk_tv, hold_talk_cross;
	private ImageButton actionBack;
	private ImageButton actionRightEdit, actionWifi;
	private ImageView play_imgb, history_imgv, ip116_camera_add_imgv;
	private ImageView logo_rlt, live_pic_imgb;
	private ImageView mic_imgv, audio_imgv, snapshot_imgv, record_imgv,
			recordCross_imgv, snapshotCross_imgv, micCross_imgv, audioCross_imgv, talk_loading;
	private ImageView ip116_live_pir_imgv, ip116_live_set_imgv, replay_imgv;
	private SwitchButton priv_sbtn;
	/**
	 * Time of the last ACTION_DOWN. An ACTION_UP less than 180 ms later counts as a tap.
	 */
	private long t0 = 0;
	private View view;
	private GLSurfaceView glsurface_gl;
	/**
	 * Size of the video area computed by initVideoWindowLayout. onScroll divides drag distances by
	 * these to turn pixels into renderer offsets.
	 */
	private int mAViewHeight;
	private int mAViewWidth;
	/**
	 * Times of the first and second ACTION_UP, paired with count, for double-tap detection in
	 * onTouch.
	 */
	private long firClick;
	private long secClick;
	private View mTitleMenuView;
	private PopupWindow popupWindow;
	private int count;
	/**
	 * Privacy confirmation dialog kept in a field so that onStop can dismiss it.
	 */
	private Dialog build;
	/**
	 * Firmware dialog shared by upDateFw and ShowUpdateDevice.
	 */
	private Dialog buildFw;
	private FragmentManager ftm;
	private Dialog showShare;
	private MemoryCache mMemoryCache;
	private View top_v, clickback_v;
	/**
	 * Placeholder frame decoded in updateView and recycled in onDestroy.
	 */
	private Bitmap bm;
	/**
	 * Pointer distance at the previous pinch step. Each ACTION_MOVE compares against it and then
	 * overwrites it.
	 */
	private int zoomDis;
	/**
	 * Id of the camera in use. checkDeviceId refreshes it from main.current_gid, and it prefixes
	 * every memory cache key read here.
	 */
	private String deviceId;
	/**
	 * Monitor taken while the record button starts or stops a recording, so the start and stop
	 * branches cannot interleave.
	 */
	private byte[] lock = new byte[0];
	/**
	 * Monitor taken while the snapshot thread is created.
	 */
	private byte[] lockShoot = new byte[100];
	private int wmHeight, wmWidth;

	/**
	 * Zoom factor passed to GLRenderer.zoom. Pinching keeps it at 1.0 or above and grows it only
	 * while it is below SCALE_MAX; a double tap or onStopPlay puts it back to 1.0.
	 */
	private float currentRatio = 1.0f;
	/**
	 * Pan offsets given to GLRenderer.zoom. onScroll clamps each one to plus or minus
	 * (currentRatio - 1).
	 */
	private float translationY = 0.0f;
	private float translationX = 0.0f;
	private float maxTranslationX = 0.0f;
	private float maxTranslationY = 0.0f;
	/**
	 * Pan offsets saved at one-finger ACTION_DOWN. onScroll adds the drag to these, so each drag
	 * continues from where the last one ended.
	 */
	private float downTranslationX;
	private float downTranslationY;

	/**
	 * Seconds ticked by the recording timer, counted only while not buffering. Recordings that
	 * stop below 4 ticks are deleted.
	 */
	private int recordNum = 0;

	/**
	 * Indexed by the cached date_format value in modifyPrivacyModeText, so only "0", "1" and "2"
	 * are valid.
	 */
	private String[] dateFormate = { "yyyy/MM/dd HH:mm:ss",
			"MM/dd/yyyy HH:mm:ss", "dd/MM/yyyy HH:mm:ss" };

	/**
	 * Last privacy mode applied to the UI. Setting it to "-1" in onStart and onStopPlay forces the
	 * next updateViewDevice call to apply the cached mode again.
	 */
	private String last_priv_mode = "-1";
	/**
	 * Per-second recording counter. stopRecord and onStopPlay cancel it.
	 */
	private Timer timer;
	/**
	 * Timestamp shared by the current recording's .mp4 and its .png thumbnail. It stays set after
	 * stopRecord so that onStopPlay can still delete a short pair.
	 */
	private String recordDate;
	/**
	 * True until a PlayerEvent reports buffering 0. While it is true, snapshots are refused and
	 * the recording counter pauses.
	 */
	private boolean isBuffering = true;
	/**
	 * Account for deviceId, refreshed by updateView, updateViewDevice, onStopPlay and the play
	 * button. The title menu button returns early while it is null.
	 */
	private Account ac;
	/**
	 * Firmware download address from the last check response. It is written even when no update is
	 * offered.
	 */
	private String latest_url=null;

	/**
	 * Registers with the event bus here and unregisters in onDestroy, so the onEventMainThread
	 * handlers are live for the fragment's whole life. An unspecified orientation lets the live
	 * view rotate; onStop locks the screen back to portrait.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMemoryCache = mApp.getMemoryCache();
		ftm = getActivity().getSupportFragmentManager();
		EventBusFactory.getInstance().register(this);
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	/**
	 * initActionTitle must run before initView, because initView attaches listeners to the menu
	 * views that initActionTitle inflates; the reverse order would hit null views.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ip116s_frag_video, null);

		showActionTitle();
		initActionTitle();
		initView();
		return view;
	}

	public void onEventMainThread(UpdateTimeEvent event) {
		updateTime();
	}

	/**
	 * Acts only for accounts whose getAuth() is 2. If the date check fails while
	 * NativeAgent.isIP116Auth is false, it switches to fragment 2; if the check passes while
	 * isIP116Auth is true, it switches to fragment 0. In every other case it does nothing.
	 */
	private void updateTime() {
		String gid = main.current_gid;
		if (TextUtils.isEmpty(gid)) {
			gid = NativeAgent.getCache().getIP116DeviceId();
			main.current_gid = gid;
		}
		Account ac = NativeAgent.AccountManager.getAccount(gid);
		if (ac != null && ac.getAuth() == 2) {
			if (!DateUtils.myChecAuthDate(ac)) {
				if (!NativeAgent.isIP116Auth) {
					main.startFragment(2);
				}
			} else {
				if (NativeAgent.isIP116Auth) {
					main.startFragment(0);
				}
			}
		}
	}

	/**
	 * Returns true only when it has just switched to fragment 2, that is for auth 2, a failed date
	 * check and isIP116Auth false. Callers continue only on false. For example, an account with
	 * auth 0 yields false and playback proceeds.
	 */
	private boolean updateTime2() {
		boolean result = true;
		// An empty current_gid is filled from the cache and written back, so later lookups use the
		// same id.
		String gid = main.current_gid;
		if (TextUtils.isEmpty(gid)) {
			gid = NativeAgent.getCache().getIP116DeviceId();
			main.current_gid = gid;
		}
		Account ac = NativeAgent.AccountManager.getAccount(gid);
		if (ac != null && ac.getAuth() == 2) {
			if (!DateUtils.myChecAuthDate(ac)) {
				if (!NativeAgent.isIP116Auth) {
					main.startFragment(2);
				} else {
					result = false;
				}
			} else {
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * The title bar belongs to the activity, so its views are looked up through getActivity()
	 * rather than this fragment's view.
	 */
	@SuppressLint("ResourceAsColor")
	private void initActionTitle() {
		setActionTitle();

		actionBack = (ImageButton) getActivity().findViewById(
				R.id.ip116s_title_left_imgb);
		actionRightEdit = (ImageButton) getActivity().findViewById(
				R.id.ip116s_title_right_imgb);
		TextView actionCenterTitleName = (TextView) getActivity().findViewById(
				R.id.ip116s_title_center_tv);
		actionRightEdit.setImageResource(R.drawable.ip116_h_nav);
		actionBack.setImageResource(R.drawable.ip116_btn_main);
		actionBack.setVisibility(View.VISIBLE);
		actionCenterTitleName.setVisibility(View.VISIBLE);
		actionRightEdit.setOnClickListener(this);
		actionBack.setOnClickListener(this);

		actionCenterTitleName.setText("Live");

		// Inflated once and kept; the popup built in onClick wraps this same view, so the menu
		// listeners set in initView stay attached.
		mTitleMenuView = LayoutInflater.from(getActivity()).inflate(
				R.layout.ip116s_live_title_menu, null);
		replay_imgv = (ImageView) mTitleMenuView
				.findViewById(R.id.ip116_live_replay_imgv);
		history_imgv = (ImageView) mTitleMenuView
				.findViewById(R.id.ip116_live_history_imgv);
		ip116_live_pir_imgv = (ImageView) mTitleMenuView
				.findViewById(R.id.ip116_live_pir_imgv);
		ip116_live_set_imgv = (ImageView) mTitleMenuView
				.findViewById(R.id.ip116_live_set_imgv);
	}

	/**
	 * size is the number of accounts. It returns early until initView has bound the layouts. With
	 * at least one account it shows the live area, uses the last saved live.png as a placeholder,
	 * and chooses the offline icon when the account reports getOnline() other than 1. With no
	 * accounts it shows the add-camera prompt.
	 */
	public void updateView(int size) {
		if (ip116_no_camera_add_llt == null || havedevice_live_rlt == null) {
			return;
		}
		if (size > 0) {
			checkDeviceId();
			ip116_no_camera_add_llt.setVisibility(View.GONE);
			havedevice_live_rlt.setVisibility(View.VISIBLE);
			actionRightEdit.setVisibility(View.VISIBLE);

			String file = "live.png";
			String filepath = SystemUtility.getSnapshotPath(deviceId, file);
			File playfile = new File(filepath);
			// live.png is written by the snapshot thread in the PlayerEvent handler each time
			// buffering ends.
			if (playfile.exists()) {
				bm = BitmapFactory.decodeFile(filepath);
				if (bm != null) {
					live_pic_imgb.setBackground(new BitmapDrawable(bm));
					live_pic_imgb.setVisibility(View.VISIBLE);
				}
			}
			ac = NativeAgent.AccountManager
					.getAccount(deviceId);
			if (ac != null && ac.getOnline() != 1) {
				play_imgb.setImageResource(R.drawable.ip116_offline_pic);
			} else {
				play_imgb.setImageResource(R.drawable.live_btn_play_nor);
			}
		} else {
			ip116_no_camera_add_llt.setVisibility(View.VISIBLE);
			havedevice_live_rlt.setVisibility(View.GONE);
			actionRightEdit.setVisibility(View.GONE);
		}
	}

	/**
	 * talk_loading's drawable must be an AnimationDrawable, or the cast throws ClassCastException.
	 */
	private void startLoadingAnim() {
		AnimationDrawable ad = (AnimationDrawable) talk_loading.getDrawable();
		ad.start();
	}

	private void stopLoadingAnim() {
		AnimationDrawable ad = (AnimationDrawable) talk_loading.getDrawable();
		ad.stop();
	}

	private void initView() {
		cross_ll = (LinearLayout) view.findViewById(R.id.ip116_cross_ll);
		hold_talk_cross = (TextView) view
				.findViewById(R.id.ip116_hold_talk_cross_tv);
		talk_loading = (ImageView) view.findViewById(R.id.ip116s_talk_loading);

		hold_talk_tv = (TextView) view.findViewById(R.id.ip116_hold_to_talk_tv);
		page_llt = (LinearLayout) view.findViewById(R.id.ip116s_video_page_llt);
		ip116_no_camera_add_llt = (LinearLayout) view
				.findViewById(R.id.ip116_no_camera_add_llt);
		ip116_camera_add_imgv = (ImageView) view
				.findViewById(R.id.ip116_camera_add_imgv);
		havedevice_live_rlt = (RelativeLayout) view
				.findViewById(R.id.havedevice_live_rlt);
		live_pic_imgb = (ImageView) view.findViewById(R.id.ip116s_live_pic_imgb);

		top_v = view.findViewById(R.id.ip116s_video_top_v);
		fullvideo_rlt = (RelativeLayout) view
				.findViewById(R.id.ip116s_video_fullvideo_rlt);

		glsurface_gl = (GLSurfaceView) view
				.findViewById(R.id.ip116s_video_glsurface_gl);
		scale_rlt = (RelativeLayout) view
				.findViewById(R.id.ip116s_video_scale_rlt);
		play_imgb = (ImageView) view.findViewById(R.id.ip116s_video_play_imgb);
		rectiming_tv = (TextView) view.findViewById(R.id.ip116s_video_rectiming_tv);
		buffing_pBar = (ProgressBar) view
				.findViewById(R.id.ip116s_video_buffing_pBar);
		logo_rlt = (ImageView) view.findViewById(R.id.ip116s_video_logo_rlt);
		Cross_rlt = (RelativeLayout) view
				.findViewById(R.id.ip116s_video_Cross_rlt);
		video_page_llt = (LinearLayout) view
				.findViewById(R.id.ip116s_video_page_llt);

		micCross_imgv = (ImageView) view
				.findViewById(R.id.ip116s_video_micCross_imgv);
		audioCross_imgv = (ImageView) view
				.findViewById(R.id.ip116s_video_audioCross_imgv);
		snapshotCross_imgv = (ImageView) view
				.findViewById(R.id.ip116s_video_snapshotCross_imgv);
		recordCross_imgv = (ImageView) view
				.findViewById(R.id.ip116s_video_recordCross_imgv);
		mic_imgv = (ImageView) view.findViewById(R.id.ip116s_video_mic_imgv);
		audio_imgv = (ImageView) view.findViewById(R.id.ip116s_video_audio_imgv);
		snapshot_imgv = (ImageView) view
				.findViewById(R.id.ip116s_video_snapshot_imgv);
		record_imgv = (ImageView) view
				.findViewById(R.id.ip116s_video_record_imgv);
		rec_rlt = (RelativeLayout) view.findViewById(R.id.ip116s_video_rec_rlt);
		scale_tv = (TextView) view.findViewById(R.id.ip116s_video_scale_tv);
		hint_tv = (TextView) view.findViewById(R.id.ip116s_video_hint_tv);
		clickback_v = view.findViewById(R.id.ip116s_video_clickback_v);
		priv_name_rlt = (RelativeLayout) view
				.findViewById(R.id.ip116_live_priv_name_rlt);
		priv_sbtn = (SwitchButton) view.findViewById(R.id.ip116_live_priv_sbtn);
		name_tv = (TextView) view.findViewById(R.id.ip116_live_name_tv);

		// The portrait and landscape copies of each control share one listener, so their state and
		// icons stay in step.
		mic_imgv.setOnTouchListener(mic_onTouchListener);
		micCross_imgv.setOnTouchListener(mic_onTouchListener);
		audio_imgv.setOnClickListener(audio_oClickListener);
		audioCross_imgv.setOnClickListener(audio_oClickListener);
		snapshot_imgv.setOnClickListener(snapshot_oClickListener);
		snapshotCross_imgv.setOnClickListener(snapshot_oClickListener);
		record_imgv.setOnClickListener(record_oClickListener);
		recordCross_imgv.setOnClickListener(record_oClickListener);

		ip116_camera_add_imgv.setOnClickListener(this);
		replay_imgv.setOnClickListener(this);
		history_imgv.setOnClickListener(this);
		ip116_live_pir_imgv.setOnClickListener(this);
		ip116_live_set_imgv.setOnClickListener(this);
		hint_tv.setOnClickListener(this);

		play_imgb.setOnClickListener(this);
		glsurface_gl.setOnClickListener(this);
		glsurface_gl.setOnTouchListener(this);
		glsurface_gl.setFocusable(true);
		glsurface_gl.setClickable(true);

		rec_rlt.setVisibility(View.GONE);

		// Sizes the video area for the current orientation before NativeAgent binds the GL
		// surface.
		changeLayout(getResources().getConfiguration());

		NativeAgent.getInstance().initABView(glsurface_gl);

		// Uses whatever deviceId was last resolved. updateViewDevice makes the same visibility
		// choice again on every onResume.
		Account account = NativeAgent.AccountManager.getAccount(deviceId);
		if (account != null) {
			if (account.getAuth() == 2) {
				priv_sbtn.setVisibility(View.GONE);
			} else {
				priv_sbtn.setVisibility(View.VISIBLE);
			}
		}

		// Unchecking means the user asks for privacy mode. The switch is forced back on, and it
		// only turns off later, once updateViewDevice sees the cached mode "1". During recording a
		// notice appears instead of the confirmation. Checking sends mode 0 and restores the
		// controls at once.
		priv_sbtn
				.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
					public void onCheckedChanged(
							CompoundButton buttonView,
							boolean isChecked) {
						if (isForceUpdate) {
							upDateFw(latest_url);
						} else {
							checkDeviceId();
							if (!isChecked) {
								priv_sbtn.setChecked(true);
								if (isStartRecord) {
									showBuild();
								} else {
									privacyVideo(priv_sbtn);
								}
							} else {
								if (isPlayStatus) {
									play_imgb.setVisibility(View.GONE);
								} else {
									play_imgb.setVisibility(View.VISIBLE);
								}
								hint_tv.setVisibility(View.GONE);
								page_llt.setVisibility(View.VISIBLE);
								sendSetPrivMode_H(0);
								isClosed = false;
							}
						}
					}
				});

		// Runs after every layout pass. In landscape it moves the hold-to-talk label to the
		// current left edge of the control row.
		cross_ll.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					public void onGlobalLayout() {
						if (isCrossScreen) {
							cross_left = cross_ll.getLeft();
							hold_talk_cross.setLeft(cross_left);
						}
					}
				});
	}

	/**
	 * Prefers main.current_gid, falls back to the cached device id, and writes that back so that
	 * all later lookups agree.
	 */
	protected void checkDeviceId() {
		deviceId = main.current_gid;
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = getCache().getIP116DeviceId();
			main.current_gid = deviceId;
		}
	}

	/**
	 * Reuses the connecting dialog layout with both progress bars hidden as a one-button notice.
	 * The dialog is kept only in a local variable, so onStop's dismissal covers only the privacy
	 * dialog.
	 */
	private void showBuild() {
		final Dialog build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.ip116s_wifi_dialog_connecting);
		build.setCanceledOnTouchOutside(false);

		TextView buildtitle = (TextView) build.findViewById(R.id.login_wifi_others);
		ProgressBar buildProgessBer = (ProgressBar) build
				.findViewById(R.id.step3_progressBar);
		ProgressBar buildProgessBer_conn = (ProgressBar) build
				.findViewById(R.id.progressBar_conn);

		buildProgessBer.setVisibility(View.GONE);
		buildProgessBer_conn.setVisibility(View.GONE);
		buildtitle.setText(R.string.ip116_live_mode);

		Button buildButton = (Button) build.findViewById(R.id.wifi_other_dialog_CANCEL_1);
		buildButton.setText(R.string.selnevik_ok);
		buildButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
	}

	/**
	 * Cancel, back and OK each decide the outcome. Cancel and back keep the switch checked; OK
	 * hides the control row and sends privacy mode 1. The dialog is stored in the build field for
	 * onStop.
	 */
	private void privacyVideo(final SwitchButton priv_sbtn) {
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.ip116_h_dialog_privmode);
		Button cancelButton = (Button) build.findViewById(R.id.prv_dialog_cancel);
		Button okButton = (Button) build.findViewById(R.id.prv_dialog_ok);
		cancelButton.setBackgroundResource(R.drawable.ip116_btn_share_yellow_selector);
		cancelButton.setTextColor(getResources().getColor(R.color.white));
		okButton.setBackgroundResource(R.drawable.ip116_btn_share_white_selector);
		okButton.setTextColor(getResources().getColor(R.color.gray_bg));
		cancelButton.setOnClickListener(new View.OnClickListener() {// 取消按钮点击事件
					public void onClick(View v) {
						build.dismiss();
						priv_sbtn.setChecked(true);
					}
				});
		okButton.setOnClickListener(new View.OnClickListener() {// 确定按钮点击事件
					public void onClick(View v) {
						build.dismiss();
						page_llt.setVisibility(View.GONE);
						sendSetPrivMode_H(1);
					}
				});

		build.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				priv_sbtn.setChecked(true);
			}
		});

	}

	/**
	 * A transaction is begun for every click, but only the menu branches commit it.
	 */
	public void onClick(View v) {
		FragmentTransaction ft = ftm.beginTransaction();
		int id = v.getId();
		if (id == R.id.ip116s_title_left_imgb) {
			main.showToggle();
		} else if (id == R.id.ip116s_video_play_imgb) {
			// A pending forced update takes priority over playback.
			if (isForceUpdate) {
				upDateFw(latest_url);
			} else {
				boolean f = updateTime2();
				if (!f) {
					String gid = main.current_gid;
					if (TextUtils.isEmpty(gid)) {
						gid = NativeAgent.getCache().getIP116DeviceId();
						main.current_gid = gid;
					}
					ac = NativeAgent.AccountManager
							.getAccount(gid);
					// Connects and plays only for a known account that reports getOnline() == 1;
					// an offline account leaves the offline icon in place.
					if (ac != null
							&& (ac == null || ac.getOnline() == 1)) {
						NativeAgent.getInstance().onConnect(ac.getGid());
						isPlayStatus = true;
						isClosed = false;
						play();
					}
				}
			}
		} else if (id == R.id.ip116s_title_right_imgb) {
			// When not already playing, this button first connects to the device. It returns if no
			// account has been loaded yet.
			if (isForceUpdate) {
				upDateFw(latest_url);
			} else {
				boolean f = updateTime2();
				if (!f) {
					if (!isPlayStatus) {
						if (ac == null) {
							return;
						}
						checkDeviceId();
						NativeAgent.getInstance().onConnect(ac.getGid());
					}
					LayoutInflater.from(getActivity()).inflate(
							R.layout.ip116s_live_title_menu, null);
					// Created once around mTitleMenuView and focusable, so an outside touch closes
					// it. It appears just below the button, shifted up by 10 pixels.
					if (popupWindow == null) {
						popupWindow = new PopupWindow(mTitleMenuView,
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT, true);
					}
					popupWindow.setTouchable(true);
					popupWindow.setOutsideTouchable(true);
					ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
					popupWindow.setBackgroundDrawable(dw);
					popupWindow.showAsDropDown(v, 0, -10);
				}
			}
		} else if (id == R.id.ip116_live_history_imgv) {
			// Each menu entry replaces content_frame and adds itself to the back stack. The popup
			// exists at this point, because these views can only be tapped inside it.
			IP116sAlbumFragment Album = new IP116sAlbumFragment();
			ft.replace(R.id.content_frame, Album);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack(null);
			ft.commit();
			actionRightEdit.setVisibility(View.GONE);
			popupWindow.dismiss();
		} else if (id == R.id.ip116_live_pir_imgv) {
			// The notification screen is found again by its tag, so an existing instance is
			// reused.
			IP116sNotificationFragment pir = (IP116sNotificationFragment) ftm
					.findFragmentByTag("notification");
			if (pir == null) {
				pir = new IP116sNotificationFragment();
			}
			ft.replace(R.id.content_frame, pir, "notification");
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack("notification");
			ft.commit();
			actionRightEdit.setVisibility(View.GONE);
			popupWindow.dismiss();
		} else if (id == R.id.ip116_live_replay_imgv) {
			IP116sPlayBackFragment playback = new IP116sPlayBackFragment();
			ft.replace(R.id.content_frame, playback);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack(null);
			ft.commit();
			actionRightEdit.setVisibility(View.GONE);
			popupWindow.dismiss();
		} else if (id == R.id.ip116_live_set_imgv) {
			// Expects an account for deviceId. Accounts with auth 2 get the share settings screen
			// and all others get the full settings screen.
			if (NativeAgent.AccountManager.getAccount(deviceId)
					.getAuth() == 2) {
				IP116sSettingShareFragment setShare = new IP116sSettingShareFragment();
				ft.replace(R.id.content_frame, setShare);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.addToBackStack(null);
				ft.commit();
			} else {
				IP116sSettingFragment set = new IP116sSettingFragment();
				ft.replace(R.id.content_frame, set);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.addToBackStack(null);
				ft.commit();
			}
			actionRightEdit.setVisibility(View.GONE);
			popupWindow.dismiss();
		} else if (id == R.id.ip116_camera_add_imgv) {
			// The add-camera button starts the AP Wi-Fi setup activity.
			Intent intent = new Intent(mContext, P70ApWifiActivity.class);
			mContext.startActivity(intent);
		}
	}

	/**
	 * Message codes for handler. Buffering messages cancel or re-arm TIME_OUT.
	 */
	private static final int HIDE_BUFFERING = 1;
	private static final int SHOW_BUFFERING = 0;
	private static final int GET_DISPLAYMODE = 3;
	private static final int TIME_OUT = 4;
	private static final int STOP_MIC = 5;

	/**
	 * Zoom bounds used by onTouch: pinching never leaves the ratio below SCALE_MID and grows it
	 * only while it is below SCALE_MAX.
	 */
	private static final float SCALE_MID = 1.0f;
	private static final float SCALE_MAX = 10.0f;

	/**
	 * Arms a 10 s TIME_OUT that HIDE_BUFFERING cancels when the first frame arrives. If no frame
	 * comes, the handler reconnects and calls play again, which arms the next timeout. Each start
	 * is muted and clears audioIsClick.
	 */
	private void play() {
		checkDeviceId();
		handler.sendEmptyMessageDelayed(TIME_OUT, 10 * 1000);
		NativeAgent.getInstance().startPlayer();
		audioIsClick = false;
		NativeAgent.getInstance().setAudioMute(1);
		audio_imgv.setImageResource(R.drawable.ip116_btn_sound_off);
		audioCross_imgv.setImageResource(R.drawable.ip116_btn_sound_off);
		play_imgb.setVisibility(View.GONE);
		buffing_pBar.setVisibility(View.VISIBLE);
		hint_tv.setVisibility(View.GONE);
	}

	public void onStart() {
		super.onStart();
		// Forces updateViewDevice in onResume to reapply the privacy mode and run the firmware
		// check.
		last_priv_mode = "-1";
	}

	/**
	 * Resets the UI to stopped every time the fragment returns, then reloads the account, privacy
	 * mode and firmware state through updateViewDevice(true).
	 */
	public void onResume() {
		super.onResume();
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		ArrayList<Account> acList = NativeAgent.AccountManager
				.getAccountList();
		updateView(acList.size());
		initVideoWindowLayout();
		isPlayStatus = false;
		setPlaying(false);
		is_mic = false;
		play_imgb.setClickable(true);
		mic_imgv.setImageResource(R.drawable.ip116_btn_mic_nor);
		micCross_imgv
				.setImageResource(R.drawable.ip116_btn_mic_nor);
		record_imgv.setImageResource(R.drawable.ip116_btn_video_nor);
		recordCross_imgv
				.setImageResource(R.drawable.ip116_btn_video_nor);
		// The surface stays hidden until a PlayerEvent arrives while playing.
		glsurface_gl.setVisibility(View.INVISIBLE);

		// isPlayStatus was cleared above, so this shows the play button and hides the spinner.
		if (!isPlayStatus) {
			play_imgb.setVisibility(View.VISIBLE);
			buffing_pBar.setVisibility(View.GONE);
		} else {
			play_imgb.setVisibility(View.GONE);
			buffing_pBar.setVisibility(View.VISIBLE);
			if (audioIsClick) {
				NativeAgent.getInstance().setAudioMute(0);
				audio_imgv.setImageResource(R.drawable.ip116_btn_sound_on);
				audioCross_imgv
						.setImageResource(R.drawable.ip116_btn_sound_on);
			} else {
				NativeAgent.getInstance().setAudioMute(1);
				audio_imgv.setImageResource(R.drawable.ip116_btn_sound_off);
				audioCross_imgv
						.setImageResource(R.drawable.ip116_btn_sound_off);
			}
		}

		updateViewDevice(true);
		modifyPrivacyModeText();

	}

	/**
	 * Both cache values are required. date_format selects a pattern from dateFormate and
	 * priv_on_sec is epoch seconds, formatted in GMT+0. For example, "1" with "86400" gives
	 * "01/02/1970 00:00:00". A format index outside 0 to 2 throws.
	 */
	private void modifyPrivacyModeText() {
		String date_format = mMemoryCache.get(deviceId + "date_format");
		String time = mMemoryCache.get(deviceId + "priv_on_sec");
		if (TextUtils.isEmpty(date_format) || TextUtils.isEmpty(time)) {
			return;
		}

		SimpleDateFormat sdf = new SimpleDateFormat(
				dateFormate[Integer.valueOf(date_format)]);
		TimeZone tzone = TimeZone.getTimeZone("GMT+0");
		sdf.setTimeZone(tzone);
		Date date = new Date(Long.valueOf(time) * 1000);

		String result = sdf.format(date);
		hint_tv.setText(getString(R.string.ip116_live_camera_hint) + "\n"
				+ result);
	}

	/**
	 * Leaves recordDate and recordNum untouched, so a recording stopped before 4 ticks is still
	 * removed by the next onStopPlay.
	 */
	private void stopRecord() {
		rectiming_tv.setVisibility(View.GONE);
		rec_rlt.setVisibility(View.GONE);
		record_imgv.setImageResource(R.drawable.ip116_btn_video_nor);
		recordCross_imgv
				.setImageResource(R.drawable.ip116_btn_video_nor);
		if (timer != null) {
			timer.cancel();
		}
		isStartRecord = false;
		NativeAgent.getInstance().stopSave();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		changeLayout(newConfig);
	}

	/**
	 * Landscape hides the title, goes full screen, disables the above-view touch mode and closes
	 * the title menu. Portrait undoes all of this and hides the overlay, with isVisible true so
	 * the next landscape tap shows it. Both then resize the video area.
	 */
	private void changeLayout(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			hideActionTitle();
			top_v.setVisibility(View.GONE);
			priv_name_rlt.setVisibility(View.GONE);
			main.setTouchModeAboveNone();
			isCrossScreen = true;
			if (isLongPressMode) {
				isLongPressMode = false;
			}

			WindowManager.LayoutParams lp = getActivity().getWindow()
					.getAttributes();
			lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getActivity().getWindow().setAttributes(lp);
			getActivity().getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

			if (popupWindow != null) {
				popupWindow.dismiss();
			}
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			showActionTitle();
			main.setTouchModeAboveFull();
			top_v.setVisibility(View.VISIBLE);
			priv_name_rlt.setVisibility(View.VISIBLE);
			isCrossScreen = false;
			Cross_rlt.setVisibility(View.GONE);
			isVisible = true;

			WindowManager.LayoutParams attr = getActivity().getWindow()
					.getAttributes();
			attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getActivity().getWindow().setAttributes(attr);
			getActivity().getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
		initVideoWindowLayout();
	}

	/**
	 * Decides from the display size, not the configuration. Portrait gives a 1280:720 area as wide
	 * as the screen, for example 1080 wide gives 1080*720/1280 = 607 high after integer division.
	 * Landscape fills the screen. Logo and recording badge margins are fixed pixel values per
	 * orientation.
	 */
	private void initVideoWindowLayout() {
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		wmHeight = wm.getDefaultDisplay().getHeight();
		wmWidth = wm.getDefaultDisplay().getWidth();
		if (wmHeight > wmWidth) {
			mAViewHeight = wmWidth * 720 / 1280;
			mAViewWidth = wmWidth;
			showActionTitle();
			video_page_llt.setVisibility(View.VISIBLE);
		} else {
			mAViewHeight = wmHeight;
			mAViewWidth = wmWidth;
			hideActionTitle();
			video_page_llt.setVisibility(View.GONE);
		}
		RelativeLayout.LayoutParams mVideoFullView = (RelativeLayout.LayoutParams) fullvideo_rlt
				.getLayoutParams();
		mVideoFullView.height = mAViewHeight;
		mVideoFullView.width = mAViewWidth;
		fullvideo_rlt.setLayoutParams(mVideoFullView);

		RelativeLayout.LayoutParams mRecordView = (RelativeLayout.LayoutParams) rec_rlt
				.getLayoutParams();
		RelativeLayout.LayoutParams mLogo = (RelativeLayout.LayoutParams) logo_rlt
				.getLayoutParams();
		mLogo.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		if (wmHeight < wmWidth) {
			mLogo.topMargin = 49;
			mLogo.rightMargin = 49;
			mLogo.height = 50;
			mLogo.width = 350;
			mRecordView.topMargin = 90;
			mRecordView.leftMargin = 40;
		} else {
			mLogo.topMargin = 28;
			mLogo.rightMargin = 30;
			mLogo.height = 32;
			mLogo.width = 248;
			mRecordView.topMargin = 45;
			mRecordView.leftMargin = 20;
		}
		logo_rlt.setLayoutParams(mLogo);
		rec_rlt.setLayoutParams(mRecordView);
	}

	public void onEventMainThread(VideoSizeEvent e) {
		e.getH();
		e.getW();
		int transW = e.getTranW();
		int transH = e.getTranH();
		setAViewRecord(transW, transH);
	}

	private void setAViewRecord(int transW, int transH) {
	}

	/**
	 * Keeps isPlaying and the enabled state of both snapshot buttons in step.
	 */
	private void setPlaying(boolean state) {
		isPlaying = state;
		snapshot_imgv.setEnabled(state);
		snapshotCross_imgv.setEnabled(state);
	}

	/**
	 * On reconnect it drops any pending timeout and restarts playback if it was active. On loss it
	 * arms a 20 s TIME_OUT unless the cached privacy mode is "1", and does so whether or not
	 * playback is active.
	 */
	public void onEventMainThread(NetworkChangeEvent msg) {
		boolean isConnected = msg.isConnected;
		if (isConnected) {
			handler.removeMessages(TIME_OUT);
			if (isPlayStatus) {
				play();
			}
		} else {
			String priv_mode = mMemoryCache
					.get(deviceId + "priv_mode");
			if (!"1".equals(priv_mode)) {
				handler.sendEmptyMessageDelayed(TIME_OUT, 1000 * 20);
			}
		}
	}

	/**
	 * Any P2P status change during playback shows buffering at once.
	 */
	public void onEventMainThread(P2PstatusEvent e) {
		if (isPlayStatus) {
			handler.sendEmptyMessage(SHOW_BUFFERING);
		}
	}

	/**
	 * Buffering 0 hides the spinner, cancels a pending show, and saves live.png on a background
	 * thread as the next placeholder. Buffering 1 schedules the spinner after 1 s, so a 0 arriving
	 * within that second means it never appears. Other values are ignored.
	 */
	public void onEventMainThread(final PlayerEvent e) {
		if (isPlayStatus) {
			glsurface_gl.setVisibility(View.VISIBLE);
			int buffering = e.getBuffering();
			if (buffering == 0) {
				handler.removeMessages(SHOW_BUFFERING);
				handler.sendEmptyMessage(HIDE_BUFFERING);
				new Thread(new Runnable() {

					@Override
					public void run() {
						String file = "live.png";
						String path = SystemUtility.getSnapshotPath(deviceId);
						NativeAgent.getInstance().snapshot(path, file);
					}
				}).start();
				isBuffering = false;
			} else if (buffering == 1) {
				handler.sendEmptyMessageDelayed(SHOW_BUFFERING, 1000);
				isBuffering = true;
			}
		}
	}

	/**
	 * Clears all playback state. The renderer zoom is reset before stopPlayer, and every pending
	 * handler message is removed, including TIME_OUT, the delayed play, two_way_speaker and
	 * STOP_MIC. updateViewDevice(false) then reapplies the privacy mode without a firmware check.
	 */
	public void onStopPlay() {
		if (timer != null) {
			timer.cancel();
		}
		if (showShare != null) {
			showShare.dismiss();
			showShare = null;
		}
		currentRatio = 1.0f;
		translationX = 0.0f;
		translationY = 0.0f;
		isBuffering = false;
		checkDeviceId();
		ac = NativeAgent.AccountManager
				.getAccount(deviceId);
		if (ac != null && ac.getOnline() != 1) {
			play_imgb.setImageResource(R.drawable.ip116_offline_pic);
		} else {
			play_imgb.setImageResource(R.drawable.live_btn_play_nor);
		}
		last_priv_mode = "-1";
		play_imgb.setVisibility(View.VISIBLE);
		play_imgb.setClickable(true);
		buffing_pBar.setVisibility(View.GONE);
		rec_rlt.setVisibility(View.GONE);
		hold_talk_tv.setVisibility(View.GONE);
		hold_talk_cross.setVisibility(View.GONE);

		mic_imgv.setImageResource(R.drawable.ip116_btn_mic_nor);
		micCross_imgv.setImageResource(R.drawable.ip116_btn_mic_nor);
		record_imgv.setImageResource(R.drawable.ip116_btn_video_nor);
		recordCross_imgv
				.setImageResource(R.drawable.ip116_btn_video_nor);
		audio_imgv.setImageResource(R.drawable.ip116_btn_sound_off);
		audioCross_imgv.setImageResource(R.drawable.ip116_btn_sound_off);
		GLRenderer.zoom(currentRatio, translationX, translationY);
		NativeAgent.getInstance().onStopAudio();
		isPlayStatus = false;
		setPlaying(false);
		NativeAgent.getInstance().stopPlayer();
		handler.removeCallbacksAndMessages(null);
		// The counter's first tick runs at once, so 4 ticks means about three unbuffered seconds.
		// For example, a recording ended after 2 s has recordNum 3, and both its .mp4 and .png are
		// deleted.
		if (recordDate != null && recordNum < 4) {
			String file = SystemUtility.VIDEO_FILE_NAME + recordDate + ".mp4";
			String fileName = SystemUtility.getRecordPath(deviceId, file);
			SystemUtility.deleteFile(new File(fileName));
			String reordfile = SystemUtility.VIDEO_FILE_NAME + recordDate
					+ ".png";
			String fileName2 = SystemUtility.getRecordPath(deviceId, reordfile);
			SystemUtility.deleteFile(new File(fileName2));
		}
		recordDate = null;
		zoom_picture = false;
		isPlayStatus = false;
		isCrossScreen = false;
		isVisible = true;
		isStartRecord = false;
		audioIsClick = false;
		isLongPressMode = false;
		Translate = false;
		is_mic = false;
		isClosed = false;
		maxTranslationX  = 0.0f;
		maxTranslationY = 0.0f;
		downTranslationY = 0.0f;
		downTranslationX = 0.0f;
		recordNum = 0;
		count = 0;
		updateViewDevice(false);
		updateImage();

	}

	/**
	 * Unlike updateView, this hides the placeholder when live.png is missing. The bitmap is local,
	 * not the recycled bm field.
	 */
	public void updateImage(){
		checkDeviceId();
		String file = "live.png";
		String filepath = SystemUtility.getSnapshotPath(deviceId, file);
		File playfile = new File(filepath);
		if (playfile.exists()) {
			Bitmap bm = BitmapFactory.decodeFile(filepath);
			if (bm != null) {
				live_pic_imgb.setBackground(new BitmapDrawable(bm));
				live_pic_imgb.setVisibility(View.VISIBLE);
			}
		} else {
			live_pic_imgb.setVisibility(View.GONE);
		}
	}

	/**
	 * Dismisses the privacy dialog, stops playback and locks the activity to portrait until the
	 * next onCreate or onResume unlocks it.
	 */
	public void onStop() {
		super.onStop();
		if (build != null) {
			build.dismiss();
			build = null;
		}
		onStopPlay();
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * A device response refreshes the signal, online state, privacy mode and, if the mode changed,
	 * the firmware check.
	 */
	public void onEventMainThread(ResponseMessageIP116Event event) {
		updateViewDevice(true);
	}

	/**
	 * Updates the Wi-Fi indicator and the online state; going offline stops active playback. The
	 * privacy and firmware parts run only when the cached mode differs from last_priv_mode. For
	 * example, after onStart sets "-1" the call in onResume passes, but a later event with the
	 * same mode returns early.
	 */
	private void updateViewDevice(boolean status) {
		checkDeviceId();
		String rssi = mMemoryCache.get(deviceId + "rssi");
		if (null != rssi && actionWifi != null) {
			updateViewWireless(rssi, actionWifi);
		}
		ac = NativeAgent.AccountManager
				.getAccount(deviceId);
		if (ac != null && ac.getOnline() != 1) {
			play_imgb.setImageResource(R.drawable.ip116_offline_pic);
			if (isPlayStatus) {
				handler.removeMessages(TIME_OUT);
				onStopPlay();
			}
		} else {
			play_imgb.setImageResource(R.drawable.live_btn_play_nor);
			play_imgb.setClickable(true);
		}
		if (ac != null && ac.getNickName() != null) {
			name_tv.setText(ac.getNickName());
		}
		if (ac != null) {
			if (ac.getAuth() == 2) {
				priv_sbtn.setVisibility(View.GONE);
			} else {
				priv_sbtn.setVisibility(View.VISIBLE);
			}
		}
		NativeAgent.AccountManager.getAccountList();
		String priv_mode = mMemoryCache.get(deviceId + "priv_mode");
		if (!last_priv_mode.equals(priv_mode)) {
			modifyPrivacyModeText();
		} else {
			return;
		}
		// An empty or missing mode updates nothing. "0" restores the controls and "1" hides them,
		// shows the hint and cancels the reconnect timeout.
		if (!TextUtils.isEmpty(priv_mode)) {
			last_priv_mode = priv_mode;
			if (priv_mode.equals("0")) {
				isClosed = false;
				priv_sbtn.setChecked(true);
				hint_tv.setVisibility(View.GONE);
				if (isPlayStatus) {
					play_imgb.setVisibility(View.GONE);
				} else {
					play_imgb.setVisibility(View.VISIBLE);
				}
				page_llt.setVisibility(View.VISIBLE);
			} else if (priv_mode.equals("1")) {
				isClosed = true;
				priv_sbtn.setChecked(false);
				page_llt.setVisibility(View.GONE);
				play_imgb.setVisibility(View.GONE);
				hint_tv.setVisibility(View.VISIBLE);
				handler.removeMessages(TIME_OUT);
			}
		}
		// Firmware is checked only when status is true, the cached version is present, not "FAIL"
		// and longer than one character, and the account's getAuth() is 0.
		if (status) {
			isForceUpdate = false;
			String current_Fw = mApp.getMemoryCache().get(deviceId+"fw_version");
			String Current = null;
			Log.e("--", "current_Fw--"+current_Fw+",--current_Fw--"+(current_Fw != null ? current_Fw.length() : 0));
			if(current_Fw !=null && !current_Fw.equalsIgnoreCase("FAIL") && current_Fw.length() !=0){
				Current = current_Fw;
			}
			Log.e("--", "Current--"+Current);
			if (Current != null && Current.length() > 1 && ac !=null && ac.getAuth() == 0) {
				getLatestfw(deviceId, Current);
			}
		}
	}

	/**
	 * Back finishes the whole activity rather than popping a fragment.
	 */
	public boolean onBack() {
		getActivity().finish();
		return true;
	}

	/**
	 * Runs 800 ms after the mic is pressed. It mutes playback, starts the native talk audio and
	 * marks long-press mode; in landscape it unlocks orientation.
	 */
	private Runnable two_way_speaker = new Runnable() {

		@Override
		public void run() {
			isLongPressMode = true;
			talk_loading.setVisibility(View.VISIBLE);
			startLoadingAnim();
			if (isCrossScreen) {
				getActivity().setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
			audioIsClick = true;
			audio_imgv.setImageResource(R.drawable.ip116_btn_sound_off);
			audioCross_imgv.setImageResource(R.drawable.ip116_btn_sound_off);
			hold_talk_tv.setVisibility(View.GONE);
			NativeAgent.getInstance().setAudioMute(1);
			NativeAgent.getInstance().onStartAudio();
		}
	};

	/**
	 * Returns false when not playing, so the touch is not consumed. A press released before 800 ms
	 * cancels two_way_speaker, leaving isLongPressMode false, so no talk starts and no STOP_MIC is
	 * sent. After a real hold, STOP_MIC stops talk 500 ms after release and unmutes.
	 */
	OnTouchListener mic_onTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(isForceUpdate){
				upDateFw(latest_url);
				return false;
			}else if (isPlaying) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					handler.postDelayed(two_way_speaker, 800);
					mic_imgv.setImageResource(R.drawable.ip116_btn_mic_pre);
					micCross_imgv
							.setImageResource(R.drawable.ip116_btn_mic_pre);
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						hold_talk_tv.setVisibility(View.VISIBLE);
					} else {
						hold_talk_cross.setVisibility(View.VISIBLE);
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					hold_talk_tv.setVisibility(View.GONE);
					handler.removeCallbacks(two_way_speaker);
					if (isLongPressMode) {
						isLongPressMode = false;
						audioIsClick = true;
						audio_imgv.setImageResource(R.drawable.ip116_btn_sound_on);
						audioCross_imgv
								.setImageResource(R.drawable.ip116_btn_sound_on);
						handler.sendEmptyMessageDelayed(STOP_MIC, 500);
					}
					mic_imgv.setImageResource(R.drawable.ip116_btn_mic_nor);
					micCross_imgv
							.setImageResource(R.drawable.ip116_btn_mic_nor);
					talk_loading.setVisibility(View.GONE);
					stopLoadingAnim();
					hold_talk_cross.setVisibility(View.GONE);
				}
			}else{
				return false;
			}
			return true;
		}
	};

	OnClickListener mic_oClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if(isForceUpdate){
				upDateFw(latest_url);
			}else if (isPlaying) {
				if (is_mic) {
					NativeAgent.getInstance().onStopAudio();
					mic_imgv.setImageResource(R.drawable.ip116_btn_mic_nor);
					mic_imgv.setImageResource(R.drawable.ip116_btn_mic_nor);
				} else {
					NativeAgent.getInstance().onStartAudio();
					mic_imgv.setImageResource(R.drawable.ip116_btn_mic_pre);
					micCross_imgv
							.setImageResource(R.drawable.ip116_btn_mic_pre);
				}
				is_mic = !is_mic;
			}
		}
	};

	/**
	 * setAudioMute(1) goes with the sound-off icon and 0 with sound-on. audioIsClick flips after
	 * each change.
	 */
	OnClickListener audio_oClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(isForceUpdate){
				upDateFw(latest_url);
			}else if (isPlaying) {
				if (audioIsClick) {
					audio_imgv.setImageResource(R.drawable.ip116_btn_sound_off);
					audioCross_imgv
							.setImageResource(R.drawable.ip116_btn_sound_off);
					NativeAgent.getInstance().setAudioMute(1);
				} else {
					audio_imgv.setImageResource(R.drawable.ip116_btn_sound_on);
					audioCross_imgv
							.setImageResource(R.drawable.ip116_btn_sound_on);
					NativeAgent.getInstance().setAudioMute(0);
				}
				audioIsClick = !audioIsClick;
			}
		}
	};

	/**
	 * Allowed only while frames are flowing, privacy is off and not buffering. The file name uses
	 * a yyyyMMdd_HHmmss stamp in Locale.US so the digits do not depend on the device locale. A 300
	 * ms fade of clickback_v from 0.3 gives visual feedback.
	 */
	OnClickListener snapshot_oClickListener = new OnClickListener() {
		public void onClick(View view) {
			if(isForceUpdate){
				upDateFw(latest_url);
			}else if (isPlaying && !isClosed && !isBuffering) {
				synchronized (lockShoot) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							SimpleDateFormat sDateFormat = new SimpleDateFormat(
									"yyyyMMdd_HHmmss", Locale.US);
							String date = sDateFormat.format(new Date());
							String file = SystemUtility.PIC_FILE_NAME + date
									+ ".png";
							String path = SystemUtility
									.getSnapshotPath(deviceId);
							NativeAgent.getInstance().snapshot(path, file);
						}
					}).start();
				}
				ObjectAnimator animator = ObjectAnimator.ofFloat(clickback_v, "alpha", 0.3f, 0);
				animator.setDuration(300);
				animator.start();
				Capture();
			}
		}
	};

	OnClickListener record_oClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(isForceUpdate){
				upDateFw(latest_url);
			}else if (isPlaying) {
				// With privacy on, the button discards a recording under 4 ticks and stops any
				// active one instead of starting.
				if (isClosed) {
					if ((recordDate != null && recordNum < 4)) {
						String file = SystemUtility.VIDEO_FILE_NAME
								+ recordDate + ".mp4";
						String fileName = SystemUtility.getRecordPath(
								deviceId, file);
						SystemUtility.deleteFile(new File(fileName));
						String reordfile = SystemUtility.VIDEO_FILE_NAME
								+ recordDate + ".png";
						String fileName2 = SystemUtility.getRecordPath(
								deviceId, reordfile);
						SystemUtility.deleteFile(new File(fileName2));
					}
					if (isStartRecord) {
						stopRecord();
					}
				} else {
					synchronized (lock) {
						if (!isStartRecord) {
							final SimpleDateFormat sDateFormat = new SimpleDateFormat(
									"yyyyMMdd_HHmmss", Locale.US);
							// The .mp4 and its .png thumbnail share this stamp, so the deletion
							// paths can rebuild both names from recordDate.
							recordDate = sDateFormat.format(new Date());
							String path = SystemUtility.getRecordPath(deviceId);
							String snapshot_file = SystemUtility.VIDEO_FILE_NAME
									+ recordDate + ".png";
							NativeAgent.getInstance().snapshot(path,
									snapshot_file);
							String file = SystemUtility.VIDEO_FILE_NAME
									+ recordDate + ".mp4";
							recordNum = 0;
							NativeAgent.getInstance().startSave(path, file);
							isStartRecord = true;
							recordCross_imgv
									.setImageResource(R.drawable.ip116_btn_video_pre);
							record_imgv
									.setImageResource(R.drawable.ip116_btn_video_pre);
							// A daemon timer ticking every 1000 ms, first at once. Each tick hops
							// to the UI thread and counts only while recording and not buffering,
							// so buffered time is not shown.
							timer = new Timer(true);
							timer.schedule(new TimerTask() {
								public void run() {
									getActivity().runOnUiThread(new Runnable() {
										public void run() {
											if (isStartRecord && !isBuffering) {
												String time = MyUtil
														.num2time(recordNum);
												LOG.i("recording-time:" + time);
												recordNum++;
												rectiming_tv.setText("" + time);
											}
										}
									});
								}
							}, 0, 1000);
							rectiming_tv.setVisibility(View.VISIBLE);
							rec_rlt.setVisibility(View.VISIBLE);
						} else {
							stopRecord();

						}
					}
				}
			}
		}
	};

	/**
	 * Created with no looper argument, it runs on the thread that builds the fragment, so message
	 * handling touches views there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HIDE_BUFFERING:
				// The first frame has arrived: controls become active, the timeout is cancelled
				// and the placeholder gives way to the live picture and logo.
				setPlaying(true);
				handler.removeMessages(TIME_OUT);
				play_imgb.setVisibility(View.GONE);
				buffing_pBar.setVisibility(View.GONE);
				live_pic_imgb.setVisibility(View.GONE);
				logo_rlt.setVisibility(View.VISIBLE);
				break;
			case SHOW_BUFFERING:
				// Disables the controls, stops any talk animation and re-arms a fresh 10 s
				// timeout.
				setPlaying(false);
				talk_loading.setVisibility(View.GONE);
				stopLoadingAnim();
				handler.removeMessages(TIME_OUT);
				handler.sendEmptyMessageDelayed(TIME_OUT, 1000 * 10);
				play_imgb.setVisibility(View.GONE);
				buffing_pBar.setVisibility(View.VISIBLE);
				break;
			case TIME_OUT:
				// reconnect and restart playback after a timeout
				checkDeviceId();
				NativeAgent.getInstance().onConnect(deviceId);
				// play() arms a new 10 s TIME_OUT, so retries repeat about every 11 s until a
				// frame arrives or onStopPlay clears the queue.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						play();
					}
				}, 1000);
				break;
			case STOP_MIC:
				// Ends hold-to-talk and unmutes playback, matching the sound-on icon set on
				// release.
				NativeAgent.getInstance().onStopAudio();
				NativeAgent.getInstance().setAudioMute(0);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Handles tap, double tap and pinch by hand and returns true for every action, so the surface
	 * keeps receiving the whole gesture.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if (detector.onTouchEvent(event)) {
			return true;
		}
		int action = event.getAction();
		float x = 0, y = 0;
		final int pointerCount = event.getPointerCount();
		for (int i = 0; i < pointerCount; i++) {
			x += event.getX(i);
			y += event.getY(i);
		}
		x = x / pointerCount;
		y = y / pointerCount;

		if (event.getPointerCount() < 2) {
			zoom_picture = false;
		} else {
			zoom_picture = true;
			Translate = false;
		}
		long t1;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			t0 = System.currentTimeMillis();
			if (event.getPointerCount() == 1) {
				downTranslationY = translationY;
				downTranslationX = translationX;
			}
			return true;
		case MotionEvent.ACTION_UP:
			// Two ACTION_UPs less than 500 ms apart with no drag reset zoom and pan. For example,
			// ups at 0 ms and 300 ms reset them. A pair 700 ms apart only clears count, so the
			// third tap starts a new pair.
			count++;
			if (count == 1) {
				firClick = System.currentTimeMillis();
			} else if (count == 2) {
				secClick = System.currentTimeMillis();
				if (secClick - firClick < 500 && !Translate) {
					currentRatio = 1.0f;
					translationX = 0.0f;
					translationY = 0.0f;
					GLRenderer.zoom(currentRatio, 0, 0);
					scale_tv.setText("1x");
					scale_tv.setVisibility(View.GONE);
				}
				count = 0;
				firClick = 0;
				secClick = 0;
			}

			t1 = System.currentTimeMillis();
			// A touch held under 180 ms with one finger, in landscape, toggles the overlay.
			if (t1 - t0 < 180 && !zoom_picture && isCrossScreen) {
				if (isVisible) {
					Cross_rlt.setVisibility(View.VISIBLE);
				} else {
					Cross_rlt.setVisibility(View.GONE);
				}
				isVisible = !isVisible;
			}
			if (event.getPointerCount() == 1) {
				Translate = false;
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() == 1) {
				Translate = true;
			} else {
				Translate = false;
			}
			if (zoom_picture) {
				int curDis = getDistance(event);
				// Each move that narrows the pinch by more than 5 pixels shrinks the ratio by 2%.
				// Dropping below 1.0, for example 1.01 * 0.98 = 0.9898, snaps back to 1.0 and
				// hides the label.
				if (curDis - zoomDis < -5) { // 缩小
					if (currentRatio >= SCALE_MID) {
						currentRatio *= 0.98f;
						// The label keeps the first three characters of the ratio and drops a
						// trailing ".0". For example, 1.0404 shows "1x" and 1.219 shows "1.2x".
						String scale = ("" + currentRatio).substring(0, 3);
						if (scale.substring(2, 3).equals("0")) {
							scale = scale.substring(0, 1);
						}
						scale_tv.setText("" + scale + "x");
						scale_tv.setVisibility(View.VISIBLE);
						GLRenderer.zoom(currentRatio, 0, 0);
						if (currentRatio < SCALE_MID) {
							currentRatio = SCALE_MID;
							scale_tv.setText("1x");
							GLRenderer.zoom(SCALE_MID, 0, 0);
							scale_tv.setVisibility(View.GONE);
						}
					} else {
						currentRatio = 1.0f;
						scale_tv.setText("1x");
						scale_tv.setVisibility(View.GONE);
					}
				} else if (curDis - zoomDis > 5 && currentRatio < SCALE_MAX) {// 放大
					currentRatio *= 1.02f;
					String scale = ("" + currentRatio).substring(0, 3);
					if (scale.substring(2, 3).equals("0")) {
						scale = scale.substring(0, 1);
					}
					GLRenderer.zoom(currentRatio, 0, 0);
					scale_tv.setText("" + scale + "x");
					scale_tv.setVisibility(View.VISIBLE);
				}
				// Stored after every move, so the 5 pixel threshold compares consecutive moves
				// rather than the start of the pinch.
				zoomDis = curDis;
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_POINTER_2_UP:
			return true;
		// Sets the baseline distance when the second finger lands.
		case MotionEvent.ACTION_POINTER_2_DOWN:
			zoomDis = getDistance(event);
			return true;
		default:
			LOG.w("Unknown action " + action);
			return true;
		}
	}

	/**
	 * Pans only during a one-finger drag while zoomed in. The offset is the drag as a fraction of
	 * the view size times 2, added to the offset at finger-down and clamped to plus or minus
	 * (ratio - 1). For example, at ratio 1.5, dragging 540 of 1080 pixels gives 1.0, which is
	 * clamped to 0.5. Y uses e1 - e2, so an upward drag is positive.
	 */
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		if (!zoom_picture && Translate && currentRatio > 1.0f) {

			float whY = e1.getY() - e2.getY();
			float whX = e2.getX() - e1.getX();
			translationY = downTranslationY + (whY / mAViewHeight) * 2;
			translationX = downTranslationX + (whX / mAViewWidth) * 2;
			maxTranslationX = currentRatio - 1.0f;
			maxTranslationY = currentRatio - 1.0f;
			if (translationX > maxTranslationX) {
				translationX = maxTranslationX;
			}
			if (translationX < -maxTranslationX) {
				translationX = -maxTranslationX;
			}
			if (translationY > maxTranslationY) {
				translationY = maxTranslationY;
			}
			if (translationY < -maxTranslationY) {
				translationY = -maxTranslationY;
			}
			GLRenderer.zoom(currentRatio, translationX, translationY);
		}
		return false;
	}

	/**
	 * Coordinates are truncated to int before squaring, so dx 30.7 and dy 40.2 give 50. If reading
	 * the second pointer throws IllegalArgumentException, it returns 0.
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
	 * These gesture callbacks do nothing and return false, so only onScroll acts on the detector's
	 * output.
	 */
	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	public void onLongPress(MotionEvent e) {

	}

	public void onEvent(EventMessage msg) {

	}

	/**
	 * Recycles the placeholder from updateView and ends event delivery that began in onCreate.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		LOG.e("Live.........onDestroy...........");
		if(bm != null){
			bm.recycle();
			bm = null;
		}
		EventBusFactory.getInstance().unregister(this);
	}

	/**
	 * Asks the firmware service for the newest version for this device. "mcuFW" holds a JSON
	 * string that is parsed again for fwVer, forceUpdate and url. A version such as "ab-1.2.3tz"
	 * is compared as "1.2.3". An update is offered only when compareVersion is negative; parse
	 * errors and HTTP failures are ignored.
	 */
	public void getLatestfw(final String deviceId, final String currentViersion) {
		final String url = SystemUtility.getfwInfo(deviceId, currentViersion);

		AsyncHttpClient client = new AsyncHttpClient();
		// The server's certificate and host name are checked, as the firmware address comes from it.
		client.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Decoded with the platform default charset.
				String response = new String(responseBody);
				isForceUpdate = false;
				LOG.e("response==" +response);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(response);
					String ret = jsonObject.getString("mcuFW");
					JSONObject jsonfwinfo = new JSONObject(ret);
					Iterator<?> it2 = jsonfwinfo.keys();

					String latestFw = null;
					String forceUpdate = null;
					while (it2.hasNext()) {
						String Key = it2.next().toString();
						if (Key.equals("fwVer")) {
							latestFw = jsonfwinfo.getString(Key);
						} else if (Key.equals("summary")) {
							jsonfwinfo.getString(Key);
						} else if (Key.equals("forceUpdate")) {
							forceUpdate = jsonfwinfo.getString(Key);
						} else if (Key.equals("url")) {
							latest_url = jsonfwinfo.getString(Key);
						}
					}
					String cViersion = currentViersion;
					if ((currentViersion != null) && (currentViersion.contains("-")&& currentViersion.contains("t"))) {
						cViersion = currentViersion.substring(
								currentViersion.indexOf("-") + 1,
								currentViersion.indexOf("t"));
					}

					if (latestFw != null
							&& latest_url != null
							&& cViersion != null
							&& forceUpdate != null
							&& cViersion != null
							&& SystemUtility.compareVersion(cViersion, latestFw) <= -1) {

						// "1" forces the update dialog at once and turns on isForceUpdate. Any
						// other value shows the optional dialog only while deviceId is not yet in
						// NativeAgent.mAuthDeviceUpdateList, and then adds it there.
						if (forceUpdate.equals("1")) {
							isForceUpdate = true;
							upDateFw(latest_url);
						} else {
							if (!NativeAgent.mAuthDeviceUpdateList.contains(deviceId)) {
								ShowUpdateDevice();
								NativeAgent.mAuthDeviceUpdateList.add(deviceId);
							}
						}
					}

				} catch (JSONException e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,  Throwable error) {		}
		});
	}

	/**
	 * Dismisses any previous firmware dialog first, so buildFw holds a single dialog. "No" stops
	 * playback and leaves isForceUpdate set. "Yes" sends the URL to the device and opens the
	 * update screen.
	 */
	private void upDateFw(final String latest_url) {
		if (buildFw != null) {
			buildFw.dismiss();
			buildFw = null;
		}
		buildFw = new Dialog(getActivity(), R.style.dialog);
		buildFw.show();
		Window window = buildFw.getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.ip116s_formatsd_dialog);
		Button cancelButton = (Button) buildFw.findViewById(R.id.custom_dialog_cancel_1);
		Button okButton = (Button) buildFw.findViewById(R.id.custom_dialog_ok_1);
		TextView prv_warning = (TextView) buildFw.findViewById(R.id.prv_warning);
		TextView dialog_tv = (TextView) buildFw.findViewById(R.id.dialog_tv);
		okButton.setText(R.string.selnevik_yes);
		cancelButton.setText(R.string.selnevik_no);
		okButton.setBackgroundResource(R.drawable.ip116_btn_share_yellow_selector);
		cancelButton.setBackgroundResource(R.drawable.ip116_btn_share_white_selector);
		okButton.setTextColor(getResources().getColor(R.color.white));
		cancelButton.setTextColor(getResources().getColor(R.color.gray_bg));
		prv_warning.setText(R.string.ip116_update_device1);
		dialog_tv.setText(R.string.selnevik_device_update_force);

		cancelButton.setOnClickListener(new View.OnClickListener() {// 取消按钮点击事件
			public void onClick(View v) {
				buildFw.dismiss();
				onStopPlay();
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {// 确定按钮点击事件
			public void onClick(View v) {
				FragmentTransaction ft = ftm.beginTransaction();
				sendSetFirmwareUpdate_H(latest_url);
				IP116sFirewareUpdateFragment update = new IP116sFirewareUpdateFragment();
				ft.replace(R.id.content_frame, update);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.addToBackStack(null);
				ft.commit();
				buildFw.dismiss();
			}
		});

	}


	/**
	 * Reached from the HTTP callback, which can arrive after the fragment has left its activity,
	 * hence the getActivity() check. "Later" only closes the dialog and leaves playback running.
	 */
	private void ShowUpdateDevice(){
		if(getActivity() != null){
			buildFw = new Dialog(getActivity(), R.style.dialog);
			buildFw.show();
			Window window = buildFw.getWindow();
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			window.setContentView(R.layout.ip116s_formatsd_dialog);
			Button cancelButton = (Button) buildFw.findViewById(R.id.custom_dialog_cancel_1);
			Button okButton = (Button) buildFw.findViewById(R.id.custom_dialog_ok_1);
			TextView prv_warning = (TextView) buildFw.findViewById(R.id.prv_warning);
			TextView dialog_tv = (TextView) buildFw.findViewById(R.id.dialog_tv);
			okButton.setText(R.string.selnevik_device_update_now);
			cancelButton.setText(R.string.selnevik_device_update_later);
			okButton.setBackgroundResource(R.drawable.ip116_btn_share_yellow_selector);
			cancelButton.setBackgroundResource(R.drawable.ip116_btn_share_white_selector);
			okButton.setTextColor(getResources().getColor(R.color.white));
			cancelButton.setTextColor(getResources().getColor(R.color.gray_bg));
			prv_warning.setText(R.string.ip116_update_device1);
			dialog_tv.setText(R.string.selnevik_device_update_toast);

			cancelButton.setOnClickListener(new View.OnClickListener() {// 取消按钮点击事件
				public void onClick(View v) {
					buildFw.dismiss();
				}
			});

			okButton.setOnClickListener(new View.OnClickListener() {// 确定按钮点击事件
				public void onClick(View v) {
					FragmentTransaction ft = ftm.beginTransaction();
					sendSetFirmwareUpdate_H(latest_url);
					IP116sFirewareUpdateFragment update = new IP116sFirewareUpdateFragment();
					ft.replace(R.id.content_frame, update);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.addToBackStack(null);
					ft.commit();
					buildFw.dismiss();
				}
			});
		}
	}
}
