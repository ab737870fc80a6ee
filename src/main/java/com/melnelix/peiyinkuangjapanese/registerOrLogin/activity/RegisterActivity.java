/*
 * Runs a phone-number registration screen: the user fetches a picture captcha, types its four
 * characters to request an SMS code, then submits phone, password and SMS code. On success it logs
 * the new account straight in and opens the index screen. All network results come back as
 * messages to one shared handler, keyed by what: 0 failure, 1 registration, 2 SMS request, 3
 * login. Requesting an SMS code starts a background one-second countdown thread that updates the
 * get-code label through that handler. The countdownRound counter and the synchronized blocks make
 * sure that only the newest countdown thread can change countdown.
 */
package com.melnelix.peiyinkuangjapanese.registerOrLogin.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ToastUtils;
import com.melnelix.peiyinkuangjapanese.IndexActivity;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.event.LoginEvent;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.LoginUtil;
import com.melnelix.peiyinkuangjapanese.utils.SPUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SpanUtils;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.callback.BitmapCallback;
import com.melnelix.peiyinkuangjapanese.view.customView.SubmitButton;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingDialog;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

import network.ApiResponse;

/**
 * Implements its own click listener: bindListeners registers this activity on six views, and
 * onClick tells them apart by view id.
 */
public class RegisterActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    /**
     * Extra "FromEnter" read in readIntent; it is null if no intent or extra was given, and goBack
     * compares it to "LoginActivity".
     */
    private String fromEnter;
    private EditText phoneInput;
    private EditText passwordInput;
    private EditText codeInput;
    private EditText graphCodeInput;
    private TextView getCodeView;
    private ImageView graphCodeImage;
    private ImageView showPasswordView;
    private SubmitButton submitButton;
    private TextView loginView;
    private ImageView backView;
    private CheckBox agreementCheckBox;
    private LoadingDialog loadingDialog;
    private ClickableSpan userProtocolSpan;
    private ClickableSpan privacyPolicySpan;

    /**
     * 倒计时
     */
    private volatile int countdown = 60;
    /**
     * 当前倒计时线程的序号，旧线程发现序号变化后退出
     */
    private int countdownRound = 0;
    /**
     * true表示没有倒计时，可以获取短信验证码，否则点击了获取短信验证码按钮
     */
    private boolean canGetCode = true;


    /**
     * 处理返回事件
     */
    private void goBack() {
        // When opened from the login screen, the index screen is opened before this one finishes,
        // instead of going back down the stack.
        if ("LoginActivity".equals(fromEnter)) {
            Intent intent = new Intent(this, IndexActivity.class);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    /**
     * 取消加载提示框
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 请求短信验证码
     */
    private void requestSmsCode() {
        // The button is disabled before the canGetCode check, so a click while a countdown is
        // running leaves it disabled until the countdown or a failure message enables it again.
        getCodeView.setEnabled(false);

        try {
            if (canGetCode) {
                canGetCode = false;
                getCodeView.setTextColor(GeneralUtils.getColors(R.color.gray_d3d5db));
                final int round;
                // The round number and the reset to 60 are set under the same lock the thread
                // uses, so an older thread that wakes up sees the new round and stops before
                // touching countdown.
                synchronized (RegisterActivity.this) {
                    round = ++countdownRound;
                    countdown = 60;
                }
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // One tick per second: starting from 60, the label reads "59秒后重发"
                            // after one second, and after 60 ticks countdown reaches 0 and the
                            // label returns to "获取验证码".
                            while (countdown > 0) {
                                // 1秒的倒计时
                                Thread.sleep(1000);
                                synchronized (RegisterActivity.this) {
                                    // A newer requestSmsCode call has bumped countdownRound, so
                                    // this thread exits and the new thread keeps sole control of
                                    // countdown.
                                    if (round != countdownRound) {
                                        break;
                                    }
                                    countdown--;
                                }
                                // This is also reached when the handler or onDestroy sets
                                // countdown to 0 in the middle of a countdown: the next tick takes
                                // it to -1, which restores the label and ends the loop.
                                if (countdown <= 0) {
                                    canGetCode = true;
                                    // View changes are posted to the main-thread handler, because
                                    // views may only be touched from the UI thread.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            getCodeView.setText("获取验证码");
                                            getCodeView.setTextColor(GeneralUtils.getColors(R.color.mainPink));
                                            getCodeView.setEnabled(canGetCode);
                                        }
                                    });
                                } else {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            getCodeView.setText(countdown + "秒后重发");
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();

                // The SMS request is sent at once, while the countdown is already running; a reply
                // with what 2 either confirms it or stops the countdown.
                ApiResponse apiResponse = new ApiResponse();
                apiResponse.put("phone", phoneInput.getText().toString());
                apiResponse.put("imageCode", graphCodeInput.getText().toString());
                apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
                // The reply arrives at handler with what 2; a network failure arrives as what 0.
                HttpUtil.sendPostEncode(apiResponse.toJsonString(), "https://api.service.example/api/app/userLogin/registerSmsSend", handler, 2, getRequestTag());


            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 加载按钮的图形验证码
     */
    private void loadGraphCode() {
        try {
            // Shows the placeholder first, so a failed request leaves the placeholder and not an
            // old captcha that no longer matches.
            graphCodeImage.setImageResource(R.drawable.default_load_image);
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());

                HttpUtil.sendPostEncodeForImg(apiResponse.toJsonString(), "https://api.service.example/getAppRandCode", new BitmapCallback() {
                @Override
                public void onError(Call call, Exception e, int i) {
                    super.onError(call, e, i);
                    LogUtil.i("https://api.service.example/getAppRandCode;请求图形验证码失败了:" + e.getMessage());
                }

                @Override
                public void onResponse(Bitmap response, int i) {
                    // A null bitmap is ignored, which leaves the placeholder in place.
                    if (response != null) {
                        graphCodeImage.setImageBitmap(response);
                    }
                }
            }, getRequestTag());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void readIntent() {
        Intent intent = this.getIntent();
        if (intent != null) {
            fromEnter = intent.getStringExtra("FromEnter");
        }
    }

    /**
     * Builds the intent that readIntent expects, with the caller's tag under the "FromEnter" key.
     */
    public static Intent newIntent(Context context, String fromEnter) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra("FromEnter", fromEnter);
        return intent;
    }

    /**
     * 检查用户协议复选框是否已选中
     *
     * @return 返回true表示已选中，否则没选中
     */
    private boolean checkAgreement() {
        // Checks only the checkbox state; the toast is the only feedback and the caller must stop
        // when false is returned.
        if (!agreementCheckBox.isChecked()) {
            ToastUtils.r("勾选同意《用户使用协议》和《隐私政策》才能进行登录!");
            return false;
        }
        return true;
    }

    /**
     * 拿到登录信息回调，处理登录数据
     *
     * @param data      接口返回的字符串
     * @param LoginType 登录类型
     */
    private void handleLoginResult(String data, int LoginType) {
        // Runs for every outcome, so the loading dialog is closed whether login succeeds or fails.
        dismissLoading();
        ApiResponse response = new ApiResponse(data);
        if (ApiResponse.CODE_SUCCESS.equals(response.getCode())) {
            // If the user data cannot be saved, nothing is posted or stored and the screen stays
            // open.
            if (!LoginUtil.saveUserInfo(RegisterActivity.this, response.getData(), true)) {
                ToastUtil.show(RegisterActivity.this, R.string.data_load_error);
                return;
            }
            // LoginEvent(0) tells other EventBus subscribers that a login happened; the login type
            // and phone number are stored in the "LOGIN_TYPE" preferences.
            EventBus.getDefault().post(new LoginEvent(0));
            SPUtils.getInstance("LOGIN_TYPE").put("LOGIN_TYPE", LoginType);
            // The phone number is stored only for login type 0; this screen always passes 0 from
            // handler case 3.
            if (LoginType == 0) {
                SPUtils.getInstance("LOGIN_TYPE").put("LOGIN_NUMBER", phoneInput.getText().toString().trim());
            }
            startActivity(IndexActivity.newIntent(RegisterActivity.this, "", true));
            finish();
        } else if (ApiResponse.CODE_NO_PERMISSION.equals(response.getCode())) {
            ToastUtil.show(RegisterActivity.this, R.string.permission_error);
        } else {
            ToastUtil.show(RegisterActivity.this, R.string.data_load_error);
        }
    }

    /**
     * 提交注册表单
     */
    private void submitRegister() {
        // Fields are read straight from the inputs; onClick has already checked phone format,
        // password rules and a non-empty code.
        ApiResponse apiResponse = new ApiResponse();
        try {
            apiResponse.put("phone", phoneInput.getText().toString());
            apiResponse.put("vcode", codeInput.getText().toString());
            apiResponse.put("password", passwordInput.getText().toString());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());

            // The reply arrives at handler with what 1; on success the same phone and password are
            // used to log in.
            HttpUtil.sendPostEncode(apiResponse.toJsonString(), "https://api.service.example/api/app/userLogin/register", handler, 1, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void bindListeners() {
        submitButton.setOnClickListener(this);
        loginView.setOnClickListener(this);
        backView.setOnClickListener(this);
        getCodeView.setOnClickListener(this);
        graphCodeImage.setOnClickListener(this);
        showPasswordView.setOnClickListener(this);

    }

    /**
     * 操作特殊按钮(选择框或 文字) 等
     */
    private void initViews() {
        phoneInput = (EditText) findViewById(R.id.edName);
        passwordInput = (EditText) findViewById(R.id.edPass);
        codeInput = (EditText) findViewById(R.id.ed_code);
        submitButton = (SubmitButton) findViewById(R.id.btn_submit);
        submitButton.setText("立即注册");
        getCodeView = (TextView) findViewById(R.id.tv_get_code);
        loginView = (TextView) findViewById(R.id.tv_login);
        backView = (ImageView) findViewById(R.id.backRl);
        graphCodeInput = (EditText) findViewById(R.id.ed_graph_code);
        graphCodeImage = (ImageView) findViewById(R.id.iv_get_graph_code);
        agreementCheckBox = (CheckBox) findViewById(R.id.cb_user_agreement);
        showPasswordView = (ImageView) findViewById(R.id.iv_show_password);
        showPasswordView.setSelected(false);

        // The submit button and the login link are both set to two thirds of the screen width, for
        // example 720 px on a 1080 px screen.
        int screenWidth = ScreenUtils.getScreenWidth();
        int width = screenWidth * 2 / 3;
        LayoutUtils.setLayoutWidth(submitButton, width);
        LayoutUtils.setLayoutWidth(loginView, width);
        // Without LinkMovementMethod, taps on the ClickableSpans in the checkbox label would not
        // reach their onClick.
        agreementCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        userProtocolSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(GeneralUtils.getColors(R.color.mainPink));     //设置文字颜色
                ds.setUnderlineText(false);     //不显示下划线
            }

            @Override
            public void onClick(@NonNull View widget) {
                GeneralUtils.gotoUserProtocolActivity(RegisterActivity.this);
            }
        };

        SpannableStringBuilder userProtocolSpannableStringBuilder = new SpanUtils()
                .append("《用户使用协议》")
                .setForegroundColor(MyApplication.getInstance().getResources().getColor(R.color.mainPink))
                .setClickSpan(userProtocolSpan)
                .create();
        privacyPolicySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                GeneralUtils.gotoPrivacyProtocolActivity(RegisterActivity.this);

            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(GeneralUtils.getColors(R.color.mainPink));     //设置文字颜色
                ds.setUnderlineText(false);     //不显示下划线
            }
        };

        SpannableStringBuilder privacyPolicySpannableStringBuilder = new SpanUtils()
                .append("《隐私政策》")
                .setForegroundColor(MyApplication.getInstance().getResources().getColor(R.color.mainPink))
                .setClickSpan(privacyPolicySpan)
                .create();
        // The label is built as "同意" + 《用户使用协议》 + "和" + 《隐私政策》, and each bracketed title opens its
        // own document screen.
        userProtocolSpannableStringBuilder.insert(0, "同意");
        userProtocolSpannableStringBuilder.append("和");
        userProtocolSpannableStringBuilder.append(privacyPolicySpannableStringBuilder);
        agreementCheckBox.setText(userProtocolSpannableStringBuilder);


    }

    /**
     * The selected state of the eye icon and the password input type are changed together;
     * onCreate calls this once after initViews cleared the selection, so the screen starts with
     * type 129 and the icon selected.
     */
    private void togglePassword() {
        if (showPasswordView.isSelected()) {
            // 128 is InputType.TYPE_TEXT_VARIATION_PASSWORD alone, without the TYPE_CLASS_TEXT
            // bit.
            passwordInput.setInputType(128);
            showPasswordView.setSelected(false);
        } else {
            // 129 is TYPE_CLASS_TEXT (1) combined with TYPE_TEXT_VARIATION_PASSWORD (128), the
            // standard masked text password type.
            passwordInput.setInputType(129);

            showPasswordView.setSelected(true);
        }
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public void onClick(View v) {

        String phoneStr, passWordStr, codeStr;
        switch (v.getId()) {
            case R.id.backRl:
                goBack();
                break;
            case R.id.tv_get_code:
                // The SMS code is requested only after a valid phone number and exactly four
                // captcha characters; otherwise a toast is shown and focus moves to the field that
                // failed.
                if (GlobalUtil.isPhone(phoneInput.getText().toString())) {   //验证电话号码是有效的
                    if (graphCodeInput.getText().toString().length() == 4) {
                        requestSmsCode();
                    } else {
                        ToastUtil.show(RegisterActivity.this, "请输入图形验证码");
                        graphCodeInput.requestFocus();
                    }
                } else {
                    ToastUtil.show(RegisterActivity.this, "请输入正确的手机号码");
                    phoneInput.requestFocus();
                }

                break;
            case R.id.iv_get_graph_code:
                loadGraphCode();
                break;
            case R.id.tv_login:
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
            case R.id.iv_show_password:
                togglePassword();
                break;
            case R.id.btn_submit:
                // Rapid repeat clicks are refused before any check, so registration is not sent
                // twice.
                if (GlobalUtil.isFastClick()) {
                    ToastUtil.show(RegisterActivity.this, "点击次数频繁");
                    return;
                }
                if (!checkAgreement()) {
                    return;
                }
                phoneStr = phoneInput.getText().toString();
                passWordStr = passwordInput.getText().toString();
                codeStr = codeInput.getText().toString();
                if (GlobalUtil.isPhone(phoneStr)) {
                    if (GlobalUtil.isPass(passWordStr)) {

                        // Only reached after the phone and password checks pass; the spinner
                        // started here is reset by handler case 0, by a failed registration in
                        // case 1, or in case 3.
                        if (codeStr.length() > 0) {
                            //执行提交，请求注册
                            submitButton.startLoading();
                            submitRegister();
                        } else {
                            ToastUtil.show(RegisterActivity.this, "请输入验证码！");
                            codeInput.requestFocus();
                            break;
                        }
                    } else {
                        ToastUtil.show(RegisterActivity.this, "请输入6到16位密码！");
                        passwordInput.requestFocus();
                        break;
                    }
                } else {
                    ToastUtil.show(RegisterActivity.this, "请输入正确的手机号码！");
                    phoneInput.requestFocus();
                    break;
                }
                break;
        }

    }

    /**
     * Created on the activity's main thread, so it runs both the network callbacks and the
     * countdown runnables on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                default:
                    break;
                // Handles a failure for any request: the countdown is stopped, the get-code button
                // is enabled again, and the submit spinner is reset.
                case 0:  //失败了
                    canGetCode = true;
                    getCodeView.setEnabled(true);

                    getCodeView.setTextColor(GeneralUtils.getColors(R.color.mainPink));
                    // Setting countdown to 0 makes the running countdown thread finish on its next
                    // tick and restore the label itself.
                    countdown = 0;
                    getCodeView.setText("获取验证码");

                    submitButton.initSubmitBtn();
                    ToastUtil.show(RegisterActivity.this, R.string.network_error);
                    break;
                case 1: // 注册的请求拿到结果了
                    // Registration success is checked against the literal "0000" code; on success
                    // the spinner keeps running until the login result comes back in case 3.
                    ApiResponse apiResponse = new ApiResponse(msg.obj.toString());
                    //代表注册成功
                    if ("0000".equals(apiResponse.getCode())) {
                        // Registration sends back no session, so a login is done at once with the
                        // same credentials, and its reply comes back as what 3.
                        LoginUtil.Login(phoneInput.getText().toString(), passwordInput.getText().toString(), handler, 3);
                    } else {
                        submitButton.initSubmitBtn();
                        ToastUtil.show(RegisterActivity.this, apiResponse.getMessage());
                    }
                    break;
                case 2:  //请求短信验证码拿到结果了
                    // A failed SMS request stops the countdown and loads a new captcha, so the
                    // user can enter the new image's code and try again.
                    ApiResponse response = new ApiResponse(msg.obj.toString());
                    if ("0000".equals(response.getCode())) {
                        ToastUtil.showToast("信息已发送，请注意查收！");
                    } else {
                        ToastUtil.showCenter(RegisterActivity.this, response.getMessage());
                        canGetCode = true;
                        countdown = 0;
                        getCodeView.setEnabled(canGetCode);
                        loadGraphCode();
                    }
                    break;
                case 3:  //登录的请求拿到结果了
                    // The spinner is reset before handleLoginResult, which may finish the
                    // activity.
                    submitButton.initSubmitBtn();
                    handleLoginResult(msg.obj.toString(), 0);
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_layout);
        // Order matters: initViews must assign the views before loadGraphCode, bindListeners and
        // togglePassword use them.
        readIntent();   //读取上个界面传过来的参数
        initViews();    //操作特殊行为组件（选择框 或 文字）等
        loadGraphCode();  //加载按钮的图形验证码
        bindListeners();   //绑定事件
        togglePassword();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Zero ends the countdown thread's loop on its next tick; the span fields are cleared
        // because each span holds a reference to this activity.
        countdown = 0;
        userProtocolSpan = null;
        privacyPolicySpan = null;
    }


}
