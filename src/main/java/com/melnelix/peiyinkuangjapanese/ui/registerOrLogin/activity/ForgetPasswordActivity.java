/*
 * Takes an account identifier typed by the user, posts it with the stored user token and the
 * current time to the forget-password check endpoint, and sends the user to the next screen based
 * on the server's reply. The edit field's watcher enables the submit button. A click goes through
 * onClick to submit, and the reply comes back to the handler as a message with what FORGET_PSW.
 * The phoneNumber field is written in submit and read later by the handler, so it carries the
 * trimmed input across the asynchronous call.
 */
package com.melnelix.peiyinkuangjapanese.ui.registerOrLogin.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.SubmitButton;

import app.store.JsonStore;

public class ForgetPasswordActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    private EditText etIden;
    private SubmitButton btnSubmit;
    public static final String IDEN = "iden";
    private String phoneNumber;
    private static final int FORGET_PSW = 1;
    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper. Every
     * message first resets the submit button, so loading stops on failure and on success alike. A
     * message with what 0 is shown as a network error.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            btnSubmit.initSubmitBtn();
            switch (msg.what) {
                case 0:
                    ToastUtil.show(ForgetPasswordActivity.this, R.string.network_error);
                    break;
                case FORGET_PSW:
                    JsonStore store = new JsonStore(msg.obj.toString());
                    // On the success code the stored user info is cleared, then missing reply
                    // fields become empty strings so the routing below can test them with equals.
                    // Phone wins over email: a reply with both goes to the phone check screen, and
                    // a reply with neither means the account has no password to recover.
                    if (JsonStore.code0000.equals(store.getRtCode())) {
                        SettingUtil.clearUserInfo(ForgetPasswordActivity.this);
                        String phone = store.getPojoValue("phone") == null ? "" : store.getPojoValue("phone").toString();
                        String token = store.getPojoValue("token") == null ? "" : store.getPojoValue("token").toString();
                        String email = store.getPojoValue("email") == null ? "" : store.getPojoValue("email").toString();
                        String userName = store.getPojoValue("userName") == null ? "" : store.getPojoValue("userName").toString();
                        if (!"".equals(phone)) {
                            // Passes both the phone from the server reply and the phone the user
                            // typed.
                            startActivity(ForgetPasswordPhoneCheckActivity.getJumpIntent(ForgetPasswordActivity.this, phone, phoneNumber, token, email, userName));
                        } else if (!"".equals(email)) {
                            startActivity(ForgetPasswordEmailCheckActivity.getJumpIntent(ForgetPasswordActivity.this, token, email, userName));
                        } else {
                            ToastUtil.show(ForgetPasswordActivity.this, "此账号为第三方社交账号直接授权登录，无需找回密码。");
                        }
                    } else {
                        // Any other code shows the server's note as given.
                        ToastUtil.show(ForgetPasswordActivity.this, store.getRtNote());
                    }
                    break;
            }
        }
    };

    private void setListener() {
        btnSubmit.setOnClickListener(this);
        etIden.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text enables the button and clearing the field disables it again,
                // so submit is normally reached only with text present.
                if (s.length() > 0) {
                    btnSubmit.setSubmitBtnEnable(true);
                } else {
                    btnSubmit.setSubmitBtnEnable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setView() {
        ((TextView)findViewById(R.id.titleTt)).setText("忘记密码");
        btnSubmit = findViewById(R.id.btn_submit);
        etIden = findViewById(R.id.et_iden);
    }

    private void submit() {
        // A tap that GlobalUtil.isFastClick flags shows a toast and sends nothing.
        if (GlobalUtil.isFastClick()) {
            ToastUtil.show(this, "点击次数频繁");
            return;
        }
        // This length check counts untrimmed text, while the value sent is trimmed, so input of
        // only spaces passes here and goes out as an empty phone.
        if (etIden.getText().toString().length() == 0) {
            ToastUtil.show(this, "请输入正确的用户凭证");
            return;
        }
        try {
            JsonStore store = new JsonStore();
            phoneNumber = etIden.getText().toString().trim();
            store.putPojo("phone", phoneNumber);
            store.putPojo("token", SettingUtil.getUserToken());
            store.putPojo("currentTime", System.currentTimeMillis());
            // The reply is delivered to handler tagged FORGET_PSW, and getTag() is passed along
            // with the request.
            HttpUtil.sendPostEncodeAndResultDecode(store.toJson(),
                    "https://api.app.example/api/app/userLogin/checkUserOnForgetPwd", handler, FORGET_PSW,
                    getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This sits outside the try, so loading also starts when the catch has only logged an
        // exception.
        btnSubmit.startLoading();
    }


    @Override
    public void onClick(View v) {
        // Only the submit button is registered with this listener, so other ids fall through.
        switch (v.getId()) {
            case R.id.btn_submit:
                submit();
                break;
        }
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        // setView must run first, because setListener attaches listeners to the views it looks up.
        setView();
        setListener();
    }
}
