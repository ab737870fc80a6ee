/*
 * Runs the phone-verification step of password recovery. It reads the account's token, phone,
 * email and user name from the launching intent, lets the user request an SMS code, and submits
 * the entered code. Both network calls go through HttpUtil.sendPostEncode with the shared handler
 * and a what value (1 for submit, 2 for sending the code), so their replies come back in
 * handleMessage. A countdown runnable posted on the same handler keeps the get-code button
 * disabled between requests, and handleMessage can cut it short by zeroing the shared countdown
 * field. A matching submit reply opens the modify-password screen with the token, while the email
 * link switches to the email check screen instead.
 */
package com.melnelix.peiyinkuangjapanese.registerOrLogin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.SubmitButton;

import java.util.Locale;

import network.ApiResponse;

public class ForgetPasswordPhoneCheckActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    private LinearLayout emailWayLayout;
    private SubmitButton submitButton;
    private TextView tipText;
    private TextView nameText;
    private TextView getCodeButton;
    private EditText codeInput;
    private String token;
    private String phone;
    private String userName;
    private String email;

    /**
     * Created as a field on the activity's main thread, so replies are handled there and may touch
     * views. Case 0 is handled as a network failure, case 1 as the submit reply and case 2 as the
     * send-code reply. Each failure path sets countdown to 0, so the running ticker resets the
     * get-code button on its next tick.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    //网络故障
                    ToastUtil.show(ForgetPasswordPhoneCheckActivity.this, R.string.network_error);
                    // initSubmitBtn ends the loading state that submitVerifyCode started.
                    submitButton.initSubmitBtn();
                    countdown = 0;
                    break;
                case 1:
                    submitButton.initSubmitBtn();
                    ApiResponse submitResponse = new ApiResponse(msg.obj.toString());
                    LogUtil.i("msg.obj.toString()=" + msg.obj.toString());
                    // Only an exact "0000" code moves on. The token, not the code, is passed
                    // forward, and this screen is finished so Back does not return to it.
                    if ("0000".equals(submitResponse.getCode())) {
                        startActivity(ForgetPasswordModifyActivity.newIntent(ForgetPasswordPhoneCheckActivity.this, token));
                        finish();
                    } else {
                        // Zeroing countdown after a rejected code lets the user request a fresh
                        // code without waiting out the timer.
                        countdown = 0;
                        ToastUtil.show(ForgetPasswordPhoneCheckActivity.this, submitResponse.getMessage());
                    }
                    break;
                case 2:
                    ApiResponse getCodeResponse = new ApiResponse(msg.obj.toString());
                    if (ApiResponse.CODE_SUCCESS.equals(getCodeResponse.getCode())) {
                        ToastUtil.show(ForgetPasswordPhoneCheckActivity.this, "验证码已发送到手机");
                    } else {
                        ToastUtil.show(ForgetPasswordPhoneCheckActivity.this, getCodeResponse.getMessage());
                        countdown = 0;
                    }
                    break;
            }
        }
    };
    /**
     * Refuses rapid repeat taps and any code whose trimmed length is not exactly four; for
     * example, "123 " trims to three characters and only shows a toast. Otherwise it posts the
     * token, code and current time with what 1 and shows the loading state until handleMessage
     * resets it.
     */
    private void submitVerifyCode(){
        if (GlobalUtil.isFastClick()) {
            ToastUtil.show(ForgetPasswordPhoneCheckActivity.this, "点击次数频繁");
            return;
        }
        if (codeInput.getText().toString().trim().length() != 4) {
            ToastUtil.show(ForgetPasswordPhoneCheckActivity.this, "请输入正确的验证码");
            return;
        }
        try {
            ApiResponse response = new ApiResponse();
            response.put("token", token);
            response.put("vcode",codeInput.getText().toString().trim());
            response.put("currentTime",System.currentTimeMillis());
            HttpUtil.sendPostEncode(response.build(),"https://api.dubbing.example/api/app/userLogin/forgetPwdValidCode",handler,1,getHeaders());
        } catch (Exception e){
            e.printStackTrace();
        }
        submitButton.startLoading();
    }

    /**
     * canSend blocks a second ticker and SMS request while one is running. countdown is read and
     * decremented by the ticker and zeroed by handleMessage on failures.
     */
    private boolean canSend = true;
    private int countdown = 60;

    /**
     * The button is disabled first and re-enabled only when the ticker reaches zero. Starting from
     * 60, the first tick shows 60秒后重发 and leaves 59, and each later tick runs one second after the
     * previous one. The label therefore counts from 60 down to 1, and the 61st tick, about a
     * minute in, restores canSend and the button.
     */
    private void sendVerifyCode(){
        getCodeButton.setEnabled(false);
        try {
            if (canSend) {
                canSend=false;
                countdown=60;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (countdown>0){
                            getCodeButton.setText(String.format(Locale.CHINESE,"%d秒后重发", countdown));
                            countdown--;
                            handler.postDelayed(this,1000);
                        }else {
                            canSend = true;
                            getCodeButton.setText("获取验证码");
                            getCodeButton.setEnabled(canSend);
                        }
                    }
                });
                // The SMS request is sent right after the ticker starts, with type "3" and what 2,
                // so its reply lands in case 2.
                ApiResponse response = new ApiResponse();
                response.put("token",token);
                response.put("type","3");
                response.put("currentTime",GlobalUtil.getCurrentTime());
                HttpUtil.sendPostEncode(response.build(), "https://api.dubbing.example/api/app/userLogin/userSmsSend",handler,2,getHeaders());
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void readExtras(){
        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        intent.getStringExtra("phoneNumber");
        token = intent.getStringExtra("token");
        email = intent.getStringExtra("email");
        userName = intent.getStringExtra("userName");
    }

    /**
     * Builds the launch intent; these extra keys must stay in step with the ones readExtras reads.
     */
    public static Intent createIntent(Context context, String phoneStr, String phoneNumber, String token,String email,String userName){
        Intent intent = new Intent(context,ForgetPasswordPhoneCheckActivity.class);
        intent.putExtra("phone",phoneStr);
        intent.putExtra("phoneNumber",phoneNumber);
        intent.putExtra("token",token);
        intent.putExtra("email",email);
        intent.putExtra("userName",userName);
        return intent;
    }

    private void initView(){
        TextView titleTv = findViewById(R.id.titleTt);
        titleTv.setText("忘记密码");
        submitButton = findViewById(R.id.btn_submit);
        tipText = findViewById(R.id.tv_tis);
        nameText = findViewById(R.id.tv_name);
        // The full greeting and userName are passed with the main blue color to
        // TextUtil.matcherSearchTitle, which styles the name within the greeting.
        String name = "尊敬的" + userName;
        nameText.setText(TextUtil.matcherSearchTitle(getResources().getColor(R.color.mainBlue),name,userName));
        getCodeButton = findViewById(R.id.tv_get_code);
        codeInput = findViewById(R.id.ed_code);
        emailWayLayout = findViewById(R.id.ll_email_way);
        tipText.setText("您正在通过手机号码" + phone + "找回密码，查看信息无误后点击获取验证码");
    }

    private void setListener(){
        submitButton.setOnClickListener(this);
        emailWayLayout.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text enables submit; the four-character rule is applied only when
                // the button is pressed.
                if (codeInput.getText().toString().length()>0){
                    submitButton.setSubmitBtnEnable(true);
                }else {
                    submitButton.setSubmitBtnEnable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_submit:
                submitVerifyCode();
                break;
            // Without a bound email (null or empty), only a toast appears. Otherwise the flow
            // switches to the email check screen with the same token and closes this screen.
            case R.id.ll_email_way:
                if (TextUtils.isEmpty(email)) {
                    ToastUtil.showToast("未绑定有邮箱!");
                } else {
                    startActivity(ForgetPasswordEmailCheckActivity.newIntent(this, token, email, userName));
                    finish();
                }
                break;
            case R.id.tv_get_code:
                sendVerifyCode();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_phone_check);
        readExtras();
        if ("".equals(phone)||"".equals(token)){
            ToastUtil.show(this,"未知错误");
            finish();
        }
        initView();
        setListener();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing all callbacks and messages stops the countdown runnable and drops late network
        // replies, so nothing touches views after destruction.
        if (handler!=null) handler.removeCallbacksAndMessages(null);
    }
}
