/*
 * Runs a two-step phone rebinding screen: the user re-enters the phone already on the account, and
 * only a success reply swaps that layout for a second one where a new phone and a 4-digit SMS code
 * are posted. Every request reports back through the one handler by message code: 0 is a network
 * failure, 1 is validation, 2 is code sending, 3 is binding and 4 is the token refresh. The
 * response methods switch each step's button, spinner and finish icon. After a successful bind the
 * token is refreshed, the returned user info is saved and the screen closes. A 60-second countdown
 * on the same handler throttles code requests.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LoginUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import java.util.Locale;

import v3.ApiResponse;

/**
 * 换绑手机号界面：先验证已绑定的手机号，再绑定新手机号
 */

public class UnboundPhoneActivity extends BaseWhiteStatusActivity {

    /**
     * 第一步的布局：固定显示提示   重新绑定手机号、验证该手机号、确定提交
     */
    private EditText phoneInput; //手机号的EditView
    /**
     * Clicks on this label, not on the surrounding submitButton, start step one, and the label is
     * hidden while that request is pending.
     */
    private TextView submitText;
    private ImageView loadingIcon;
    private ImageView finishIcon;
    private FrameLayout submitButton;

    /**
     * 第二部分布局：如果第一部成功后显示
     */
    private LinearLayout checkPhoneLayout; //第一部分外层布局
    private LinearLayout boundLayout;      //第二部分的外层布局
    private EditText boundPhoneInput;       //新的手机号的EditView
    private EditText codeInput;            //验证码的EditView
    private TextView codeButton;           //获取验证码按钮
    private TextView boundSubmitText;      //提交绑定手机号的文字 --绑定
    private ImageView boundLoadingIcon;     //提交绑定手机号的圈
    private ImageView boundFinishIcon;      //提交绑定手机号的完成图标
    private FrameLayout boundSubmitButton;

    /**
     * Trimmed phone from the last step-one submission, set before validation, so it may hold a
     * rejected value.
     */
    private String phoneNumber;          //手机号码
    /**
     * Seconds left on the code-button countdown; failure handlers set it to 0 so the running
     * countdown ends on its next tick.
     */
    private int countdownSeconds;        //计时器的秒
    /**
     * False while a countdown is running, so startCountdown cannot start a second one.
     */
    private boolean canRequestCode = true; //是否可以获取验证码

    /**
     * 静态开启这个Activity，获得一个意图
     *
     * @param context
     * @return
     */
    public static Intent getStartIntent(Context context) {

        return new Intent(context, UnboundPhoneActivity.class);
    }

    /**
     * 生命周期方法，页面一创建
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unbound_phone);

        // initView must run first because setListener uses the views it looks up; initView may
        // already have called finish(), and setListener still runs after it.
        initView();
        setListener();
    }

    /**
     * One handler carries both the network replies, keyed by msg.what, and the countdown runnable,
     * so onDestroy can clear them all at once.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://访问网络失败
                    // Message 0 does not say which request failed, so both steps are reset to
                    // their idle state.
                    showFailState(true);
                    showFailState(false);
                    ToastUtil.show(UnboundPhoneActivity.this, R.string.network_error);
                    break;
                case 1://验证原手机号返回值
                    // msg.obj is expected to hold the reply body; a null obj would throw here.
                    handleOldPhoneResponse(msg.obj.toString());
                    break;
                case 2://获取验证码返回值
                    handleSendCodeResponse(msg.obj.toString());
                    break;
                case 3://保存新手机号返回值
                    handleBindPhoneResponse(msg.obj.toString());
                    break;
                // The success state and finish() run whatever saveLoginInfo finds, so the screen
                // closes even after a data_load_error toast.
                case 4://更新token得返回值
                    //保存用户信息
                    saveLoginInfo(msg.obj.toString());
                    //修改绑定手机号得状态
                    showSuccessState(false);
                    //关闭当前界面
                    finish();
                    break;
            }
        }
    };

    /**
     * 处理验证原手机号得返回值
     *
     * @param jsonStr
     */
    private void handleOldPhoneResponse(String jsonStr) {
        ApiResponse response = new ApiResponse(jsonStr);
        // Only a success code moves to step two; the step-one layout is hidden rather than reset,
        // so its finish icon stays set.
        if (ApiResponse.SUCCESS.equals(response.getCode())) { //验证成功让绑定新手机号得布局显示
            showSuccessState(true);
            checkPhoneLayout.setVisibility(View.GONE);
            boundLayout.setVisibility(View.VISIBLE);
            boundPhoneInput.requestFocus();
        } else {//验证失败得时候提示
            // Restores the submit label and hides the spinner so the user can correct the number
            // and retry.
            showFailState(true);
            ToastUtil.show(this, response.getMessage());
        }
    }

    /**
     * 处理绑定新手机号得返回值
     *
     * @param jsonStr
     */
    private void handleBindPhoneResponse(String jsonStr) {
        ApiResponse response = new ApiResponse(jsonStr);
        if (ApiResponse.SUCCESS.equals(response.getCode())) {
            //绑定新手机号成功，更新token，刷新界面，更新ui
            LoginUtil.tokenLogin(this, handler, 4);

        } else if (ApiResponse.TOKEN_INVALID.equals(response.getCode())) { //token过期得处理
            ToastUtil.show(this, R.string.user_permission_error);
            showFailState(false);
            // An expired token opens the login popup, anchored to the code button, and leaves step
            // two in its idle state.
            new LoginPopupWindow(this).show(codeButton);
        } else {
            ToastUtil.showToast(response.getMessage());
            //计时器清零
            countdownSeconds = 0;
            //停止动画并切换UI
            showFailState(false);
        }
    }

    /**
     * 更新token得返回
     *
     * @param jsonStr
     */
    private void saveLoginInfo(String jsonStr) {
        ApiResponse response = new ApiResponse(jsonStr);
        if (ApiResponse.SUCCESS.equals(response.getCode())) {
            // User info is saved only when the reply has no "tokeRefresh" entry; with that entry
            // present nothing is stored and no toast is shown.
            if (response.get("tokeRefresh") == null) {
                if (!LoginUtil.saveUserInfo(this, response.getData(), false)) {
                    ToastUtil.show(this, R.string.data_load_error);
                    return;
                }
            }
        } else {
            ToastUtil.show(this, R.string.data_load_error);
        }
    }

    /**
     * 处理验证码得返回值
     *
     * @param jsonStr
     */
    private void handleSendCodeResponse(String jsonStr) {
        ApiResponse response = new ApiResponse(jsonStr);
        if (ApiResponse.SUCCESS.equals(response.getCode())) {
            ToastUtil.show(this, "验证码已发送到您的手机");
        } else if (ApiResponse.TOKEN_INVALID.equals(response.getCode())) {
            // An invalid token only shows a toast; the countdown keeps running and the code button
            // stays disabled until it ends.
            ToastUtil.show(this, R.string.user_permission_error);
        } else {
            ToastUtil.show(this, response.getMessage());
            //计时器清零
            countdownSeconds = 0;
            //停止动画并切换UI
            showFailState(false);
        }
    }

    /**
     * 展示成功状态
     */
    private void showSuccessState(boolean isToPhoneCheckPage) {
        // true targets the step-one controls and false the step-two controls; either way the
        // button is re-enabled, the finish icon is shown and the spinner is stopped.
        if (isToPhoneCheckPage) {//第一步成功
            submitButton.setEnabled(true);
            finishIcon.setVisibility(View.VISIBLE);
            updateLoadingIcon(true);
        } else { //第二步成功
            boundSubmitButton.setEnabled(true);
            boundFinishIcon.setVisibility(View.VISIBLE);
            updateLoadingIcon(false);
        }
    }

    /**
     * 展示失败状态-- 布局重置
     */
    private void showFailState(boolean isToCodeCheckPage) {
        // Resets one step to idle: the button is enabled, its label returns, the finish icon and
        // the spinner are hidden.
        if (isToCodeCheckPage) {//第一步重置
            submitButton.setEnabled(true);
            submitText.setVisibility(View.VISIBLE);
            finishIcon.setVisibility(View.GONE);
            updateLoadingIcon(true);
        } else {
            boundSubmitButton.setEnabled(true);
            boundSubmitText.setVisibility(View.VISIBLE);
            boundFinishIcon.setVisibility(View.GONE);
            updateLoadingIcon(false);
        }
    }

    /**
     * 更新加载动画状态 -- 不显示
     *
     * @param isToVerifyCode
     */
    private void updateLoadingIcon(boolean isToVerifyCode) {
        // The null checks only guard the views against lookups that returned nothing;
        // clearAnimation stops the rotation started by startLoadingAnim.
        if (isToVerifyCode) {
            if (loadingIcon != null) {
                loadingIcon.clearAnimation();
                loadingIcon.setVisibility(View.GONE);
            }
        } else {
            if (boundLoadingIcon != null) {
                boundLoadingIcon.clearAnimation();
                boundLoadingIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 后台请求更换手机号
     */
    private void requestBindPhone() {
        String smsCode = codeInput.getText().toString().trim();
        String newPhone = boundPhoneInput.getText().toString().trim();
        // Both checks run before the spinner starts, so a rejected input never leaves step two
        // stuck in its loading state.
        if (!GlobalUtil.isPhone(newPhone)) {
            ToastUtil.show(this, "请输入正确的手机号码");
            return;
        }
        // The code must be exactly 4 characters after trimming: "1234" passes, while "123" or
        // "12345" show this toast.
        if (smsCode.length() != 4) {
            ToastUtil.show(this, "请输入4位验证码");
            return;
        }
        setSubmitLoading(false);
        try {
            ApiResponse response = new ApiResponse();
            response.put("token", SettingUtil.getUserToken());
            response.put("phone", newPhone);
            response.put("vcode", smsCode);
            response.put("currentTime", GlobalUtil.getCurrentTime());
            // The reply comes back as message 3 and is handled by handleBindPhoneResponse.
            HttpUtil.sendPostEncode(response.buildParams(), "https://api.app.example/api/app/userLogin/saveUserPhone", handler, 3, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取验证码
     */
    private void requestSmsCode() {
        String newPhone = boundPhoneInput.getText().toString().trim();
        if (!GlobalUtil.isPhone(newPhone)) {
            ToastUtil.show(this, "请输入正确的手机号码");
            return;
        }
        try {
            ApiResponse response = new ApiResponse();
            response.put("token", SettingUtil.getUserToken());
            response.put("phone", newPhone);
            // The type value "2" is sent as-is, and unlike the other requests currentTime here
            // comes from System.currentTimeMillis().
            response.put("type", "2");
            response.put("currentTime", System.currentTimeMillis());
            // The reply comes back as message 2; the countdown has already started by the time
            // this request is sent.
            HttpUtil.sendPostEncode(response.buildParams(), "https://api.app.example/api/app/userLogin/userSmsSend", handler, 2, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 初始化视图
     */
    private void initView() {
        phoneInput = (EditText) findViewById(R.id.ed_phone);
        ((TextView) findViewById(R.id.titleTt)).setText("换绑手机号");
        submitText = (TextView) findViewById(R.id.tv_submit);  //第一步提交
        loadingIcon = (ImageView) findViewById(R.id.iv_loading);//第一步提交后的加载动画
        finishIcon = (ImageView) findViewById(R.id.iv_finish); //第一步提交后的完成
        submitButton = (FrameLayout) findViewById(R.id.fl_submit);  //第一步提交按钮

        checkPhoneLayout = (LinearLayout) findViewById(R.id.ll_check_phone); //第一部分的布局
        boundPhoneInput = (EditText) findViewById(R.id.ed_bound_phone);

        codeInput = (EditText) findViewById(R.id.ed_code);
        codeButton = (TextView) findViewById(R.id.tv_get_code);
        boundSubmitText = (TextView) findViewById(R.id.tv_bound_submit);
        boundLoadingIcon = (ImageView) findViewById(R.id.iv_bound_loading);
        boundFinishIcon = (ImageView) findViewById(R.id.iv_bound_finish);
        boundSubmitButton = (FrameLayout) findViewById(R.id.fl_bound_submit);
        boundLayout = (LinearLayout) findViewById(R.id.ll_bound);

        // The phone stored for the logged-in user is both a precondition for this screen and the
        // number quoted in the prompt.
        String phone = SettingUtil.getUserInfo(getApplicationContext()).getPhone();
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.showToast("操作有误!");
            // With no stored phone there is nothing to verify, so the screen closes right after
            // creation.
            finish();
        } else {
            ((TextView) findViewById(R.id.tv_desc)).setText("在绑定新手机号之前，需要完整输入现在已经绑定的手机号" + phone + "验证身份");
        }
    }

    private void startCountdown() {
        codeInput.setFocusable(true);
        codeButton.setEnabled(false);
        try {
            // The button is disabled above even when this guard skips, although a running
            // countdown keeps it disabled anyway.
            if (canRequestCode) {
                canRequestCode = false;
                countdownSeconds = 60;
                // Each tick shows the current value, decrements it and reschedules in 1000 ms: it
                // shows 60 at once and 1 about 59 seconds later, and the tick at about 60 seconds
                // finds 0 and restores the button.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (countdownSeconds > 0) {
                            codeButton.setText(String.format(Locale.CHINESE, "获取短信(%d)", countdownSeconds));
                            countdownSeconds--;
                            handler.postDelayed(this, 1000);
                        } else {
                            canRequestCode = true;
                            codeButton.setText("获取短信");
                            codeButton.setEnabled(canRequestCode);
                        }
                    }
                });
                // The SMS request is sent only when a new countdown starts, so repeated taps
                // during a countdown send nothing.
                requestSmsCode();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /******************************************控件监听器开始*************************************************/
    //设置控件的监听
    private void setListener() {
        //第一步提交验证手机号
        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPhoneValidation();
            }
        });
        boundSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        //第一步提交按钮监听 （输入框有内容按钮可点击， 无内容不可点击）
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The step-one button is enabled for any non-empty text; the number format is
                // checked only on submit.
                if (s.toString().length() == 0) {
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }
            }
        });
        //第二步提交按钮 （输入框有内容按钮可点击， 无内容不可点击）
        boundPhoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty new-phone text enables the step-two button; the phone and code are
                // checked in requestBindPhone.
                if (s.toString().length() == 0) { //输入框内容
                    boundSubmitButton.setEnabled(false);
                } else {
                    boundSubmitButton.setEnabled(true);
                }
            }
        });
        //获取短信验证码的监听事件
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone is checked here as well as in requestSmsCode so that an invalid number
                // neither starts the countdown nor disables the button.
                if (!GlobalUtil.isPhone(boundPhoneInput.getText().toString().trim())) {
                    ToastUtil.show(UnboundPhoneActivity.this, "请输入正确的手机号码");
                    return;
                }
                startCountdown();
            }
        });
        //第二步提交绑定手机号
        boundSubmitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestBindPhone();
            }
        });
    }

    /******************************************控件监听器结束*************************************************/

    /******************************************界面生命周期开始*************************************************/
    @Override
    protected void onDestroy() {
        // A null token removes every pending message and runnable, which stops the countdown and
        // drops late network replies before they touch destroyed views.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    /******************************************界面生命周期结束*************************************************/

    /**
     * 提交第一部分
     */
    private void requestPhoneValidation() {
        phoneNumber = phoneInput.getText().toString().trim();
        // Invalid input is rejected before the spinner starts, so the button stays usable.
        if (!GlobalUtil.isPhone(phoneNumber)) {
            ToastUtil.show(this, "请填写正确的手机号码");
            return;
        }
        setSubmitLoading(true);
        ApiResponse response = new ApiResponse();
        try {
            response.put("token", SettingUtil.getUserToken());
            response.put("phone", phoneNumber);
            response.put("currentTime", GlobalUtil.getCurrentTime());
            // The reply comes back as message 1 and is handled by handleOldPhoneResponse.
            HttpUtil.sendPostEncode(response.buildParams(), "https://api.app.example/api/app/userLogin/validUserPhone", handler, 1, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts one step into its loading state: true targets step one and false targets step two;
     * showSuccessState or showFailState undoes it.
     */
    private void setSubmitLoading(boolean isPhoneCheck) {
        if (isPhoneCheck) {
            submitButton.setEnabled(false);
            submitText.setVisibility(View.GONE);
            startLoadingAnim(true);
        } else {
            boundSubmitButton.setEnabled(false);
            boundSubmitText.setVisibility(View.GONE);
            startLoadingAnim(false);
        }
    }

    /**
     * Both branches load the same rotation animation with a linear interpolator and differ only in
     * which spinner they start.
     */
    private void startLoadingAnim(boolean isPhoneCheck) {
        if (isPhoneCheck) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.video_loading);
            LinearInterpolator interpolator = new LinearInterpolator();
            anim.setInterpolator(interpolator);
            loadingIcon.setVisibility(View.VISIBLE);
            loadingIcon.startAnimation(anim);
        } else {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.video_loading);
            LinearInterpolator interpolator = new LinearInterpolator();
            anim.setInterpolator(interpolator);
            boundLoadingIcon.setVisibility(View.VISIBLE);
            boundLoadingIcon.startAnimation(anim);
        }
    }
}
