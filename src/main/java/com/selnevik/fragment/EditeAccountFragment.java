/*
 * Shows and edits the signed-in account held in NativeAgent's cache: nickname, email, head icon,
 * plus entry points to change the password or delete the account. onCreate snapshots the cached
 * nickname into name. Every edit in the text box writes straight back to the cache and posts a
 * ViewUpdateHeadIconEvent, and onStop compares the cache with the snapshot to decide whether to
 * push the alias. A new head icon takes three activity results in order: capture or pick, then
 * crop in ClipHeaderActivity, then setPicToView, which stores the uri and sets isSetHeadIcon so
 * onStop uploads it again. onBirthCallBack(true) wipes the cached account and finishes the host
 * activity.
 */
package com.selnevik.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.custom.clipheader.ClipHeaderActivity;
import com.selnevik.custom.view.EditeAccountPopupWindow;
import com.selnevik.custom.view.SelectPicPopupWindow;
import com.selnevik.event.ViewUpdateHeadIconEvent;
import com.selnevik.p70.R;
import com.selnevik.p70.fragment.IP116sSettingBaseFragment;
import com.selnevik.utils.ByteLimitWatcher;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * @说明： 编辑用户信息Fragment
 */

public class EditeAccountFragment extends IP116sSettingBaseFragment {
	private static final Log LOG = Log.getLog();

	/**
	 * Request codes for startActivityForResult. onActivityResult switches on them, so the three
	 * values must stay distinct.
	 */
	private static final int RESULT_CAPTURE = 100;// 相机拍照

	private static final int RESULT_PICK = 101;// 相册获取照片

	private static final int CROP_PHOTO = 102;// 裁剪照片
	private View view;

	private EditText UserName_ed;
	private ImageView actionBack;
	private RelativeLayout changpwdBtn;
	private RelativeLayout log_out_rl;
	private Button delpwdBtn;
	private EditeAccountPopupWindow menuWindow;

	private SelectPicPopupWindow menuWindowSelectPic;

	private ImageView iv_head_icon;
	/**
	 * Nickname as cached when the fragment was created. onStop compares the current cached
	 * nickname against it to decide whether SystemUtility.setUserAlias is called.
	 */
	private String name;
	/**
	 * Current head-icon uri, set either from the stored path in onResume or from the crop result.
	 * onStop re-uploads it only when isSetHeadIcon is also true.
	 */
	private Uri uri;
	/**
	 * True only between a successful crop result and the next onStop that finds a non-empty
	 * username.
	 */
	private boolean isSetHeadIcon = false;
	private FragmentManager ftm;

	/**
	 * On the Done action, hides the soft keyboard if the input method is active. Returning false
	 * leaves the action unconsumed, so the editor's default handling still runs.
	 */
	TextView.OnEditorActionListener userNameActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromInputMethod(view.getWindowToken(), 0);
				}
			}
			return false;
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Baseline for the alias comparison in onStop; later edits change the cache but not this
		// field.
		name = NativeAgent.getCache().getUserNickname();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the fragment host attaches the returned view.
		view = inflater.inflate(R.layout.selnevik_activity_userinfo, null);
		// Used both for back navigation and for pushing the change-password fragment.
		ftm = getActivity().getSupportFragmentManager();
		initActionTitle();
		initView();
		return view;
	}

	/**
	 * The title bar belongs to the host activity, so its views are found through getActivity()
	 * rather than this fragment's view; the back button routes into onClick.
	 */
	private void initActionTitle() {
		setActionTitle();
		actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
		actionBack.setImageResource(R.drawable.ip116s_ic_back);
		actionBack.setVisibility(View.VISIBLE);
		actionBack.setOnClickListener(this);

		TextView actionCenterTitleName = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
		actionCenterTitleName.setVisibility(View.VISIBLE);
		actionCenterTitleName.setText(R.string.selnevik_account);

		actionCenterTitleName.setTextColor(getResources().getColor(R.color.white));
	}

	@Override
	public void onResume() {
		super.onResume();
		// The stored image path is keyed by the cached username. A null or empty path leaves
		// whatever image the view already shows.
		String mImageURI = NativeAgent.getCache().getAccountImageURI(NativeAgent.getCache().getUsername());
		if (mImageURI != null && !mImageURI.isEmpty()) {
			uri = Uri.fromFile(new File(mImageURI));
			iv_head_icon.setImageURI(uri);
		}
	}

	@Override
	public boolean onBack() {
		// Pops this fragment off the back stack and calls showToggle on main; returning true marks
		// the back press as handled.
		ftm.popBackStack();
		main.showToggle();
		return true;
	}

	@Override
	public void onClick(View v) {
		// Only these four ids act. Other views registered with this listener, such as rl_icon or
		// the log-out row, do nothing here.
		int id = v.getId();
		if (id == R.id.ip116s_title_left_imgb) {
			this.onBack();
		} else if (id == R.id.iv_head_icon) {
			showChooseDialog();
		} else if (id == R.id.changpwdBtn) {
			ChangePasswordFragment changePassword = new ChangePasswordFragment();
			FragmentTransaction ft = ftm.beginTransaction();
			ft.replace(R.id.content_frame, changePassword);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			// Added to the back stack so that back from the password screen returns here.
			ft.addToBackStack(null);
			ft.commit();
		} else if (id == R.id.delpwdBtn) {
			// The popup receives the cached username and password plus this fragment, and is
			// centred over the activity's drawer layout.
			menuWindow = new EditeAccountPopupWindow(getActivity(), EditeAccountFragment.this, NativeAgent.getCache().getUsername(), NativeAgent.getCache().getPassword());
			menuWindow.showAtLocation((View) getActivity().findViewById(R.id.drawer_layout), Gravity.CENTER, 0, 0);
		}
	}

	private void initView() {
		RelativeLayout rl_icon = (RelativeLayout) view.findViewById(R.id.rl_icon);
		iv_head_icon = (ImageView) view.findViewById(R.id.iv_head_icon);
		iv_head_icon.setOnClickListener(this);
		rl_icon.setOnClickListener(this);
		log_out_rl = (RelativeLayout) view.findViewById(R.id.log_out_rl);
		log_out_rl.setOnClickListener(this);
		changpwdBtn = (RelativeLayout) view.findViewById(R.id.changpwdBtn);
		delpwdBtn = (Button) view.findViewById(R.id.delpwdBtn);
		delpwdBtn.setOnClickListener(this);
		changpwdBtn.setOnClickListener(this);

		UserName_ed = (EditText) view.findViewById(R.id.ip116s_account_user_et);
		UserName_ed.setOnClickListener(this);
		// Registered before the nickname watcher below, so it sees each change first.
		ByteLimitWatcher byteLimitWatcher = new ByteLimitWatcher(UserName_ed);
		UserName_ed.addTextChangedListener(byteLimitWatcher);
		String mEmail = NativeAgent.getCache().getUsername();
		TextView email_tv = (TextView) view.findViewById(R.id.ip116s_account_email_tv);
		if (mEmail != null) {
			email_tv.setText(mEmail);
		}
		// Local copy that shadows the field. The text is set before the nickname watcher is
		// attached, so filling the box does not write to the cache or post an event.
		String name = NativeAgent.getCache().getUserNickname();
		if (name != null) {
			UserName_ed.setText(name);
		}

		UserName_ed.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Both branches store the current text, so an empty box stores an empty nickname
				// rather than null.
				if (s.length() > 0) {
					NativeAgent.getCache().setUserNickname(s.toString());
				} else {
					NativeAgent.getCache().setUserNickname("");
				}
				// Posted on every change so other views can refresh.
				EventBusFactory.postEvent(new ViewUpdateHeadIconEvent());
			}
		});

		UserName_ed.setOnEditorActionListener(userNameActionListener);

		ImageView edit_pen = (ImageView) view.findViewById(R.id.ip116s_account_edit_imgv);
		edit_pen.setColorFilter(getResources().getColor(R.color.white));
		edit_pen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the keyboard, focuses the box and puts the cursor after the last
				// character, e.g. position 5 for "Alice".
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInputFromWindow(view.getWindowToken(), 0, 0);
				UserName_ed.requestFocus();
				UserName_ed.findFocus();
				UserName_ed.setSelection(UserName_ed.getText().length());
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Camera result leads to crop of the fixed file, gallery result leads to crop of the
		// picked uri, and crop result leads to setPicToView. Any result other than RESULT_OK is
		// ignored.
		switch (requestCode) {
		case RESULT_CAPTURE:
			if (resultCode == Activity.RESULT_OK) {
				// Must name the same file passed as EXTRA_OUTPUT when the camera was started,
				// since the camera result carries no uri here.
				File temp = new File(Environment.getExternalStorageDirectory() + "/" + "headicon.jpg");
				starCropPhoto(Uri.fromFile(temp));
			}
			break;

		case RESULT_PICK:
			if (resultCode == Activity.RESULT_OK) {
				starCropPhoto(data.getData());
			}

			break;
		case CROP_PHOTO:
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					isSetHeadIcon = true;
					setPicToView(data);
				}
			}
			break;
		}

		// Called for every request code, after local handling.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Hides the keyboard whenever the fragment stops.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

		// Sync runs only while a non-empty username is cached; after account deletion it is null
		// and this block is skipped.
		if (NativeAgent.getCache().getUsername() != null && NativeAgent.getCache().getUsername().length() != 0) {
			String tmpName = NativeAgent.getCache().getUserNickname();
			if (tmpName != null) {
				// A null snapshot with a non-null cached nickname also counts as changed.
				if (!tmpName.equals(name)) {
					SystemUtility.setUserAlias();
				}
			}

			// Re-sends the icon already uploaded in setPicToView. Upload failures are only
			// printed.
			if (uri != null && isSetHeadIcon) {
				try {
					SystemUtility.setHeadIcon(uri);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Reset so a later stop does not upload the same icon again.
			isSetHeadIcon = false;
		}
	}

	/**
	 * Opens the capture/pick popup at the bottom of the drawer layout; its buttons go to
	 * itemsOnClick.
	 */
	private void showChooseDialog() {

		// 实例化SelectPicPopupWindow
		menuWindowSelectPic = new SelectPicPopupWindow(getActivity(), itemsOnClick);
		// 显示窗口
		menuWindowSelectPic.showAtLocation((View) getActivity().findViewById(R.id.drawer_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {

		// The popup is dismissed before branching. Taking a photo requires mounted external
		// storage; otherwise the click does nothing.
		public void onClick(View v) {
			// 隐藏弹出窗口
			menuWindowSelectPic.dismiss();
			int id = v.getId();
			if (id == R.id.btn_take_photo) {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// Fixed output file in the external storage root; it is overwritten on each
					// capture.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "headicon.jpg")));
					startActivityForResult(intent, RESULT_CAPTURE);
				}

			} else if (id == R.id.btn_pick_photo) {

				// Picks from external image media; the chosen uri comes back as data.getData()
				// under RESULT_PICK.
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, RESULT_PICK);

			}

		}

	};

	/**
	 * A null uri starts nothing. The crop activity gets the image as intent data and side_length
	 * 400, and answers under CROP_PHOTO.
	 */
	public void starCropPhoto(Uri uri) {
		if (uri != null) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), ClipHeaderActivity.class);
			intent.setData(uri);
			intent.putExtra("side_length", 400);

			startActivityForResult(intent, CROP_PHOTO);
		}
	}

	/**
	 * Uploads the cropped image at once, shows it and posts the refresh event. If the upload
	 * throws, the view is not updated, but uri and isSetHeadIcon are already set, so onStop tries
	 * the upload again.
	 */
	private void setPicToView(Intent picdata) {
		uri = picdata.getData();
		if (uri != null) {
			try {
				SystemUtility.setHeadIcon(uri);
				iv_head_icon.setImageURI(uri);
				EventBusFactory.postEvent(new ViewUpdateHeadIconEvent());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * With false nothing happens. With true, MQTT connections and AccountManager are cleared
	 * before the cached account fields, and the image entry is cleared while the username is still
	 * set, since it is keyed by that name.
	 */
	public void onBirthCallBack(boolean isDel) {
		if (isDel) {
			NativeAgent.destroyAllMqtt();
			NativeAgent.AccountManager.clear();

			NativeAgent.getCache().setAccountImageURI(NativeAgent.getCache().getUsername(), null);
			NativeAgent.getCache().setUsername(null);
			NativeAgent.getCache().setPassword(null);
			NativeAgent.getCache().setRemember(false);

			NativeAgent.getCache().setExit("1");
			NativeAgent.getCache().setSignUpEnabled(false);
			getActivity().finish();
		}
	}

}
