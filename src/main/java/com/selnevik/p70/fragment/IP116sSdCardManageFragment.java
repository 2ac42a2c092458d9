/*
 * Shows a device's SD card usage and loop-recording switch, and offers to format the card. Its
 * values come from the memory cache, under keys built from deviceId plus a suffix. updateView
 * reads those values, parses the sizes into longs and fills the labels and progress bar. It runs
 * on every resume and again for each ResponseMessageIP116Event delivered on the main thread. The
 * fragment registers on the event bus in onCreate and unregisters in onDestroy; user actions go
 * out through the inherited sendSDRecordRound_H and sendSetSDFormat_H.
 */
package com.selnevik.p70.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.custom.view.SwitchButton;
import com.selnevik.custom.view.TextProgressBar;
import com.selnevik.event.EventMessage;
import com.selnevik.event.ResponseMessageIP116Event;
import com.selnevik.p70.R;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;

public class IP116sSdCardManageFragment extends IP116sSettingBaseFragment
		implements View.OnClickListener {
	private static final Log LOG = Log.getLog();

	private View view;
	private ImageButton actionBack;
	private TextView actionCenterTitleName;
	private TextView format_sdcard_tv;
	private SwitchButton time_SwitchBtn;
	/**
	 * Holds the dialog most recently built by showLoopRecordDialog or formatSDCard; their button
	 * listeners dismiss through this field.
	 */
	private Dialog build;
	/**
	 * Raw cache strings; updateView replaces null or empty sizes with "0" before parsing.
	 */
	private String sd_card_cap, sd_card_rest, sd_record_round;
	private String deviceId;
	private FragmentManager ftm;
	private TextProgressBar sdcard_pbar;
	private TextView used_tv, available_tv;
	private RelativeLayout mWifiRlt, mReconfigRlt;
	private String sdCardCapSize, sdCardRestSize;
	private long sdCardCap, sdCardRest, usedSize;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.ip116s_frag_micro_sdcard_setting, null);
		ftm = getActivity().getSupportFragmentManager();
		showActionTitle();
		initActionTitle();
		initView();
		return view;
	}

	private void initActionTitle() {

		setActionTitle();
		// The title widgets belong to the host activity's layout, not to view, so they are found
		// through getActivity().
		actionBack = (ImageButton) getActivity().findViewById(
				R.id.ip116s_title_left_imgb);
		actionCenterTitleName = (TextView) getActivity().findViewById(
				R.id.ip116s_title_center_tv);
		actionCenterTitleName.setText(R.string.ip116_setting_sd_card);
		actionBack.setImageResource(R.drawable.ip116s_ic_back);
		actionBack.setOnClickListener(this);
		actionCenterTitleName.setVisibility(View.VISIBLE);
		actionBack.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusFactory.getInstance().register(this);
		// Read once; every cache key in updateView is built from it, so it must be set before
		// onResume runs.
		deviceId = getCache().getIP116DeviceId();
	}

	private void initView() {
		sdcard_pbar = (TextProgressBar) view
				.findViewById(R.id.ip116s_sdcard_pbar);
		format_sdcard_tv = (TextView) view
				.findViewById(R.id.ip116s_setting_format_sdcard_tv);
		time_SwitchBtn = (SwitchButton) view
				.findViewById(R.id.ip116s_ac_time_SwitchBtn);
		used_tv = (TextView) view
				.findViewById(R.id.ip116s_setting_usage_info_used_tv);
		available_tv = (TextView) view
				.findViewById(R.id.ip116s_setting_usage_info_available_tv);
		format_sdcard_tv.setOnClickListener(this);
		sdcard_pbar.setProgress(0);
		time_SwitchBtn
				.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checked sends 1 and unchecked sends 0.
						if (isChecked) {
							sendSDRecordRound_H(1);

						} else {
							sendSDRecordRound_H(0);
						}
					}
				});
	}
	/**
	 * Confirms before turning loop recording on: OK dismisses and sends 1, while Cancel or a
	 * cancelled dialog unchecks the given switch.
	 */
	private void showLoopRecordDialog(final SwitchButton time_switch) {
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT,
				android.view.WindowManager.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.ip116_h_dialog_sdcard);
		Button cancelButton = (Button) build
				.findViewById(R.id.prv_dialog_cancel);
		Button okButton = (Button) build.findViewById(R.id.prv_dialog_ok);
		TextView tv_title = (TextView)build.findViewById(R.id.prv_warning);
		tv_title.setText(R.string.ip116_sd_card_alert);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
				time_switch.setChecked(false);
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
				sendSDRecordRound_H(1);
			}
		});
		build.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				time_switch.setChecked(false);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		updateView();
	}

	private void updateView() {

		// The switch changes only when the key is present: "0" means off and any other value means
		// on; a missing value leaves the switch as it was.
		sd_record_round = mMemoryCache.get(deviceId + "sd_record_round");
		if (sd_record_round != null) {
			if (sd_record_round.equals("0")) {
				time_SwitchBtn.setChecked(false);
			} else {
				time_SwitchBtn.setChecked(true);
			}

		}

		sd_card_cap = mMemoryCache.get(deviceId + "sd_card_cap");
		sd_card_rest = mMemoryCache.get(deviceId + "sd_card_rest");
		
		// Missing or empty sizes fall back to "0", so a device with no cached data takes the zero
		// branch below; any other non-numeric text still throws NumberFormatException from
		// parseLong.
		if(TextUtils.isEmpty(sd_card_cap)){
			sd_card_cap = "0";
		}

		if(TextUtils.isEmpty(sd_card_rest)){
			sd_card_rest = "0";
		}
		sdCardCap = Long.parseLong(sd_card_cap);
		sdCardRest = Long.parseLong(sd_card_rest);
		usedSize = sdCardCap - sdCardRest;
		available_tv.setText(Formatter.formatFileSize(mContext, sdCardRest));
		used_tv.setText(Formatter.formatFileSize(mContext, usedSize));
		if (sdCardCap > 0) {
			//需要*10的9次方 
			float progress = usedSize * 1E09F / sdCardCap;
			Log.e("msg","progress ===" + progress);
			sdcard_pbar.setProgress((int)progress);
		}else{
			sdcard_pbar.setProgress(0);
			used_tv.setText(Formatter.formatFileSize(mContext, 0));
			available_tv.setText(Formatter.formatFileSize(mContext, 0));
		}


	}


	/**
	 * Delivered on the main thread, so the views can be touched directly; each event re-reads the
	 * cache whatever its content.
	 */
	public void onEventMainThread(ResponseMessageIP116Event event) {
		updateView();
	}

	@Override
	public void onClick(View v) {
		ftm.beginTransaction();
		int id = v.getId();
		// The back arrow pops this fragment off the activity's back stack; the format label opens
		// the confirmation dialog.
		if (id == R.id.ip116s_title_left_imgb) {
			ftm.popBackStack();
		} else if (id == R.id.ip116s_setting_format_sdcard_tv) {
			formatSDCard();
		}

	}
	/**
	 * Builds a yes/no confirmation for formatting: Yes calls sendSetSDFormat_H and then dismisses,
	 * while No only dismisses.
	 */
	private void formatSDCard() {
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT,
				android.view.WindowManager.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.ip116s_formatsd_dialog);
		Button cancelButton = (Button) build
				.findViewById(R.id.custom_dialog_cancel_1);
		Button okButton = (Button) build.findViewById(R.id.custom_dialog_ok_1);
		TextView prv_warning = (TextView) build.findViewById(R.id.prv_warning);
		TextView dialog_tv = (TextView) build.findViewById(R.id.dialog_tv);
		okButton.setText(R.string.selnevik_yes);
		cancelButton.setText(R.string.selnevik_no);
		prv_warning.setText(R.string.ip116_set_del_device1);
		dialog_tv.setText(R.string.ip116_set_del_device2);
		// These calls replace the texts set just above, so the dialog shows the micro SD strings.
		prv_warning.setText(R.string.ip116_set_other_micro_sd1);
		dialog_tv.setText(R.string.ip116_set_other_micro_sd2);
		okButton.setBackgroundResource(R.drawable.ip116_btn_share_white_selector);
		okButton.setTextColor(getResources().getColor(R.color.gray_bg));
		cancelButton
				.setBackgroundResource(R.drawable.ip116_btn_share_yellow_selector);
		cancelButton.setTextColor(getResources().getColor(R.color.white));
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendSetSDFormat_H();
				build.dismiss();
			}
		});

	}

	public void onEvent(EventMessage msg) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the bus stops delivering events to this
		// fragment.
		EventBusFactory.getInstance().unregister(this);
	}


}
