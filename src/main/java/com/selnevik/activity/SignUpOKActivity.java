/*
 * Last screen of the flow. It clears the cached password, shows the sign-up tips only in sign-up
 * mode, relabels the title in reset mode, and sends the user to LoginActivity on the button tap.
 * sendUserLogin makes a login GET with a dcsn header built from the password, and on status 200
 * closes every activity tracked by AppManager before opening the login screen.
 */
package com.selnevik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import com.selnevik.AppManager;
import com.meltazo.ip6.BaseActivity;
import com.selnevik.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.p70.R;
import com.selnevik.utils.SelnevikDialog;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpOKActivity extends BaseActivity {

    private Button registerBtnok;
    private TextView tips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selnevik_activity_register_ok);
        findViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SystemUtility.activity = this;
    }

    private void findViews() {
        // The cached password is emptied as soon as the screen is built.
        NativeAgent.getCache().setPassword("");
        registerBtnok = (Button) findViewById(R.id.registerBtnok);
        tips = (TextView) findViewById(R.id.tips);
        registerBtnok.setOnClickListener(this);
        // In reset mode, the tips text is hidden and this title says a new password was set.
        TextView titleName=(TextView)findViewById(R.id.tips1);
        if(NativeAgent.getCache().isSignUpEnabled()){
            tips.setVisibility(View.VISIBLE);
        }else{
            tips.setVisibility(View.GONE);
            titleName.setText(R.string.selnevik_email_sinup_ok_new_password);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.registerBtnok:
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                // finish() removes this screen, so Back from the login screen does not return
                // here.
                finish();
                break;

            default:
                break;
        }
    }

    private void sendUserLogin(String email, String password) {
        // The URL gets an empty password; the real one goes only into the dcsn header, through
        // SystemUtility.getCheckType.
        String url = SystemUtility.userLogin2(email,"");
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("dcsn", SystemUtility.getCheckType(password));
        // Lets the client URL-encode the query that contains the email.
        client.setURLEncodingEnabled(true);
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                String response = new String(responseBody);
                try {
                    JSONObject mMsg = new JSONObject(response);
                    // A missing status key throws JSONException, which closes the dialog and shows
                    // the generic failure.
                    String ret = mMsg.getString("status");
                    if(ret.equals("200")){
                        SelnevikDialog.showUploading.close();
                        // All tracked activities are finished first, so the new LoginActivity is
                        // the only screen left.
                        AppManager.getAppManager().finishAllActivity();
                        Intent intent = new Intent(SignUpOKActivity.this,LoginActivity.class);
                        startActivity(intent);
                        finish();

                    }else{
                        SelnevikDialog.showUploading.close();
                        SelnevikDialog.showMessageDialog(SystemUtility.getFailType(ret));
                    }

                } catch (JSONException e) {
                    SelnevikDialog.showUploading.close();
                    SelnevikDialog.showMessageDialog(SystemUtility.getFailType(""));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                if (responseBody != null) {
                    new String(responseBody);
                }
                // Any failure, with or without a body, ends in the same generic failure dialog.
                SelnevikDialog.showUploading.close();
                SelnevikDialog.showMessageDialog(SystemUtility.getFailType(""));

            }
        });
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Closes the loading dialog when the screen stops so it does not stay on top of the next
        // one.
        SelnevikDialog.showUploading.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
