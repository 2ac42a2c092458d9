/*
 * Lets the user type a new password twice, checks it on the device, then sends the cached email
 * and the code to the server's setPw2 path and acts on the JSON status in the reply. onCreate
 * reads the email and the code once, and findViews routes both buttons to onClick. onClick checks
 * the input and calls sendSetPw, whose handler passes the success body and the failure body alike
 * to responseMsg. responseMsg closes the uploading dialog and then either moves to the next screen
 * or shows the failure text for the status. onStop also closes the dialog, in case the screen
 * stops before a reply arrives.
 */
package com.selnevik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import com.meltazo.ip6.BaseActivity;
import com.selnevik.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.p70.R;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.utils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Third step of sign-up or password reset: sets the password of the cached email, proven by the
 * code that SignUpCodeActivity hands on as the "code" extra. The password travels, through
 * getCheckType, in the dcsn header, as at login. A 200 reply opens SignUpOKActivity.
 */
public class SignUpSetPwdActivity extends BaseActivity {

    /** The shortest password accepted. */
    private static final int MIN_PASSWORD = 6;

    /**
     * Both fields must hold the same text before anything is sent.
     */
    private EditText signUpPwd, signUpPwdAgain;
    private String email;
    /**
     * Null when the starting intent has no "code" extra.
     */
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires the window feature to be requested before any content is set, so this
        // comes before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selnevik_activity_sign_up3);
        email = NativeAgent.getCache().getUsername();
        code = getIntent().getStringExtra("code");
        findViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time this screen comes to the front it is stored in SystemUtility's shared field,
        // so returning from another screen points the field here again.
        SystemUtility.activity = this;
    }

    private void findViews() {
        ImageView signUpBack = (ImageView) findViewById(R.id.signUpBack);
        signUpBack.setColorFilter(getResources().getColor(R.color.white));
        signUpBack.setOnClickListener(this);
        findViewById(R.id.signUpNext).setOnClickListener(this);
        signUpPwd = (EditText) findViewById(R.id.signUpPwd);
        signUpPwdAgain = (EditText) findViewById(R.id.signUpPwdAgain);
        TextView titleName = (TextView) findViewById(R.id.signUpPage);
        // The same screen serves sign-up and password reset, and the cache's flag picks the title.
        if (NativeAgent.getCache().isSignUpEnabled()) {
            titleName.setText(getString(R.string.selnevik_login_welcome_sign_up));
        } else {
            titleName.setText(getString(R.string.selnevik_login_login_forget_password));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signUpBack:
                Intent intent = new Intent(this, SignUpEmailActivity.class);
                // If SignUpEmailActivity is already in the back stack, the screens above it, this
                // one among them, are cleared instead of a new copy being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.signUpNext:
                String pwd = signUpPwd.getText().toString();
                // The length is checked first: "abc12" has 5 characters, fewer than 6, so the user
                // sees the short-password toast even if the second field differs.
                if (pwd.length() < MIN_PASSWORD) {
                    ToastUtil.showToast(R.string.account_password_short);
                } else if (!pwd.equals(signUpPwdAgain.getText().toString())) {
                    ToastUtil.showToast(R.string.account_password_mismatch);
                } else {
                    sendSetPw(pwd);
                }
                break;
            default:
                break;
        }
    }

    private void sendSetPw(String pwd) {
        SelnevikDialog.showUploading.show(10000);
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("code", code);
        AsyncHttpClient client = new AsyncHttpClient();
        // The password is not among the request parameters. It travels only in this header, after
        // getCheckType turns it into the header value.
        client.addHeader("dcsn", SystemUtility.getCheckType(pwd));
        client.get(SystemUtility.getServerUrl() + "/setPw2", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                responseMsg(new String(responseBody));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // A failure with no body becomes "", which JSONObject rejects, so the catch block
                // shows the generic failure text.
                responseMsg(responseBody == null ? "" : new String(responseBody));
            }
        });
    }

    private void responseMsg(String response) {
        // The dialog is closed first, whatever the outcome.
        SelnevikDialog.showUploading.close();
        try {
            // getString throws JSONException when "status" is missing, so that case is handled
            // like an unreadable reply. It also returns a numeric status as its text, so both 200
            // and "200" match below.
            String status = new JSONObject(response).getString("status");
            if (status.equals("200")) {
                startActivity(new Intent(this, SignUpOKActivity.class));
                // Finished so that Back from the OK screen does not return here.
                finish();
            } else {
                // Any other status is turned into a message by getFailType.
                SelnevikDialog.showMessageDialog(SystemUtility.getFailType(status));
            }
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
