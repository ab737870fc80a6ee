/*
 * Last step of password recovery: the user enters a new password, which is posted together with
 * the token handed over by the previous screen. onCreate binds the views, reads the token, wires
 * the listeners, and then calls togglePasswordVisibility once. That call moves the icon from
 * unselected to selected and puts the field into masked input. The text watcher enables submit
 * only while GlobalUtil.isPass accepts the text. On a success code the app logs out and opens the
 * login screen, closing this one. Other codes and network errors show a toast, and every handler
 * message first resets the button.
 */
package com.melnelix.peiyinkuangjapanese.registerOrLogin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.SubmitButton;

import v3.ApiResponse;

/**
 * 说明：忘记密码输入新密码的界面
 */

public class ForgetPasswordModifyActivity extends BaseWhiteStatusActivity implements View.OnClickListener {


    /**
     * 按钮
     */
    private SubmitButton submitButton;
    /**
     * 密码输入框
     */
    private EditText passwordEdit;
    /**
     * Its selected state records whether the field is currently masked: selected means hidden
     * input.
     */
    private ImageView showPasswordIcon;

    /**
     * Sent with the new password. Set from the "token" extra that newIntent stores.
     */
    private String token;


    /**
     * A null intent or an exactly empty token finishes the screen. A missing extra gives null and
     * is not caught here. onCreate keeps running after finish(), so setListener and the toggle
     * still execute.
     */
    private void readToken() {
        Intent intent = getIntent();
        if (intent != null) {
            token = intent.getStringExtra("token");
            if ("".equals(token)) {
                ToastUtil.show(this, R.string.unknow);
                finish();
            }
        } else {
            ToastUtil.show(this, R.string.unknow);
            finish();
        }
    }

    public static Intent newIntent(Context packageContext, String token) {
        Intent intent = new Intent(packageContext, ForgetPasswordModifyActivity.class);
        intent.putExtra("token", token);
        return intent;
    }

    private void initViews() {
        ((TextView) findViewById(R.id.titleTt))
                .setText("设置新密码");
        submitButton = (SubmitButton) findViewById(R.id.btn_submit);
        passwordEdit = (EditText) findViewById(R.id.edPass);
        showPasswordIcon = (ImageView) findViewById(R.id.iv_show_password);
        showPasswordIcon.setSelected(false);
    }


    /**
     * Flips between the two states. Trace: initViews leaves the icon unselected, so the call at
     * the end of onCreate masks the field and selects the icon. The first tap then takes the first
     * branch, showing the text and clearing the selection.
     */
    private void togglePasswordVisibility() {
        if (showPasswordIcon.isSelected()) {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            showPasswordIcon.setSelected(false);
        } else {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            showPasswordIcon.setSelected(true);
        }
    }

    private void submitNewPassword() {
        if (GlobalUtil.isFastClick()) {
            ToastUtil.show(this, "点击次数频繁");
            return;
        }

        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", token);
            // The password is sent exactly as typed, without trimming.
            apiResponse.put("password", passwordEdit.getText().toString());
            apiResponse.put("currentTime", System.currentTimeMillis());

            // The reply arrives at handler as message code 1, and a network failure as code 0.
            HttpUtil.sendPostEncode(apiResponse.toParams(), "https://api.dubapp.example/api/app/userLogin/setNewPassword",
                    handler, 1, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
        submitButton.startLoading();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Reset before the switch, so every outcome leaves the button clickable again.
            submitButton.initSubmitBtn();
            switch (msg.what) {
                case 0:
                    ToastUtil.show(ForgetPasswordModifyActivity.this, R.string.network_error);
                    break;
                case 1:
                    ApiResponse apiResponse = new ApiResponse(msg.obj.toString());
                    // Success here is tested against the literal code rather than
                    // ApiResponse.SUCCESS_CODE.
                    if ("0000".equals(apiResponse.getCode())) {
                        ToastUtil.show(ForgetPasswordModifyActivity.this, "修改成功，请重新登录");
                        // 回登录界面
                        MyApplication.getInstance().logout();
                        startActivity(LoginActivity.newIntent(ForgetPasswordModifyActivity.this, true, true, ""));
                        // Finishing after starting the login screen removes this screen from the
                        // back stack.
                        finish();
                    } else {
                        ToastUtil.show(ForgetPasswordModifyActivity.this, apiResponse.getMessage());
                    }
                    break;
            }
        }
    };

    private void setListener() {
        submitButton.setOnClickListener(this);
        showPasswordIcon.setOnClickListener(this);
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit re-checks the whole text, so the button follows the current content.
                // Before the first edit it keeps the state from the layout.
                if (!GlobalUtil.isPass(s.toString())) {
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                submitNewPassword();
                break;
            case R.id.iv_show_password:
                togglePasswordVisibility();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_modify);
        initViews();
        // readToken runs after initViews, so the views are already bound even if the screen is
        // about to finish.
        readToken();
        setListener();
        // Called once to start in masked mode with the icon selected, because initViews set the
        // selection to false.
        togglePasswordVisibility();
    }
}
