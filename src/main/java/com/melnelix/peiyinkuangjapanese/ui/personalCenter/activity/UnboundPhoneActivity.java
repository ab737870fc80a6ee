/*
 * Runs a two-step screen for changing the account's bound phone number. The first panel sends the
 * typed current number to the server. Only a success code hides that panel and shows the second,
 * where the user enters a new number and a 4-digit SMS code. Each request is posted through
 * HttpUtil with a message code, and the shared handler sends the reply to the matching method by
 * that code. A successful save starts a token login, and the activity closes when its reply
 * arrives. Each panel has its own submit container, text, spinner and finish icon; a boolean
 * `check` picks the panel (true for the first, false for the second).
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity;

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

import app.store.JsonStore;

public class UnboundPhoneActivity extends BaseWhiteStatusActivity {
    //var
    private EditText edPhone;
    private EditText ed_bound_phone;
    private EditText ed_code;
    private TextView tv_get_code;
    private TextView tvSubmit;
    private TextView tv_bound_submit;
    private ImageView ivLoading;
    private ImageView iv_bound_loading;
    private ImageView iv_bound_finish;
    private ImageView ivFinish;
    private FrameLayout flSubmit;
    private FrameLayout fl_bound_submit;
    private LinearLayout ll_check_phone;//检查手机号码ll
    private LinearLayout ll_bound;//绑定手机ll
    /**
     * Trimmed number from the first panel, stored when its submit is clicked and then sent to the
     * server.
     */
    private String phone;
    /**
     * Setting this to 0 from a reply handler ends the countdown on its next tick, which restores
     * the button text and enables it again.
     */
    private int codeTimer;//获取验证码提交限制
    //const
    private static final int VALID_USER_PHONE = 0x01;
    public static final int SAVE_PHONE_SMS_SEND = 0x02;
    public static final int SAVE_USER_PHONE = 0x03;
    public static final int CHECK_TOKEN = 0x04;
    //工具类
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // A message with `what` 0 is handled as a network error. It does not say which
                    // request failed, so both panels' buttons are reset.
                    initSubmitBtn(true);
                    initSubmitBtn(false);
                    ToastUtil.show(UnboundPhoneActivity.this, R.string.network_error);
                    break;
                case VALID_USER_PHONE:
                    // Each reply object is turned into a string and parsed again as JSON by the
                    // target method.
                    checkPhoneSuccess(msg.obj.toString());
                    break;
                case SAVE_PHONE_SMS_SEND:
                    savePhoneSmsSend(msg.obj.toString());
                    break;
                case SAVE_USER_PHONE:
                    saveUserPhone(msg.obj.toString());
                    break;
                case CHECK_TOKEN:
                    checkToken(msg.obj.toString());
                    // Runs after checkToken whatever its result: the bind button shows its finish
                    // icon, then the screen closes.
                    finishLoading(false);
                    finish();
                    break;
            }
        }
    };
    //    工具类end

    private void checkPhoneSuccess(String result) {
        // Only a code0000 reply moves the user on to the second panel. Any other code resets the
        // first button and shows the server's note.
        JsonStore data = new JsonStore(result);
        if (JsonStore.code0000.equals(data.getRtCode())) {
            finishLoading(true);
            ll_check_phone.setVisibility(View.GONE);
            ll_bound.setVisibility(View.VISIBLE);
            ed_bound_phone.requestFocus();
        } else {
            initSubmitBtn(true);
            ToastUtil.show(UnboundPhoneActivity.this, data.getRtNote());
        }
    }

    private void checkToken(String result) {
        JsonStore data = new JsonStore(result);
        if (JsonStore.code0000.equals(data.getRtCode())) {
            // When the reply has a tokeRefresh value, nothing is saved and no message is shown.
            // User info is saved only when it is absent.
            Object tokeRefresh = data.getPojoValue("tokeRefresh");
            //判断token是否过期
            if (tokeRefresh == null) {//token未过期
                boolean isSuccess = LoginUtil.saveUserInfo(UnboundPhoneActivity.this, data.getOutPojo(), false);
                if (!isSuccess) {
                    ToastUtil.show(UnboundPhoneActivity.this, R.string.data_load_error);
                }
            }
        } else {
            ToastUtil.show(UnboundPhoneActivity.this, R.string.data_load_error);
        }
    }

    /**
     * The null checks let this run even if the views were never looked up.
     */
    private void clearLoadingAnimation(boolean check) {
        if (check) {
            if (ivLoading != null) {
                ivLoading.clearAnimation();
                ivLoading.setVisibility(View.GONE);
            }
        } else {
            if (iv_bound_loading != null) {
                iv_bound_loading.clearAnimation();
                iv_bound_loading.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Marks a finished request: the container is enabled again and the finish icon shown. Unlike
     * initSubmitBtn, it leaves the submit text hidden.
     */
    private void finishLoading(boolean check) {
        if (check) {
            flSubmit.setEnabled(true);
            ivFinish.setVisibility(View.VISIBLE);
            clearLoadingAnimation(true);
        } else {
            fl_bound_submit.setEnabled(true);
            iv_bound_finish.setVisibility(View.VISIBLE);
            clearLoadingAnimation(false);
        }
    }

    /**
     * False while a countdown is running. Only the countdown runnable sets it back to true, once
     * it reaches zero.
     */
    private boolean isEnable = true;

    private void getCode() {
        ed_code.setFocusable(true);
        tv_get_code.setEnabled(false);
        try {
            if (!isEnable) {
                return;
            }
            isEnable = false;
            codeTimer = 60;
            // Trace: the first tick runs at once and shows 60, then each tick one second later
            // shows one less. After showing 1 the counter is 0, so one second later the text is
            // restored and the button is enabled, about 60 seconds in all.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (codeTimer > 0) {
                        tv_get_code.setText(String.format(Locale.CHINESE, "获取短信(%d)", codeTimer));
                        codeTimer--;
                        handler.postDelayed(this, 1000);
                    } else {
                        isEnable = true;
                        tv_get_code.setText("获取短信");
                        tv_get_code.setEnabled(isEnable);
                    }
                }
            });
            // Sent after the countdown has started. The number is checked again inside, and a
            // failed check returns without stopping the countdown.
            sendGetCodeRequest();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an explicit Intent for this screen; the caller starts it.
     */
    public static Intent getJumpIntent(Context context) {
        return new Intent(context, UnboundPhoneActivity.class);
    }


    /**
     * Puts a panel's button back to idle: enabled, text visible, finish icon hidden, spinner
     * stopped. This undoes startLoading.
     */
    private void initSubmitBtn(boolean check) {
        if (check) {
            flSubmit.setEnabled(true);
            tvSubmit.setVisibility(View.VISIBLE);
            ivFinish.setVisibility(View.GONE);
            clearLoadingAnimation(true);
        } else {
            fl_bound_submit.setEnabled(true);
            tv_bound_submit.setVisibility(View.VISIBLE);
            iv_bound_finish.setVisibility(View.GONE);
            clearLoadingAnimation(false);
        }
    }

    /**
     * Reply to the SMS request. Only the generic failure branch clears codeTimer; on code0003 the
     * countdown keeps running.
     */
    private void savePhoneSmsSend(String result) {
        JsonStore data = new JsonStore(result);
        if (JsonStore.code0000.equals(data.getRtCode())) {
            ToastUtil.show(this, "验证码已发送到您的手机");
        } else if (JsonStore.code0003.equals(data.getRtCode())) {
            ToastUtil.show(UnboundPhoneActivity.this, R.string.user_permission_error);
        } else {
            ToastUtil.show(UnboundPhoneActivity.this, data.getRtNote());
            codeTimer = 0;
            initSubmitBtn(false);
        }
    }

    private void saveUserPhone(String result) {
        JsonStore data = new JsonStore(result);
        if (JsonStore.code0000.equals(data.getRtCode())) {
            // The token login replies under CHECK_TOKEN, which saves the refreshed user info and
            // closes the screen.
            LoginUtil.tokenLogin(this, handler, CHECK_TOKEN);//token登录
        } else if (JsonStore.code0003.equals(data.getRtCode())) {
            ToastUtil.show(UnboundPhoneActivity.this, R.string.user_permission_error);
            initSubmitBtn(false);
            // On code0003 a login popup is shown, anchored to the get-code view.
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(UnboundPhoneActivity.this);
            loginPopupWindow.show(tv_get_code);
        } else {
            ToastUtil.showToast(data.getRtNote());
            // Ends the countdown and resets the bind button so the user can retry.
            codeTimer = 0;
            initSubmitBtn(false);
        }
    }


    /**
     * 【接口说明--接口描述】获取短信验证码
     */
    private void sendGetCodeRequest() {
        // Validates the new number from the second panel, not the one from the first.
        String bound_phone = ed_bound_phone.getText().toString().trim();
        if (!GlobalUtil.isPhone(bound_phone)) {
            ToastUtil.show(this, "请输入正确的手机号码");
            return;
        }
        try {
            JsonStore data = new JsonStore();
            data.putPojo("token", SettingUtil.getUserToken());
            data.putPojo("phone", bound_phone);
            data.putPojo("type", "2");
            // Sends raw epoch milliseconds here, while the other two requests use
            // GlobalUtil.getCurrentTime().
            data.putPojo("currentTime", System.currentTimeMillis());
            HttpUtil.sendPostEncode(data.toJson(), "https://api.dubbing-app.example/api/app/userLogin/userSmsSend", handler, SAVE_PHONE_SMS_SEND, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 【接口说明--接口描述】保存用户手机号
     */
    private void sendSaveUserPhoneRequest() {
        String code = ed_code.getText().toString().trim();
        String bound_phone = ed_bound_phone.getText().toString().trim();
        if (!GlobalUtil.isPhone(bound_phone)) {
            ToastUtil.show(this, "请输入正确的手机号码");
            return;
        }
        // Counts characters after trimming, so "12345" or "123" is rejected before any request is
        // sent.
        if (code.length() != 4) {
            ToastUtil.show(this, "请输入4位验证码");
            return;
        }
        // The spinner starts only after both checks pass, so rejected input never leaves the
        // button disabled.
        startLoading(false);
        try {
            JsonStore data = new JsonStore();
            data.putPojo("token", SettingUtil.getUserToken());
            data.putPojo("phone", bound_phone);
            data.putPojo("vcode", code);
            data.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(data.toJson(), "https://api.dubbing-app.example/api/app/userLogin/saveUserPhone", handler, SAVE_USER_PHONE, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendValidUserPhoneRequest() {
        phone = edPhone.getText().toString().trim();
        if (!GlobalUtil.isPhone(phone)) {
            ToastUtil.show(UnboundPhoneActivity.this, "请填写正确的手机号码");
            return;
        }
        // Hides the submit text and disables the container until the VALID_USER_PHONE reply
        // arrives.
        startLoading(true);

        JsonStore data = new JsonStore();
        try {
            data.putPojo("token", SettingUtil.getUserToken());
            data.putPojo("phone", phone);
            data.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(data.toJson(), "https://api.dubbing-app.example/api/app/userLogin/validUserPhone", handler, VALID_USER_PHONE, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //-------------------------------------------------------初始化---------------------------------------------------------------

    private void setListener() {
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendValidUserPhoneRequest();
            }
        });
        // Taps on the container itself do nothing; the bind request starts from the
        // tv_bound_submit listener.
        fl_bound_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Each panel's container is enabled only while its phone field holds at least one
        // character. The watcher on ed_bound_phone below does the same for the second panel.
        edPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() == 0) {
                    flSubmit.setEnabled(false);
                } else {
                    flSubmit.setEnabled(true);
                }
            }
        });

        ed_bound_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() == 0) {
                    fl_bound_submit.setEnabled(false);
                } else {
                    fl_bound_submit.setEnabled(true);
                }
            }
        });
        // The number is checked before getCode, so no countdown starts for input that would be
        // rejected.
        tv_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String bound_phone = ed_bound_phone.getText().toString().trim();
                if (GlobalUtil.isPhone(bound_phone)) {
                    getCode();
                } else {
                    ToastUtil.show(UnboundPhoneActivity.this, "请输入正确的手机号码");
                }
            }
        });
        tv_bound_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSaveUserPhoneRequest();
            }
        });
    }

    private void setView() {
        edPhone = (EditText) findViewById(R.id.ed_phone);

        TextView titleTt = (TextView) findViewById(R.id.titleTt);
        titleTt.setText("换绑手机号");

        tvSubmit = (TextView) findViewById(R.id.tv_submit);

        ivLoading = (ImageView) findViewById(R.id.iv_loading);
        ivFinish = (ImageView) findViewById(R.id.iv_finish);

        flSubmit = (FrameLayout) findViewById(R.id.fl_submit);

//换绑
        ll_check_phone = (LinearLayout) findViewById(R.id.ll_check_phone);
        ed_bound_phone = (EditText) findViewById(R.id.ed_bound_phone);
        ed_code = (EditText) findViewById(R.id.ed_code);
        tv_get_code = (TextView) findViewById(R.id.tv_get_code);
        tv_bound_submit = (TextView) findViewById(R.id.tv_bound_submit);
        iv_bound_loading = (ImageView) findViewById(R.id.iv_bound_loading);
        iv_bound_finish = (ImageView) findViewById(R.id.iv_bound_finish);
        fl_bound_submit = (FrameLayout) findViewById(R.id.fl_bound_submit);
        ll_bound = (LinearLayout) findViewById(R.id.ll_bound);
        // This local shadows the field `phone`. It holds the number saved in the stored user info
        // and is shown to the user as the one to confirm.
        String phone = SettingUtil.getUserInfo(getApplicationContext()).getPhone();
               if (TextUtils.isEmpty(phone)){
                   ToastUtil.showToast("操作有误!");
                   // finish() only schedules the close, so onCreate still goes on to setListener
                   // after this.
                   finish();
               }else{
                   TextView tv_desc = (TextView) findViewById(R.id.tv_desc);
                   tv_desc.setText("在绑定新手机号之前，需要完整输入现在已经绑定的手机号"+phone+"验证身份");
               }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: the layout must be set before setView looks up views, and setView must
        // run before setListener uses the fields it fills.
        setContentView(R.layout.activity_unbound_phone);
        setView();
        setListener();
    }

    @Override
    protected void onDestroy() {
        // Drops pending countdown ticks and undelivered replies, so none of them reach views after
        // destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 加载动画
     */
    private void showLoadingAnimation(boolean check) {
        if (check) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.video_loading);
            LinearInterpolator lin = new LinearInterpolator();
            animation.setInterpolator(lin);
            ivLoading.setVisibility(View.VISIBLE);
            ivLoading.startAnimation(animation);
        } else {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.video_loading);
            LinearInterpolator lin = new LinearInterpolator();
            animation.setInterpolator(lin);
            iv_bound_loading.setVisibility(View.VISIBLE);
            iv_bound_loading.startAnimation(animation);
        }
    }

    /**
     * 开始加载
     */
    private void startLoading(boolean check) {
        if (check) {
            flSubmit.setEnabled(false);
            tvSubmit.setVisibility(View.GONE);
            showLoadingAnimation(true);
        } else {
            fl_bound_submit.setEnabled(false);
            tv_bound_submit.setVisibility(View.GONE);
            showLoadingAnimation(false);
        }
    }

}
