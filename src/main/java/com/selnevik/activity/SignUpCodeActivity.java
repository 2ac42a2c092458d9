/*
 * Second step of the sign-up or password-reset flow, where the user enters the emailed
 * verification code or asks for a new one. The email comes from the NativeAgent cache, and
 * isSignUpEnabled picks the endpoint for each request. An int type tag (1 resend activation, 2
 * reset password, 3 create account, 4 check code) is passed through getHttps into responseMsg, so
 * one handler can branch on what was asked. A 60-second MyCountDownTimer keeps sent_btn disabled
 * and counts down in resend_tv through the shared number field. A 200 on type 3 or 4, or any 201,
 * opens SignUpSetPwdActivity with the code.
 */
package com.selnevik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import com.meltazo.ip6.BaseActivity;
import com.selnevik.NativeAgent;
import com.selnevik.SystemUtility;
import com.selnevik.event.StartRecordEvent;
import com.selnevik.p70.R;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.utils.ToastUtil;

import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpCodeActivity extends BaseActivity {

    private EditText signUpCode;
    private TextView signUpCodeTips, signUpNext, receive_tv;
    private ImageView signUpBack;
    private Button signUpSend, sent_btn;
    private String email;
    private TextView resend_tv;
    private TextView second_tv;
    /**
     * Gates sent_btn. It is set true whenever a countdown ends and cleared right after sent_btn
     * fires a request, so one tap sends at most one request per countdown.
     */
    private boolean isSend;
    /**
     * Seconds left, shown in resend_tv. Both MyCountDownTimer.onTick and onEventMainThread
     * decrement it, and every path that ends a countdown resets it to 60.
     */
    private int number = 60;
    /**
     * True while a countdown is running; onStop reads it to decide whether to record stopTime.
     */
    private boolean isStartSend;
    private long stopTime;
    private MyCountDownTimer mc;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before any content is set, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selnevik_activity_sign_up2);
        // Read once on creation; while it is null, nextCode and the resend buttons show the
        // loading dialog but send nothing.
        email = NativeAgent.getCache().getUsername();
        findViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SystemUtility.activity = this;
        // Registers for StartRecordEvent delivery and is paired with the unregister in onStop, so
        // events are only handled while the screen is between resume and stop.
        EventBusFactory.getInstance().register(this);
    }

    private void findViews() {
        // Reset before the timer starts, because CountDownTimer fires onTick right after start and
        // that first tick should show 59.
        number=60;
        signUpBack = (ImageView) findViewById(R.id.signUpBack);
        signUpNext = (TextView) findViewById(R.id.signUpNext);
        signUpCodeTips = (TextView) findViewById(R.id.signUpCodeTips);
        signUpCode = (EditText) findViewById(R.id.signUpCode);
        signUpSend = (Button) findViewById(R.id.signUpSend);
        receive_tv=(TextView)findViewById(R.id.receive);
        resend_tv=(TextView)findViewById(R.id.resend_tv);
        second_tv=(TextView)findViewById(R.id.receive2);
        sent_btn=(Button)findViewById(R.id.sent_btn);
        TextView titleName=(TextView)findViewById(R.id.signUpPage);
        if(NativeAgent.getCache().isSignUpEnabled()){
            titleName.setText(getString(R.string.selnevik_login_welcome_sign_up));
        }else{
            titleName.setText(getString(R.string.selnevik_login_login_forget_password));
        }
        signUpBack.setColorFilter(getResources().getColor(R.color.white));
        sent_btn.setOnClickListener(this);
        // Stays disabled until MyCountDownTimer.onFinish enables it.
        sent_btn.setEnabled(false);
        signUpBack.setOnClickListener(this);
        signUpNext.setOnClickListener(this);
        signUpCode.setOnClickListener(this);
        signUpSend.setOnClickListener(this);
        resend_tv.setOnClickListener(this);
        signUpSend.setVisibility(View.VISIBLE);
        receive_tv.setVisibility(View.GONE);
        signUpCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Alpha is only visual, and nextCode runs for any non-empty code. Full opacity is
                // set only at exactly 6 characters, and the control is dimmed again only when the
                // field is emptied. For example, typing 6 characters and then deleting back to 3
                // leaves it at 1.0.
                int count=s.length();
                if (count>0) {
                    if(count==6){
                        signUpNext.setAlpha(1.0f);
                    }
                }else{
                    signUpNext.setAlpha(0.5f);
                }
            }
        });
        //Listen the enter key
        signUpCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(
                    final TextView v,
                    final int id,
                    final KeyEvent event) {
                switch (id) {
                    // The keyboard's Done action submits like the Next control. Returning false
                    // lets the editor's default Done handling run as well.
                    case EditorInfo.IME_ACTION_DONE:
                        nextCode();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // Starts at once because this screen is opened only after the previous step got a 200 for
        // sending a code.
        mc=new MyCountDownTimer(60000, 1000);
        mc.start();
    }
    private void nextCode(){
        // Trimming makes whitespace-only input count as empty, which falls through to the toast.
        String code = signUpCode.getText().toString().trim();
        if (code != null && !code.equals("")) {
            // The loading dialog is closed in responseMsg or in the body-less failure branch of
            // getHttps.
            SelnevikDialog.showUploading.show(50000);
            if (email != null) {
                if(NativeAgent.getCache().isSignUpEnabled()){
                    sendCreateAcc(email, code, 3);
                }else{
                    sendCheckVerifyCode(email, code, 4);
                }
            }
        } else {
            ToastUtil.showToast(R.string.selnevik_toast_shuruyanzhengma);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signUpBack:
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing email screen in the task and clears
                // everything above it.
                Intent intent = new Intent(this, SignUpEmailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.signUpNext:
               nextCode();
                break;
            case R.id.signUpSend:
                // Unlike sent_btn, this resend is not gated by isSend.
                SelnevikDialog.showUploading.show(10000);
                if (email != null) {
                    if(NativeAgent.getCache().isSignUpEnabled()){
                        sendResendAct(email, 1);
                    }else{//forget password
                        sendResetPw(email, 2);
                    }
                }
                break;
            case R.id.sent_btn:
                if(isSend){
                    SelnevikDialog.showUploading.show(10000);
                    if (email != null) {
                        if(NativeAgent.getCache().isSignUpEnabled()){
                            sendResendAct(email, 1);
                        }else{//forget password
                            sendResetPw(email, 2);
                        }
                    }
                    // Cleared as soon as the request is fired. The timer restarts and the button
                    // is disabled again only when responseMsg sees a 200.
                    isSend=false;
                }
                break;
            default:
                break;
        }
    }

    private void sendCreateAcc(String email, String code, int type) {
        String url = SystemUtility.uCreateAcc2(email, code);
        getHttps(url, type);
    }

    private void sendCheckVerifyCode(String email, String code, int type) {
        String url = SystemUtility.checkVerifyCode2(email, code);
        getHttps(url, type);
    }

    private void sendResetPw(String email, int type) {
        String url = SystemUtility.resetPw2(email);
        getHttps(url, type);
    }

    private void sendResendAct(String email, int type) {
        String url = SystemUtility.uResendAct2(email);
        getHttps(url, type);
    }

    /**
     * onFailure parses the body only when the server sent one. Without a body, the network failure
     * is shown instead. The bytes are decoded with the platform default charset.
     */
    private void getHttps(String url, final int type) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                String response = new String(responseBody);
                responseMsg(response, type);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                if (responseBody != null) {
                    String response = new String(responseBody);
                    responseMsg(response, type);

                } else {
                    SelnevikDialog.showUploading.close();
                    SelnevikDialog.showMessageDialog(SystemUtility.getFailType(""));
                }
            }
        });
    }


    @SuppressWarnings("rawtypes")
    private void responseMsg(String response, int type) {
        // The status is found by scanning keys. If it is absent, the fallback getString throws
        // JSONException, and the catch shows the generic failure.
        String status = null;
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
            if (status == null) {
                JSONObject token = new JSONObject(response);
                // org.json's getString also converts a numeric status, so {"status":200} compares
                // equal to "200" below.
                status = token.getString("status");
            }
            // A successful resend (type 1 or 2) restarts the 60-second countdown and disables
            // sent_btn again. For example, {"status":"200"} with type 2 gives a toast, then the
            // count runs 59, 58, and so on.
            if (status.equals("200") && (type == 1 || type == 2)) {
                ToastUtil.showToast(getString(R.string.selnevik_email_code_title));
                mc.start();
                sent_btn.setEnabled(false);
                sent_btn.setBackgroundColor(getResources().getColor(R.color.white_gray));
            }
            else if (status.equals("201") ||( status.equals("200") && (type == 4 || type == 3))) {
                SelnevikDialog.showUploading.close();
                Intent intent = new Intent(this, SignUpSetPwdActivity.class);
                // The trimmed code is handed to the next screen as the "code" extra.
                intent.putExtra("code", signUpCode.getText().toString().trim());
                startActivity(intent);
                // Countdown state is reset before finish().
                number = 60;
                resend_tv.setText("0");
                isSend = true;
                finish();
            } else if(status.equals("463")){
                ToastUtil.showToast(R.string.selnevik_email_sinup);
            } else {
                // Any other status is turned into a message by SystemUtility.getFailType.
                SelnevikDialog.showMessageDialog(SystemUtility.getFailType(status));
            }

        } catch (JSONException e) {
            // Reached for a non-JSON body or a body without a status key.
            SelnevikDialog.showMessageDialog(SystemUtility.getFailType(""));
        }
    }


    /**
     * A second, event-driven countdown that shares number with MyCountDownTimer. Each event
     * decrements it and reposts itself after 1000 ms until it reaches 0. Starting at 3, it goes 2
     * (repost), 1 (repost), then 0, which resets to 60 and allows a resend.
     */
    public void onEventMainThread(StartRecordEvent e) {
        TextView tim = e.getTimingView();
        signUpSend.setVisibility(View.GONE);
        receive_tv.setVisibility(View.VISIBLE);
        number--;
        if (number == 0) {
            number = 60;
            resend_tv.setText("0");
            isSend = true;
            isStartSend = false;
        } else {
            isStartSend = true;
            resend_tv.setText(number + "");
            EventBusFactory.getInstance().postDelayed(
                    new StartRecordEvent(tim), 1000);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // stopTime is recorded only when a countdown is active at stop time.
        if (isStartSend) {
            stopTime = System.currentTimeMillis();
        }
        SelnevikDialog.showUploading.close();
        EventBusFactory.getInstance().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from touching the views after the activity is
        // destroyed.
        mc.cancel();
    }
   
    // 定义一个倒计时的内部类
    class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onFinish() {
            // Runs once after the full 60 s. It resets the counter, allows a resend, and
            // re-enables sent_btn with its active color.
            number=60;
            receive_tv.setText(R.string.selnevik_email_sinup_receive1);
            resend_tv.setText("0");
            isSend = true;
            isStartSend = false;
            sent_btn.setBackgroundColor(getResources().getColor(R.color.aw1_login_title));
            sent_btn.setEnabled(true);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            Log.i("MainActivity", millisUntilFinished+"");
            // Every tick swaps the send button for the receive label, so a restarted countdown
            // shows the same layout.
            signUpSend.setVisibility(View.GONE);
            receive_tv.setVisibility(View.VISIBLE);
            receive_tv.setText(R.string.selnevik_email_sinup_receive1);
            isStartSend = true;
            // One decrement per one-second tick keeps resend_tv in step with the timer.
            number--;
            resend_tv.setText(number+"");
        }
    }
}
