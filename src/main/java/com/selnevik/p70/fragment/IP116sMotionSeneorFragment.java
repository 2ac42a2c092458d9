/*
 * Keeps the switch and the sensitivity group in step with two MemoryCache entries, deviceId +
 * "pir_sn_mode" and deviceId + "pir_sensitivity". updateView fills the views on resume and on
 * every ResponseMessageIP116Event. User changes go through sendMotion, which writes both entries
 * and sends the setting. isUpdating keeps these two directions apart, because changing the views
 * from code may reach the same listeners as a tap. The sensitivity group is visible only while the
 * switch is on.
 */
package com.selnevik.p70.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selnevik.custom.view.SwitchButton;
import com.selnevik.event.ResponseMessageIP116Event;
import com.selnevik.p70.R;
import com.selnevik.utils.EventBusFactory;

/**
 * Motion sensor of the current device: its switch and its sensitivity, low, middle or high. Each
 * change is sent with the same all-day schedule the settings screen sends, and the device's
 * reported values redraw the screen.
 */
public class IP116sMotionSeneorFragment extends IP116sSettingBaseFragment {

	/** Sensitivity values sent to the device; middle is the one the settings screen sends. */
	private static final int SENSITIVITY_LOW = 0, SENSITIVITY_MIDDLE = 1, SENSITIVITY_HIGH = 2;
	private View view;
	private SwitchButton motion_SwitchBtn;
	private RadioGroup sensitivity_rg;
	/**
	 * Prefix of every cache key read and written here.
	 */
	private String deviceId;
	/** Set while the views are filled from the cache, so that filling them sends nothing. */
	private boolean isUpdating = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusFactory.getInstance().register(this);
		deviceId = getCache().getIP116DeviceId();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ip116s_frag_motion_sensor, null);
		initActionTitle();
		showActionTitle();
		motion_SwitchBtn = (SwitchButton) view.findViewById(R.id.ip116s_motion_SwitchBtn);
		sensitivity_rg = (RadioGroup) view.findViewById(R.id.ip116s_motion_sensitivity_rg);
		motion_SwitchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Also reached when updateView changes the switch. isUpdating keeps that change
				// from being sent back to the device.
				if (!isUpdating) {
					sendMotion();
				}
			}
		});
		sensitivity_rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (!isUpdating) {
					sendMotion();
				}
			}
		});
		return view;
	}

	private void initActionTitle() {
		setActionTitle();
		ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
		TextView actionCenterTitleName = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
		actionCenterTitleName.setText(R.string.ip116_motion_title);
		actionCenterTitleName.setVisibility(View.VISIBLE);
		actionBack.setImageResource(R.drawable.ip116s_ic_back);
		actionBack.setVisibility(View.VISIBLE);
		actionBack.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		updateView();
	}

	/**
	 * Any response event redraws the screen, not only motion replies. The values always come from
	 * the cache, and this runs on the main thread.
	 */
	public void onEventMainThread(ResponseMessageIP116Event event) {
		updateView();
	}

	/**
	 * "1" turns the switch on and "0" off; a missing value leaves it. The sensitivity buttons
	 * follow the same way.
	 */
	private void updateView() {
		// Raised before any view is changed and lowered only after the last change, so listeners
		// reached in between send nothing.
		isUpdating = true;
		String mode = mMemoryCache.get(deviceId + "pir_sn_mode");
		// Any value other than "1" or "0", null included, leaves the switch as it is. The
		// sensitivity checks below behave the same way.
		if ("1".equals(mode)) {
			motion_SwitchBtn.setChecked(true);
		} else if ("0".equals(mode)) {
			motion_SwitchBtn.setChecked(false);
		}
		String sensitivity = mMemoryCache.get(deviceId + "pir_sensitivity");
		if (String.valueOf(SENSITIVITY_LOW).equals(sensitivity)) {
			sensitivity_rg.check(R.id.ip116s_motion_low_rb);
		} else if (String.valueOf(SENSITIVITY_MIDDLE).equals(sensitivity)) {
			sensitivity_rg.check(R.id.ip116s_motion_middle_rb);
		} else if (String.valueOf(SENSITIVITY_HIGH).equals(sensitivity)) {
			sensitivity_rg.check(R.id.ip116s_motion_high_rb);
		}
		// Visibility follows the switch after filling, so it is set even when the cache left the
		// switch unchanged.
		sensitivity_rg.setVisibility(motion_SwitchBtn.isChecked() ? View.VISIBLE : View.GONE);
		isUpdating = false;
	}

	/**
	 * Caches the chosen values first, so the screen keeps showing them until the device answers.
	 */
	private void sendMotion() {
		int mode = motion_SwitchBtn.isChecked() ? 1 : 0;
		// With nothing checked (-1) or the middle button checked, the value stays
		// SENSITIVITY_MIDDLE.
		int checked = sensitivity_rg.getCheckedRadioButtonId();
		int sensitivity = SENSITIVITY_MIDDLE;
		if (checked == R.id.ip116s_motion_low_rb) {
			sensitivity = SENSITIVITY_LOW;
		} else if (checked == R.id.ip116s_motion_high_rb) {
			sensitivity = SENSITIVITY_HIGH;
		}
		// Stored as text in the form updateView compares. Example: switch on and high give "1" and
		// "2".
		mMemoryCache.set(deviceId + "pir_sn_mode", mode + "");
		mMemoryCache.set(deviceId + "pir_sensitivity", sensitivity + "");
		sensitivity_rg.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
		// Only mode and sensitivity vary. The other three arguments are sent the same every time.
		sendSetInternalPirMode_H(mode, 1, 0, 2400, sensitivity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the register in onCreate.
		EventBusFactory.getInstance().unregister(this);
	}
}
