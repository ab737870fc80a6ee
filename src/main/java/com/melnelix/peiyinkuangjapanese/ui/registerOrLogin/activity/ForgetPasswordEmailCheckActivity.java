/*
 * Shows which email address and user name a password reset will go to, and on a button press asks
 * the server to send the reset email for the token passed in. Another screen builds the launching
 * intent with getJumpIntent. onCreate reads the extras into fields before setView uses them in the
 * texts. On a success reply, the handler finishes the loading button, returns to IndexActivity and
 * closes this screen; on failure it resets the button.
 */
package com.melnelix.peiyinkuangjapanese.ui.registerOrLogin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.IndexActivity;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.SubmitButton;

import app.store.JsonStore;

public class ForgetPasswordEmailCheckActivity extends BaseWhiteStatusActivity {
    private String token;
    private String email;
    private TextView tvTis;
    private SubmitButton btnSubmit;
    private String userName;
    private TextView tvName;
    private static final int EMAIL_SEND_ON_FORGET_PWD = 1;

    private void getJumpData() {
        Intent intent = getIntent();
        token = intent.getStringExtra("token");
        email = intent.getStringExtra("email");
        userName = intent.getStringExtra("userName");
        // An empty token or email shows an unknown-error toast and finishes the screen. finish
        // only schedules the close, so onCreate still runs setView and setListener afterwards.
        if ("".equals(token) || "".equals(email)) {
            ToastUtil.show(this, R.string.unknow);
            finish();
        }
    }

    /**
     * The extra keys here must match the ones getJumpData reads: token, email and userName.
     */
    public static Intent getJumpIntent(Context context, String token, String email, String userName) {
        Intent intent = new Intent(context, ForgetPasswordEmailCheckActivity.class);
        intent.putExtra("token", token);
        intent.putExtra("email", email);
        intent.putExtra("userName", userName);
        return intent;
    }

    private void setListener() {
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap flagged by GlobalUtil.isFastClick shows a toast and sends nothing, and the
                // button does not enter loading.
                if (GlobalUtil.isFastClick()) {
                    ToastUtil.show(ForgetPasswordEmailCheckActivity.this, "点击次数频繁");
                    return;
                }
                try {
                    JsonStore store = new JsonStore();
                    store.putPojo("token", token);
                    store.putPojo("currentTime", System.currentTimeMillis());
                    // This request uses sendPostEncode rather than the first screen's decoding
                    // variant, and the reply comes to handler with what EMAIL_SEND_ON_FORGET_PWD.
                    HttpUtil.sendPostEncode(store.toJson(),
                            "https://api.app.example/api/app/v1/user/emailSendOnForgetPwd", handler, EMAIL_SEND_ON_FORGET_PWD,
                            getTag());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Loading starts after the request is handed off. The handler resets the button
                // when what is 0 or on a non-success code, and finishes it on a success code.
                btnSubmit.startLoading();
            }
        });
    }

    private void setView() {
        tvTis = findViewById(R.id.tv_tis);
        tvTis.setText("您正在通过邮箱" + email + "找回密码，查看信息无误后点击获取邮件");
        tvName = findViewById(R.id.tv_name);
        // The greeting is the fixed prefix plus userName. That same userName is passed as the part
        // to match within the greeting, together with the mainBlue color.
        String nameText = "尊敬的" + userName;
        tvName.setText(TextUtil.matcherSearchTitle(getResources().getColor(R.color.mainBlue), nameText, userName));
        btnSubmit = findViewById(R.id.btn_submit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_email_check);
        // getJumpData runs before setView, because setView writes email and userName into the
        // texts.
        getJumpData();
        setView();
        setListener();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A message with what 0 is treated as a network failure.
                case 0:
                    btnSubmit.initSubmitBtn();
                    ToastUtil.show(ForgetPasswordEmailCheckActivity.this, R.string.network_error);
                    break;
                case EMAIL_SEND_ON_FORGET_PWD:
                    JsonStore store = new JsonStore(msg.obj.toString());
                    if (JsonStore.code0000.equals(store.getRtCode())) {
                        btnSubmit.finishLoading();
                        ToastUtil.show(ForgetPasswordEmailCheckActivity.this, "邮件已发送到您的邮箱");
                        // An empty string and false are passed to IndexActivity's intent builder,
                        // and this screen closes after starting it.
                        startActivity(IndexActivity.getJumpIntent(ForgetPasswordEmailCheckActivity.this,"",false));
                        finish();
                    } else {
                        btnSubmit.initSubmitBtn();
                        ToastUtil.show(ForgetPasswordEmailCheckActivity.this, store.getRtNote());
                    }
                    break;
            }
        }
    };
}
