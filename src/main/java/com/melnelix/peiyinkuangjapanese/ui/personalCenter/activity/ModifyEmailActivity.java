/*
 * Binds an email address to the signed-in account. The submit frame stays disabled until the email
 * field has text. A click validates the trimmed address and posts it with the user token and the
 * current time, and the reply returns through the handler as message SAVE_USER_EMAIL. While the
 * request runs, the submit text is hidden and a spinning image takes its place. On success the
 * check image shows and the success screen replaces this one; on a failed save or a network error
 * the button is restored for another try.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import app.store.JsonStore;

/**
 * 绑定邮箱界面
 */

public class ModifyEmailActivity extends BaseWhiteStatusActivity {
    private EditText edEmail;
    private TextView tvSubmit;
    private FrameLayout flSubmit;
    private ImageView ivLoading;
    private ImageView ivFinish;

    /**
     * Trimmed address read at click time; it is assigned before validation, so it holds the last
     * attempted value even when that value was rejected.
     */
    private String email;

    /**
     * Request code handed to HttpUtil and seen again as msg.what, which lets the handler tell this
     * reply apart from code 0, the network error case.
     */
    private static final int SAVE_USER_EMAIL = 1;

    /**
     * Dispatches HTTP replies by msg.what; msg.obj is read only for SAVE_USER_EMAIL, where its
     * text is the JSON reply parsed by saveUserEmail.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int status = msg.what;
            switch (status) {
                case SAVE_USER_EMAIL:
                    saveUserEmail(msg.obj.toString());
                    break;

                //网络状况不佳
                case 0:
                    //关闭邮箱绑定中转圈
                    initSubmitBtn();
                    ToastUtil.show(ModifyEmailActivity.this, R.string.network_error);
                    break;
                default:
                    break;
            }
        }
    };


    public static Intent getJumpIntent(Context context) {
        return new Intent(context, ModifyEmailActivity.class);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_email);
        setView();
        setListener();

    }

    private void setView() {
        TextView tvTitle = findViewById(R.id.titleTt);
        tvTitle.setText("绑定邮箱");

        edEmail = findViewById(R.id.ed_email);
        tvSubmit = findViewById(R.id.tv_submit);
        ivLoading = findViewById(R.id.iv_loading);
        ivFinish = findViewById(R.id.iv_finish);

        flSubmit = findViewById(R.id.fl_submit);
        // Starts disabled because the field is empty; the text watcher below flips it as the user
        // types.
        flSubmit.setEnabled(false);
    }

    private void setListener() {
        flSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendModifyEmailRequest();
            }
        });

        edEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checks the untrimmed length, so spaces alone enable the button; only the trimmed
                // value is validated, on click.
                if (s.toString().length() == 0) {
                    flSubmit.setEnabled(false);
                } else {
                    flSubmit.setEnabled(true);
                }
            }
        });
    }


    /**
     * Stops with a toast when GlobalUtil.isEmail rejects the trimmed text; otherwise switches the
     * button into its loading state first, which disables the frame so a second click cannot
     * resend while the request runs.
     */
    private void sendModifyEmailRequest() {
        email = edEmail.getText().toString().trim();
        if (!GlobalUtil.isEmail(email)) {
            ToastUtil.show(ModifyEmailActivity.this, "请填写正确的邮箱地址");
            return;
        } else {
            startLoading();
        }

        JsonStore jsonStore = new JsonStore();
        try {
            jsonStore.putPojo("token", SettingUtil.getUserToken());
            jsonStore.putPojo("email", email);
            // currentTime is the client clock in milliseconds at the moment of sending.
            jsonStore.putPojo("currentTime", System.currentTimeMillis());
            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.dubbing.example/api/app/v1/user/saveUserSimpleInfo", handler, SAVE_USER_EMAIL, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveUserEmail(String result) {
        JsonStore jsonStore = new JsonStore(result);
        // Only a code equal to JsonStore.code0000 counts as success; any other code shows the
        // server's note and re-enables submit.
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            //显示绑定完成对钩界面
            finishLoading();

            ToastUtil.show(ModifyEmailActivity.this, "邮件已经发送到您的邮箱");
            startActivity(ModifyEmailSuccessActivity.getJumpIntent(ModifyEmailActivity.this));
            // Closing this screen after starting the success screen means leaving that screen
            // skips back past the email form.
            finish();
        } else {
            //关闭邮箱绑定中转圈
            initSubmitBtn();
            ToastUtil.show(ModifyEmailActivity.this, jsonStore.getRtNote());
        }
    }

    private void startLoading() {
        flSubmit.setEnabled(false);
        tvSubmit.setVisibility(View.GONE);
        showLoadingAnimation();
    }


    /**
     * Leaves the submit text hidden and shows the check image instead of restoring the button,
     * since the screen is closed right after.
     */
    private void finishLoading() {
        flSubmit.setEnabled(true);
        clearLoadingAnimation();
        ivFinish.setVisibility(View.VISIBLE);
    }

    //正在加载中转圈动画
    private void showLoadingAnimation() {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.video_loading);
        anim.setInterpolator(new LinearInterpolator());
        ivLoading.setVisibility(View.VISIBLE);
        ivLoading.startAnimation(anim);
    }

    private void clearLoadingAnimation() {
        // The null check makes this harmless if it runs before setView has found the view.
        if (ivLoading != null) {
            ivLoading.clearAnimation();
            ivLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the idle state: text visible, check and spinner hidden, frame clickable; used after
     * a rejected save and after a network error.
     */
    private void initSubmitBtn() {
        flSubmit.setEnabled(true);
        tvSubmit.setVisibility(View.VISIBLE);
        ivFinish.setVisibility(View.GONE);
        clearLoadingAnimation();
    }
}
