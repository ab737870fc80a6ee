/*
 * Lets the user change the user name. The field is prefilled with the stored name, and a text
 * watcher enables submit only for lengths 3 to 16. Submitting posts the trimmed name. The handler
 * gets code 1 with the server reply or code 0 on a network failure. On success, the stored
 * UserInfo takes the new name, an update event is posted and the screen closes. On failure, the
 * submit button returns and the spinner is hidden.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.activity;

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

import v3.ApiResponse;

/**
 * 更改用户名
 *
 */
public class ModifyUserNameActivity extends BaseWhiteStatusActivity {

    private EditText usernameInput;
    private TextView submitView;
    private ImageView loadingView;
    private ImageView finishView;
    private FrameLayout submitLayout;
    /**
     * The trimmed name is captured at submit time and reused on success, so the saved name matches
     * what was sent even if the field changed while the request was running.
     */
    private String newUserName;

    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 0 is the network-error path. It restores the submit UI so the user can
                // retry.
                case 0:
                    resetAfterFailure();
                    ToastUtil.show(ModifyUserNameActivity.this, R.string.network_error);
                    break;
                case 1:
                    handleSaveResult(msg.obj.toString());
                    break;
            }
        }
    };

    private void hideLoading(){
        if(loadingView != null){
            loadingView.clearAnimation();
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the success state: the tick appears and the submit text stays hidden. It is called
     * only just before finish().
     */
    private void resetSubmitUi() {
        submitLayout.setEnabled(true);
        submitView.setEnabled(true);
        hideLoading();
        finishView.setVisibility(View.VISIBLE);
    }


    public static Intent createIntent(Context context){
        return new Intent(context, ModifyUserNameActivity.class);
    }

    private void resetAfterFailure(){
        submitLayout.setEnabled(true);
        submitView.setEnabled(true);
        submitView.setVisibility(View.VISIBLE);
        finishView.setVisibility(View.GONE);
        hideLoading();
    }

    /**
     * The local UserInfo is updated only after the server confirms. The posted event, with
     * arguments 0 and true, runs before the activity finishes.
     */
    private void handleSaveResult(String result){
        final ApiResponse response = new ApiResponse(result);
        if(ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            resetSubmitUi();
            UserInfo userInfo = SettingUtil.getUserInfo(this);
            userInfo.setUserName(newUserName);
            SettingUtil.saveUserInfo(userInfo, this);
            ToastUtil.show(this , "修改成功!");
            SettingUtil.postUpdateInfoEvent(0, true);
            finish();
        }else{
            resetAfterFailure();
            ToastUtil.showToast(response.getMessage());
        }
    }

    /**
     * The length is checked after trimming, but the watcher counts raw characters. For example, "
     * ab " has 4 characters and enables the button, yet trims to "ab" of length 2, so this toast
     * is shown.
     */
    private void submitUserName(){
        newUserName = usernameInput.getText().toString().trim();
        if(newUserName.length() < 3 || newUserName.length() > 16) {
            ToastUtil.show(this, "请输入长度为3~16个字符之间的用户名");
            return;
        }
        startSubmitLoading();
        ApiResponse request = new ApiResponse();
        try {
            request.put("token", SettingUtil.getUserToken());
            request.put("userName", newUserName);
            request.put("currentTime",GlobalUtil.getCurrentTime());
            String entity = request.toEntity();
            HttpUtil.sendPostEncode(entity,"https://api.dubbing.example/api/app/v1/user/saveUserSimpleInfo", handler, 1, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        ((TextView) findViewById(R.id.titleTt)).setText("修改用户名");
        usernameInput = (EditText) findViewById(R.id.ed_username);
        submitView = (TextView) findViewById(R.id.tv_submit);
        loadingView = (ImageView) findViewById(R.id.iv_loading);
        finishView = (ImageView) findViewById(R.id.iv_finish);
        submitLayout = (FrameLayout) findViewById(R.id.fl_submit);
        // Submit starts disabled. The prefill below happens before setListener adds the watcher,
        // so the button stays off until the user edits the field.
        submitLayout.setEnabled(false);
        String nickName = SettingUtil.getUserInfo(this).getUserName();
        usernameInput.setText(nickName);
        GeneralUtils.setSelectionToEnd(usernameInput);
        submitView.setEnabled(false);
    }

    private void showSubmitLoading(){
        Animation mLoadingAnimation = AnimationUtils.loadAnimation(this, R.anim.video_loading);
        LinearInterpolator lin = new LinearInterpolator();
        mLoadingAnimation.setInterpolator(lin);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.startAnimation(mLoadingAnimation);
    }

    private void startSubmitLoading(){
        submitLayout.setEnabled(false);
        submitView.setEnabled(false);
        submitView.setVisibility(View.GONE);
        showSubmitLoading();
    }

    private void setListener(){
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitUserName();
            }
        });
        usernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The same 3 to 16 range as submitUserName, but on the untrimmed text.
                int length = s.toString().length();
                if(length >= 3 && length <=16){
                    submitLayout.setEnabled(true);
                    submitView.setEnabled(true);
                }else{
                    submitLayout.setEnabled(false);
                    submitView.setEnabled(false);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_user_name);
        initViews();
        setListener();
    }

}
