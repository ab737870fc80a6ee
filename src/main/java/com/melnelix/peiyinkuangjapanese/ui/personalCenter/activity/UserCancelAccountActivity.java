/*
 * An account deletion screen that runs in one of two modes, chosen by the "type" extra. In cancel
 * mode it asks for the login password, but only when the stored user info marks one. In status
 * mode it only shows when a pending request was submitted. On submit, onClick calls submit(),
 * which checks for fast clicks and the password and then asks for confirmation before
 * sendCancelRequest posts the request. The reply reaches the handler as CANCEL_USER and setData
 * acts on its return code. hasPwd is set in initView and read when submitting, so initView must
 * run before any submit.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.telriro.commonlib.utils.MD5Util;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import app.store.JsonStore;

public class UserCancelAccountActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    /**
     * Any type other than TYPE_CANCEL selects the status layout, and a missing extra defaults to
     * TYPE_CANCEL.
     */
    public static final int TYPE_STATUS = 4;//注销审核

    public static final int TYPE_CANCEL = 5;//注销账号

    /**
     * Message what passed to HttpUtil for the cancel request; the handler routes it to setData.
     */
    private static final int CANCEL_USER = 1;

    private TextView tv_submit;
    private TextView tv_status;
    private EditText edt_password;
    private LinearLayout ll_cancel_account;
    private LinearLayout ll_account_status;
    /**
     * Set only in status mode, from the "logId" extra.
     */
    private String logId;

    /**
     * Stays false in status mode and for accounts without a login password. It decides both
     * whether an empty password blocks submit and whether a password is sent.
     */
    private boolean hasPwd = false;//是否设置了密码

    private void initView() {
        edt_password = findViewById(R.id.edt_password);
        tv_submit = findViewById(R.id.tv_submit);
        ll_cancel_account = findViewById(R.id.ll_cancel_account);
        ll_account_status = findViewById(R.id.ll_account_status);
        tv_status = findViewById(R.id.tv_status);

        int status = getIntent().getIntExtra("type",TYPE_CANCEL);
        if(status ==TYPE_CANCEL){ //注销账号
            ll_cancel_account.setVisibility(View.VISIBLE);
            ll_account_status.setVisibility(View.GONE);

            //密码状态：0有登录密码，有密码的需要输入登录密码才行
            hasPwd = (SettingUtil.getUserInfo(this).getPwdIden()).equals("0");
            if(hasPwd){
                edt_password.setVisibility(View.VISIBLE);
                findViewById(R.id.v_line).setVisibility(View.VISIBLE);
            }
        }else{//注销状态
            ll_cancel_account.setVisibility(View.GONE);
            ll_account_status.setVisibility(View.VISIBLE);
            // Falls back to the current time when the intent carries no "createTime".
            long createTime = getIntent().getLongExtra("createTime", GlobalUtil.getCurrentTime());
            logId = getIntent().getStringExtra("logId");
            String createTimeStr = DateUtil.longToString(createTime, "yyyy年MM月dd日 HH:mm:ss");
            tv_status.setText(String.format("您已于%s提交注销帐号申请，目前正在审核中。",createTimeStr));
        }
    }

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CANCEL_USER:
                    setData(msg.obj.toString());
                    break;
                // A message with what 0 shows the network error toast instead of parsing a reply.
                case 0:
                    ToastUtil.showToast(R.string.network_error);
                    break;
                default:
                    break;
            }
        }
    };

    private void sendCancelRequest(String pwd) {
        try {
            JsonStore jsq = new JsonStore();
            jsq.putPojo("token", SettingUtil.getUserToken());
            jsq.putPojo("currentTime", GlobalUtil.getCurrentTime());
            if (hasPwd) {
                // The password is sent only as its MD5 hash and only when hasPwd is true, so
                // passwordless accounts send just the token and time.
                jsq.putPojo("password", MD5Util.MD5(pwd));
            }
            // The reply is delivered to the handler under CANCEL_USER; getTag() is passed along as
            // the request tag.
            HttpUtil.sendPostEncode(jsq.toJson(),
                    "https://api.dubapp.example/api/app/v1/user/cancelUser", handler,
                    CANCEL_USER, getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setData(String json) {
        JsonStore ttl = new JsonStore(json);
        String result = ttl.getRtCode();

        if (JsonStore.code0000.equals(result)) {
            // Disabling submit stops a second request during the 1500 ms before the screen closes.
            tv_submit.setEnabled(false);
            //注销成功
            SnackbarUtils.with(ll_cancel_account).setMessage("账号注销成功！").show();
            // Logs out at once; navigation to IndexActivity and finish() are delayed 1500 ms so
            // the snackbar stays visible.
            LoginUtil.out();
            ThreadUtils.runOnUiThreadDelayed(() -> {
                IndexActivity.start(UserCancelAccountActivity.this);
                finish();
            },1500);
        } else if (JsonStore.code0003.equals(result)) {
            // On code0003 the login popup opens, anchored to the submit button, and the screen
            // stays open.
            new LoginPopupWindow(this).show(tv_submit);
        } else {
            ToastUtil.showLongToast(ttl.getRtNote());
        }
    }

    private void setListener() {
        tv_submit.setOnClickListener(this);
    }

    /**
     * A null context is ignored. logId and createTime are only read in status mode, so callers in
     * cancel mode may pass placeholders.
     */
    public static void start(Context context, int type, String logId, long createTime) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, UserCancelAccountActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("logId", logId);
        intent.putExtra("createTime", createTime);
        context.startActivity(intent);
    }

    private void submit() {
        if (GlobalUtil.isFastClick()){
            ToastUtil.show(this, "点击次数频繁");
            return;
        }

        // Trimmed, so a password of only spaces counts as empty when hasPwd is true.
        String pwd = edt_password.getText().toString().trim();
        if (hasPwd && TextUtils.isEmpty(pwd)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }

        // The request is sent only after the confirm button; pwd is captured at click time, so
        // edits made while the dialog is open are not sent.
        GeneralUtils.showToastDialog(this, "温馨提示", "即将提交注销申请，申请一旦提交成功将无法撤销，是否继续?", "取消", "确定", (dialog, which) -> {
            dialog.dismiss();
            sendCancelRequest(pwd);
        });
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == R.id.tv_submit) {
            submit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_cancel_account);
        initView();
        setListener();
    }
}
