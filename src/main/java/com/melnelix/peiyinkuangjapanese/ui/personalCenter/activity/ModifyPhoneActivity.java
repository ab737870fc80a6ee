/*
 * Lets a signed-in user bind a phone number. The user first requests an SMS code, then submits the
 * phone number, the four-digit code and a password. Both requests go out through HttpUtil with the
 * shared handler, whose message codes route each reply to savePhoneSmsSend or saveUserPhone. After
 * a successful bind, LoginUtil.tokenLogin routes its reply to checkToken. A background thread runs
 * the 60-second resend countdown and shares codeTimer and isEnable with the main thread; error
 * replies cut the countdown short by zeroing codeTimer. While a bind is pending, the submit text
 * is replaced by a spinning loader, which initSubmitBtn restores on failure.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity;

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

import app.store.JsonStore;

public class ModifyPhoneActivity extends BaseWhiteStatusActivity {

    /**
     * These message codes are passed to HttpUtil and LoginUtil so that each reply reaches the
     * matching case in handler.
     */
    public static final int SAVE_PHONE_SMS_SEND = 1;
    public static final int BIND_PHONE = 2;
    public static final int CHECK_TOKEN = 3;

    private EditText edPhone;
    private EditText edCode;
    private EditText ed_password;
    private TextView tvGetCode;
    private TextView tvSubmit;
    private ImageView ivLoading;
    private ImageView ivFinish;
    private FrameLayout flSubmit;

    /**
     * Seconds left before the code button is re-enabled. Both the countdown thread and the reply
     * handlers write it, so it is volatile and every write is done while holding the activity's
     * monitor.
     */
    private volatile int codeTimer;
    private Thread codeThread;

    /**
     * The handler is created during construction on the UI thread, so it runs its messages and
     * posted runnables on the main looper. Any message code not listed here only restores the
     * submit button.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SAVE_PHONE_SMS_SEND:
                    savePhoneSmsSend(msg.obj.toString());
                    break;
                case BIND_PHONE:
                    saveUserPhone(msg.obj.toString());
                    break;
                case CHECK_TOKEN:
                    // finishLoading and finish run after checkToken whatever it reports, so the
                    // screen closes even when checkToken shows an error toast.
                    checkToken(msg.obj.toString());
                    finishLoading();
                    finish();
                    break;
                default:
                    initSubmitBtn();
                    break;
            }
        }
    };

    public static Intent getJumpIntent(Context c) {
        return new Intent(c, ModifyPhoneActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_phone);
        // setView must run first so that every view field is assigned before setListener attaches
        // click handlers to them.
        setView();
        setListener();
    }

    private void setListener() {
        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = edPhone.getText().toString().trim();
                // The number is validated before getCode, so an invalid number never starts the
                // 60-second lock on the button.
                if (!GlobalUtil.isPhone(phone)) {
                    ToastUtil.show(ModifyPhoneActivity.this, "请输入正确的手机号码");
                    return;
                }
                getCode();
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSaveUserPhoneRequest();
            }
        });
    }

    private void setView() {
        edPhone = (EditText) findViewById(R.id.ed_phone);
        edCode = (EditText) findViewById(R.id.ed_code);
        ed_password = (EditText) findViewById(R.id.ed_password);
        tvGetCode = (TextView) findViewById(R.id.tv_get_code);
        TextView titleTt = (TextView)findViewById(R.id.titleTt);
        titleTt.setText("绑定手机号");
        tvSubmit = (TextView) findViewById(R.id.tv_submit);
        ivLoading = (ImageView) findViewById(R.id.iv_loading);
        ivFinish = (ImageView) findViewById(R.id.iv_finish);
        flSubmit = (FrameLayout) findViewById(R.id.fl_submit);
    }

    /**
     * Cleared while a countdown is running. During that time another tap only keeps the code
     * button disabled and sends nothing.
     */
    private boolean isEnable = true;//按钮是否可以点击；

    /**
     * 获取验证码
     */
    private void getCode() {
        //isEnable是用来设置 设置是否可点击，codeTimer倒计时itme
        edCode.setFocusable(true);//可获取焦点
        tvGetCode.setEnabled(false);
        try {
            // Only a tap made while no countdown is running starts a thread and sends a request.
            // The countdown thread sets isEnable back to true once codeTimer reaches zero or
            // below.
            if (isEnable) {
                isEnable = false;
                codeThread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            codeTimer = 60;//itme是以秒为单位
                            // Each pass sleeps one second and then decrements. Starting from 60,
                            // the label reads 获取短信(59) after one second, and the button is
                            // re-enabled on the 60th pass. If a reply zeroes codeTimer mid-count,
                            // the next pass takes it to -1 and ends the loop.
                            while (!isEnable) {
                                // An interrupt from onDestroy makes sleep throw; the catch below
                                // swallows it, which ends the thread.
                                Thread.sleep(1000);
                                synchronized (ModifyPhoneActivity.this) {
                                    codeTimer--;
                                }
                                if (codeTimer <= 0) {
                                    isEnable = true;
                                    // Label changes are posted to the main-thread handler because
                                    // views may only be touched from the UI thread.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            tvGetCode.setText("获取短信");
                                            tvGetCode.setEnabled(isEnable);
                                        }
                                    });
                                } else {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            tvGetCode.setText("获取短信" + "(" + codeTimer + ")");

                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                codeThread.start();
                // The countdown starts before the request is sent, so the button is locked even if
                // the request fails. Error replies then shorten the lock.
                sendGetCodeRequest();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in the order phone, code, password and stop at the first failure, so only one
     * toast shows. For example, a five-digit code is rejected before the password is examined.
     */
    private void sendSaveUserPhoneRequest() {
        String vCode = edCode.getText().toString().trim();
        String phone = edPhone.getText().toString().trim();
        String password = ed_password.getText().toString().trim();
        if (!GlobalUtil.isPhone(phone)) {
            ToastUtil.show(this, "请输入正确的手机号码");
            return;
        }
        if (vCode.length() != 4) {
            ToastUtil.show(this, "请输入4位验证码");
            return;
        }
        if (!GlobalUtil.isPass(password)) {
            ToastUtil.showToast("请输入6到16位密码！");
            ed_password.requestFocus();
            return;
        }
        // From here the submit frame stays disabled until a reply leads to initSubmitBtn or
        // finishLoading.
        startLoading();
        try {
            JsonStore store = new JsonStore();
            store.putPojo("token", SettingUtil.getUserToken());
            store.putPojo("phone", phone);
            store.putPojo("vcode", vCode);
            store.putPojo("password", password);
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());//时间戳
            // The reply arrives with what BIND_PHONE and is handled by saveUserPhone.
            HttpUtil.sendPostEncode(store.toJson(), "https://api.service.example/api/app/userLogin/bindPhone", handler, BIND_PHONE, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取验证码
     */
    private void sendGetCodeRequest() {
        String phone = edPhone.getText().toString().trim();
        if (!GlobalUtil.isPhone(phone)) {
            ToastUtil.show(this, "请输入正确的手机号码");
            return;
        }
        try {
            JsonStore store = new JsonStore();
            store.putPojo("token", SettingUtil.getUserToken());
            store.putPojo("phone", phone);
            store.putPojo("type", "1");
            store.putPojo("currentTime", System.currentTimeMillis());
            // The reply arrives with what SAVE_PHONE_SMS_SEND and is handled by savePhoneSmsSend.
            HttpUtil.sendPostEncode(store.toJson(), "https://api.service.example/api/app/userLogin/userSmsSend", handler, SAVE_PHONE_SMS_SEND, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取验证码后的回调函数
     */
    private void savePhoneSmsSend(String json) {
        JsonStore store = new JsonStore(json);
        if (JsonStore.code0000.equals(store.getRtCode())) {
            ToastUtil.show(this, "验证码已发送到您的手机");
        } else if (JsonStore.code0003.equals(store.getRtCode())) {
            ToastUtil.show(this, R.string.user_permission_error);
        } else {
            ToastUtil.show(this, store.getRtNote());
            // On any code other than code0000 or code0003, zeroing codeTimer ends the countdown
            // within about a second, so the user can ask for a new SMS.
            synchronized (this) {
                codeTimer = 0;
            }
            initSubmitBtn();
        }
    }

    private void saveUserPhone(String json) {
        JsonStore store = new JsonStore(json);
        if (JsonStore.code0000.equals(store.getRtCode())) {
            //检验token
            LoginUtil.tokenLogin(ModifyPhoneActivity.this, handler, CHECK_TOKEN);
        } else if (JsonStore.code0003.equals(store.getRtCode())) {
            ToastUtil.show(this, R.string.user_permission_error);
            // For code0003, a login popup is anchored to the code button, and the countdown is
            // left running.
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this);
            loginPopupWindow.show(tvGetCode);
            initSubmitBtn();
        } else {
            ToastUtil.showToast(store.getRtNote());
            synchronized (this) {
                codeTimer = 0;
            }
            initSubmitBtn();
        }
    }

    private void startLoading() {
        flSubmit.setEnabled(false);
        tvSubmit.setVisibility(View.GONE);
        showLoadingAnimation();
    }

    private void showLoadingAnimation() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.video_loading);
        LinearInterpolator interpolator = new LinearInterpolator();
        animation.setInterpolator(interpolator);
        ivLoading.setVisibility(View.VISIBLE);
        ivLoading.startAnimation(animation);
    }

    /**
     * Leaves the submit text hidden and shows the finish icon instead. It is only called right
     * before the screen closes.
     */
    private void finishLoading() {
        flSubmit.setEnabled(true);
        clearLoadingAnimation();
        ivFinish.setVisibility(View.VISIBLE);
    }

    /**
     * Undoes both startLoading and finishLoading, so the submit text is shown again and the user
     * can retry.
     */
    private void initSubmitBtn() {
        flSubmit.setEnabled(true);
        tvSubmit.setVisibility(View.VISIBLE);
        ivFinish.setVisibility(View.GONE);
        clearLoadingAnimation();
    }

    /**
     * 清除加载动画
     */
    private void clearLoadingAnimation() {
        if (ivLoading != null) {
            ivLoading.clearAnimation();
            ivLoading.setVisibility(View.GONE);
        }
    }

    private void checkToken(String json) {
        JsonStore store = new JsonStore(json);
        if (JsonStore.code0000.equals(store.getRtCode())) {
            // Profile data is saved only when the reply has no tokeRefresh value; otherwise
            // nothing is stored here.
            if (store.getPojoValue("tokeRefresh") == null) {
                boolean isSuccess = LoginUtil.saveUserInfo(this, store.getOutPojo(), false);
                if (!isSuccess) {
                    ToastUtil.show(this, R.string.data_load_error);
                    return;
                }
            }
        } else {
            ToastUtil.show(this, R.string.data_load_error);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupting stops the countdown thread. Clearing the handler drops label updates and
        // replies that are already queued, so they never reach the views of the destroyed
        // activity.
        if (codeThread != null) {
            codeThread.interrupt();
        }
        handler.removeCallbacksAndMessages(null);
    }
}
