/*
 * Lets a signed-in user bind an email address. The submit area stays disabled until the field has
 * text. A tap trims and checks the address, then posts it with the stored user token to the
 * user-info endpoint. While the request runs, the button is disabled, its label hidden and a
 * spinning icon shown. The Handler receives the reply: message 1 carries the body and message 0 is
 * handled as a network error. A success code shows a finish icon, opens ModifyEmailSuccessActivity
 * and closes this screen; any other outcome restores the button so the user can try again.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.activity;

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

import v3.ApiResponse;

public class ModifyEmailActivity extends BaseWhiteStatusActivity {
    private EditText emailInput;
    private TextView submitText;
    private ImageView loadingIcon;
    private ImageView finishIcon;
    private FrameLayout submitLayout;
    /**
     * Trimmed address from the last submit attempt; submitEmail writes it even when validation
     * then rejects the address.
     */
    private String email;

    /**
     * Stops the rotation started by startLoadingAnimation and removes the icon; does nothing if
     * the view was never looked up.
     */
    private void hideLoadingIcon() {
        if (loadingIcon != null) {
            loadingIcon.clearAnimation();
            loadingIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves the label hidden, as startSubmitting left it, so the finish icon takes its place
     * inside the submit area.
     */
    private void showSuccessState() {
        submitLayout.setEnabled(true);
        hideLoadingIcon();
        finishIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the submit area to its idle look after a failure so another attempt can be made.
     */
    private void resetSubmitState() {
        submitLayout.setEnabled(true);
        submitText.setVisibility(View.VISIBLE);
        finishIcon.setVisibility(View.GONE);
        hideLoadingIcon();
    }

    /**
     * Any code other than ApiResponse.SUCCESS_CODE counts as failure, and the server's own message
     * is shown to the user.
     */
    private void handleSubmitResponse(String body) {
        ApiResponse response = new ApiResponse(body);
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            showSuccessState();
            ToastUtil.show(this, "邮件已经发送到您的邮箱");
            startActivity(ModifyEmailSuccessActivity.createIntent(this));
            finish();
        } else {
            resetSubmitState();
            ToastUtil.show(this, response.getMessage());
        }
    }

    /**
     * The Handler is built with the activity, so its callbacks update views on the thread that
     * created it. msg.what 1 matches the request code passed to sendPostEncode, and 0 is handled
     * as a network failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    resetSubmitState();
                    ToastUtil.show(ModifyEmailActivity.this, R.string.network_error);
                    break;
                case 1:
                    handleSubmitResponse(msg.obj.toString());
                    break;
            }
        }
    };

    private void submitEmail() {
        email = emailInput.getText().toString().trim();
        if (!GlobalUtil.isEmail(email)) {
            ToastUtil.show(this, "请填写正确的邮箱地址");
            return;
        }
        // The button is disabled before sending, so further taps cannot post the request again
        // while it runs.
        startSubmitting();
        ApiResponse params = new ApiResponse();
        try {
            params.put("token", SettingUtil.getUserToken());
            params.put("email", email);
            params.put("currentTime", System.currentTimeMillis());
            HttpUtil.sendPostEncode(params.buildBody(),
                    "https://api.service.example/api/app/v1/user/saveUserSimpleInfo",
                    handler, 1, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        ((TextView) findViewById(R.id.titleTt)).setText("绑定邮箱");
        emailInput = (EditText) findViewById(R.id.ed_email);
        submitText = (TextView) findViewById(R.id.tv_submit);
        loadingIcon = (ImageView) findViewById(R.id.iv_loading);
        finishIcon = (ImageView) findViewById(R.id.iv_finish);
        submitLayout = (FrameLayout) findViewById(R.id.fl_submit);
        // Stays disabled until the text watcher sees at least one character.
        submitLayout.setEnabled(false);
    }

    private void startLoadingAnimation() {
        Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.video_loading);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        loadingIcon.setVisibility(View.VISIBLE);
        loadingIcon.startAnimation(operatingAnim);
    }

    private void startSubmitting() {
        submitLayout.setEnabled(false);
        submitText.setVisibility(View.GONE);
        startLoadingAnimation();
    }

    private void setListener() {
        submitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitEmail();
            }
        });
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text, even spaces, enables submit; the real validation happens in
                // submitEmail.
                if (s.toString().length() == 0) {
                    submitLayout.setEnabled(false);
                } else {
                    submitLayout.setEnabled(true);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_email);
        initViews();
        setListener();

    }

}
