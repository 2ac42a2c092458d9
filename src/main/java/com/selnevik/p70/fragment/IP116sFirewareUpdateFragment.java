/*
 * Full-screen firmware update progress view that keeps the screen on while it is shown. A timer on
 * the handler advances a round progress bar one step per tick and polls the device for its status.
 * Each ResponseMessageIP116Event rereads the download state for the device from the memory cache.
 * When the download has hit 100 and the device comes back online idle, the timer switches to a
 * fast install phase that ends in a success dialog. If that never happens, the bar stalls at 99
 * and a failure dialog is shown. The dialog's OK button refreshes the device list and leaves the
 * screen.
 */
package com.selnevik.p70.fragment;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selnevik.NativeAgent;
import com.selnevik.custom.view.RoundProgressBar;
import com.selnevik.database.Account;
import com.selnevik.event.EventMessage;
import com.selnevik.event.GetDeviceList;
import com.selnevik.event.ResponseMessageIP116Event;
import com.selnevik.p70.R;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;

public class IP116sFirewareUpdateFragment extends IP116sSettingBaseFragment
		implements View.OnClickListener {
	
	private RoundProgressBar roundProgressBar;
	private View view;
	private FragmentManager ftm;
	private TextView insta_tv;
	private boolean isCheck = false;
	private boolean isInstall = false;
	private String deviceId;
	private String mdownloading;
	private String minstalling;
	private String current_Fw;
	private static final Log LOG = Log.getLog();
	protected static final int UPDATE_FAILED = 7;
	private int progress = 0;
	private int indexMax = 0;
	private String inprogress;
	private ImageView mImageView;
	/**
	 * Fades the reminder image from 1 to 0 and back over 3 s, then reposts itself, so it loops
	 * until removed from the handler.
	 */
	Runnable runnableTips = new Runnable() {

		@Override
		public void run() {
			mImageView = (ImageView) view.findViewById(R.id.ip116s_remind_imgv);
			ObjectAnimator mAlphaAnimator = ObjectAnimator.ofFloat(mImageView,
					"alpha", 1f, 0f, 1f);
			mAlphaAnimator.setDuration(3000);
			mAlphaAnimator.start();
			handler.postDelayed(this, 3000);

		}
	};
	private boolean installSuccess = false;
	private static final int UPDATE_SUCCESS = 6;
	private int temp_progress = 0;
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// Download phase: each tick adds 1. Ticks up to 49 come every 1 s, up to 79 every 2 s
			// with a poll, and up to 98 every 4 s. Counting from the 2 s start in onResume,
			// progress reaches 99 about 2+49+60+76 = 187 s later.
			if (!installSuccess) {
				progress++;
				if (progress < 50) {
					handler.postDelayed(runnable, 1000);
					insta_tv.setText(mdownloading);
				} else if (progress < 80) {
					sendGetDeviceInfos();
					handler.postDelayed(runnable, 2000);
				} else if (progress < 99) {
					handler.postDelayed(runnable, 4000);
					sendGetDeviceInfos();
				} else {
					Log.e("tag", "progress = " + progress);
					// No tick is posted on this branch, so the timer stops and only the failure
					// message remains.
					handler.sendEmptyMessageDelayed(UPDATE_FAILED, 500);
				}
				roundProgressBar.setProgress(progress);
			} else {
				if (temp_progress == 0) {
					// The step reached when the install phase starts is latched once, so the
					// remaining distance is spread over about 3 s.
					temp_progress = progress;
				}
				Log.e("temp", "progress = " + progress + ",,temp = " + temp_progress);
				// If install starts at 60, each of the 40 steps left is 3000/40 = 75 ms. The
				// divisor cannot be zero because the download phase never reaches 100.
				handler.postDelayed(runnable, 3000 / (100 - temp_progress));
				insta_tv.setText(minstalling);
				progress++;
				roundProgressBar.setProgress(progress);
				// The timer stops at 100. The success dialog fires only while isCheck is set,
				// which is between onResume and onStop; otherwise onResume's tick brings it.
				if (progress >= 100) {
					// The next tick was already posted above, so removing it here is what ends the
					// timer.
					handler.removeCallbacks(runnable);
					roundProgressBar.setProgress(100);
					if (isCheck) {
						isCheck = false;
						handler.sendEmptyMessageDelayed(UPDATE_SUCCESS, 200);
					}
				}
			}
		}
	};
	private Dialog build;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusFactory.getInstance().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 保持屏幕处于唤醒状态
		getActivity().getWindow()
				.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		view = View
				.inflate(mContext, R.layout.aw1_fragment_update_progress, null);
		ftm = getActivity().getSupportFragmentManager();
		mdownloading = getResources().getString(R.string.ip116_downloading);
		minstalling = getResources().getString(R.string.ip116_installing);
		// The id may be replaced later by checkDeviceId from main.current_gid.
		deviceId = getCache().getIP116DeviceId();
		hideActionTitle();
		initView();
		isCheck = true;
		return view;
	}

	private void initView() {
		LinearLayout ll = (LinearLayout) view.findViewById(R.id.root_ll);
		ll.setBackgroundColor(Color.parseColor("#171C2E"));
		insta_tv = (TextView) view.findViewById(R.id.textView3);
		roundProgressBar = (RoundProgressBar) view
				.findViewById(R.id.roundProgressBar);
		roundProgressBar.setOnClickListener(this);
		roundProgressBar.setProgress(progress);
		roundProgressBar.setRoundWidth(6f);
		// 正在连接设备
		insta_tv.setText(R.string.selnevik_process_connecting);
		TextView remainText = (TextView) view.findViewById(R.id.textView1);
		remainText.setText(getResources()
				.getString(R.string.ip116_setting_remind));
	}

	@Override
	public void onResume() {
		super.onResume();
		isCheck = true;
		// The timers of an earlier resume are still running, so they are restarted, not doubled.
		handler.removeCallbacks(runnableTips);
		// The tips loop starts after 1 s and the progress timer after 2 s.
		handler.removeCallbacks(runnable);
		handler.postDelayed(runnableTips, 1000);
		current_Fw = mMemoryCache.get(deviceId + "fw_version");
		handler.postDelayed(runnable, 2000);

	}

	public void onEventMainThread(ResponseMessageIP116Event event) {
		Log.e("tag", "msg = " + event.getMsg());
		updateViewDevice_H();
	}

	private void updateViewDevice_H() {
		checkDeviceId();
		String stage = mMemoryCache.get(deviceId + "fw_dl_percentage");
		inprogress = mMemoryCache.get(deviceId + "fw_dl_inprogress");
		// A download percentage is only taken while fw_dl_inprogress is "1" and the install phase
		// has not begun. Reaching "100" flips isInstall, and after that the percentage is no
		// longer read.
		if (stage != null && stage.length() != 0 && inprogress != null) {
			if (inprogress.equals("1") && !isInstall) {
				// A non-numeric percentage throws NumberFormatException here.
				int percentage = Integer.valueOf(stage);
				if (percentage < 100) {
					indexMax = percentage;
					isInstall = false;
				} else if (percentage == 100) {
					indexMax = 100;
					isInstall = true;
				}
			}

		}
		Account ac = NativeAgent.AccountManager.getAccount(deviceId);
		Log.e("tag", "onLine = " + ac.getOnline() + ",,inProgeress = "
				+ inprogress + ",,isInstall = " + isInstall);
		// Success needs all four conditions: the device is online, fw_dl_inprogress is "0", the
		// download already hit 100, and fw_dl_percentage is "0". The timer is then restarted in
		// the install phase.
		if (ac.getOnline() == 1 && "0".equals(inprogress) && isInstall
				&& "0".equals(stage)) {
			indexMax = 100;
			installSuccess = true;
			handler.removeCallbacks(runnable);
			Log.e("install", "install = " + isCheck);
			handler.postDelayed(runnable, 2000);
		}
	}

	/**
	 * main.current_gid is used first; if it is empty, the cached device id is used and written
	 * back to it.
	 */
	private void checkDeviceId() {
		deviceId = main.current_gid;
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = getCache().getIP116DeviceId();
			main.current_gid = deviceId;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String content = null;
			switch (msg.what) {
			case UPDATE_SUCCESS:
				// Update Success
				content = getString(R.string.ip116_update_success);
				showResultDialog(content);
				break;
			case UPDATE_FAILED:
				// Update Failed
				content = getString(R.string.ip116_update_failed);
				showResultDialog(content);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Any earlier result dialog is closed first, so at most one is shown.
	 */
	private void showResultDialog(String content) {
		if (build != null) {
			build.dismiss();
		}
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.ip116s_wifi_dialog_connecting);// 设置布局文件
		// A touch outside the dialog does not close it, so the user has to press the button to
		// leave.
		build.setCanceledOnTouchOutside(false);
		TextView buildtitle = (TextView) build
				.findViewById(R.id.login_wifi_others);
		ProgressBar buildProgessBer = (ProgressBar) build
				.findViewById(R.id.step3_progressBar);
		ProgressBar buildProgessBer_conn = (ProgressBar) build
				.findViewById(R.id.progressBar_conn);
		buildProgessBer.setVisibility(View.GONE);
		buildProgessBer_conn.setVisibility(View.GONE);
		buildtitle.setText(content);
		Button buildButton = (Button) build
				.findViewById(R.id.wifi_other_dialog_CANCEL_1);
		buildButton.setText(R.string.selnevik_ok);
		buildButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resets the stored stage for this device to "0/12" before the device list is
				// requested again with the saved credentials.
				mMemoryCache.set(deviceId + "stage", "0/12");
				String mEmail = NativeAgent.getCache().getUsername();
				String mPassword = NativeAgent.getCache().getPassword();
				// 自动刷新设备列表，刷新设备状态
				EventBusFactory.postEvent(new GetDeviceList(getActivity(),
						mEmail, mPassword));
				build.dismiss();
				ftm.popBackStack();
			}
		});

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onStop() {
		super.onStop();
		isCheck = false;
	}

	public void onEvent(EventMessage msg) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Passing null removes both timers and any pending success or failure message, so no
		// dialog opens after the fragment is gone.
		handler.removeCallbacksAndMessages(null);
		// Undoes the keep-screen-on flag set in onCreateView.
		getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		EventBusFactory.getInstance().unregister(this);
	};

}
