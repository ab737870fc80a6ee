/*
 * Lets a signed-in user bind a phone number to the account. Tapping the get-code view starts a
 * 60-second countdown thread and posts an SMS request. Tapping submit validates the phone, a
 * 4-digit code and a password, then posts the bind request. Both HTTP replies reach the
 * main-thread handler under codes 1 and 2. A successful bind starts a token login that answers as
 * code 3, whose data is saved before the screen closes. The countdown thread and the UI share
 * countdown and codeRequestAllowed, and onDestroy interrupts the thread and drops pending handler
 * work.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LoginUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import v3.ApiResponse;

/**
 * 更改手机号码
 *
 */

public class ModifyPhoneActivity extends BaseWhiteStatusActivity{

    private EditText phoneInput;
    private EditText codeInput;
    private EditText passwordInput;
    private TextView getCodeView;
    private TextView submitView;
    private ImageView loadingView;
    private ImageView finishView;
    private FrameLayout submitLayout;
    /**
     * Seconds left before another code may be requested. The countdown thread writes it, and the
     * main-thread result handlers reset it to 0, so it is volatile and each change happens under
     * the activity's monitor.
     */
    private volatile int countdown;
    private Thread countdownThread;

    /**
     * The handler is built during field initialisation on the main thread, so every reply and
     * posted Runnable runs where views may be touched.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    handleSendCodeResult(msg.obj.toString());
                    break;
                case 2:
                    handleBindResult(msg.obj.toString());
                    break;
                case 3:
                    // Code 3 carries the token-login reply requested in handleBindResult. The
                    // screen shows the success tick and closes even if saving failed, after the
                    // error toast.
                    saveLoginResult(msg.obj.toString());
                    showSubmitSuccess();
                    finish();
                    break;
                // Any code other than 1 to 3 puts the submit button back and hides the spinner, so
                // the user can try again.
                default:
                    resetSubmitUi();
                    break;
            }
        }
    };
    /**
     * False while a countdown runs, which keeps a second tap from starting another thread. The
     * countdown thread sets it back to true when it reaches zero.
     */
    private boolean codeRequestAllowed = true;

    private void saveLoginResult(String obj) {
        ApiResponse response = new ApiResponse(obj);
        if(ApiResponse.SUCCESS_CODE.equals(response.getCode())){
            // A reply that carries a tokeRefresh entry skips saving. Otherwise the data goes to
            // LoginUtil, and a false return shows the load-error toast.
            if(response.get("tokeRefresh") == null) {
                if (!LoginUtil.saveUserInfo(this, response.getData(), false)) {
                    ToastUtil.show(this, R.string.data_load_error);
                }
            }
        }else {
            ToastUtil.show(this, R.string.data_load_error);
        }
    }

    private void hideLoading(){
        if(loadingView != null){
            loadingView.clearAnimation();
            loadingView.setVisibility(View.GONE);
        }
    }

    private void showSubmitSuccess() {
        submitLayout.setEnabled(true);
        hideLoading();
        finishView.setVisibility(View.VISIBLE);
    }

    /**
     * Does anything only when codeRequestAllowed is true. The thread starts before sendSmsCode, so
     * the countdown runs even if sendSmsCode then rejects the number.
     */
    private void startCountdown(){
        codeInput.setFocusable(true);
        getCodeView.setEnabled(false);
        try {
            if(codeRequestAllowed){
                codeRequestAllowed = false;
                countdownThread = new Thread(){
                    @Override
                    public void run() {
                        try {
                            countdown = 60;
                            // Ticks once per second. From 60, the 60th tick reaches 0, re-allows
                            // requests and ends the loop. If a failed reply resets countdown to 0,
                            // the next tick gives -1, which also counts as finished.
                            while(!codeRequestAllowed){
                                Thread.sleep(1000);
                                synchronized (ModifyPhoneActivity.this) {
                                    countdown--;
                                }
                                if(countdown<=0){
                                    codeRequestAllowed = true;
                                    // Text changes are posted to the handler because this loop
                                    // runs off the main thread.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            getCodeView.setText("获取短信");
                                            getCodeView.setEnabled(codeRequestAllowed);
                                        }
                                    });
                                }else{
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            getCodeView.setText("获取短信(" + countdown + ")");
                                        }
                                    });
                                }

                            }
                        } catch (Exception e) {
                            // The interrupt sent by onDestroy lands here as an
                            // InterruptedException from sleep, which ends the thread.
                            e.printStackTrace();
                        }
                    }
                };
                countdownThread.start();
                sendSmsCode();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Intent createIntent(Context context){
        return new Intent(context, ModifyPhoneActivity.class);
    }

    private void resetSubmitUi(){
        submitLayout.setEnabled(true);
        submitView.setVisibility(View.VISIBLE);
        finishView.setVisibility(View.GONE);
        hideLoading();
    }

    /**
     * On success or a permission error, only a toast is shown. Any other failure zeroes countdown,
     * so the get-code view is enabled again within about a second.
     */
    private void handleSendCodeResult(String result){
        ApiResponse response = new ApiResponse(result);
        if(ApiResponse.SUCCESS_CODE.equals(response.getCode())){
            ToastUtil.show(this, "验证码已发送到您的手机");
        }else if(ApiResponse.PERMISSION_ERROR_CODE.equals(response.getCode())){
            ToastUtil.show(this, R.string.user_permission_error);
        }else{
            ToastUtil.show(this, response.getMessage());
            synchronized (this) {
                countdown = 0;
            }
            resetSubmitUi();
        }
    }

    /**
     * On success, the token login reports back as handler code 3. On a permission error, a login
     * popup is anchored to the get-code view. On other failures, the countdown is cleared and the
     * submit UI is restored.
     */
    private void handleBindResult(String result){
        ApiResponse response = new ApiResponse(result);
        if(ApiResponse.SUCCESS_CODE.equals(response.getCode())){
            LoginUtil.tokenLogin(ModifyPhoneActivity.this, handler, 3);
        }else if(ApiResponse.PERMISSION_ERROR_CODE.equals(response.getCode())){
            ToastUtil.show(this, R.string.user_permission_error);
            LoginPopupWindow popupWindow = new LoginPopupWindow(this);
            popupWindow.show(getCodeView);
        }else{
            ToastUtil.showToast(response.getMessage());
            synchronized (this) {
                countdown = 0;
            }
            resetSubmitUi();
        }
    }

    /**
     * Checks the number again because startCountdown calls it directly. The request carries type
     * "1" and a millisecond timestamp, and the reply arrives as code 1.
     */
    private void sendSmsCode(){
        String phoneNumber = phoneInput.getText().toString().trim();
        if(!GlobalUtil.isPhone(phoneNumber)){
            ToastUtil.show(this, "请输入正确的手机号码");
            return ;
        }
        try {
            ApiResponse request = new ApiResponse();
            request.put("token", SettingUtil.getUserToken());
            request.put("phone", phoneNumber);
            request.put("type", "1");
            request.put("currentTime", System.currentTimeMillis());
            String entity = request.toEntity();
            HttpUtil.sendPostEncode(entity, "https://api.dubbing.example/api/app/userLogin/userSmsSend", handler, 1, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The checks run in order: phone, code, then password. The code must be exactly 4 characters
     * after trimming, so "12345" is refused. The spinner starts only after every check passes, and
     * the reply arrives as code 2.
     */
    private void submitBind(){
        String code = codeInput.getText().toString().trim();
        String phoneNumber = phoneInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        if(!GlobalUtil.isPhone(phoneNumber)){
            ToastUtil.show(this, "请输入正确的手机号码");
            return ;
        }
        if(code.length() != 4){
            ToastUtil.show(this, "请输入4位验证码");
            return ;
        }
        if (!GlobalUtil.isPass(password)) {
            ToastUtil.showToast("请输入6到16位密码！");
            passwordInput.requestFocus();
            return;
        }
        startSubmitLoading();
        try {
            ApiResponse request = new ApiResponse();
            request.put("token", SettingUtil.getUserToken());
            request.put("phone", phoneNumber);
            request.put("vcode", code);
            request.put("password",password);
            request.put("currentTime",GlobalUtil.getCurrentTime());
            String entity = request.toEntity();
            HttpUtil.sendPostEncode(entity, "https://api.dubbing.example/api/app/userLogin/bindPhone", handler, 2, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initViews(){
        phoneInput = (EditText) findViewById(R.id.ed_phone);
        codeInput = (EditText) findViewById(R.id.ed_code);
        passwordInput = (EditText) findViewById(R.id.ed_password);
        getCodeView = (TextView) findViewById(R.id.tv_get_code);
        ((TextView) findViewById(R.id.titleTt)).setText("绑定手机号");
        submitView = (TextView) findViewById(R.id.tv_submit);
        loadingView = (ImageView) findViewById(R.id.iv_loading);
        finishView = (ImageView) findViewById(R.id.iv_finish);
        submitLayout = (FrameLayout) findViewById(R.id.fl_submit);
    }

    /**
     * A fresh animation is loaded on each call. The linear interpolator keeps the spinner turning
     * at a constant rate.
     */
    private void showSubmitLoading(){
        Animation mLoadingAnimation = AnimationUtils.loadAnimation(this, R.anim.video_loading);
        LinearInterpolator lin = new LinearInterpolator();
        mLoadingAnimation.setInterpolator(lin);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnimation(mLoadingAnimation);
    }

    private void startSubmitLoading(){
        submitLayout.setEnabled(false);
        submitView.setVisibility(View.GONE);
        showSubmitLoading();
    }

    private void setListener(){
        getCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is checked here before any countdown starts, so an invalid number
                // neither disables the button nor starts a thread.
                String phoneNumber = phoneInput.getText().toString().trim();
                if(!GlobalUtil.isPhone(phoneNumber)){
                    ToastUtil.show(ModifyPhoneActivity.this, "请输入正确的手机号码");
                } else {
                    startCountdown();
                }
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitBind();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_phone);
        initViews();
        setListener();
    }

    @Override
    protected void onDestroy() {
        // The thread is interrupted so it stops sleeping and posting. Clearing the handler drops
        // queued text updates and replies that would touch views after destroy.
        super.onDestroy();
        if (countdownThread != null) {
            countdownThread.interrupt();
        }
        handler.removeCallbacksAndMessages(null);
    }

}
