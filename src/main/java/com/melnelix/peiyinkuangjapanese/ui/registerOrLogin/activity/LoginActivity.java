/*
 * Runs the login screen: account-and-password login, one-tap phone login through PhoneHelper, and
 * WeChat or Weibo authorization through LoginPopupWindow. LoginUtil requests report back as
 * Messages on handler. Each success code there is routed to quickLogin(json, type), which parses a
 * JsonStore, saves the user, posts a LoginEvent and records the login type in the "LOGIN_TYPE"
 * preferences. jumpToIndex then picks the next screen from the intent extras read in getJumpData
 * (isExit, needFinish, jumpToActivity). onCreate must create the helper and find the views before
 * the delayed one-tap attempt uses them.
 */
package com.melnelix.peiyinkuangjapanese.ui.registerOrLogin.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.transition.Slide;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.melnelix.peiyinkuangjapanese.IndexActivity;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.event.LoginEvent;
import com.melnelix.peiyinkuangjapanese.ui.pay.activity.ComparisonActivity;
import com.melnelix.peiyinkuangjapanese.ui.registerOrLogin.config.PhoneCallBack;
import com.melnelix.peiyinkuangjapanese.ui.registerOrLogin.config.PhoneHelper;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LoginUtil;
import com.melnelix.peiyinkuangjapanese.utils.NoRefCopySpan;
import com.melnelix.peiyinkuangjapanese.utils.SPUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.SubmitButton;
import com.melnelix.peiyinkuangjapanese.view.dialog.MultipleChoiceDialog;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import app.store.JsonStore;

import org.greenrobot.eventbus.EventBus;

/**
 *登录页
 */
public class LoginActivity extends BaseWhiteStatusActivity implements View.OnClickListener, PhoneCallBack {
    /**
     * With IS_EXIT true, both the back icon and the system back key open IndexActivity instead of
     * returning to the previous screen.
     */
    public static final String IS_EXIT = "isExit";//是否为退出
    /**
     * With NEED_FINISH true, a successful login only closes this screen and does not open
     * IndexActivity.
     */
    public static final String NEED_FINISH = "needFinish";//登陆界面是否需要finish
    public static final String JUMP_TO_ACTIVITY = "JUMP_TO_ACTIVITY";//跳转目标界面
    /**
     * Value of JUMP_TO_ACTIVITY that sends the user to ComparisonActivity after login.
     */
    public static final String COMPARISON_ACTIVITY = "COMPARISON_ACTIVITY";


    /**
     * Message.what codes handed to LoginUtil and matched in handler; handler also treats what == 0
     * as a failed request.
     */
    private static final int LOGIN = 1;
    private static final int QUICK_LOGIN = 2;
    public static final int WECHAT_LOGIN = 3;
    public static final int SINA_LOGIN = 4;
    private static final int PHONE_QUICK_LOGIN = 5;

    private EditText edName;
    private EditText edPass;
    private CheckBox cb_user_agreement;
    private TextView llRegister;
    private TextView tv_forget_password;
    private TextView tv_fast_login;
    private TextView tv_login_type;
    private ImageView ivBack;
    private ImageView iv_show_password;
    private ImageView ivWechat;
    private ImageView ivWeibo;
    private SubmitButton btnSubmit;
    private PhoneHelper mPhoneHelper;
    // 是否为退出
    private boolean isExit;
    /**
     * Defaults to false, so a successful login opens IndexActivity unless the caller asked
     * otherwise.
     */
    private boolean needFinish=false;

    // 跳转标志
    private String jumpToActivity;

    /**
     * The no-argument Handler binds to the looper of the constructing thread, which is the main
     * thread for an activity, so handleMessage may touch views.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // msg.obj carries the response JSON and must be non-null, since toString is called on
            // it. The login type passed on is 0 for password login, arg1 for QUICK_LOGIN and 2 for
            // phone one-tap.
            switch (msg.what) {
                case LOGIN:
                    quickLogin(msg.obj.toString(), 0);
                    break;
                case QUICK_LOGIN:
                    quickLogin(msg.obj.toString(), msg.arg1);
                    break;
                case PHONE_QUICK_LOGIN:
                    quickLogin(msg.obj.toString(), 2);
                    break;
                // A failed request resets the submit button and hides the one-tap loading
                // indicator; nothing is saved.
                case 0:
                    ToastUtil.show(LoginActivity.this, R.string.network_error);
                    btnSubmit.initSubmitBtn();
                    if (null!=mPhoneHelper){
                        mPhoneHelper.hideLoginLoading();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Slide transitions are used only when the caller added the "slide" extra, as the
        // five-argument getJumpIntent does, and only on API 21 and above.
        if (getIntent().hasExtra("slide") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setEnterTransition(new Slide());
            getWindow().setExitTransition(new Slide());
        }
        setContentView(R.layout.login_layout);
        // getJumpData must run first because it creates mPhoneHelper. setView then finds the views
        // that setListeners and showPsw use.
        getJumpData();
        setView();
        setListeners();
        // setView leaves the eye icon selected, so this first call switches the field to
        // visible-password input and clears the selection.
        showPsw();
        // The automatic one-tap attempt (isHand false) runs 500 ms after creation, once the views
        // exist, because initiateAuth toggles tv_fast_login.
        ThreadUtils.runOnUiThreadDelayed(() -> initiateAuth(false), 500);

    }

    private void getJumpData() {
        Intent intent = getIntent();
        if (intent != null) {
            isExit = intent.getBooleanExtra(IS_EXIT, false);
            // Reads the same intent a second time through getIntent().
            needFinish = getIntent().getBooleanExtra(NEED_FINISH, false);
            jumpToActivity = intent.getStringExtra(JUMP_TO_ACTIVITY);
        }
        // The helper registers this activity as its PhoneCallBack, so showDialog, returnToken and
        // isCanSdkAvailable calls arrive here.
        mPhoneHelper = PhoneHelper.Companion.newInstance(this, 0);
        mPhoneHelper.sdkInit();
        mPhoneHelper.setDialogShowListener(this);
    }

    /**
     * 根据需要跳转的界面进行相应的跳转
     */
    private void jumpToIndex() {
        // A comparison target wins over needFinish. Intents built by getJumpIntent carry the
        // caller's JUMP_TO_ACTIVITY.
        if (COMPARISON_ACTIVITY.equals(jumpToActivity)) {
            startActivity(ComparisonActivity.getJumpIntent(this));
            finish();
        } else {
            // The default (needFinish false) opens IndexActivity and closes this screen. Otherwise
            // the screen just closes back to its caller, using the reverse slide when it was
            // opened with the "slide" extra.
            if (!needFinish) {
                startActivity(IndexActivity.getJumpIntent(this, "", true));
                finish();
            } else if (getIntent().hasExtra("slide")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAfterTransition();
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    /**
     * @param isExit         是否为退出
     * @param needFinish     是否需要关闭登录界面
     * @param jumpToActivity 跳转界面（未使用）
     * @return 返回跳转该界面的Intent
     */
    public static Intent getJumpIntent(Context context, boolean isExit, boolean needFinish, String jumpToActivity) {
        // This overload adds no "slide" extra, so there is no slide transition and jumpToIndex
        // uses a plain finish.
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(IS_EXIT, isExit);
        intent.putExtra(NEED_FINISH, needFinish);
        intent.putExtra(JUMP_TO_ACTIVITY, jumpToActivity);
        return intent;
    }

    /**
     * @param isExit         是否为退出
     * @param needFinish     是否需要关闭登录界面
     * @param jumpToActivity 跳转界面（未使用）
     * @param animType       动画
     * @return 返回跳转该界面的Intent
     */
    public static Intent getJumpIntent(Context context, boolean isExit, boolean needFinish, String jumpToActivity, String animType) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(IS_EXIT, isExit);
        intent.putExtra(NEED_FINISH, needFinish);
        intent.putExtra(JUMP_TO_ACTIVITY, jumpToActivity);
        // Only the presence of the "slide" key is checked anywhere below, never its value.
        intent.putExtra("slide",animType);
        return intent;
    }


    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    private void setView() {
        edName = findViewById(R.id.edName);
        edPass = findViewById(R.id.edPass);
        cb_user_agreement = findViewById(R.id.cb_user_agreement);
        llRegister = findViewById(R.id.tv_register);
        btnSubmit = findViewById(R.id.btn_submit);
        // The button label is set in code rather than in the layout.
        btnSubmit.setText  ("登录");
        ivBack = findViewById(R.id.backRl);
        iv_show_password = findViewById(R.id.iv_show_password);
        tv_forget_password = findViewById(R.id.tv_forget_password);
        tv_fast_login = findViewById(R.id.tv_fast_login);
        tv_login_type = findViewById(R.id.tv_login_type);
        ivWechat = findViewById(R.id.iv_wechat);
        ivWeibo = findViewById(R.id.iv_weibo);
        // A selected icon means the next showPsw call will reveal the password.
        iv_show_password.setSelected(true);
        // LinkMovementMethod is needed so the click spans inside the checkbox text respond to
        // taps.
        cb_user_agreement.setMovementMethod(LinkMovementMethod.getInstance());
        // Two clickable spans open the user-agreement and privacy screens. updateDrawState paints
        // each span in the paint's link color with no underline.
        SpannableStringBuilder userAgreementBuilder = new SpanUtils().append("《用户使用协议》")
                .setForegroundColor(MyApplication.getAppContext().getResources().getColor(R.color.blue_006fff))
                .setClickSpan(new NoRefCopySpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        GeneralUtils.gotoUserProtocolActivity(LoginActivity.this);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(ds.linkColor);      //设置文字颜色
                        ds.setUnderlineText(false);      //去掉下划线
                    }
                }).create();
        SpannableStringBuilder privacyPolicyBuilder = new SpanUtils().append("《隐私政策》")
                .setForegroundColor(MyApplication.getAppContext().getResources().getColor(R.color.blue_006fff))
                .setClickSpan(new NoRefCopySpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        GeneralUtils.gotoPrivacyProtocolActivity(LoginActivity.this);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(ds.linkColor);      //设置文字颜色
                        ds.setUnderlineText(false);      //去掉下划线
                    }
                }).create();
        // Insertion order yields the text "同意《用户使用协议》和《隐私政策》".
        userAgreementBuilder.insert(0, "同意");
        userAgreementBuilder.append("和");
        userAgreementBuilder.append(privacyPolicyBuilder);
        cb_user_agreement.setText(userAgreementBuilder);

        // Must run after edName and tv_login_type are found.
        getLastLoginType();
    }

    @SuppressLint("WrongConstant")
    private void getLastLoginType() {
        // quickLogin stores the value. -1 means no recorded login, so the label is hidden and the
        // method returns early. 0 (password) also prefills the last account. Any other type only
        // shows the label text.
        int lastLoginType = SPUtils.getInstance("LOGIN_TYPE").getInt("LOGIN_TYPE", -1);
        if (lastLoginType == 0) {
            String loginNumber = SPUtils.getInstance("LOGIN_TYPE").getString("LOGIN_NUMBER", "");
            if (!TextUtils.isEmpty(loginNumber)) {
                edName.setText(loginNumber);
                // Moves the cursor to the end of the prefilled account.
                GeneralUtils.setSelectionToEnd(edName);
            }
        } else if (lastLoginType == -1) {
            tv_login_type.setVisibility(View.INVISIBLE);
            return;
        }
        tv_login_type.setVisibility(View.VISIBLE);
        tv_login_type.setText(GeneralUtils.getLastLoginTypeStr(lastLoginType));
    }

    private void setListeners() {
        btnSubmit.setOnClickListener(this);
        llRegister.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tv_forget_password.setOnClickListener(this);
        iv_show_password.setOnClickListener(this);
        tv_fast_login.setOnClickListener(this);
        ivWechat.setOnClickListener(this);
        ivWeibo.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_show_password:
                showPsw();
                break;
            case R.id.tv_fast_login:
                initiateAuth(true);
                break;
            case R.id.btn_submit:
                // The fast-click check runs before any validation or loading state.
                if (GlobalUtil.isFastClick()) {
                    ToastUtil.show(this, "点击次数频繁");
                    return;
                }
                // Stops here when GeneralUtils.isCanLogin rejects the agreement checkbox state.
                if (!GeneralUtils.isCanLogin(cb_user_agreement)) {
                    return;
                }
                // Loading starts before the fields are checked. Each empty-field branch resets the
                // button, and a sent request leaves it loading until handler calls quickLogin or
                // reports a failure.
                btnSubmit.startLoading();
                // The checks compare raw text with "", so whitespace-only input passes. The reply
                // comes back on handler as LOGIN, which becomes login type 0.
                if (!"".equals(edName.getText().toString())) {
                    if (!"".equals(edPass.getText().toString())) {
                        hideKeyBoard();
                        LoginUtil.Login(edName.getText().toString(), edPass.getText().toString(), handler, LOGIN);
                    } else {
                        loginPrompt("密码不能为空", "我知道了");
                        edPass.requestFocus();
                        btnSubmit.initSubmitBtn();
                    }
                } else {
                    loginPrompt("用户名不能为空", "我知道了");
                    edName.requestFocus();
                    btnSubmit.initSubmitBtn();
                }
                break;
            case R.id.backRl:
                backEven();
                break;
            case R.id.tv_register:
                Intent intentR = new Intent(this, RegisterActivity.class);
                // When this screen came from an exit, the register screen gets a "FromEnter"
                // marker. This screen closes either way.
                if (isExit)
                    intentR.putExtra("FromEnter", "LoginActivity");
                startActivity(intentR);
                finish();
                break;
            case R.id.iv_clear_text:
                edName.setText("");
                break;
            case R.id.tv_forget_password:
                startActivity(new Intent(this, ForgetPasswordActivity.class));
                break;
            case R.id.iv_weibo: {
                if (!GeneralUtils.isCanLogin(cb_user_agreement)) {
                    return;
                }
                // Weibo authorization is started with 2 and WeChat with 1. Their success listener
                // goes straight to jumpToIndex, bypassing quickLogin, so no LOGIN_TYPE is recorded
                // on this path.
                LoginPopupWindow window = new LoginPopupWindow(this, false, true);
                window.setLoginListener(new LoginPopupWindow.OnLoginListener() {
                    @Override
                    public void onLogin() {
                        jumpToIndex();
                    }
                });
                window.authorizationLogin(2);
                break;
            }
            case R.id.iv_wechat: {
                if (!GeneralUtils.isCanLogin(cb_user_agreement)) {
                    return;
                }
                LoginPopupWindow window = new LoginPopupWindow(this, false, true);
                window.setLoginListener(new LoginPopupWindow.OnLoginListener() {
                    @Override
                    public void onLogin() {
                        jumpToIndex();
                    }
                });
                window.authorizationLogin(1);
                break;
            }
            default:
                break;
        }
    }

    private void showPsw() {
        // Toggles between visible and masked input. The selection flag records which state the
        // next tap will switch to.
        if (iv_show_password.isSelected()) {
            edPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            iv_show_password.setSelected(false);
        } else {
            edPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            iv_show_password.setSelected(true);
        }
        // Keeps the cursor at the end after the input type changes.
        GeneralUtils.setSelectionToEnd(edPass);
    }

    private void hideKeyBoard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when some view holds focus, since the window token comes
        // from that view.
        if (null != inputMethodManager
                && null != getCurrentFocus()) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * @param msg 提示内容
     */
    private void loginPrompt(String msg, String btnText) {
        MultipleChoiceDialog.Builder builder = new MultipleChoiceDialog.Builder(this);
        builder.setMessage(msg);
        builder.setNegativeButton(btnText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void backEven() {
        // Both the back icon and the system back key go through here.
        if (isExit) {
            startActivity(new Intent(this, IndexActivity.class));
            finish();
        } else
            super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        backEven();
    }

    /**
     * Every outcome first resets the button and the one-tap loading indicator.
     */
    private void quickLogin(String json, int loginType) {
        btnSubmit.initSubmitBtn();
        if (null!=mPhoneHelper){
            mPhoneHelper.hideLoginLoading();
        }
        JsonStore result = new JsonStore(json);
        // On code0000 the user is saved. Only when saveUserInfo returns true is the event posted,
        // the type recorded and navigation done. For example, a password login stores LOGIN_TYPE 0
        // and the trimmed account, which getLastLoginType prefills next time.
        if (JsonStore.code0000.equals(result.getRtCode())) {
            if (LoginUtil.saveUserInfo(this, result.getOutPojo(), true)) {
                EventBus.getDefault().post(new LoginEvent(0));
                SPUtils.getInstance("LOGIN_TYPE").put("LOGIN_TYPE", loginType);
                if (loginType == 0) {
                    SPUtils.getInstance("LOGIN_TYPE").put("LOGIN_NUMBER", edName.getText().toString().trim());
                }
                if (null!=mPhoneHelper){
                    // The helper is released only after a successful save, just before leaving the
                    // screen.
                    mPhoneHelper.releaseHelper();
                }
                jumpToIndex();

            } else {
                ToastUtil.show(this, R.string.data_load_error);
            }
        } else if (JsonStore.code0003.equals(result.getRtCode())) {  //没有权限
            ToastUtil.show(this, R.string.permission_error);
        } else {
            // Any other code shows the server note from getRtNote.
            ToastUtil.show(this, result.getRtNote());
            btnSubmit.initSubmitBtn();
        }
    }

    //一键登录授权
    private void initiateAuth(boolean isHand) {
        // With the SDK available, auth starts with the arguments 5000 and isHand and the
        // fast-login link stays visible. Otherwise the link is hidden.
        if (null!=mPhoneHelper&&mPhoneHelper.isCanSdkAvailable()){
            mPhoneHelper.initiateAuth(5000, isHand);
            tv_fast_login.setVisibility(View.VISIBLE);
        }else {
            tv_fast_login.setVisibility(View.GONE);
        }

    }

    @Override
    public void showDialog(boolean isShow, String msg) {
    }

    @Override
    public void returnToken(String token) {
        // An empty token hides the fast-login link. Otherwise the token is exchanged for a login.
        if (TextUtils.isEmpty(token)){
            tv_fast_login.setVisibility(View.GONE);
        }else {
            getResultWithToken(token);
        }
    }

    @Override
    public void isCanSdkAvailable(boolean isSdkAvailable) {
        // The SDK availability callback alone decides whether the fast-login link is shown.
        if (isSdkAvailable){
            tv_fast_login.setVisibility(View.VISIBLE);
        }else {
            tv_fast_login.setVisibility(View.GONE);
        }
    }


    private void getResultWithToken(String token) {
        // 不输出token本身
        LogUtils.i("需要的token：***");
        // This calls the one-argument overload, which sends the token, not the two-argument result
        // handler.
        quickLogin(token);
    }

    /**
     * 使用一键登录token登录
     */
    private void quickLogin(String token) {
        // An empty token sends no request. The reply arrives on handler as PHONE_QUICK_LOGIN, so
        // login type 2 is recorded.
        if (TextUtils.isEmpty(token))
            return;
        LoginUtil.quickLogin(token, handler, PHONE_QUICK_LOGIN);
    }
}
