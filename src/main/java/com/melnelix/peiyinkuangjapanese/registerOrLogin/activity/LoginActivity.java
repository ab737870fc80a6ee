/*
 * Runs the login screen. It reads the launch extras, starts a phone-number authentication helper,
 * builds the agreement checkbox, and then accepts password login, one-tap phone login or a
 * third-party login popup. Password and one-tap requests go through LoginUtil with the shared
 * handler, which routes each reply by its message code into handleLoginResult. On success,
 * handleLoginResult stores the user data and login type, releases the helper and calls
 * navigateAfterLogin, which picks the next screen from the needFinish and JUMP_TO_ACTIVITY extras.
 * The stored login type is read again on the next launch to prefill the number and label the last
 * method used.
 */
package com.melnelix.peiyinkuangjapanese.registerOrLogin.activity;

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

import com.blankj.utilcode.util.i0_2;
import com.blankj.utilcode.util.u_2;
import com.melnelix.peiyinkuangjapanese.IndexActivity;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.event.LoginEvent;
import com.melnelix.peiyinkuangjapanese.pay.activity.ComparisonActivity;
import com.melnelix.peiyinkuangjapanese.registerOrLogin.config.PhoneCallBack;
import com.melnelix.peiyinkuangjapanese.registerOrLogin.config.PhoneHelper;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.LoginUtil;
import com.melnelix.peiyinkuangjapanese.utils.NoRefCopySpan;
import com.melnelix.peiyinkuangjapanese.utils.SPUtils;
import com.melnelix.peiyinkuangjapanese.utils.SpanUtils;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.SubmitButton;
import com.melnelix.peiyinkuangjapanese.view.dialog.MultipleChoiceDialog;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import org.greenrobot.eventbus.c_2;

import network.ApiResponse;

/**
 * Also serves as the PhoneCallBack for its own PhoneHelper, so availability and token results
 * arrive through isCanSdkAvailable and returnToken.
 */
public class LoginActivity extends BaseWhiteStatusActivity implements View.OnClickListener, PhoneCallBack {
    private EditText usernameEdit;
    private EditText passwordEdit;
    private CheckBox agreementCheck;
    private TextView registerView,loginTypeView,fastLoginView,forgetPasswordView;
    private ImageView backView, weiboView,wechatView;
    private ImageView showPasswordView;
    private SubmitButton submitButton;

    /**
     * Set from the isExit extra. When true, back navigation opens IndexActivity instead of
     * returning, and the register screen is told it came from here.
     */
    private boolean exitApp;
    /**
     * When false, a successful login opens IndexActivity. When true, this screen only closes,
     * unless jumpActivity overrides both.
     */
    private boolean needFinish = false;
    /**
     * Only the value COMPARISON_ACTIVITY changes navigation. Any other value, including null,
     * falls through to the needFinish rules.
     */
    private String jumpActivity;
    /**
     * Created in initData and released after a successful login. Each use below checks it for null
     * first.
     */
    private PhoneHelper phoneHelper;

    /**
     * Receives login replies. The what field selects the case: 0 shows the network error, 1 is a
     * password login saved as type 0, 2 takes its type from arg1, and 5 is the one-tap login from
     * quickLogin saved as type 2. Other codes are ignored.
     */
    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ToastUtil.show(LoginActivity.this, R.string.network_error);
                    // Resets the button and the helper's loading view so the user can try again.
                    submitButton.initSubmitBtn();
                    if (phoneHelper != null){
                        phoneHelper.hideLoginLoading();
                    }
                    break;
                case 1:
                    // msg.obj must be non-null for codes 1, 2 and 5, since toString is called on
                    // it.
                    handleLoginResult(msg.obj.toString(), 0);
                    break;
                case 2:
                    handleLoginResult(msg.obj.toString(), msg.arg1);
                    break;
                case 5: // 一键登录
                    handleLoginResult(msg.obj.toString(), 2);
                    break;
            }
        }
    };
    /**
     * 返回：需要退出时跳转到主页面并关闭当前页面，否则默认返回
     */
    private void handleBack(){
        // Shared by the system back key and the on-screen back view, so the two behave the same.
        if (exitApp) {
            startActivity(new Intent(this, IndexActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Must run before initViews and any auth start, because the helper and the extras are used
     * there. Without an intent the defaults stay in place: exitApp false, needFinish false,
     * jumpActivity null.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            exitApp = intent.getBooleanExtra("isExit", false);
            needFinish = intent.getBooleanExtra("needFinish", false);
            jumpActivity = intent.getStringExtra("JUMP_TO_ACTIVITY");
        }
        phoneHelper = PhoneHelper.Companion.newInstance(this, 0);
        phoneHelper.sdkInit();
        // Passing this activity as the listener routes the helper's callbacks to the PhoneCallBack
        // methods below.
        phoneHelper.setDialogShowListener(this);
    }

    /**
     * 创建启动当前页面的Intent
     *
     * @param isExit  为true时返回键跳转到主页面
     */
    public static Intent newIntent(Context context, boolean isExit, boolean needFinish, String jumpActivity) {
        // These keys must match the ones read in initData. The slide extra checked by onCreate and
        // navigateAfterLogin is not set here.
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("isExit", isExit);
        intent.putExtra("needFinish", needFinish);
        intent.putExtra("JUMP_TO_ACTIVITY", jumpActivity);
        return intent;
    }

    /**
     * 加载上次登录信息
     */
    @SuppressLint("WrongConstant")
    private void loadLastLoginType() {
        // Reads the values written by handleLoginResult. Type 0 with a saved number fills the
        // phone field and puts the cursor at its end. Type -1 means nothing is stored yet, so the
        // label is hidden. Any other type, such as 2, only sets the label text.
        int loginType = SPUtils.getInstance("LOGIN_TYPE").getInt("LOGIN_TYPE", -1);
        if (loginType == 0) {
            String number = SPUtils.getInstance("LOGIN_TYPE").getString("LOGIN_NUMBER", "");
            if (!TextUtils.isEmpty(number)) {
                usernameEdit.setText(number);
                GeneralUtils.setSelectionToEnd(usernameEdit);
            }
        } else if (loginType == -1) {
            // INVISIBLE rather than GONE keeps the label's space in the layout.
            loginTypeView.setVisibility(View.INVISIBLE);
            return;
        }
        // Also reached for type 0 when no number was saved, so the label still shows.
        loginTypeView.setVisibility(View.VISIBLE);
        loginTypeView.setText(GeneralUtils.getLastLoginTypeStr(loginType));
    }


    /**
     * 处理号码认证返回的token
     */
    private void handleToken(String token) {
        u_2.r("需要的token：已获取");
        quickLogin(token);
    }

    /**
     * 关闭键盘
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Needs a focused view for its window token. With nothing focused, the keyboard is left as
        // it is.
        if (inputMethodManager != null && getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    private void startPhoneAuth(boolean isShowLoading){
        // Starts authentication only when the helper reports the SDK usable, passing 5000 straight
        // through to initiateAuth, and then shows the one-tap entry. Otherwise the entry is
        // hidden. The token arrives later through returnToken.
        if(phoneHelper != null && phoneHelper.isCanSdkAvailable()){
            phoneHelper.initiateAuth(5000,isShowLoading);
            fastLoginView.setVisibility(View.VISIBLE);
        } else {
            fastLoginView.setVisibility(View.GONE);
        }
    }

    /**
     * 登录成功的逻辑处理
     */
    private void navigateAfterLogin() {
        // Also the target of both third-party popups. The comparison target wins over needFinish.
        // With needFinish false the app goes to IndexActivity. With needFinish true the screen
        // just closes, using the exit transition when it was opened with the slide extra.
        if ("COMPARISON_ACTIVITY".equals(jumpActivity)) {
            startActivity(ComparisonActivity.S(LoginActivity.this));
            finish();
        } else if (!needFinish) {
            startActivity(IndexActivity.Q(LoginActivity.this, "", true));
            finish();
        } else if (getIntent().hasExtra("slide")) {
            // finishAfterTransition exists only from API 21, so older devices close plainly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAfterTransition();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * 当页面加载则启动一键登录
     */
    private void startAutoPhoneAuth(){
        // Passes false, so the automatic attempt shows no loading view, unlike a tap on the
        // one-tap entry, which passes true.
        startPhoneAuth(false);
    }

    /**
     * 显示消息对话框
     *
     * @param message 消息内容
     * @param Negative 否定按钮文本
     */
    private void showMessageDialog(String message, String Negative) {
        MultipleChoiceDialog.Builder builder = new MultipleChoiceDialog.Builder(this);
        builder.setMessage(message);
        // Only a negative button is set, and it only dismisses the dialog. The caller handles
        // focus and button state.
        builder.setNegativeButton(Negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        MultipleChoiceDialog msg = builder.create();
        msg.show();
    }

    /**
     * 使用token登录
     *
     * @param token 号码认证返回的token
     */
    private void quickLogin(String token) {
        // A null or empty token sends no request.
        if (TextUtils.isEmpty(token)){
            return;
        }
        // The code 5 is the what value the handler maps to login type 2.
        LoginUtil.quickLogin(token, handler, 5);
    }

    /**
     * 统一处理登录响应
     *
     * @param responseText 服务器返回的数据
     * @param loginType    登录方式标识
     */
    private void handleLoginResult(String responseText, int loginType) {
        // Button and loading state are reset first, so every outcome leaves the screen ready for
        // another try.
        submitButton.initSubmitBtn();
        if (phoneHelper != null){
            phoneHelper.hideLoginLoading();
        }
        ApiResponse response = new ApiResponse(responseText);
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            // If the user data cannot be saved, the flow stops here, before the login type is
            // stored or any navigation happens.
            if (!LoginUtil.saveUserInfo(this, response.getData(), true)) {
                ToastUtil.show(this, R.string.data_load_error);
                return;
            }
            c_2.c().l(new LoginEvent(0));
            // The stored type is what loadLastLoginType reads on the next launch.
            SPUtils.getInstance("LOGIN_TYPE").put("LOGIN_TYPE", loginType);
            // 普通登录保存手机号
            if (loginType == 0) {
                // The number is read from the field when the reply arrives, not when the request
                // was sent.
                SPUtils.getInstance("LOGIN_TYPE").put("LOGIN_NUMBER", usernameEdit.getText().toString().trim());
            }
            if (phoneHelper != null){
                // Released only on success; after a failure the helper stays available for another
                // attempt.
                phoneHelper.releaseHelper();
            }
            navigateAfterLogin();
        } else if (ApiResponse.PERMISSION_ERROR_CODE.equals(response.getCode())) {
            ToastUtil.show(this, R.string.permission_error);
        } else {
            ToastUtil.show(this, response.getMessage());
            submitButton.initSubmitBtn();
        }
    }

    /**
     * 设置点击事件监听器
     */
    private void setClickListeners() {
        // Every view here shares this activity's onClick, which switches on the view id.
        submitButton.setOnClickListener(this);
        registerView.setOnClickListener(this);
        backView.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);
        showPasswordView.setOnClickListener(this);
        fastLoginView.setOnClickListener(this);
        wechatView.setOnClickListener(this);
        weiboView.setOnClickListener(this);
    }

    /**
     * 初始化界面视图
     */
    private void initViews() {
        // Must run before loadLastLoginType and setClickListeners, since both use the fields bound
        // here.
        usernameEdit = findViewById(R.id.edName);
        passwordEdit = findViewById(R.id.edPass);
        agreementCheck = findViewById(R.id.cb_user_agreement);
        registerView = findViewById(R.id.tv_register);
        submitButton = findViewById(R.id.btn_submit);
        submitButton.setText("登录");
        backView = findViewById(R.id.backRl);
        showPasswordView = findViewById(R.id.iv_show_password);
        forgetPasswordView = findViewById(R.id.tv_forget_password);
        fastLoginView = findViewById(R.id.tv_fast_login);
        loginTypeView = findViewById(R.id.tv_login_type);
        wechatView = findViewById(R.id.iv_wechat);
        weiboView = findViewById(R.id.iv_weibo);
        // Starts out selected. onCreate then calls togglePasswordVisibility once, which flips it
        // to unselected.
        showPasswordView.setSelected(true);

        // Link movement lets the click spans inside the checkbox text receive taps.
        agreementCheck.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder protocol = new SpanUtils()
                .append("《用户使用协议》")
                .setForegroundColor(MyApplication.x().getResources().getColor(R.color.blue_006fff))
                .setClickSpan(new NoRefCopySpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        GeneralUtils.gotoUserProtocolActivity(LoginActivity.this);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        // Draws the span in the paint's link color without an underline.
                        ds.setColor(ds.linkColor);
                        ds.setUnderlineText(false);
                    }
                })
                .create();
        SpannableStringBuilder privacy = new SpanUtils()
                .append("《隐私政策》")
                .setForegroundColor(MyApplication.x().getResources().getColor(R.color.blue_006fff))
                .setClickSpan(new NoRefCopySpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        GeneralUtils.gotoPrivacyProtocolActivity(LoginActivity.this);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(ds.linkColor);
                        ds.setUnderlineText(false);
                    }
                })
                .create();
        // Builds the sentence 同意《用户使用协议》和《隐私政策》 around the first span, keeping both click spans.
        protocol.insert(0, "同意");
        protocol.append("和");
        protocol.append(privacy);
        agreementCheck.setText(protocol);

        loadLastLoginType();
    }

    /**
     * 切换密码可见性
     */
    private void togglePasswordVisibility() {
        // Traced: selected becomes unselected with TYPE_TEXT_VARIATION_PASSWORD alone, and
        // unselected becomes selected with TYPE_CLASS_TEXT combined with
        // TYPE_TEXT_VARIATION_PASSWORD.
        if (showPasswordView.isSelected()) {
            passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            showPasswordView.setSelected(false);
        } else {
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            showPasswordView.setSelected(true);
        }
        // Puts the cursor back at the end after the input type changes.
        GeneralUtils.setSelectionToEnd(passwordEdit);
    }

    @Override
    public void isCanSdkAvailable(boolean b) {
        // Called by the helper. The one-tap entry shows only when the argument is true.
        fastLoginView.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showDialog(boolean isShow, String from) {
    }

    /**
     * 号码认证返回的token，为空时隐藏一键登录
     */
    @Override
    public void returnToken(String token) {
        if (TextUtils.isEmpty(token)){
            fastLoginView.setVisibility(View.GONE);
        } else {
            handleToken(token);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backRl:
                //返回键点击按钮
                handleBack();
                break;
            case R.id.btn_submit:
                //登录按钮
                if (GlobalUtil.isFastClick()) {
                    ToastUtil.show(this, "点击次数频繁");
                    return;
                }
                // isCanLogin decides from the checkbox whether the login may go on.
                if (!GeneralUtils.isCanLogin(agreementCheck)) {
                    return;
                }
                // Loading starts before the fields are checked, so each empty-field branch must
                // call initSubmitBtn to undo it.
                submitButton.startLoading();
                // Only an exactly empty string is rejected here; whitespace is sent as typed.
                if (!"".equals(usernameEdit.getText().toString())) {
                    if (!"".equals(passwordEdit.getText().toString())) {

                        //关闭软键盘
                        hideKeyboard();

                        // Sends the raw text from both fields. The reply comes back on the handler
                        // with what set to 1.
                        LoginUtil.Login(usernameEdit.getText().toString(), passwordEdit.getText().toString(), handler, 1);

                    } else {
                        showMessageDialog("密码不能为空", "我知道了");
                        passwordEdit.requestFocus();
                        submitButton.initSubmitBtn();
                    }
                } else {
                    showMessageDialog("用户名不能为空", "我知道了");
                    usernameEdit.requestFocus();
                    submitButton.initSubmitBtn();
                }
                break;
            case R.id.tv_register:

                //注册
                Intent registerActivity = new Intent(LoginActivity.this, RegisterActivity.class);
                // With isExit set, RegisterActivity gets the FromEnter extra. This screen finishes
                // either way.
                if (exitApp) {
                    registerActivity.putExtra("FromEnter", "LoginActivity");
                }
                startActivity(registerActivity);
                finish();
                break;
            case R.id.tv_forget_password:
                //忘记密码
                startActivity(new Intent(LoginActivity.this, ForgetPasswordActivity.class));
                break;
            case R.id.iv_show_password:
                //切换显示密码
                togglePasswordVisibility();
                break;
            case R.id.iv_clear_text:
                // 清空手机号
                usernameEdit.setText("");
                break;
            case R.id.tv_fast_login:
                // Passes true, so the helper shows its loading view while authenticating.
                startPhoneAuth(true);
                break;
            case R.id.iv_wechat:
                //微信
                if (GeneralUtils.isCanLogin(agreementCheck)) {
                    LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this, false, true);
                    loginPopupWindow.setLoginListener(new LoginPopupWindow.OnLoginListener() {
                        @Override
                        public void onLogin() {
                            navigateAfterLogin();
                        }
                    });
                    loginPopupWindow.authorizationLogin(1);
                }
                break;
            case R.id.iv_weibo:
                //微博
                if (GeneralUtils.isCanLogin(agreementCheck)) {
                    LoginPopupWindow loginPopupWindow = new LoginPopupWindow(this, false, true);
                    loginPopupWindow.setLoginListener(new LoginPopupWindow.OnLoginListener() {
                        @Override
                        public void onLogin() {
                            navigateAfterLogin();
                        }
                    });
                    loginPopupWindow.authorizationLogin(2);
                }
                break;
            default:
                break;
        }
    }





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slide transitions are set before the content view is inflated. The same slide extra
        // later selects finishAfterTransition.
        if (getIntent().hasExtra("slide") && Build.VERSION.SDK_INT >= 21) {
            getWindow().setEnterTransition(new Slide());
            getWindow().setExitTransition(new Slide());
        }
        setContentView(R.layout.login_layout);

        // Order matters: extras and helper first, then views (which read the saved login type),
        // then listeners.
        initData();
        initViews();
        setClickListeners();
        // Since initViews left the icon selected, this call turns it off and gives the field the
        // TYPE_TEXT_VARIATION_PASSWORD input type.
        togglePasswordVisibility();

        LoginActivity ref = LoginActivity.this;
        // Schedules startAutoPhoneAuth through i0_2.f with a 500 argument instead of calling it
        // directly.
        i0_2.f(ref::startAutoPhoneAuth,500);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }
}
