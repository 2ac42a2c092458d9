package com.selnevik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import com.meltazo.ip6.BaseActivity;
import com.selnevik.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.event.GetDeviceList;
import com.selnevik.mqttServer.PushMsgService;
import com.selnevik.p70.R;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.utils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Camera account login against the cloud server. On a 200 reply the email and password are cached
 * for the other screens, the user's push channel opens, IP116sMainActivity opens and the device
 * list is fetched. An account whose password is still cached (no logout since) is logged in again
 * at once. The links open SignUpEmailActivity for sign-up or, with the cache's sign-up flag off,
 * for password reset; that flow ends in a new LoginActivity. This screen stays under
 * IP116sMainActivity, whose logout brings it back.
 */
public class LoginActivity extends BaseActivity {

    private EditText loginEmail, loginPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selnevik_activity_login);
        findViews();
        SystemUtility.activity = this;
        String email = NativeAgent.getCache().getUsername();
        String password = NativeAgent.getCache().getPassword();
        if (email != null && password != null && password.length() != 0) {
            sendUserLogin(email, password);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SystemUtility.activity = this;
    }

    private void findViews() {
        loginEmail = (EditText) findViewById(R.id.loginEmail);
        loginPassword = (EditText) findViewById(R.id.loginPassword);
        String email = NativeAgent.getCache().getUsername();
        if (email != null) {
            loginEmail.setText(email);
        }
        findViewById(R.id.loginBtn).setOnClickListener(this);
        findViewById(R.id.loginSignUp).setOnClickListener(this);
        findViewById(R.id.loginForgetPassword).setOnClickListener(this);
        loginPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int id, KeyEvent event) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    login();
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginBtn:
                login();
                break;
            case R.id.loginSignUp:
                NativeAgent.getCache().setSignUpEnabled(true);
                startActivity(new Intent(this, SignUpEmailActivity.class));
                finish();
                break;
            case R.id.loginForgetPassword:
                NativeAgent.getCache().setSignUpEnabled(false);
                startActivity(new Intent(this, SignUpEmailActivity.class));
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * An empty or malformed email, or an empty password, only shows a toast.
     */
    private void login() {
        String email = loginEmail.getText().toString().trim();
        String password = loginPassword.getText().toString();
        if (email.length() == 0) {
            ToastUtil.showToast(R.string.selnevik_toast_qingshuruyouxiang);
        } else if (!SystemUtility.isCheckEmail(email)) {
            ToastUtil.showToast(R.string.qingshuruzhengquedeyouxianggeshi);
        } else if (password.length() == 0) {
            ToastUtil.showToast(R.string.account_password_empty);
        } else {
            sendUserLogin(email, password);
        }
    }

    /**
     * The password goes in the dcsn header after getCheckType, as SignUpOKActivity sends it.
     */
    private void sendUserLogin(final String email, final String password) {
        SelnevikDialog.showUploading.show(10000);
        String url = SystemUtility.userLogin2(email, "");
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("dcsn", SystemUtility.getCheckType(password));
        client.setURLEncodingEnabled(true);
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                responseMsg(new String(responseBody), email, password);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                if (responseBody != null) {
                    responseMsg(new String(responseBody), email, password);
                } else {
                    SelnevikDialog.showUploading.close();
                    SelnevikDialog.showMessageDialog(SystemUtility.getFailType(""));
                }
            }
        });
    }

    /**
     * Any status but 200 shows the server's refusal through getFailType.
     */
    private void responseMsg(String response, String email, String password) {
        SelnevikDialog.showUploading.close();
        try {
            JSONObject mMsg = new JSONObject(response);
            String status = mMsg.getString("status");
            if (!status.equals("200")) {
                SelnevikDialog.showMessageDialog(SystemUtility.getFailType(status));
                return;
            }
            NativeAgent.getCache().setUsername(email);
            NativeAgent.getCache().setPassword(password);
            NativeAgent.getCache().setUserNickname(mMsg.optString("alias"));
            PushMsgService.onConnectUserMqtt();
            Intent intent = new Intent(this, IP116sMainActivity.class);
            intent.putExtra("from", "login");
            intent.putExtra("notificationGid", getIntent().getStringExtra("notificationDeviceID"));
            startActivity(intent);
            // IP116sMainActivity starts PushMsgService, which fetches the list once it is on the bus.
            EventBusFactory.getInstance().postDelayed(new GetDeviceList(this, email, password), 200);
        } catch (JSONException e) {
            SelnevikDialog.showMessageDialog(SystemUtility.getFailType(""));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        SelnevikDialog.showUploading.close();
    }
}
