/*
 * Lets the user rename the current device or delete it. initView looks up the Account for the
 * cached device id and fills the name field, using a fixed default when the account has no
 * nickname. The edit icon, focus changes, the keyboard's Done action and onStop all go through
 * showEdit, which swaps the edit icon for the clear button and shows or hides the keyboard.
 * Leaving through onBack saves a non-empty name and pops the back stack. Confirming the delete
 * dialog removes the device and makes the next account current.
 */
package com.selnevik.p70.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnevik.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.database.Account;
import com.selnevik.event.NickNameChangeEvent;
import com.selnevik.p70.R;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;

import org.json.JSONException;

public class IP116sSettingShareFragment extends IP116sSettingBaseFragment {
	private static final Log LOG = Log.getLog();
	private View view;
	private ImageButton actionBack;
	private TextView actionCenterTitleName;
	private EditText name_et;
	private String deviceId;
	private FragmentManager ftm;
	private ImageView editName_imgv, et_del;
	private String mtimeZone;
	/**
	 * Loaded in initView; onBack updates its nickname and the delete dialog removes it from
	 * acMger.
	 */
	private Account account;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.ip116s_frag_setting_share, null);
		ftm = getActivity().getSupportFragmentManager();
		initActionTitle();
		showActionTitle();
		initView();
		return view;
	}

	private void initActionTitle() {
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void initView() {
		editName_imgv = (ImageView) view
				.findViewById(R.id.ip116_set_editName_imgv);
		et_del = (ImageView) view.findViewById(R.id.ip116_set_editName_del);
		name_et = (EditText) view.findViewById(R.id.ip116s_set_share_et);
		Button delete_device_rlt = (Button) view
				.findViewById(R.id.ip116s_share_delete_device_rlt);
		// Taken from the shared cache here, so onBack and the delete dialog act on the device that
		// was current when the view was built.
		deviceId = getCache().getIP116DeviceId();
		account = acMger.getAccount(deviceId);
		String name = account.getNickName();
		if (name != null) {
			name_et.setText(name);
		} else {
			name_et.setText("HD WiFi Camera");
		}
		delete_device_rlt.setOnClickListener(this);
		editName_imgv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the keyboard, then showEdit(true) focuses the field with the cursor
				// after the last character.
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInputFromWindow(view.getWindowToken(), 0, 0);
				showEdit(true);
			}
		});
		name_et.addTextChangedListener(watcher);
		et_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				name_et.setText("");
			}
		});
		name_et.setOnEditorActionListener(userNameActionListener);
		name_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.e("ip116sShareSettingFrag", "hasFocus =============== "
						+ hasFocus);
				// Gaining focus enters edit mode and losing it leaves edit mode, so moving focus
				// elsewhere hides the clear button and the keyboard.
				showEdit(hasFocus);
			}
		});

	}

	/**
	 * Applies SystemUtility.limitEditTextSize to the field after every text change; the other two
	 * callbacks do nothing.
	 */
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

	TextView.OnEditorActionListener userNameActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only Done is handled. Returning false leaves the action unconsumed, so the editor's
			// default handling still runs.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromInputMethod(view.getWindowToken(), 0);
				}
				showEdit(false);
			}
			return false;
		}
	};

	/**
	 * Editing focuses the field, puts the cursor at the end, hides the edit icon and shows the
	 * clear button; otherwise it hides the keyboard, drops focus and reverses the two icons.
	 */
	private void showEdit(boolean isEditing) {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (isEditing) {
			name_et.requestFocus();
			name_et.findFocus();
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
		mtimeZone = getMemoryCache().get(deviceId + "timezone");
	}

	@Override
	public void onStop() {
		super.onStop();
		// Leaves edit mode so the keyboard does not stay up once the fragment is no longer
		// visible.
		showEdit(false);
	}

	@Override
	public boolean onBack() {
		// An empty field saves nothing and keeps the old nickname; any other text is saved, even
		// if it is unchanged.
		String nickName = name_et.getText().toString();
		if (nickName != null && !nickName.isEmpty()
				&& account != null) {
			try {
				// A JSONException is only printed; the local account and the change event are
				// still updated.
				SystemUtility.deviceNikeName(nickName, deviceId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			account.setNickName(nickName);
			// Listeners receive NickNameChangeEvent after a delay of 500, not at once.
			EventBusFactory.getInstance().postDelayed(new NickNameChangeEvent(),
					500);

		}
		// Pops the back stack whether or not a name was saved, and returns true to mark the back
		// press as handled.
		ftm.popBackStack();
		return true;
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		int id = v.getId();
		if (id == R.id.ip116s_title_left_imgb) {
			// onBack pops the back stack before the keyboard is hidden.
			onBack();
			imm.hideSoftInputFromWindow(name_et.getWindowToken(), 0);
		} else if (id == R.id.ip116s_share_delete_device_rlt) {
			delDialog();
		}
	}

	private void delDialog() {
		
		final Dialog build = new Dialog(getActivity(), R.style.dialog);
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
		cancelButton.setTextColor(getResources().getColor(R.color.black));
		prv_warning.setText(R.string.ip116_set_del_device1);
		dialog_tv.setText(R.string.ip116_set_del_device2);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the cached username with the device id to delfalse Device, calls
				// NativeAgent.destroyMqtt and SystemUtility.sendPsbUserRemoveSub for the device,
				// and only then removes the local account.
				String email = NativeAgent.getCache().getUsername();
				delDevice(deviceId, email);
				NativeAgent.destroyMqtt(deviceId);
				SystemUtility.sendPsbUserRemoveSub(deviceId);
				acMger.removeAccount(account);
				// The first remaining account becomes current; with none left, the cached id
				// becomes null and main.current_gid an empty string. For example, with accounts A
				// and B and A deleted, B's gid is stored in both places.
				if (acMger.getAccountList().size() > 0) {
					String deviceid = acMger.getAccountList().get(0).getGid();
					getCache().setIP116DeviceId(deviceid);
					main.current_gid = deviceid;
				} else {
					getCache().setIP116DeviceId(null);
					main.current_gid = "";
				}
				ftm.popBackStack();
				build.dismiss();
			}
		});

	}


}
