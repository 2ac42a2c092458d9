/*
 * First step of the sign-up or password-reset flow, where the user types an email and the server
 * is asked to send a code to it. While typing, SystemUtility.isCheckEmail decides whether the Next
 * control is dimmed. Tapping Next checks the address again, then calls the activation-resend or
 * reset-password endpoint depending on isSignUpEnabled. getHttps captures the trimmed email when
 * the request starts and passes it to responseMsg. On status 200, responseMsg stores the email as
 * the cached username and opens SignUpCodeActivity, which reads it back from the cache.
 */
package com.selnevik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import com.meltazo.ip6.BaseActivity;
import com.selnevik.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.p70.R;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.utils.ToastUtil;

import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpEmailActivity extends BaseActivity {

    private EditText signUpEditEmail;
    private TextView email_Already_exist, signUpNext;
    private ImageView signUpBack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// no title
        super.onCreate(savedInstanceState);

        setContentView(R.layout.selnevik_activity_sign_up1);
        findViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Updated on every resume so the static field tracks the foreground screen.
        SystemUtility.activity = this;
    }

    private void findViews() {
        email_Already_exist=(TextView)findViewById(R.id.selnevik_sinUP_email);
        // Hidden until a bad format or a 463 response needs an inline message.
        email_Already_exist.setVisibility(View.GONE);
        signUpBack = (ImageView) findViewById(R.id.signUpBack);
        signUpNext = (TextView) findViewById(R.id.signUpNext);
        signUpEditEmail = (EditText) findViewById(R.id.signUpEditEmail);
        TextView titleName=(TextView)findViewById(R.id.signUpPage);
        if(NativeAgent.getCache().isSignUpEnabled()){
            titleName.setText(getString(R.string.selnevik_login_welcome_sign_up));
        }else{
            titleName.setText(getString(R.string.selnevik_login_login_forget_password));
        }
        NativeAgent.getCache().getUsername();
        signUpBack.setColorFilter(getResources().getColor(R.color.white));
        signUpBack.setOnClickListener(this);
        signUpNext.setOnClickListener(this);
        signUpEditEmail.setOnClickListener(this);
        signUpEditEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
               // Reads the field instead of s; the alpha is only a hint, and onClick repeats the
               // check.
               if( SystemUtility.isCheckEmail(signUpEditEmail.getText().toString())){
                    signUpNext.setAlpha(1);
               }else{
                   signUpNext.setAlpha(0.5f);
               }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                s.length();
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signUpBack:
                // CLEAR_TOP goes back to an existing login screen and drops everything above it.
                Intent intent = new Intent(this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.signUpNext:
                String email = signUpEditEmail.getText().toString().trim();
                // An empty field gets a toast, a badly formed address gets the inline message, and
                // only a valid one sends a request.
                if (email != null&&!email.equals("")) {
                    if(!SystemUtility.isCheckEmail(email)){
                        email_Already_exist.setVisibility(View.VISIBLE);
                        email_Already_exist.setText(getString(R.string.qingshuruzhengquedeyouxianggeshi));
                    }else{
                        // Closed again by responseMsg or by the body-less failure branch.
                        SelnevikDialog.showUploading.show(10000);
                        if (email != null) {
                            if(NativeAgent.getCache().isSignUpEnabled()){
                                sendResendAct(email, 1);
                            }else{
                                sendResetPw(email, 2);
                            }
                        }
                    }
                } else {
                    ToastUtil.showToast(R.string.selnevik_toast_qingshuruyouxiang);
                }
                break;
            default:
                break;
        }
    }

    private void sendResetPw(String email, int type) {
        String url = SystemUtility.resetPw2(email);
        getHttps(url, type);
    }

    private void sendResendAct(String email, int type) {
        String url = SystemUtility.uResendAct2(email);
        getHttps(url, type);
    }

    private void getHttps(String url, final int type) {
        // Captured when the request starts, so the username cached on success is the address
        // actually sent, even if the field is edited meanwhile.
        final String email = signUpEditEmail.getText().toString().trim();
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                String response = new String(responseBody);
                responseMsg(response, email);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                if (responseBody != null) {
                    String response = new String(responseBody);
                    responseMsg(response, email);

                } else {
                    SelnevikDialog.showUploading.close();
                    SelnevikDialog.showMessageDialog(SystemUtility.getFailType(""));
                }
            }
        });
    }

    @SuppressWarnings("rawtypes")
    private void responseMsg(String response, String email) {
        String status = null;
        // The dialog is closed before parsing, so no outcome below, including a JSONException,
        // leaves it open.
        SelnevikDialog.showUploading.close();
        try {
            JSONObject mMsg = new JSONObject(response);
            Iterator iterator = mMsg.keys();
            while (iterator.hasNext()) {
                String key = iterator.next().toString();
                if (key.equals("status")) {
                    status = mMsg.getString(key);
                }
            }
            // If no status key exists, this getString throws and the catch shows the generic
            // failure.
            if (status == null) {
                JSONObject token = new JSONObject(response);
                status = token.getString("status");
            }
            // The hand-off point of the flow: SignUpCodeActivity takes the address from the cache,
            // not from an extra.
            if (status.equals("200")) {
                NativeAgent.getCache().setUsername(email);
                email_Already_exist.setVisibility(View.GONE);
                Intent intent = new Intent(this, SignUpCodeActivity.class);
                startActivity(intent);
                finish();
            }else if(status.equals("463")){
                email_Already_exist.setVisibility(View.VISIBLE);
                email_Already_exist.setText(getString(R.string.selnevik_email_sinup));
            }else {
                SelnevikDialog.showMessageDialog(SystemUtility.getFailType(status));
            }

        } catch (JSONException e) {
            // Reached for a non-JSON body or a body without a status key.
            SelnevikDialog.showMessageDialog(SystemUtility.getFailType(""));
        }
    }


    private int CheckSecurity(String pwd) {
        Log.e("pwd++","----------pwd++"+pwd.replaceAll(pwd, "^(?:([a-z])|([A-Z])|([0-9])|(.)){6,}|(.)+$").length());
        int zhengquenum=pwd.replaceAll(pwd, "^(?:([a-z])|([A-Z])|([0-9])|(.)){6,}|(.)+$").length();
        return zhengquenum;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closing on stop keeps the loading dialog from outliving the screen while a request is in
        // flight.
        SelnevikDialog.showUploading.close();
    }
}
