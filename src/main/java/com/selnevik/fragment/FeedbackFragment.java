/*
 * Lets the user type feedback and POSTs it as JSON to a feedback endpoint, then shows a modal
 * dialog whose button returns to the previous fragment. The URL comes from a system property with
 * a built-in default. The body holds useremail, a fixed device type and the message with newlines
 * flattened. Success opens the dialog; failure shows a toast chosen by SystemUtility.getFailType
 * from the HTTP status.
 */
package com.selnevik.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selnevik.SystemUtility;
import com.selnevik.p70.R;
import com.selnevik.p70.fragment.IP116sBaseFragment;
import com.selnevik.utils.Log;
import com.selnevik.utils.ToastUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

//用户反馈
public class FeedbackFragment extends IP116sBaseFragment implements OnClickListener {
	private ImageButton actionBack;

	private TextView actionCenterTitleName, sendText;

	private FragmentTransaction ft;
	private FragmentManager fm;

	private EditText et_feedback_input;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fm = getActivity().getSupportFragmentManager();
		ft = fm.beginTransaction();
		View view = inflater.inflate(R.layout.p70_fragment_setting_feedback, null);

		initTitleBarLayout();
		initView(view);
		return view;
	}

	/**
	 * Configures the host activity's shared title bar. Both the title and the back button use this
	 * fragment as listener, but only the back id acts in onClick.
	 */
	protected void initTitleBarLayout() {

		setActionTitle();
		// img
		actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);
		// tv
		actionCenterTitleName = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);
		actionCenterTitleName.setText(R.string.ip116_feedback);
		// imgb
		actionBack.setImageResource(R.drawable.ip116s_ic_back);
		// Vis
		actionCenterTitleName.setVisibility(View.VISIBLE);
		actionBack.setVisibility(View.VISIBLE);

		// listener
		actionCenterTitleName.setOnClickListener(this);
		actionBack.setOnClickListener(this);

	}

	private void initView(View view) {
		et_feedback_input = (EditText) view.findViewById(R.id.et_feedback_input);
		Button sendBtn = (Button) view.findViewById(R.id.btn_send);
		sendBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ip116s_title_left_imgb) {
			onBack();
		} else if (id == R.id.btn_send) {
			sendFeedback();
		}
	}

	/**
	 * Builds the body and posts it asynchronously; the response handlers run later. For example,
	 * an input of "line one\nline two" is sent as "line one line two". JSON or encoding errors are
	 * only printed, and no request is sent.
	 */
	private void sendFeedback() {
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("userEmail", useremail);
			jsonObj.put("deviceType", "p70");
			jsonObj.put("msg", et_feedback_input.getText().toString().replace("\n", " "));

			com.selnevik.utils.Log.e("jsonObj", jsonObj.toString());

			ByteArrayEntity entity;
			// Body is the UTF-8 bytes of the JSON text; the content type is also passed to post
			// below.
			entity = new ByteArrayEntity(jsonObj.toString().getBytes("UTF-8"));
			entity.setContentType(new BasicHeader("Content-Type", "application/json"));

			// A system property of this name overrides the default endpoint.
			String url = System.getProperty("selnevik.feedback.url", "https://203.0.113.10/uac/feedback");
			AsyncHttpClient client = new AsyncHttpClient();
			// Uses HttpClient's default SSL socket factory for the HTTPS request.
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			client.setSSLSocketFactory(sf);
			client.post(getActivity(), url, entity, "application/json", new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					com.selnevik.utils.Log.e("onSuccess", "statusCode:" + statusCode);

					showResultDialog(R.string.feedback_succ);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					com.selnevik.utils.Log.e("onFailure", "statusCode:" + statusCode);
					com.selnevik.utils.Log.e("onFailure", "errorResponse:" + errorResponse);
					// Status 0 means no HTTP response and is mapped to an empty string; any other
					// code is passed as text, e.g. 500 becomes "500".
					ToastUtil.showToast(SystemUtility.getFailType(statusCode == 0 ? "" : String.valueOf(statusCode)));

				}

			});
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Touching outside does not close the dialog, so its button is the only way out. The button
	 * dismisses it and pops this fragment.
	 */
	private void showResultDialog(int resId) {
		final Dialog dialog = new Dialog(mContext, R.style.dialog);
		final Window window = dialog.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.p70_dialog_shared_setting);
		dialog.setCanceledOnTouchOutside(false);

		TextView content_text = (TextView) dialog.findViewById(R.id.text_content);
		content_text.setText(resId);
		Button build = (Button) dialog.findViewById(R.id.btn);

		build.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					onBack();
				}
			}
		});
		dialog.show();
	}

	@Override
	public boolean onBack() {
		// Only pops the back stack; the base class is not called.
		fm.popBackStack();
		return true;
	}

}
