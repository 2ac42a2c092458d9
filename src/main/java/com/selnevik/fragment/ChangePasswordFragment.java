/*
 * Takes the old password and the new one twice, checks the new one locally, then sends a GET to
 * /changePw2 with the account email as a parameter. onClick handles only the OK button and hands
 * every other click, such as the title back button, to the base class. A busy dialog opens before
 * the request; both response callbacks go through responseMsg, which closes it and reads the
 * status field of the JSON reply.
 */
package com.selnevik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selnevik.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.p70.R;
import com.selnevik.p70.fragment.IP116sSettingBaseFragment;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.utils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the account password from EditeAccountFragment. Both passwords travel through
 * getCheckType in headers: the current one in dcsn, as at login, the new one in newdcsn. On a 200
 * reply the new password is cached and the page closes.
 */
public class ChangePasswordFragment extends IP116sSettingBaseFragment {

	/** The shortest password accepted, as at sign-up. */
	private static final int MIN_PASSWORD = 6;

	/**
	 * Set in onCreateView and read in onClick, so clicks rely on the view having been created.
	 */
	private EditText oldPwd, newPwd, newPwdAgain;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.selnevik_frag_change_password, null);
		initActionTitle();
		oldPwd = (EditText) view.findViewById(R.id.change_old_pwd);
		newPwd = (EditText) view.findViewById(R.id.change_new_pwd);
		newPwdAgain = (EditText) view.findViewById(R.id.change_new_pwd_again);
		view.findViewById(R.id.change_pwd_ok).setOnClickListener(this);
		return view;
	}

	private void initActionTitle() {
		setActionTitle();
		ImageButton actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
		actionBack.setImageResource(R.drawable.ip116s_ic_back);
		actionBack.setVisibility(View.VISIBLE);
		actionBack.setOnClickListener(this);
		TextView actionTitle = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
		actionTitle.setVisibility(View.VISIBLE);
		actionTitle.setText(R.string.account_change_password);
		actionTitle.setTextColor(getResources().getColor(R.color.white));
	}

	@Override
	public void onClick(View v) {
		// The back button registered in initActionTitle lands here and falls through to the base
		// fragment.
		if (v.getId() != R.id.change_pwd_ok) {
			super.onClick(v);
			return;
		}
		String pwd = newPwd.getText().toString();
		// Only the new password is measured: five characters are refused, six pass.
		if (pwd.length() < MIN_PASSWORD) {
			ToastUtil.showToast(R.string.account_password_short);
		} else if (!pwd.equals(newPwdAgain.getText().toString())) {
			ToastUtil.showToast(R.string.account_password_mismatch);
		} else {
			sendChangePw(oldPwd.getText().toString(), pwd);
		}
	}

	private void sendChangePw(String old, final String pwd) {
		// Every path out of the request reaches responseMsg, which closes this dialog.
		SelnevikDialog.showUploading.show(10000);
		RequestParams params = new RequestParams();
		params.put("email", NativeAgent.getCache().getUsername());
		AsyncHttpClient client = new AsyncHttpClient();
		// The headers are set on a client made for this request alone, so they do not carry over
		// to other requests.
		client.addHeader("dcsn", SystemUtility.getCheckType(old));
		client.addHeader("newdcsn", SystemUtility.getCheckType(pwd));
		// pwd is final so the anonymous handler can pass it on; it is cached only after a 200
		// status.
		client.get(SystemUtility.getServerUrl() + "/changePw2", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				responseMsg(new String(responseBody), pwd);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A failure with no body becomes an empty string, which the JSON parse rejects, so
				// the catch shows getFailType with an empty status.
				responseMsg(responseBody == null ? "" : new String(responseBody), pwd);
			}
		});
	}

	private void responseMsg(String response, String pwd) {
		SelnevikDialog.showUploading.close();
		try {
			// A missing status key also throws JSONException, so every reply closes the dialog and
			// shows a message.
			String status = new JSONObject(response).getString("status");
			// Compared as text; a numeric 200 in the JSON also matches, because getString turns it
			// into "200".
			if (status.equals("200")) {
				// The cache is updated only once the server reports success, so a refused change
				// leaves the cached password as it was.
				NativeAgent.getCache().setPassword(pwd);
				ToastUtil.showToast(R.string.account_password_changed);
				onBack();
			} else {
				SelnevikDialog.showMessageDialog(SystemUtility.getFailType(status));
			}
		} catch (JSONException e) {
			SelnevikDialog.showMessageDialog(SystemUtility.getFailType(""));
		}
	}
}
