/*
 * Lets the user change their user name. The current name is loaded from SettingUtil into the
 * input, and submit stays disabled until an edit leaves between 3 and 16 characters. Submitting
 * trims the name, keeps it in username, shows a loader and posts it to the server through HttpUtil
 * with the handler. On a success reply, that same username is written into the locally stored
 * UserInfo, an update event is posted and the screen closes. Otherwise the button is restored and
 * the server's note is shown.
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
import com.melnelix.peiyinkuangjapanese.base.model.UserInfo;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;

import app.store.JsonStore;

public class ModifyUserNameActivity extends BaseWhiteStatusActivity {

    /**
     * Message code given to HttpUtil, so the reply reaches handler with this what value.
     */
    private static final int SAVE_USER_NAME = 1;

    private EditText edUserName;
    private TextView tvSubmit;
    private ImageView ivLoading;
    private ImageView ivFinish;
    private FrameLayout flSubmit;

    /**
     * The trimmed name last sent to the server. saveUserName stores this value rather than
     * whatever the input holds when the reply arrives.
     */
    private String username;

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A message with what 0 is treated as a network failure. It restores the submit
                // button so the user can retry, and shows a toast.
                case 0:
                    initSubmitBtn();
                    ToastUtil.show(ModifyUserNameActivity.this, R.string.network_error);
                    break;
                case SAVE_USER_NAME:
                    saveUserName(msg.obj.toString());
                    break;
            }
        }
    };

    public static Intent getJumpIntent(Context c) {
        return new Intent(c, ModifyUserNameActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_user_name);
        // setView runs before setListener, so loading the stored name into the input does not fire
        // the length watcher. Submit therefore stays disabled until the user edits the text.
        setView();
        setListener();
    }

    private void setListener() {
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendModifyUserNameRequest();
            }
        });
        edUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Counts untrimmed characters. For example, two letters padded with two spaces on
                // each side give 6 and enable submit, but the trimmed check in
                // sendModifyUserNameRequest sees 2 and rejects the name.
                String inputContent = editable.toString();
                int length = inputContent.length();
                if (length >= 3 && length <= 16) {//用户名的长度限制
                    flSubmit.setEnabled(true);
                    tvSubmit.setEnabled(true);
                } else {
                    flSubmit.setEnabled(false);
                    tvSubmit.setEnabled(false);
                }
            }
        });
    }

    private void setView() {
        TextView titleTt = (TextView)findViewById(R.id.titleTt);
        titleTt.setText("修改用户名");
        edUserName = (EditText) findViewById(R.id.ed_username);
        tvSubmit = (TextView) findViewById(R.id.tv_submit);
        ivLoading = (ImageView) findViewById(R.id.iv_loading);
        ivFinish = (ImageView) findViewById(R.id.iv_finish);
        flSubmit = (FrameLayout) findViewById(R.id.fl_submit);
        // The frame and the submit text both start disabled, and only the text watcher enables
        // them.
        flSubmit.setEnabled(false);
        UserInfo userInfo = SettingUtil.getUserInfo(this);
        String userName = userInfo.getUserName();
        edUserName.setText(userName);
        GeneralUtils.setSelectionToEnd(edUserName);
        tvSubmit.setEnabled(false);
    }

    private void sendModifyUserNameRequest() {
        // Kept in a field so that saveUserName can store exactly the value that was sent.
        username = edUserName.getText().toString().trim();
        int length = username.length();
        // Applies the same 3 to 16 bound as the watcher, but to the trimmed text.
        if (length < 3 || length > 16) {
            ToastUtil.show(this, "请输入长度为3~16个字符之间的用户名");
            return;
        }
        // The loader replaces the submit text until the reply arrives as SAVE_USER_NAME.
        startLoading();
        JsonStore store = new JsonStore();
        try {
            store.putPojo("token", SettingUtil.getUserToken());
            store.putPojo("userName", username);
            store.putPojo("currentTime", GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(store.toJson(), "https://api.service.example/api/app/v1/user/saveUserSimpleInfo", handler, SAVE_USER_NAME, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveUserName(String json) {
        JsonStore store = new JsonStore(json);
        if (JsonStore.code0000.equals(store.getRtCode())) {
            finishLoading();
            UserInfo userInfo = SettingUtil.getUserInfo(this);
            // setUserName is the only change made to the stored UserInfo before it is saved back.
            userInfo.setUserName(username);
            SettingUtil.saveUserInfo(userInfo, this);
            ToastUtil.show(this, "修改成功!");
            SettingUtil.postUpdateInfoEvent(0, true);

            finish();
        } else {
            // On failure, the submit button is restored so the user can retry with another name.
            initSubmitBtn();
            ToastUtil.showToast(store.getRtNote());
        }
    }

    private void startLoading() {
        flSubmit.setEnabled(false);
        tvSubmit.setEnabled(false);
        tvSubmit.setVisibility(View.GONE);
        showLoadingAnimation();
    }

    private void showLoadingAnimation() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.video_loading);
        LinearInterpolator interpolator = new LinearInterpolator();
        animation.setInterpolator(interpolator);
        ivLoading.setVisibility(View.VISIBLE);
        ivLoading.startAnimation(animation);
    }

    /**
     * Shows the finish icon while the submit text stays hidden, just before the screen closes.
     */
    private void finishLoading() {
        flSubmit.setEnabled(true);
        tvSubmit.setEnabled(true);
        clearLoadingAnimation();
        ivFinish.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses startLoading: it re-enables the frame and text, shows the submit text again, and
     * hides both the finish icon and the loader.
     */
    private void initSubmitBtn() {
        flSubmit.setEnabled(true);
        tvSubmit.setEnabled(true);
        tvSubmit.setVisibility(View.VISIBLE);
        ivFinish.setVisibility(View.GONE);
        clearLoadingAnimation();
    }

    /**
     * 清除加载动画
     */
    private void clearLoadingAnimation() {
        if (ivLoading != null) {
            ivLoading.clearAnimation();
            ivLoading.setVisibility(View.GONE);
        }
    }
}
