/*
 * Lets a user who forgot their password prove they own the phone on record. The screen reads the
 * phone, token, email and nickname from its launch Intent, sends an SMS code request and a code
 * check request through HttpUtil, and routes both replies to one Handler by message code. A
 * 60-second countdown on the get-code button shares codeTimer and isEnable with the Handler, which
 * cuts the countdown short on failure. A passed check opens the password reset screen with the
 * same token, while the email option hands off to the email check screen.
 */
package com.melnelix.peiyinkuangjapanese.ui.registerOrLogin.activity;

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

import app.store.JsonStore;

/**
 * 手机找回密码界面
 */
public class ForgetPasswordPhoneCheckActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    private SubmitButton btnSubmit;
    private LinearLayout llEmailWay;
    private TextView tvTis;
    private TextView tvGetCode;//获取验证码按钮
    private TextView tvName;//昵称
    private EditText edCode;//输入验证码内容
    private String phone;//手机号码
    private String phoneNumber;
    private String email;//邮箱
    private String userName;//昵称
    private String token;
    private static final int FOR_GET_PWD_BY_PHONE=0x01;//通过手机忘记密码
    private static final int SMS_SEND_ON_FORGET_PWD = 0x02;//发送短信验证码（用于忘记密码）
    /**
     * Runs on the main thread; msg.what picks the branch and msg.obj carries the response text.
     * Setting codeTimer to 0 makes the next countdown tick restore the get-code button, so the
     * user can request a new code at once.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0: //网络错误
                    ToastUtil.show(ForgetPasswordPhoneCheckActivity.this, R.string.network_error);
                    btnSubmit.initSubmitBtn();

                    codeTimer = 0;

                    break;
                case FOR_GET_PWD_BY_PHONE: //手机端忘记密码（判断验证码是否正确）
                    btnSubmit.initSubmitBtn();
                    JsonStore json = new JsonStore(msg.obj.toString());

                    LogUtil.i("msg.obj.toString()="+msg.obj.toString());
                    // Only return code code0000 counts as success; any other code shows the
                    // server's note instead.
                    if (JsonStore.code0000.equals(json.getRtCode())){
                        startActivity(ForgetPasswordModifyActivity.getJumpIntent(ForgetPasswordPhoneCheckActivity.this,token));
                        finish();
                    }else {
                        codeTimer = 0;
                        ToastUtil.show(ForgetPasswordPhoneCheckActivity.this,json.getRtNote());
                    }
                    break;
                // The countdown is left running when the code is sent, so the button stays locked
                // until it ends.
                case SMS_SEND_ON_FORGET_PWD:
                    JsonStore jsonRegister = new JsonStore(msg.obj.toString());
                    if (JsonStore.code0000.equals(jsonRegister.getRtCode())) {
                        ToastUtil.show(ForgetPasswordPhoneCheckActivity.this,"验证码已发送到手机");
                    } else {
                        ToastUtil.show(ForgetPasswordPhoneCheckActivity.this, jsonRegister.getRtNote());
                        codeTimer = 0;
                    }
            }
        }
    };

    /**
     * 获取intent内携带的数据
     */
    private void getJumpData() {
        Intent intent = getIntent();
        phone=intent.getStringExtra("phone");
        phoneNumber=intent.getStringExtra("phoneNumber");
        token=intent.getStringExtra("token");
        email=intent.getStringExtra("email");
        userName=intent.getStringExtra("userName");

    }
    /**
     * 获取跳转此活动的意图
     * @param context 上下文
     * @return 意图
     */
    public static Intent getJumpIntent(Context context, String phone, String phoneNumber, String token, String email,String userName){
        // The extra keys must match the ones getJumpData reads, so a renamed key has to change in
        // both places.
        Intent intent = new Intent(context, ForgetPasswordPhoneCheckActivity.class);
        intent.putExtra("phone",phone);
        intent.putExtra("phoneNumber",phoneNumber);
        intent.putExtra("token",token);
        intent.putExtra("email",email);
        intent.putExtra("userName",userName);

        return intent;
    }

    /**
     * 监听设置
     */
    private void setListener() {
        btnSubmit.setOnClickListener(this);
        llEmailWay.setOnClickListener(this);
        tvGetCode.setOnClickListener(this);
        edCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text enables submit; the exact four-character rule is only
                // enforced in clickConfirm.
                if(edCode.getText().toString().length()>0){
                    btnSubmit.setSubmitBtnEnable(true);
                }else {
                    btnSubmit.setSubmitBtnEnable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setView() {
        TextView titleTv = findViewById(R.id.titleTt);
        titleTv.setText("忘记密码");

        btnSubmit = findViewById(R.id.btn_submit);
        tvTis=findViewById(R.id.tv_tis);
        tvName=findViewById(R.id.tv_name);
        String s = "尊敬的" + userName;
        // Highlights the nickname inside the greeting in the main blue colour.
        tvName.setText(TextUtil.matcherSearchTitle(getResources().getColor(R.color.mainBlue),s,userName));
        tvGetCode = findViewById(R.id.tv_get_code);
        edCode = findViewById(R.id.ed_code);
        llEmailWay = findViewById(R.id.ll_email_way);

        tvTis.setText("您正在通过手机号码" + phone + "找回密码，查看信息无误后点击获取验证码");

    }

    /**
     * Both fields are shared by the countdown runnable in getCode and by the Handler; isEnable
     * stays false from a code request until the countdown reaches zero.
     */
    private boolean isEnable = true;//倒计时开关
    private int codeTimer = 60;//倒计时计数

    /**
     * 其他触发事件
     *
     * @param view button等点击事件
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                clickConfirm();
                break;
            case R.id.ll_email_way:
                if (TextUtils.isEmpty(email)) {
                    ToastUtil.showToast("未绑定有邮箱!");
                } else {
                    // The token, email and nickname go on to the email check screen, and this
                    // screen closes so Back does not return to it.
                    startActivity(ForgetPasswordEmailCheckActivity.getJumpIntent(ForgetPasswordPhoneCheckActivity.this, token, email, userName));
                    finish();
                }
                break;
            case R.id.tv_get_code:
                getCode();
                break;
        }
    }

    private void getCode() {
        // Disabled before the isEnable check, so a tap during a running countdown leaves the
        // button off; only the runnable turns it back on.
        tvGetCode.setEnabled(false);
        //获取验证码
        try {
            if (isEnable) {
                isEnable = false;
                codeTimer = 60;

                // Ticks once per second. With codeTimer at 60 the label shows 60 down to 1, then
                // on the 61st run, about 60 seconds in, it restores the label and re-enables the
                // button.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (codeTimer > 0) {
                            tvGetCode.setText(String.format(Locale.CHINESE, "%d秒后重发", codeTimer));
                            codeTimer--;
                            handler.postDelayed(this, 1000);
                        } else {
                            isEnable = true;
                            tvGetCode.setText("获取验证码");
                            tvGetCode.setEnabled(isEnable);
                        }
                    }
                });
                JsonStore json = new JsonStore();
                json.putPojo("token", token);
                json.putPojo("type", "3");
                json.putPojo("currentTime", GlobalUtil.getCurrentTime());
                // The reply arrives at the Handler as SMS_SEND_ON_FORGET_PWD; the countdown has
                // already started before the reply comes.
                HttpUtil.sendPostEncode(json.toJson(), "https://api.service.example/api/app/userLogin/userSmsSend", handler, SMS_SEND_ON_FORGET_PWD, getTag());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void clickConfirm() {
        // Rejects a repeated tap within GlobalUtil's fast-click window, so the check is not sent
        // twice.
        if (GlobalUtil.isFastClick()) {
            ToastUtil.show(this,"点击次数频繁");
            return;
        }
        // The trimmed length must be exactly 4, so " 1234 " is accepted while "123" or "12345" is
        // rejected without any request.
        if (edCode.getText().toString().trim().length()!=4){//判断验证码长度是否为4
            ToastUtil.show(this,"请输入正确的验证码");
            return;
        }
        try {
            // 手机忘记密码 通过验证码是否匹配的方式验证是否为同一用户
            JsonStore json = new JsonStore();
            json.putPojo("token",token);
            json.putPojo("vcode",edCode.getText().toString().trim());
            json.putPojo("currentTime",System.currentTimeMillis());
            // The reply arrives at the Handler as FOR_GET_PWD_BY_PHONE, and the token from the
            // launch Intent identifies the user being checked.
            HttpUtil.sendPostEncode(json.toJson(), "https://api.service.example/api/app/userLogin/forgetPwdValidCode", handler, FOR_GET_PWD_BY_PHONE, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The loading state is cleared by initSubmitBtn in the Handler, either on the check reply
        // or on a network error.
        btnSubmit.startLoading();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_phone_check);

        getJumpData();//跳转传值处理

        // An empty phone or token shows an error toast and closes the screen.
        if ("".equals(phone) || "".equals(token)) {//判断手机号码是否为空（判断启动是否成功）
            ToastUtil.show(this, "未知错误");
            finish();
        }
        setView();//页面初始设置
        setListener();//监听设置

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown ticks and queued response messages, so nothing touches the views
        // after the screen is destroyed.
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }


}
