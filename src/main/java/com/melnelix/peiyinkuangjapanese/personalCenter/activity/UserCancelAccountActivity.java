/*
 * Lets a user apply to close the account, or shows that an application is already under review,
 * depending on the status extra given to start. In form mode a confirmed submission posts the
 * token, plus an MD5 hash of the password when the stored user info calls for one. The reply comes
 * back through the handler as message 1. A successful reply logs out locally and returns to the
 * index screen after 1.5 seconds.
 */
package com.melnelix.peiyinkuangjapanese.personalCenter.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.melnelix.peiyinkuangjapanese.IndexActivity;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.utils.DateUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LoginUtil;
import com.melnelix.peiyinkuangjapanese.utils.MD5Util;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import v3.ApiResponse;

/**
 * 注销账户
 */
public class UserCancelAccountActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    private EditText passwordInput;
    private TextView submitText;
    private LinearLayout cancelLayout;//注销申请布局
    private LinearLayout statusLayout;// 提交成功布局
    /**
     * Holds the under-review message, which is filled in only when the screen opens with a status
     * other than 5.
     */
    private TextView statusText;


    /**
     * Message 0 means the request failed and only shows a toast; message 1 carries the reply body
     * of the cancel request.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://从服务器获取数据失败
                    ToastUtil.showToast(R.string.network_error);
                    break;
                case 1: //申请注销账号
                    handleCancelResponse(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 判断是否需要输入密码
     */
    private boolean needPassword = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_cancel_account);
        initView();
        setListener();
    }

    /**
     * 注销账号，需要重新登录返回到首页
     */
    private void returnToIndex() {
        //返回到主页
        IndexActivity.start(this);
        // finish() removes this screen so that going back after the logout does not return to it.
        finish();
    }

    private void onConfirmCancel(String password, DialogInterface dialog, int which) {
        dialog.dismiss();
        // The password is the trimmed text captured when the dialog opened, not the field's
        // current text.
        requestCancelAccount(password);
    }

    /**
     * 提交后台要注销得账户
     */
    private void requestCancelAccount(String password) {
        try {
            ApiResponse response = new ApiResponse();
            response.put("token", SettingUtil.getUserToken());
            response.put("currentTime", GlobalUtil.getCurrentTime());
            if (needPassword) {
                // The password is sent only as its MD5 hash and only when needPassword is true;
                // otherwise no password key is posted.
                password = MD5Util.MD5(password);
                response.put("password", password);
            }
            // The reply comes back to the handler as message 1.
            HttpUtil.sendPostEncode(response.buildParams(), "https://api.app.example/api/app/v1/user/cancelUser", handler, 1, getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回数据处理
     *
     * @param jsonStr
     */
    private void handleCancelResponse(String jsonStr) {
        ApiResponse response = new ApiResponse(jsonStr);
        if (ApiResponse.SUCCESS.equals(response.getCode())) {
            // The submit control is disabled so the already-cancelled account cannot be submitted
            // again during the delay.
            submitText.setEnabled(false);
            SnackbarUtils
                    .with(cancelLayout)
                    .setMessage("账号注销成功！")
                    .show();
            LoginUtil.out();
            // The 1500 ms delay leaves the snackbar visible before the screen is replaced by the
            // index screen.
            ThreadUtils.runOnUiThreadDelayed(() -> returnToIndex(), 1500);

        } else if (ApiResponse.TOKEN_INVALID.equals(response.getCode())) { //跳转到登录界面
            // An expired token opens the login popup, anchored to the submit label.
            new LoginPopupWindow(this).show(submitText);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    /**
     * A null context is ignored; a status of 5 opens the application form, and any other value
     * shows the review notice with createTime.
     */
    public static void start(Context context, int status, String logId, long createTime) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, UserCancelAccountActivity.class);
        intent.putExtra("type", status);
        intent.putExtra("logId", logId);
        intent.putExtra("createTime", createTime);
        context.startActivity(intent);
    }

    private void submitCancel() {
        // Repeated taps within the fast-click window are rejected before any input is read.
        if (GlobalUtil.isFastClick()) {
            ToastUtil.show(this, "点击次数频繁");
            return;
        }
        String password = passwordInput.getText().toString().trim();
        //是否含有密码
        if (needPassword) {
            // An empty password blocks submission only when the account needs one; otherwise the
            // field is ignored.
            if (TextUtils.isEmpty(password)) {
                Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // The request is sent only from this dialog's callback, after the user confirms.
        GeneralUtils.showToastDialog(this, "温馨提示", "即将提交注销申请，申请一旦提交成功将无法撤销，是否继续?",
                "取消", "确定", (dialog, which) -> onConfirmCancel(password, dialog, which));
    }


    /**
     * 初始化视图
     */
    private void initView() {
        passwordInput = (EditText) findViewById(R.id.edt_password);
        submitText = (TextView) findViewById(R.id.tv_submit);

        cancelLayout = (LinearLayout) findViewById(R.id.ll_cancel_account);
        statusLayout = (LinearLayout) findViewById(R.id.ll_account_status);
        statusText = (TextView) findViewById(R.id.tv_status);
        //获取账户注销状态
        int accountState = getIntent().getIntExtra("type", 5);
        //注销账户开始的布局
        if (accountState == 5) {
            cancelLayout.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.GONE);
            // A password is required only when the stored pwdIden equals "0"; the field and its
            // divider are shown only in that case.
            needPassword = SettingUtil.getUserInfo(this).getPwdIden().equals("0");
            if (needPassword) {
                passwordInput.setVisibility(View.VISIBLE);
                findViewById(R.id.v_line).setVisibility(View.VISIBLE);
            }
        }
        //账户注销申请审核中
        else {
            cancelLayout.setVisibility(View.GONE);
            statusLayout.setVisibility(View.VISIBLE);
            // Without a createTime extra the notice shows the current time.
            long time = getIntent().getLongExtra("createTime", GlobalUtil.getCurrentTime());
            String logId = getIntent().getStringExtra("logId");
            String timeStr = DateUtil.longToString(time, "yyyy年MM月dd日 HH:mm:ss");
            statusText.setText(String.format("您已于%s提交注销帐号申请，目前正在审核中。", timeStr));
        }
    }

    /**
     * 初始化监听
     */
    private void setListener() {
        submitText.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the submit label is registered with this listener, so this single case handles
            // every click.
            case R.id.tv_submit://处理是否需要密码提交新请求注销账号
                submitCancel();
                break;
        }

    }
}
