/*
 * Lets the user enter a new password for the reset token received in the intent, and posts both to
 * the set-new-password endpoint. The field's watcher gates the submit button through
 * GlobalUtil.isPass, the eye icon switches the field between hidden and visible input, and onClick
 * routes clicks from both views. The icon's selected state is the shared flag that showPsw reads
 * and flips. On a success reply, the handler closes the login-related activities held by
 * MyApplication, opens LoginActivity and finishes this screen.
 */
package com.melnelix.peiyinkuangjapanese.ui.registerOrLogin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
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

import app.store.JsonStore;

public class ForgetPasswordModifyActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    private String token;
    private SubmitButton btnSubmit;
    private EditText edPass;
    private ImageView ivShowPassword;
    private static final int SET_NEW_PASSWORD = 1;
    private static final int LOGIN = 2;


    /**
     * A missing intent or an empty token extra shows an unknown-error toast and finishes the
     * screen.
     */
    private void getJumpData() {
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

    /**
     * The extra key token matches the one getJumpData reads.
     */
    public static Intent getJumpIntent(Context context, String token) {
        Intent intent = new Intent(context, ForgetPasswordModifyActivity.class);
        intent.putExtra("token", token);
        return intent;
    }

    private void setListener() {
        btnSubmit.setOnClickListener(this);
        ivShowPassword.setOnClickListener(this);
        edPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is enabled only while GlobalUtil.isPass accepts the whole current
                // text, and this is re-checked on each edit.
                if (!GlobalUtil.isPass(s.toString())) {
                    btnSubmit.setEnabled(false);
                } else {
                    btnSubmit.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setView() {
        ((TextView)findViewById(R.id.titleTt)).setText("设置新密码");
        btnSubmit = findViewById(R.id.btn_submit);
        edPass = findViewById(R.id.edPass);
        ivShowPassword = findViewById(R.id.iv_show_password);
        // The icon starts unselected, so the showPsw call at the end of onCreate takes the else
        // branch.
        ivShowPassword.setSelected(false);
    }

    /**
     * The icon's selected flag picks the branch and is then flipped, so each tap alternates the
     * input type. Trace: starting unselected, the first call sets 129 and selects the icon, and
     * the next tap sets 145 and unselects it.
     */
    private void showPsw() {
        if (ivShowPassword.isSelected()) {
            // 145 is TYPE_CLASS_TEXT (1) plus TYPE_TEXT_VARIATION_VISIBLE_PASSWORD (144).
            edPass.setInputType(145);//显示密码
            ivShowPassword.setSelected(false);
        } else {
            // 129 is TYPE_CLASS_TEXT (1) plus TYPE_TEXT_VARIATION_PASSWORD (128).
            edPass.setInputType(129);//隐藏密码
            ivShowPassword.setSelected(true);
        }

    }

    private void submit() {
        if (GlobalUtil.isFastClick()) {
            ToastUtil.show(this, "点击次数频繁");
            return;
        }
        try {
            JsonStore store = new JsonStore();
            store.putPojo("token", token);
            // The password is sent untrimmed, exactly as typed.
            store.putPojo("password", edPass.getText().toString());
            store.putPojo("currentTime", System.currentTimeMillis());
            HttpUtil.sendPostEncode(store.toJson(),
                    "https://api.app.example/api/app/userLogin/setNewPassword", handler, SET_NEW_PASSWORD,
                    getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This sits after the try, so loading begins even when the catch has only logged an
        // exception.
        btnSubmit.startLoading();
    }


    @Override
    public void onClick(View v) {
        // Both the submit button and the eye icon use this listener, and the view id picks the
        // action.
        switch (v.getId()) {
            case R.id.btn_submit:
                submit();
                break;
            case R.id.iv_show_password:
                showPsw();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_modify);
        setView();
        getJumpData();
        setListener();
        // Called once with the icon unselected, so the field opens with password input type 129
        // and the icon selected.
        showPsw();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message resets the button first, whatever its what value.
            btnSubmit.initSubmitBtn();
            switch (msg.what) {
                case 0:
                    ToastUtil.show(ForgetPasswordModifyActivity.this, R.string.network_error);
                    break;
                case SET_NEW_PASSWORD:
                    JsonStore store = new JsonStore(msg.obj.toString());
                    if (JsonStore.code0000.equals(store.getRtCode())) {
                        ToastUtil.show(ForgetPasswordModifyActivity.this, "修改成功，请重新登录");
                        // Other login-flow screens are closed before LoginActivity is started, and
                        // then this screen finishes itself.
                        MyApplication.getInstance().finishLoginActivities();
                        startActivity(LoginActivity.getJumpIntent(ForgetPasswordModifyActivity.this, true, true, ""));
                        finish();
                    } else {
                        ToastUtil.show(ForgetPasswordModifyActivity.this, store.getRtNote());
                    }
                    break;
            }
        }
    };
}
