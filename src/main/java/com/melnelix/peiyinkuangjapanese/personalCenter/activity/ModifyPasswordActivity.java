/*
 * Lets a signed-in user change the login password. Three watchers re-run one validity check on
 * every edit to enable the submit text. A tap checks the fields again, including that both new
 * entries match, then posts the old and new passwords with the token while a loading dialog shows.
 * The Handler reads the reply: code "0000" clears the stored user, signs out of the IM session,
 * broadcasts a LoginEvent and sends the user to LoginActivity; other codes show the server
 * message. Two eye icons swap the input type of the old and new password fields, and each icon's
 * selected flag records the current mode.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.activity;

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
import com.melnelix.peiyinkuangjapanese.base.event.LoginEvent;
import com.melnelix.peiyinkuangjapanese.registerOrLogin.activity.LoginActivity;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LoginUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingDialog;

import org.greenrobot.eventbus.EventBus;

import v3.ApiResponse;

public class ModifyPasswordActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private ImageView showOldPasswordIcon;
    private ImageView showNewPasswordIcon;
    private TextView submitText;
    /**
     * A new dialog is created on each accepted submit; the Handler dismisses whichever instance is
     * current.
     */
    private LoadingDialog loadingDialog;


    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, ModifyPasswordActivity.class);
        return intent;
    }

    /**
     * what 1 is the request code given to sendPostEncode and carries the response body; what 0 is
     * handled as a network error. The dialog is dismissed in both branches so the screen is not
     * left blocked.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String response = msg != null ? msg.obj.toString() : "";
            switch (msg.what) {
                case 1:
                    ApiResponse apiResponse = new ApiResponse(response);
                    if ("0000".equals(apiResponse.getCode())) {
                        ToastUtil.show(ModifyPasswordActivity.this, "密码修改成功，请重新登录");
                        // Local user data is wiped before LoginActivity opens, so the new login
                        // starts without the old token.
                        SettingUtil.clearUserInfo(ModifyPasswordActivity.this);
                        LoginUtil.txImOut();
                        EventBus.getDefault().post(new LoginEvent(1));
                        startActivity(LoginActivity.newIntent(ModifyPasswordActivity.this, true, false, ""));
                        finish();
                    } else {
                        ToastUtil.show(ModifyPasswordActivity.this, apiResponse.getMessage());
                    }
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 0:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    ToastUtil.show(ModifyPasswordActivity.this, R.string.network_error);
                    break;
            }
        }
    };

    /**
     * Enables submit only when the old password is non-empty and both new entries pass isPass with
     * a length of 6 to 16. Equality is left to submitPasswordChange, so "abc123" and "abc124"
     * enable the button but are rejected on tap.
     */
    private void updateSubmitState() {
        String newPassword = newPasswordInput.getText().toString();
        String oldPassword = oldPasswordInput.getText().toString();
        String sureNewPassword = confirmPasswordInput.getText().toString();
        if ("".equals(oldPassword) || !GlobalUtil.isPass(newPassword) || newPassword.length() < 6
                || newPassword.length() > 16 || !GlobalUtil.isPass(sureNewPassword)
                || sureNewPassword.length() < 6 || sureNewPassword.length() > 16) {
            submitText.setEnabled(false);
        } else {
            submitText.setEnabled(true);
        }
    }

    private void initViews() {
        ((TextView) findViewById(R.id.titleTt)).setText("修改登录密码");
        oldPasswordInput = (EditText) findViewById(R.id.ed_old_password);
        newPasswordInput = (EditText) findViewById(R.id.ed_new_password);
        confirmPasswordInput = (EditText) findViewById(R.id.ed_confirm_password);
        submitText = (TextView) findViewById(R.id.tv_submit);
        showNewPasswordIcon = (ImageView) findViewById(R.id.iv_show_new_password);
        showOldPasswordIcon = (ImageView) findViewById(R.id.iv_show_old_password);
        // Both icons start selected, so the toggles in onCreate flip them to unselected and apply
        // the first input type.
        showNewPasswordIcon.setSelected(true);
        showOldPasswordIcon.setSelected(true);
    }


    /**
     * The icon's selected flag is the only record of the mode. A selected icon sets
     * TYPE_TEXT_VARIATION_PASSWORD alone and becomes unselected; an unselected icon sets
     * TYPE_CLASS_TEXT combined with the password variation and becomes selected. The confirm field
     * has no toggle.
     */
    private void togglePasswordVisibility(ImageView icon, EditText input) {
        if (icon.isSelected()) {
            input.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            icon.setSelected(false);
        } else {
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            icon.setSelected(true);
        }
    }

    private void submitPasswordChange() {
        // Taps that isFastClick judges too quick are refused before any field is read.
        if (GlobalUtil.isFastClick()) {
            ToastUtil.show(ModifyPasswordActivity.this, "点击次数频繁");
            return;
        }
        String oldPassword = oldPasswordInput.getText().toString();
        String newPassword = newPasswordInput.getText().toString();
        String sureNewPassword = confirmPasswordInput.getText().toString();
        // Checks run in order (old password empty, new password format, match) and stop at the
        // first failure with one toast. Only a full pass shows the dialog and sends the request.
        if ("".equals(oldPassword)) {
            ToastUtil.showToast("旧密码不能为空");
        } else {
            if (!GlobalUtil.isPass(newPassword) || newPassword.length() < 6
                    || newPassword.length() > 16) {
                ToastUtil.showToast("新密码必须是6-16位英文字母、数字或字符");
            } else if (!newPassword.equals(sureNewPassword)) {
                ToastUtil.showToast("两次输入的密码不一致!");
                // Moves the cursor to the confirmation field so the user can retype it.
                confirmPasswordInput.requestFocus();
            } else {
                loadingDialog = new LoadingDialog(ModifyPasswordActivity.this);
                loadingDialog.show();
                try {
                    ApiResponse params = new ApiResponse();
                    params.put("oldPassword", oldPassword);
                    params.put("newPassword", newPassword);
                    // The token here comes from the stored user object, while the email screen
                    // calls SettingUtil.getUserToken().
                    params.put("token", SettingUtil.getUserInfo(getApplicationContext()).getUserToken());
                    params.put("currentTime", System.currentTimeMillis());
                    HttpUtil.sendPostEncode(params.buildBody(),
                            "https://api.service.example/api/app/userLogin/changeUserPwd", handler, 1,
                            getRequestTag());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void setListener() {
        submitText.setEnabled(true);
        submitText.setOnClickListener(this);
        showNewPasswordIcon.setOnClickListener(this);
        showOldPasswordIcon.setOnClickListener(this);
        // Submit starts disabled whatever the earlier call set; only updateSubmitState turns it
        // on.
        submitText.setEnabled(false);
        oldPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each field's onTextChanged re-runs the same full check, so editing any one of
                // them can enable or disable submit.
                updateSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        newPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        confirmPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // One listener serves the two eye icons and the submit text, told apart by view id.
        switch (v.getId()) {
            case R.id.iv_show_new_password:
                togglePasswordVisibility(showNewPasswordIcon, newPasswordInput);
                break;
            case R.id.iv_show_old_password:
                togglePasswordVisibility(showOldPasswordIcon, oldPasswordInput);
                break;
            case R.id.tv_submit:
                submitPasswordChange();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        initViews();
        // These calls run once after initViews, so both fields begin in the first toggle mode with
        // unselected icons.
        togglePasswordVisibility(showNewPasswordIcon, newPasswordInput);
        togglePasswordVisibility(showOldPasswordIcon, oldPasswordInput);
        setListener();
    }
}
