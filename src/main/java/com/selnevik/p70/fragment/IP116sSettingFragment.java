/*
 * Runs the settings screen for one camera, chosen by the IP116 device id held in the cache. It
 * shows the camera's nickname, firmware version, power-line frequency, video quality, mirror/flip
 * mode and motion switch, reading each from the memory cache under the device id plus a suffix. It
 * redraws these on resume and whenever a ResponseMessageIP116Event arrives. Choices from pop-up
 * windows and the motion switch go to the device through the inherited send..._H methods. Other
 * rows swap content_frame for a sub-screen on the back stack. On resume it asks a server for the
 * latest firmware, and the back action saves the edited nickname before popping the stack.
 */
package com.selnevik.p70.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import com.selnevik.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.database.Account;
import com.selnevik.event.EventMessage;
import com.selnevik.event.GetDeviceList;
import com.selnevik.event.NickNameChangeEvent;
import com.selnevik.event.ResponseMessageIP116Event;
import com.selnevik.p70.R;
import com.selnevik.p70.SetVideoFlipWindow;
import com.selnevik.p70.SetVideoFrequencyWindow;
import com.selnevik.p70.SetVideoQualityWindow;
import com.selnevik.utils.ByteLimitWatcher;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;

import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * acMger, mMemoryCache, main, getCache and the send..._H methods are not declared in this class,
 * so they come from IP116sSettingBaseFragment. That base also makes this fragment usable as the
 * View.OnClickListener passed to setOnClickListener(this).
 */
public class IP116sSettingFragment extends IP116sSettingBaseFragment {

	private final static Log LOG = Log.getLog();
	private RelativeLayout mNetworkConfig, ip116s_push_message_rlt;
	private RelativeLayout video_standard_rlt, mFireWareUpdate;
	private RelativeLayout mTimeSetting, mSDcard;
	private RelativeLayout video_quality_rlt, flip_rlt;
	private Button delete_device_rlt;
	private ImageButton actionBack;
	private TextView actionCenterTitleName;
	private TextView video_standard_tv,video_flip_tv;
	private TextView video_quality_tv,fireware_update_version_tv;
	private EditText name_et;
	private ImageView editName_imgv, new_firmware_imgv,et_del;
	private SwitchButton motion_SwitchBtn;
	private FragmentManager ftm;
	private String deviceId;
	private String mtimeZone;
	private View view;
	/**
	 * current_Fw holds the raw cached version, even null or "FAIL". Current keeps the last usable
	 * version, and getLatestfw compares it with the server's version.
	 */
	private String current_Fw, Current;
	/**
	 * Filled from the "url" key of the firmware response and handed to sendSetFirmwareUpdate_H
	 * when the user confirms the update; it stays empty until a response sets it.
	 */
	private String latest_url = "";
	/**
	 * Reset to false on every resume and set to true by getLatestfw when the server reports a
	 * newer version. The firmware row does nothing while it is false.
	 */
	private boolean isUpgrade = false;
	private Account account;
	private String pirMode_status;
	/**
	 * Kept as a field so the dialog's button listeners can dismiss the dialog that
	 * showConfirmDialog created.
	 */
	private Dialog build;
	private SetVideoQualityWindow menuWindowQuality;//设置清晰度对话框
	private SetVideoFrequencyWindow menuWindowSetVideo;//设置频率对话框
	private SetVideoFlipWindow menuWindowFlip;//设置模式对话框
	/**
	 * Last known mirror and flip state. modifyViewDisplay overwrites them only when the cache
	 * holds a non-empty value, so a missing entry keeps the previous numbers.
	 */
	private int mirror = 0, flip = 0;
	private String video_mode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusFactory.getInstance().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ip116s_frag_setting, null);
		// This manager runs every screen change and popBackStack here, so sub-screens land in the
		// activity's content_frame rather than inside this fragment.
		ftm = getActivity().getSupportFragmentManager();
		// 初始化action title
		initActionTitle();
		// 显示actionbar箭头
		showActionTitle();
		initView();
		return view;
	}

	private void initActionTitle() {
		// The title views are looked up in the activity, not in this fragment's view, so they
		// belong to the shared title bar. Their clicks reach this fragment's onClick, which
		// handles the back arrow id.
		setActionTitle();

		actionBack = (ImageButton) getActivity().findViewById(
				R.id.ip116s_title_left_imgb);
		actionCenterTitleName = (TextView) getActivity().findViewById(
				R.id.ip116s_title_center_tv);
		actionCenterTitleName.setText(R.string.action_settings);

		actionBack.setImageResource(R.drawable.ip116s_ic_back);
		actionCenterTitleName.setVisibility(View.VISIBLE);
		actionBack.setVisibility(View.VISIBLE);

		actionCenterTitleName.setOnClickListener(this);
		actionBack.setOnClickListener(this);

	}

	/**
	 * deviceId is read here, and every cache key used later is built from it. onResume and the
	 * event handler depend on this method having run first.
	 */
	private void initView() {
		et_del = (ImageView) view.findViewById(R.id.ip116_set_editName_del);
		mNetworkConfig = (RelativeLayout) view
				.findViewById(R.id.ip116s_network_config_rlt);
		video_standard_rlt = (RelativeLayout) view
				.findViewById(R.id.ip116s_video_standard_rlt);
		mFireWareUpdate = (RelativeLayout) view
				.findViewById(R.id.ip116s_fireware_update_rlt);
		mTimeSetting = (RelativeLayout) view
				.findViewById(R.id.ip116s_time_setting_rlt);
		mSDcard = (RelativeLayout) view.findViewById(R.id.ip116s_sd_card_rlt);

		video_standard_tv = (TextView) view
				.findViewById(R.id.ip116s_video_standard_tv);
		video_quality_rlt = (RelativeLayout) view
				.findViewById(R.id.ip116s_video_quality_rlt);
		flip_rlt = (RelativeLayout) view
				.findViewById(R.id.ip116s_video_flip_rlt);
		video_flip_tv=  (TextView) view
				.findViewById(R.id.ip116s_video_flip_tv);
		video_quality_tv = (TextView) view
				.findViewById(R.id.ip116s_video_quality_tv);
		fireware_update_version_tv = (TextView) view
				.findViewById(R.id.ip116s_fireware_update_version_tv);

		name_et = (EditText) view.findViewById(R.id.ip116s_home_et);
		// Two text watchers run on each edit: this ByteLimitWatcher and the watcher field added
		// below, which calls SystemUtility.limitEditTextSize.
		ByteLimitWatcher byteLimitWatcher = new ByteLimitWatcher(name_et);
		name_et.addTextChangedListener(byteLimitWatcher);
		new_firmware_imgv = (ImageView) view
				.findViewById(R.id.ip116s_new_firmware_imgv);
		editName_imgv = (ImageView) view
				.findViewById(R.id.ip116_set_editName_imgv);

		delete_device_rlt = (Button) view
				.findViewById(R.id.ip116s_delete_device_rlt);
		motion_SwitchBtn = (SwitchButton) view
				.findViewById(R.id.ip116_motion_SwitchBtn);
		ip116s_push_message_rlt = (RelativeLayout) view
				.findViewById(R.id.ip116s_push_message_rlt);

		RelativeLayout ip116_motion_rlt = (RelativeLayout) view
				.findViewById(R.id.ip116_motion_rlt);
		editName_imgv.setColorFilter(getResources().getColor(R.color.white));

		ip116_motion_rlt.setOnClickListener(this);
		mNetworkConfig.setOnClickListener(this);
		ip116s_push_message_rlt.setOnClickListener(this);
		video_standard_rlt.setOnClickListener(this);
		mTimeSetting.setOnClickListener(this);
		mFireWareUpdate.setOnClickListener(this);
		mSDcard.setOnClickListener(this);
		video_quality_rlt.setOnClickListener(this);
		delete_device_rlt.setOnClickListener(this);
		flip_rlt.setOnClickListener(this);
		deviceId = getCache().getIP116DeviceId();
		// account can be null when the manager has no entry for the id. onBack then skips saving
		// the nickname.
		account = acMger.getAccount(deviceId);

		String name = "";
		if (account != null) {
			name = account.getNickName();
		}
		// If account is null or its nickname is empty, the field shows "HD WiFi Camera".
		if (!TextUtils.isEmpty(name)) {
			name_et.setText(name);
		} else {
			name_et.setText("HD WiFi Camera");
		}

		editName_imgv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is toggled first, and then showEdit(true) moves focus into the name
				// field and swaps the pencil icon for the clear icon.
				imm.toggleSoftInputFromWindow(view.getWindowToken(), 0, 0);
				showEdit(true);

			}
		});
		et_del.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				// Clearing the field does not erase the saved nickname, because onBack saves only
				// a non-empty name.
				name_et.setText("");
				
			}
			
		});
		name_et.setOnEditorActionListener(userNameActionListener);
		name_et.addTextChangedListener(watcher);
		motion_SwitchBtn
				.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The cache entry is written before the command is sent, so a later
						// modifyViewDisplay shows the switch as just chosen. Only the first
						// argument differs between on (1) and off (0).
						showEdit(false);
						if (isChecked) {
							mMemoryCache.set(deviceId + "pir_sn_mode", "1");
							sendSetInternalPirMode_H(1, 1, 0, 2400, 1);
						} else {
							mMemoryCache.set(deviceId + "pir_sn_mode", "0");
							sendSetInternalPirMode_H(0, 1, 0, 2400, 1);
						}
					}
				});
		name_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Keeps the pencil and clear icons and the keyboard in step with whether the name
				// field has focus.
				showEdit(hasFocus);
			}
		});
	}
	TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence cs, int start, int before,
				int count) {
			SystemUtility.limitEditTextSize(name_et);

		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * true focuses the field, puts the cursor at the end, shows the clear icon and requests the
	 * keyboard. false hides the keyboard, drops focus and brings back the pencil icon. onClick and
	 * the motion switch call it with false, so any other action ends name editing.
	 */
	private void showEdit(boolean isEditing) {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (isEditing) {

			name_et.requestFocus();
			name_et.findFocus();
			// For the text "Cam" the cursor goes to position 3, after the last character.
			name_et.setSelection(name_et.getText().length());
			editName_imgv.setVisibility(View.GONE);
			et_del.setVisibility(View.VISIBLE);
			imm.showSoftInputFromInputMethod(name_et.getWindowToken(), 0);
		} else {

			imm.hideSoftInputFromWindow(name_et.getWindowToken(), 0);
			name_et.clearFocus();
			editName_imgv.setVisibility(View.VISIBLE);
			et_del.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The flag is cleared so the firmware row stays inactive until a fresh server answer
		// arrives.
		isUpgrade = false;
		mtimeZone = getMemoryCache().get(
				deviceId + "timezone");
		current_Fw = mMemoryCache.get(deviceId + "fw_version");
		
		modifyViewDisplay(current_Fw);
		// The server check needs a known version to build its URL, so it is skipped while the
		// cache has none.
		if (current_Fw != null) {
			getLatestfw();
		}
	}

	@Override
	public boolean onBack() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		String nickName = name_et.getText().toString();
		// When the name is saved, the device nickname is updated through SystemUtility and on the
		// local account. NickNameChangeEvent is posted 500 ms later so listeners can refresh. The
		// keyboard is hidden and the stack popped whether or not anything was saved.
		if (nickName != null && !nickName.isEmpty() && account != null) {
			try {
				SystemUtility.deviceNikeName(nickName, deviceId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			account.setNickName(nickName);
			EventBusFactory.getInstance().postDelayed(new NickNameChangeEvent(), 500);

		}
		imm.hideSoftInputFromWindow(name_et.getWindowToken(), 0);
		ftm.popBackStack();
		return true;
	}

	TextView.OnEditorActionListener userNameActionListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// The Done key hides the keyboard and ends editing. Other editor actions pass through
			// untouched.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromInputMethod(view.getWindowToken(), 0);
				}
				showEdit(false);
			}

			// true表示事件到此处为止，不会再传播了，false则不理会，让事件自己传播下去。
			return false;
		}
	};
	

	@Override
	public void onClick(View v) {
		// A transaction is begun for every click, but only the branches that open a sub-screen
		// commit it.
		showEdit(false);
		FragmentTransaction ft = ftm.beginTransaction();
		int id = v.getId();
		if (id == R.id.ip116s_title_left_imgb) {
			onBack();
		} else if (id == R.id.ip116s_video_flip_rlt) {
			String mirror_str = mMemoryCache.get(deviceId + "mirror_state");
			String flip_str = mMemoryCache.get(deviceId + "flip_state");
			menuWindowFlip = new SetVideoFlipWindow(getActivity(),itemsFlipOnClick,mirror_str,flip_str);
			// Each pop-up gets the current cached values and is shown at the bottom centre of the
			// activity's drawer_layout.
			menuWindowFlip.showAtLocation((View) getActivity().findViewById(R.id.drawer_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		} else if (id == R.id.ip116s_video_quality_rlt) {
			video_mode = mMemoryCache.get(deviceId + "video_mode");
			menuWindowQuality = new SetVideoQualityWindow(getActivity(),itemsQualityOnClick,video_mode);
			menuWindowQuality.showAtLocation((View) getActivity().findViewById(R.id.drawer_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		} else if (id == R.id.ip116s_video_standard_rlt) {
			String frep = mMemoryCache.get(deviceId + "video_freq");
			menuWindowSetVideo = new SetVideoFrequencyWindow(getActivity(),itemsFrequencyOnClick,frep);
			menuWindowSetVideo.showAtLocation((View) getActivity().findViewById(R.id.drawer_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		} else if (id == R.id.ip116s_network_config_rlt) {
			ft.replace(R.id.content_frame, new IP116sChangeWiFiFragment());
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack(null);
			ft.commit();
		} else if (id == R.id.ip116s_time_setting_rlt) {
			ft.replace(R.id.content_frame, new IP116sDeviceTimeFragment());
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack(null);
			ft.commit();
		} else if (id == R.id.ip116s_push_message_rlt) {
			ft.replace(R.id.content_frame, new IP116sPushMessFragment());
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack(null);
			ft.commit();
		} else if (id == R.id.ip116s_fireware_update_rlt) {

			// The firmware row responds only after getLatestfw has found a newer version.
			if (isUpgrade) {
				showConfirmDialog(0);
			}

		} else if (id == R.id.ip116s_sd_card_rlt) {
			ft.replace(R.id.content_frame, new IP116sSdCardManageFragment());
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack(null);
			ft.commit();
		} else if (id == R.id.ip116s_delete_device_rlt) {
			showConfirmDialog(1);

		} else if (id == R.id.ip116_motion_rlt) {
			IP116sMotionSeneorFragment motion = new IP116sMotionSeneorFragment();
			ft.replace(R.id.content_frame, motion);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack(null);
			ft.commit();
		}
	}

	/**
	 * type 0 asks to confirm a firmware update and type 1 asks to confirm deleting the device. For
	 * deletion the yellow and white styles are swapped, so the "No" button is the highlighted one.
	 */
	private void showConfirmDialog(final int type) {
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.ip116s_formatsd_dialog);
		Button cancelButton = (Button) build
				.findViewById(R.id.custom_dialog_cancel_1);
		Button okButton = (Button) build
				.findViewById(R.id.custom_dialog_ok_1);
		TextView prv_warning = (TextView) build.findViewById(R.id.prv_warning);
		TextView dialog_tv = (TextView) build.findViewById(R.id.dialog_tv);
		okButton.setBackgroundResource(R.drawable.ip116_btn_share_yellow_selector);
		cancelButton.setBackgroundResource(R.drawable.ip116_btn_share_white_selector);
		okButton.setTextColor(getResources().getColor(R.color.white));
		cancelButton.setTextColor(getResources().getColor(R.color.gray_bg));
		okButton.setText(R.string.selnevik_yes);
		cancelButton.setText(R.string.selnevik_no);
		if (type == 0) {
			prv_warning.setText(R.string.ip116_update_device1);
			dialog_tv.setText(R.string.ip116_update_device2);
		} else if (type == 1) {
			prv_warning.setText(R.string.ip116_set_del_device1);
			dialog_tv.setText(R.string.ip116_set_del_device2);
			okButton.setBackgroundResource(R.drawable.ip116_btn_share_white_selector);
			okButton.setTextColor(getResources().getColor(R.color.gray_bg));
			cancelButton.setBackgroundResource(R.drawable.ip116_btn_share_yellow_selector);
			cancelButton.setTextColor(getResources().getColor(R.color.white));
		}
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				build.dismiss();

			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (type == 0) {
					FragmentTransaction ft = ftm.beginTransaction();
					// The update command carries latest_url, and then the firmware update screen
					// replaces this one.
					sendSetFirmwareUpdate_H(latest_url);
					ft.replace(R.id.content_frame, new IP116sFirewareUpdateFragment());
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.addToBackStack(null);
					ft.commit();
				} else if (type == 1) {
					// Deletion sends the server request, stops MQTT for the device, removes the
					// push subscription and drops the local account. It then picks the next
					// current device. Example: with accounts [A, B], deleting A leaves [B], so B
					// becomes current. Deleting the last account clears the id and sets
					// current_gid to "".
					String email = NativeAgent.getCache().getUsername();
					delDevice(deviceId, email);
					NativeAgent.destroyMqtt(deviceId);
					SystemUtility.sendPsbUserRemoveSub(deviceId);
					acMger.removeAccount(account);
					if (acMger.getAccountList().size() > 0) {
						String deviceid = acMger.getAccountList().get(0).getGid();
						getCache().setIP116DeviceId(deviceid);
						main.current_gid = deviceid;
					} else {
						getCache().setIP116DeviceId(null);
						main.current_gid = "";
					}
					ftm.popBackStack();
				}
				build.dismiss();
			}
		});
	}

	/**
	 * Called on the main thread for each ResponseMessageIP116Event. It re-reads the cached
	 * firmware version and redraws every setting, but does not repeat the server firmware check.
	 */
	public void onEventMainThread(ResponseMessageIP116Event event) {
		current_Fw = mMemoryCache.get(deviceId + "fw_version");
		
		modifyViewDisplay(current_Fw);
	}

	private void modifyViewDisplay(String current_Fw) {
		// The raw value is shown as it is. Current changes only for a usable version, so "FAIL" or
		// an empty string leaves the previous Current in place for the comparison.
		fireware_update_version_tv.setText(current_Fw);
		if (current_Fw != null && !current_Fw.equalsIgnoreCase("FAIL")
				&& current_Fw.length() != 0) {
			Current = current_Fw;
		}
		String frep = mMemoryCache.get(deviceId + "video_freq");
		// "0" shows 50 Hz and any other non-empty value shows 60 Hz. This matches itemsFrequencyOnClick,
		// which sends 0 and 1.
		if (frep != null && frep.length() != 0) {
			if (frep.equals("0")) {
				video_standard_tv.setText(R.string.ip116_frequency_50hz);
			} else {
				video_standard_tv.setText(R.string.ip116_frequency_60hz);
			}
		}
		video_mode = mMemoryCache.get(deviceId + "video_mode");
		if (video_mode != null && !video_mode.isEmpty()) {
			// 2 is high, 1 middle and 0 low, the same values itemsQualityOnClick sends. Any other
			// number leaves the label unchanged.
			int mode = Integer.valueOf(video_mode);
			if (mode == 2) {
				video_quality_tv.setText(R.string.ip116_quality_hight);
			} else if (mode == 1) {
				video_quality_tv.setText(R.string.ip116_quality_middle);
			} else if (mode == 0) {
				video_quality_tv.setText(R.string.ip116_quality_low);
			}
		}
		String mirror_str = mMemoryCache.get(deviceId + "mirror_state");
		String flip_str = mMemoryCache.get(deviceId + "flip_state");
		if (mirror_str != null && !mirror_str.isEmpty()) {
			mirror = Integer.valueOf(mirror_str);
		}
		if (flip_str != null && !flip_str.isEmpty()) {
			flip = Integer.valueOf(flip_str);
		}
		// Example: mirror "1" and flip "0" show the mirror label. A value such as 2 matches no
		// branch and leaves the label as it was.
		if (mirror == 0 && flip == 0) {//正常
			video_flip_tv.setText(R.string.ip116_flip_tv_normal);
		} else if (mirror == 1 && flip == 0) {//镜像
			video_flip_tv.setText(R.string.ip116_flip_tv_mirror);
		} else if (mirror == 0 && flip == 1) {//翻转
			video_flip_tv.setText(R.string.ip116_flip_tv_flip);
		} else if (mirror == 1 && flip == 1) {//翻转+镜像
			video_flip_tv.setText(R.string.ip116_flip_tv_flip_mirror);
		}
		pirMode_status = mMemoryCache.get(deviceId + "pir_sn_mode");
		// Only "0" and "1" move the switch; any other stored value leaves it in its current
		// position.
		if (pirMode_status != null) {
			if (pirMode_status.equals("0")) {
				motion_SwitchBtn.setChecked(false);
			} else if (pirMode_status.equals("1")) {
				motion_SwitchBtn.setChecked(true);
			}
		}
	}

	public void getLatestfw() {
		// The request URL is built from the device id and the cached version. isUpgrade, the
		// new-firmware icon and latest_url are set only from the answer, and they stay unchanged
		// until it arrives.
		String url = SystemUtility.getfwInfo(deviceId, current_Fw);

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// The body is JSON whose "mcuFW" value is itself a JSON string, so it is parsed
				// twice. Its keys are walked and only "fwVer" and "url" change state. A parse
				// error stops the walk, and any values already set stay.
				String response = new String(responseBody);
				String latest_Fw;
				SelnevikDialog.showUploading.close();
				try {
					String ret = new JSONObject(response).getString("mcuFW");
					JSONObject jsonfwinfo = new JSONObject(ret);
					Iterator<?> it2 = jsonfwinfo.keys();
					while (it2.hasNext()) {
						String resultKey = it2.next().toString();
						if (resultKey.equals("fwVer")) {
							latest_Fw = jsonfwinfo.getString(resultKey);
							// A compareVersion result of -1 or less counts as the installed
							// version being older. That shows the icon and enables the firmware
							// row; any other result hides it.
							if (!latest_Fw.isEmpty()
									&& SystemUtility.compareVersion(
											Current, latest_Fw) <= -1) {
								new_firmware_imgv.setVisibility(View.VISIBLE);
								isUpgrade = true;
							} else {
								new_firmware_imgv.setVisibility(View.GONE);
								isUpgrade = false;
							}
						} else if (resultKey.equals("summary")) {
							String summary = jsonfwinfo.getString(resultKey);
						} else if (resultKey.equals("forceUpdate")) {
							String update = jsonfwinfo.getString(resultKey);
						} else if (resultKey.equals("url")) {
							latest_url = jsonfwinfo.getString(resultKey);
						}
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// On failure the uploading dialog is closed only when the server returned a body.
				// On success it is always closed.
				if (responseBody != null) {
					SelnevikDialog.showUploading.close();
				}
			}
		});

	}

	@Override
	public void delDevice(final String gid, final String email) {
		// Asks the server to unlink the device from the account. A successful reply with a body
		// logs it and posts GetDeviceList with the stored email and password so the device list is
		// reloaded.
		String url = SystemUtility.delteDevice2(email, gid);

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (responseBody != null) {
					String response = new String(responseBody);
					LOG.i("dle Device request" + response);
					// 刷新deviceList
					String mPassword = NativeAgent.getCache().getPassword();
					EventBusFactory.postEvent(new GetDeviceList(getActivity(), email,
									mPassword));
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {

			}
		});

	}

	@Override
	public void onStop() {
		// Leaving the screen ends name editing and hides the keyboard, so it does not stay open
		// over the next screen.
		super.onStop();
		// 隐藏键盘
		showEdit(false);
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromInputMethod(view.getWindowToken(), 0);
	}

	public void onEvent(EventMessage msg) {

	}

	/*************************** 设置清晰度对话框 ***************************************************************/
	// 设置清晰度监听
	private View.OnClickListener itemsQualityOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			// The window closes first, then the chosen quality is sent. The label is not changed
			// here; it follows the cache the next time modifyViewDisplay runs.
			menuWindowQuality.dismiss();
			int id = v.getId();
			if (id == R.id.ip116s_popwind_one_btn) {// 高清
				sendSetVideoMode_H(2);
			} else if (id == R.id.ip116s_popwind_two_btn) {// 标清
				sendSetVideoMode_H(1);
			} else if (id == R.id.ip116s_popwind_three_btn) {// 流畅
				sendSetVideoMode_H(0);
			}
	
		}
	};
	
	/**************************** 设置视频制式对话框 ************************************************************/
	// 为弹出窗口实现监听类
	private View.OnClickListener itemsFrequencyOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			menuWindowSetVideo.dismiss();
			int id = v.getId();
			// Only buttons two and three are handled. 0 is shown as 50 Hz and 1 as 60 Hz by
			// modifyViewDisplay.
			if (id == R.id.ip116s_popwind_two_btn) {
				sendSetVideoFrep_H(0);
			} else if (id == R.id.ip116s_popwind_three_btn) {
				sendSetVideoFrep_H(1);
			}
		}
	
	};
	
	/**************************** 设置翻转对话框 ************************************************************/
	// 设置模式监听
	private View.OnClickListener itemsFlipOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			menuWindowFlip.dismiss();
			int id = v.getId();
			//正常
			if (id == R.id.ip116s_popwind_one_btn) {
				sendSetMirrorFlip_H(0, 0);
			//镜像
			} else if (id == R.id.ip116s_popwind_two_btn) {
				mirror =1;
				flip = 0;
				sendSetMirrorFlip_H(mirror,flip);
			//翻转
			} else if (id == R.id.ip116s_popwind_three_btn) {
				mirror = 0;
				flip = 1;
				sendSetMirrorFlip_H(mirror,flip);
			//镜像+翻转
			} else if (id == R.id.ip116s_popwind_four_btn) {
				mirror = 1;
				flip = 1;
				sendSetMirrorFlip_H(mirror,flip);
			}
	
		}
	
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate, so the bus stops delivering events once the
		// fragment is destroyed.
		EventBusFactory.getInstance().unregister(this);
	}
}
