/*
 * Lets a signed-in user change the login password. Three text watchers call setState on every
 * edit, keeping submit enabled only while the old password is non-empty and both new entries pass
 * GlobalUtil.isPass with 6 to 16 characters. Submit repeats those checks, adds a match check,
 * shows a loading dialog and posts both passwords with the token. The handler reads the reply
 * under MODIFY_PASSWORD: on code "0000" stored user info is cleared, the IM session is signed out,
 * a LoginEvent is posted and the login screen replaces this one; otherwise the server note is
 * shown.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import com.melnelix.peiyinkuangjapanese.ui.registerOrLogin.activity.LoginActivity;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LoginUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingDialog;

import app.store.JsonStore;

import org.greenrobot.eventbus.EventBus;

/**
 * 修改密码界面
 */

public class ModifyPasswordActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    public static Intent getJumpIntent(Context context) {
        return new Intent(context, ModifyPasswordActivity.class);
    }

    private EditText etOldPassword;
    private EditText etNewPassword;
    private EditText ed_confirm_password;
    private TextView tvSubmit;

    private ImageView ivShowNewPassword;
    private ImageView ivShowOldPassword;

    /**
     * Created anew on each accepted submit and dismissed by the handler on a reply or a network
     * error.
     */
    private LoadingDialog loadingDialog;

    /**
     * 修改密码请求
     */
    private static final int MODIFY_PASSWORD = 1;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            String result = "";
            if (msg != null)
                result = msg.obj.toString();

            switch (msg.what) {
                case MODIFY_PASSWORD:
                    JsonStore store = new JsonStore(result);
                    // Success is decided by the literal "0000"; any other code keeps the user here
                    // with the dialog dismissed, so they can edit and retry.
                    if ("0000".equals(store.getRtCode())) {
                        ToastUtil.show(ModifyPasswordActivity.this, "密码修改成功，请重新登录");
                        // The old session is torn down before the login screen opens: stored user
                        // info cleared, IM signed out, and LoginEvent(1) posted on the default
                        // EventBus for its subscribers.
                        SettingUtil.clearUserInfo(ModifyPasswordActivity.this);
                        LoginUtil.txImOut();
                        EventBus.getDefault().post(new LoginEvent(1));
                        startActivity(LoginActivity.getJumpIntent(ModifyPasswordActivity.this,true,false,""));
                        finish();
                    } else {
                        ToastUtil.show(ModifyPasswordActivity.this, store.getRtNote());
                    }

                    // Reached after both the success and the failure branch, so the dialog does
                    // not outlive the reply.
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    break;

                case 0:
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    ToastUtil.show(ModifyPasswordActivity.this, R.string.network_error);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        setView();
        // setView marked both eye icons selected, so these calls flip them: each field starts with
        // visible text and an unselected icon. The confirm field has no toggle and keeps the input
        // type set in the layout.
        showPsw(ivShowNewPassword, etNewPassword);
        showPsw(ivShowOldPassword, etOldPassword);
        setListener();
    }

    private void setView() {
        TextView tvTitle = findViewById(R.id.titleTt);
        tvTitle.setText("修改登录密码");

        etOldPassword = findViewById(R.id.ed_old_password);
        etNewPassword = findViewById(R.id.ed_new_password);
        ed_confirm_password = findViewById(R.id.ed_confirm_password);
        tvSubmit = findViewById(R.id.tv_submit);
        ivShowNewPassword = findViewById(R.id.iv_show_new_password);
        ivShowOldPassword = findViewById(R.id.iv_show_old_password);

        ivShowNewPassword.setSelected(true);
        ivShowOldPassword.setSelected(true);
    }

    private void setListener() {
        // The enable here and the disable after the listeners are registered net out to disabled,
        // so submit stays off until setState finds valid input.
        tvSubmit.setEnabled(true);
        tvSubmit.setOnClickListener(this);
        ivShowNewPassword.setOnClickListener(this);
        ivShowOldPassword.setOnClickListener(this);

        tvSubmit.setEnabled(false);

        etOldPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Each of the three watchers re-evaluates all fields, so editing any one of them
                // can enable or disable submit.
                setState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etNewPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                setState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ed_confirm_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                setState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setState() {
        String newPassword = etNewPassword.getText().toString();
        String oldPassword = etOldPassword.getText().toString();
        String confirmPassword = ed_confirm_password.getText().toString();
        // Length limits are inclusive, 6 to 16: a 5-character new password keeps submit disabled,
        // 6 or 16 characters enable it, and 17 disables it again. Whether new and confirm match is
        // not checked here, so "abc123" and "abc124" enable the button and submit reports the
        // mismatch.
        if ("".equals(oldPassword) ||
                !GlobalUtil.isPass(newPassword) || newPassword.length() < 6 || newPassword.length() > 16 ||
                !GlobalUtil.isPass(confirmPassword) || confirmPassword.length() < 6 || confirmPassword.length() > 16) {
            tvSubmit.setEnabled(false);

        } else {
            tvSubmit.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_show_new_password:
                showPsw(ivShowNewPassword, etNewPassword);
                break;

            case R.id.iv_show_old_password:
                showPsw(ivShowOldPassword, etOldPassword);
                break;

            case R.id.tv_submit:
                submit();
                break;

            default:
                break;
        }
    }

    /**
     * A selected icon means the field is masked. Clicking a selected icon switches to
     * visible-password text and deselects it; clicking an unselected icon masks the field again
     * and reselects it.
     */
    private void showPsw(ImageView iv, EditText et) {
        if (iv.isSelected()) {
            et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            iv.setSelected(false);
        } else {
            et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            iv.setSelected(true);
        }
    }

    private void submit() {
        // The rapid-click guard runs before any check, so a quick repeat shows only this toast and
        // creates no dialog.
        if (GlobalUtil.isFastClick()) {
            ToastUtil.show(ModifyPasswordActivity.this, "点击次数频繁");
            return;
        }

        String oldPassword = etOldPassword.getText().toString();
        String newPassword = etNewPassword.getText().toString();
        String confirmPassword = ed_confirm_password.getText().toString();

        // The checks run in order and only the first failure is reported; a mismatch also moves
        // focus to the confirm field.
        if ("".equals(oldPassword)) {
            ToastUtil.showToast("旧密码不能为空");
        } else if (!GlobalUtil.isPass(newPassword) || newPassword.length() < 6 || newPassword.length() > 16) {
            ToastUtil.showToast("新密码必须是6-16位英文字母、数字或字符");
        } else if (!newPassword.equals(confirmPassword)) {
            ToastUtil.showToast("两次输入的密码不一致!");
            ed_confirm_password.requestFocus();
        } else {
            //新密码和确定密码均符合规范，且一致
            //显示正在加载提示框
            loadingDialog = new LoadingDialog(this);
            // The dialog is shown before the request is built, and only the handler dismisses it.
            loadingDialog.show();

            try {
                JsonStore store = new JsonStore();
                store.putPojo("oldPassword", oldPassword);
                store.putPojo("newPassword", newPassword);
                // The token comes from SettingUtil.getUserInfo. Together with both passwords and
                // the client time in milliseconds it forms the encoded POST body, and the reply
                // reaches the handler under MODIFY_PASSWORD.
                store.putPojo("token", SettingUtil.getUserInfo(getApplicationContext()).getUserToken());
                store.putPojo("currentTime", System.currentTimeMillis());
                HttpUtil.sendPostEncode(store.toJson(), "https://api.dubbing.example/api/app/userLogin/changeUserPwd", handler, MODIFY_PASSWORD, getTag());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
