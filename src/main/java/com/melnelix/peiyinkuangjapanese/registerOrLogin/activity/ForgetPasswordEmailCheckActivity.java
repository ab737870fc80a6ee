/*
 * Email route of password recovery: shows the address and user name passed from the previous
 * screen and, on a tap, asks the server to send a recovery email. newIntent packs token, email and
 * userName as extras. onCreate reads them back before initViews, because the texts built there use
 * email and userName. The button posts the token with message code 1 to handler. On success the
 * button finishes loading, IndexActivity opens and this screen closes. A failure code or a network
 * error (what 0) restores the button and shows a toast.
 */
package com.melnelix.peiyinkuangjapanese.registerOrLogin.activity;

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

import v3.ApiResponse;

public class ForgetPasswordEmailCheckActivity extends BaseWhiteStatusActivity {
    private String token;
    private String email;
    private String userName;


    /**
     * 按钮
     */
    private SubmitButton submitButton;


    private TextView tipsView;
    private TextView nameView;

    /**
     * Only an extra that is exactly "" triggers the finish. A missing extra gives null and passes
     * this check. finish() does not end onCreate, so initViews and setListener still run
     * afterwards.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        token = intent.getStringExtra("token");
        email = intent.getStringExtra("email");
        userName = intent.getStringExtra("userName");
        if ("".equals(token) || "".equals(email)) {
            ToastUtil.show(this, R.string.unknow);
            finish();
        }
    }

    /**
     * These extra keys must match the ones read in readIntentExtras.
     */
    public static Intent newIntent(Context packageContext, String token, String email,String userName) {
        Intent intent = new Intent(packageContext, ForgetPasswordEmailCheckActivity.class);
        intent.putExtra("token", token);
        intent.putExtra("email", email);
        intent.putExtra("userName", userName);
        return intent;
    }

    private void initViews() {
        tipsView = (TextView) findViewById(R.id.tv_tis);
        tipsView.setText("您正在通过邮箱" + email + "找回密码，查看信息无误后点击获取邮件");
        nameView = (TextView) findViewById(R.id.tv_name);
        // The greeting is the prefix plus the name, and the name alone is passed separately with
        // the mainBlue colour. For userName "abc" the text is "尊敬的abc" with "abc" as the matched
        // part.
        String superName = "尊敬的" + userName;
        nameView.setText(TextUtil.matcherSearchTitle(getResources().getColor(R.color.mainBlue),superName,userName));

        submitButton = (SubmitButton) findViewById(R.id.btn_submit);
    }


    private void setListener() {

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fast repeated taps show a toast and send nothing.
                if (GlobalUtil.isFastClick()) {
                    ToastUtil.show(ForgetPasswordEmailCheckActivity.this, "点击次数频繁");
                    return;
                }

                try {
                    ApiResponse apiResponse = new ApiResponse();
                    apiResponse.put("token", token);
                    apiResponse.put("currentTime", System.currentTimeMillis());
                    // Only the token and a timestamp are sent; the address shown on screen is not
                    // part of the request.
                    HttpUtil.sendPostEncode(apiResponse.toParams(), "https://api.dubapp.example/api/app/v1/user/emailSendOnForgetPwd",
                            handler, 1, getRequestTag());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                submitButton.startLoading();
            }
        });
    }


    /**
     * Unlike the other recovery screens, the button is reset in each branch rather than up front,
     * so that success can call finishLoading instead of initSubmitBtn.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    submitButton.initSubmitBtn();
                    ToastUtil.show(ForgetPasswordEmailCheckActivity.this, R.string.network_error);
                    break;
                case 1:
                    ApiResponse apiResponse = new ApiResponse(msg.obj.toString());
                    if (ApiResponse.SUCCESS_CODE.equals(apiResponse.getCode())) {
                        submitButton.finishLoading();
                        ToastUtil.show(ForgetPasswordEmailCheckActivity.this, "邮件已发送到您的邮箱");
                        // Opens the index screen and then finishes this one, so back navigation
                        // does not return here after the email is sent.
                        startActivity(IndexActivity.newIntent(ForgetPasswordEmailCheckActivity.this,  "", false));
                        finish();
                    } else {
                        submitButton.initSubmitBtn();
                        ToastUtil.show(ForgetPasswordEmailCheckActivity.this, apiResponse.getMessage());
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_email_check);
        readIntentExtras();
        initViews();
        setListener();
    }
}
