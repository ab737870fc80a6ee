/*
 * Shows a centred login popup that offers account/password login, WeChat and Weibo authorization
 * through ShareSDK, and a one-click phone login driven by PhoneHelper, which reports back through
 * the PhoneCallBack methods. Each login path ends in a request whose reply reaches the shared
 * Handler under a message code. The Handler routes replies to loginWithType along with the login
 * type to record, and code 0 to a network-error reset. loginWithType saves the user, posts a
 * LoginEvent and stores the login type in the "LOGIN_TYPE" preferences, which getLastLoginType
 * reads back the next time the popup is built. Closing through the back image calls release, and
 * the dismiss listener undoes the EventBus registration, the dimming and the phone helper.
 */
package com.melnelix.peiyinkuangjapanese.view.popupWind;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.event.LoginEvent;
import com.melnelix.peiyinkuangjapanese.ui.registerOrLogin.activity.ForgetPasswordActivity;
import com.melnelix.peiyinkuangjapanese.ui.registerOrLogin.activity.RegisterActivity;
import com.melnelix.peiyinkuangjapanese.ui.registerOrLogin.config.PhoneCallBack;
import com.melnelix.peiyinkuangjapanese.ui.registerOrLogin.config.PhoneHelper;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.LoginUtil;
import com.melnelix.peiyinkuangjapanese.utils.NoRefCopySpan;
import com.melnelix.peiyinkuangjapanese.utils.PopUpWindowUtil;
import com.melnelix.peiyinkuangjapanese.utils.SPUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.ShareSdkUtil;
import com.blankj.utilcode.util.SpanUtils;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.SubmitButton;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingDialog;
import com.melnelix.peiyinkuangjapanese.view.dialog.MultipleChoiceDialog;

import java.util.HashMap;

import app.store.JsonStore;

import org.greenrobot.eventbus.EventBus;

/**
 * Serves as the click listener for its own views and as the PhoneCallBack for PhoneHelper, so both
 * kinds of events arrive at this one object and share its fields.
 */
@SuppressLint("WrongConstant")
public class LoginPopupWindow extends PopupWindow implements View.OnClickListener, PhoneCallBack {

    /**
     * Message what codes the Handler switches on. LOGIN matches the literal 1 passed to
     * LoginUtil.Login, and QUICK_LOGIN is passed by both authorization requests. PHONE_QUICK_LOGIN
     * is passed by quickLogin, and its replies are then recorded under type QUICK_LOGIN (2).
     */
    private static final int LOGIN = 1;
    private static final int QUICK_LOGIN = 2;
    private static final int PHONE_QUICK_LOGIN = 6;

    private View contentView;
    private final Context mContext;
    private EditText edName;
    private EditText edPass;
    private ImageView iv_show_password, iv_wechat, iv_weibo;
    private SubmitButton btn_submit;
    private TextView tv_register, tv_forget_password, tv_login_type, tv_fast_login;
    private LoadingDialog dialog;
    private PlatformActionListener platformActionListener;
    private CheckBox cb_user_agreement;
    private OnLoginListener loginListener;
    private PhoneHelper mPhoneHelper;
    /**
     * When true, the fast-login view is neither looked up nor listened to, the constructor skips
     * the phone SDK setup, and destroy closes or releases the popup after each login outcome.
     */
    private final boolean isNoUi;

    public LoginPopupWindow(Context context) {
        this(context, false);
    }

    public LoginPopupWindow(Context context, boolean isQuickLogin) {
        this(context, isQuickLogin, false);
    }

    /**
     * 登录弹窗初始化
     *
     * @param isQuickLogin 快速登录标识
     * @param isNoUi       是否需要Ui控件
     */
    public LoginPopupWindow(Context context, boolean isQuickLogin, boolean isNoUi) {
        // Inflation, view binding and listener setup must run in this order, because setListener
        // uses the views that initView binds. If no inflater is returned, the constructor stops
        // early and contentView and every view field stay null.
        super(context);
        mContext = context;
        this.isNoUi = isNoUi;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) {
            return;
        }
        contentView = inflater.inflate(R.layout.popuwind_layout_login, null);
        ImageView imageView = contentView.findViewById(R.id.backRl);
        initView(contentView);
        setListener();
        //关闭弹窗
        imageView.setOnClickListener(v -> {
            release();
            dismiss();
        });
        setContentView(contentView);
        // Leaves a 38dp margin across the screen width. For example, on a 1080px-wide screen at 3x
        // density, 38dp is about 114px, giving a width of about 966px.
        setWidth(ScreenUtils.getScreenWidth() - DensityUtil.dip2px(mContext, 38));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.popupstyle);
        setInputMethodMode(INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setFocusable(true);
        // Colour 0 is fully transparent, so only the inflated layout's own background is drawn.
        setBackgroundDrawable(new ColorDrawable(0));
        // Runs on every dismiss, whether it comes from the back image, from a login result or from
        // leaving for another screen. It undoes the registration made in toHwLogin, restores full
        // window brightness after the 0.7 dimming in show, and stops and releases the phone
        // helper.
        setOnDismissListener(() -> {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            PopUpWindowUtil.setBackgroundAlpha(mContext, 1f);
            if (mPhoneHelper != null) {
                //隐藏登录按钮的loading
                mPhoneHelper.hideLoginLoading();
                mPhoneHelper.releaseHelper();
            }
        });
        //退出登录
        if (isQuickLogin) {
            // With the quick-login flag, the current user is logged out before the popup is
            // offered.
            LoginUtil.out();
        }
        if (!isNoUi) {
            //初始化mPhone
            initAuthSdk();
        }
    }

    /**
     * Every reply from LoginUtil, HttpUtil and ShareSDK errors funnels through here, and msg.obj
     * carries the reply text. release clears pending messages and sets this field to null, so code
     * that posts to it must check for null first.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOGIN://账号密码登录成功
                    // Account login is recorded as type 0, which is the one type for which
                    // getLastLoginType refills the name field.
                    loginWithType(msg.obj.toString(), 0);
                    break;
                case QUICK_LOGIN://快速登录成功
                    // For authorization replies, the login type to record is taken from arg1
                    // rather than from a fixed value.
                    loginWithType(msg.obj.toString(), msg.arg1);
                    break;
                case PHONE_QUICK_LOGIN://一键登录成功
                    loginWithType(msg.obj.toString(), QUICK_LOGIN);
                    break;
                // Code 0 is the network-failure path. It puts the loading dialog, the submit
                // button and the phone helper's loading state back to idle.
                case 0:
                    //网络出错的提示
                    dismissDialog();
                    ToastUtil.showToast(R.string.network_error);
                    btn_submit.initSubmitBtn();
                    //隐藏登录按钮的loading
                    if (mPhoneHelper != null) {
                        mPhoneHelper.hideLoginLoading();
                    }
                    break;
            }
        }
    };

    /**
     * @Description 关闭弹窗
     */
    private void destroy() {
        // Does nothing unless isNoUi is set. A showing popup is dismissed, which fires the dismiss
        // listener. A popup that is not showing is released directly, clearing the handler, dialog
        // and listener.
        if (isNoUi) {
            if (isShowing()) {
                dismiss();
            } else {
                release();
            }
        }
    }

    /**
     * @Description 加载控件
     */
    private void initView(View view) {
        edName = view.findViewById(R.id.edName);
        edPass = view.findViewById(R.id.edPass);
        iv_show_password = view.findViewById(R.id.iv_show_password);
        btn_submit = view.findViewById(R.id.btn_submit);
        tv_register = view.findViewById(R.id.tv_register);
        iv_wechat = view.findViewById(R.id.iv_wechat);
        iv_weibo = view.findViewById(R.id.iv_weibo);
        tv_forget_password = view.findViewById(R.id.tv_forget_password);
        tv_login_type = view.findViewById(R.id.tv_login_type);
        // tv_fast_login stays null here when isNoUi is set, unless setFastLoginView supplies one,
        // so every later use checks it for null.
        if (!isNoUi) {
            tv_fast_login = view.findViewById(R.id.tv_fast_login);
        }
        cb_user_agreement = view.findViewById(R.id.cb_user_agreement);

        btn_submit.setText("登录");
        // The selected state means the password is hidden, and showPsw flips the state and the
        // input type together.
        iv_show_password.setSelected(true);
        tv_forget_password.setVisibility(View.VISIBLE);

        // The button and the register link share two-thirds of the screen width. For example,
        // 1080px gives 720px.
        int width = ScreenUtils.getScreenWidth() * 2 / 3;
        LayoutUtils.setLayoutWidth(btn_submit, width);
        LayoutUtils.setLayoutWidth(tv_register, width);

        // Without a LinkMovementMethod, the clickable spans set into the checkbox text would not
        // receive taps.
        cb_user_agreement.setMovementMethod(LinkMovementMethod.getInstance());

        // Builds the checkbox label as 同意 + user-agreement link + 和 + privacy link. Each link
        // opens its own protocol page with mContext.
        SpannableStringBuilder agreementSpan = new SpanUtils()
                .append("《用户使用协议》")
                .setForegroundColor(MyApplication.getAppContext().getResources().getColor(R.color.blue_006fff))
                .setClickSpan(new NoRefCopySpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        GeneralUtils.gotoUserProtocolActivity(mContext);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        // Paints the link in the paint's linkColor with no underline, in place of
                        // the default ClickableSpan look.
                        ds.setColor(ds.linkColor);
                        ds.setUnderlineText(false);
                    }
                })
                .create();
        SpannableStringBuilder privacySpan = new SpanUtils()
                .append("《隐私政策》")
                .setForegroundColor(MyApplication.getAppContext().getResources().getColor(R.color.blue_006fff))
                .setClickSpan(new NoRefCopySpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        GeneralUtils.gotoPrivacyProtocolActivity(mContext);
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(ds.linkColor);
                        ds.setUnderlineText(false);
                    }
                })
                .create();
        // Inserting at 0 puts the prefix before the link text. The existing spans shift with their
        // text, so the link stays on 《用户使用协议》 only.
        agreementSpan.insert(0, "同意");
        agreementSpan.append("和");
        agreementSpan.append(privacySpan);
        cb_user_agreement.setText(agreementSpan);

        getLastLoginType();

    }

    /**
     * @Description 获取上次登录方式
     */
    @SuppressLint("WrongConstant")
    private void getLastLoginType() {
        // A value of -1 means no login has been saved yet, and the label is made INVISIBLE, which
        // keeps its space in the layout. Type 0 also refills the saved number into the name field
        // with the cursor at the end. Any other type only shows the label text.
        int type = SPUtils.getInstance("LOGIN_TYPE").getInt("LOGIN_TYPE", -1);
        if (type == 0) {
            String phoneNumber = SPUtils.getInstance("LOGIN_TYPE").getString("LOGIN_NUMBER", "");
            if (!TextUtils.isEmpty(phoneNumber)) {
                edName.setText(phoneNumber);
                GeneralUtils.setSelectionToEnd(edName);
            }
        } else {
            if (type == -1) {
                tv_login_type.setVisibility(View.INVISIBLE);
                return;
            }
        }
        tv_login_type.setVisibility(View.VISIBLE);
        tv_login_type.setText(GeneralUtils.getLastLoginTypeStr(type));
    }

    /**
     * 加载监听
     */
    private void setListener() {
        tv_forget_password.setOnClickListener(this);
        iv_show_password.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        iv_wechat.setOnClickListener(this);
        iv_weibo.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        if (!isNoUi) {
            tv_fast_login.setOnClickListener(this);
        }
    }

    /**
     * A null argument keeps the current view. setListener has already run in the constructor, so a
     * replacement view only has its visibility managed here and gets no click listener from this
     * class.
     */
    public void setFastLoginView(TextView textView) {
        if (textView != null) {//如果需要自定义样式
            tv_fast_login = textView;
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the tapped view. Every branch ends with break, so at most one
        // action runs per tap.
        switch (v.getId()) {
            case R.id.tv_forget_password://忘记密码
                // Dismissing before starting the activity runs the dismiss listener's cleanup
                // first.
                dismiss();
                mContext.startActivity(new Intent(mContext, ForgetPasswordActivity.class));
                break;
            case R.id.iv_show_password:
                showPsw();
                break;
            case R.id.btn_submit:
                // The fast-click guard runs before the agreement check, so rapid taps only show a
                // toast and never start loading.
                if (GlobalUtil.isFastClick()) {
                    ToastUtil.show("点击次数频繁");
                    break;
                }
                if (!GeneralUtils.isCanLogin(cb_user_agreement)) {
                    break;
                }
                // Loading starts before the fields are checked, so each empty-field branch resets
                // the button with initSubmitBtn.
                btn_submit.startLoading();
                hideKeyBoard();
                // Only an exactly empty name is rejected, with no trim, so a name of spaces alone
                // passes. The trimmed name is what gets saved on success.
                if ("".equals(edName.getText().toString())) {
                    loginPrompt("用户名不能为空", "我知道了");
                    edName.requestFocus();
                    btn_submit.initSubmitBtn();
                    break;
                }
                if ("".equals(edPass.getText().toString())) {
                    loginPrompt("密码不能为空", "我知道了");
                    edPass.requestFocus();
                    btn_submit.initSubmitBtn();
                    break;
                }
                // The request code 1 equals LOGIN, so the reply comes back through the Handler to
                // loginWithType as type 0.
                LoginUtil.Login(edName.getText().toString(), edPass.getText().toString(), handler, 1);
                break;
            case R.id.tv_fast_login:
                //一键登陆
                initiateAuth(true);
                break;
            case R.id.iv_wechat://微信登录
                if (!GeneralUtils.isCanLogin(cb_user_agreement)) {
                    break;
                }
                // 1 selects the WeChat branch in authorizationLogin, and 2 (below) selects Weibo.
                // Both first require the agreement checkbox to pass isCanLogin.
                authorizationLogin(1);
                break;
            case R.id.iv_weibo://微博登陆
                if (!GeneralUtils.isCanLogin(cb_user_agreement)) {
                    break;
                }
                authorizationLogin(2);
                break;
            case R.id.iv_hw:
                if (!GeneralUtils.isCanLogin(cb_user_agreement)) {
                    break;
                }
                signIn(true);
                break;
            case R.id.tv_register:
                //去注册
                dismiss();
                Intent intent = new Intent(mContext, RegisterActivity.class);
                mContext.startActivity(intent);
                break;
        }
    }

    /**
     * @Description 密码可见与否
     */
    private void showPsw() {
        if (iv_show_password.isSelected()) {
            // The visible-password type shows the text. The cursor is then moved back to the end.
            edPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            iv_show_password.setSelected(false);
        } else {
            edPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            iv_show_password.setSelected(true);
        }
        GeneralUtils.setSelectionToEnd(edPass);
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyBoard() {
        // Hides the keyboard tied to this popup's window token, and only while the input method is
        // active.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(contentView.getWindowToken(), 0);
            }
        }
    }

    /**
     * 账号密码或者快速登录方式登录
     */
    private void loginWithType(String result, int type) {
        // The button and the dialog are reset first, so every outcome leaves them idle. On
        // code0000, a failed saveUserInfo shows a toast and returns early after destroy. code0003
        // shows the permission error. Any other code shows the server's rtNote.
        btn_submit.initSubmitBtn();
        dismissDialog();
        JsonStore jsonStore = new JsonStore(result);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            //调用接口返回的数据
            if (!LoginUtil.saveUserInfo(mContext, jsonStore.getOutPojo(), true)) {
                ToastUtil.showToast(R.string.data_load_error);
                destroy();
                return;
            }
            // Other screens learn of the login through this event, which is posted before the
            // login type is stored.
            EventBus.getDefault().post(new LoginEvent(0));
            //记录登录方式
            SPUtils.getInstance("LOGIN_TYPE").put("LOGIN_TYPE", type);
            if (type == 0) {
                //记录手机号
                SPUtils.getInstance("LOGIN_TYPE").put("LOGIN_NUMBER", edName.getText().toString().trim());
            }
            //释放资源
            if (mPhoneHelper != null) {
                mPhoneHelper.releaseHelper();
            }
            ToastUtil.show("登录成功!");
            // The popup is dismissed before the listener is told, so onLogin runs after the
            // dismiss cleanup.
            dismiss();
            if (loginListener != null) {
                loginListener.onLogin();
            }
        } else {
            if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
                ToastUtil.showToast(R.string.permission_error);
                //隐藏登录按钮的loading
                if (mPhoneHelper != null) {
                    mPhoneHelper.hideLoginLoading();
                }
            } else {
                ToastUtil.show(jsonStore.getRtNote());
                btn_submit.initSubmitBtn();
                //隐藏登录按钮的loading
                if (mPhoneHelper != null) {
                    mPhoneHelper.hideLoginLoading();
                }
            }
        }
        // Runs after both success and failure. It has no effect unless isNoUi is set.
        destroy();
    }

    /**
     * 用户名或密码为空的时候
     *
     * @param msg 消息内容
     * @param btnText 消息按钮
     */
    private void loginPrompt(String msg, String btnText) {
        // Shows a message with a single button that only closes the dialog. The caller restores
        // focus and the button state.
        MultipleChoiceDialog.Builder builder = new MultipleChoiceDialog.Builder(mContext);
        builder.setMessage(msg);
        builder.setNegativeButton(btnText, (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }


    /**
     * 授权登录
     */
    public void authorizationLogin(final int loginWay) {
        // The loading dialog is created once and reused, and it is shared with signIn and the
        // phone helper's showDialog.
        if (dialog == null) {
            dialog = new LoadingDialog(mContext);
        }
        dialog.show();
        platformActionListener = new PlatformActionListener() {

            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {//i是int型的表示回调的状态；hashMap HashMap型的是用户信息
                //授权登录成功的回调
                JsonStore store = new JsonStore();
                try {
                    // Drops the status entry and stamps the time in milliseconds before wrapping
                    // the map as userInfo. Exceptions are only printed, and the request is still
                    // sent with whatever the store holds.
                    hashMap.remove("status");
                    hashMap.put("currentTime", System.currentTimeMillis());
                    store.putPojo("userInfo", hashMap);
                    store.putPojo("currentTime", GlobalUtil.getCurrentTime());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only loginWay 2 and 1 send a request. Any other value sends nothing after the
                // authorization completes.
                if (2 == loginWay) { //微博登录
                    HttpUtil.sendPostEncodeAndResultDecode(store.toJson(), "https://api.dubapp.example/api/app/v1/quickLogin/sinaLogin", handler, QUICK_LOGIN, 4, 0);
                } else if (1 == loginWay) { //微信登录
                    HttpUtil.sendPostEncodeAndResultDecode(store.toJson(), "https://api.dubapp.example/api/app/v1/quickLogin/wxLogin", handler, QUICK_LOGIN, 3, 0);
                }
            }

            @Override
            public void onError(Platform platform, int i, final Throwable throwable) {
                //错误的回调
                throwable.printStackTrace();
                if (handler != null) {
                    // The toast and cleanup are posted through the handler rather than run in
                    // place. When release has already cleared the handler, nothing is shown.
                    handler.post(() -> {
                        ToastUtil.showToast("授权失败，请检查你的客户端是否正确安装");
                        dismissDialog();
                        destroy();
                    });
                }
            }

            @Override
            public void onCancel(Platform platform, int i) {
                //取消的回调
                ToastUtil.showToast("取消授权");
                dismissDialog();
                destroy();
            }
        };
        // The application context is handed to the SDK, not the popup's own context.
        ShareSdkUtil.thirdPartyLogin(mContext.getApplicationContext(), loginWay, platformActionListener);
    }

    /**
     * 一键登录初始化mPhone
     */
    public void initAuthSdk() {
        // Creates a new helper bound to the current top activity on each call, replacing any
        // earlier reference. The SDK is initialized before this object is registered for the
        // helper's callbacks.
        mPhoneHelper = PhoneHelper.Companion.newInstance(ActivityUtils.getTopActivity(), 0);
        //调用这个初始化sdk信息
        mPhoneHelper.sdkInit();
        //一键登录回调
        mPhoneHelper.setDialogShowListener(this);
    }

    /**
     * 切换手机号登录事件
     */
    private void initiateAuth(boolean mIsOnedLogin) {
        // Starts authorization only when a helper exists and reports its SDK as available.
        // Otherwise the fast-login entry is hidden.
        if (mPhoneHelper != null && mPhoneHelper.isCanSdkAvailable()) {
            mPhoneHelper.initiateAuth(5000, mIsOnedLogin);
            if (tv_fast_login != null) {
                tv_fast_login.setVisibility(View.VISIBLE);
            }
        } else if (tv_fast_login != null) {
            tv_fast_login.setVisibility(View.GONE);
        }
    }

    /**
     * 根据token获取手机号
     *
     * @param token token
     */
    private void quickLogin(String token) {
        // An empty token is ignored. Otherwise the reply arrives as PHONE_QUICK_LOGIN and is
        // recorded as type QUICK_LOGIN.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        LoginUtil.quickLogin(token, handler, PHONE_QUICK_LOGIN);

    }

    /**
     * @Description 关闭 正在请求 dialog
     */
    private void dismissDialog() {
        // Exceptions are caught and logged, so calling this after the window has gone does not
        // throw.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception exc) {
            LogUtil.e("弹窗关闭异常");
        }
    }

    @Override
    public void showDialog(final boolean isShowDialog, String s) {
        if (isShowDialog) {
            if (dialog == null) {
                dialog = new LoadingDialog(mContext);
            }
            dialog.show();
        } else {
            dismissDialog();
        }
    }

    @Override
    public void returnToken(String token) {
        if (TextUtils.isEmpty(token)) {
            if (tv_fast_login != null) {
                tv_fast_login.setVisibility(View.GONE);
            }
        } else {
            getResultWithToken(token);
        }
    }

    /**
     * Builds a fresh helper and then starts authorization 150ms later on the UI thread, with true
     * as the flag.
     */
    public void showPhoneQuickLogin() {
        initAuthSdk();
        ThreadUtils.runOnUiThreadDelayed(() -> initiateAuth(true), 150);
    }

    @Override
    public void isCanSdkAvailable(boolean canSdkAvailable) {
        if (tv_fast_login != null) {
            tv_fast_login.setVisibility(canSdkAvailable ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 用获取到的token进行一键登录
     */
    private void getResultWithToken(String token) {
        LogUtils.i("需要的token：" + token);
        quickLogin(token);
    }

    /**
     * mContext must be an Activity, because it is cast without a check. The popup is not shown
     * while that activity is finishing or destroyed. The background is dimmed to 0.7 until the
     * dismiss listener restores it, and a one-click attempt with false follows 500ms after
     * showing.
     */
    public void show(View v) {
        if (mContext == null) {
            return;
        }
        if (((Activity) mContext).isFinishing()) {
            return;
        }
        if (((Activity) mContext).isDestroyed()) {
            return;
        }
        PopUpWindowUtil.setBackgroundAlpha(mContext, 0.7f);
        showAtLocation(v, Gravity.CENTER, 0, 0);
        ThreadUtils.runOnUiThreadDelayed(() -> initiateAuth(false), 500);
    }

    public void setLoginListener(OnLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * Drops pending Handler messages and nulls the handler, closes the loading dialog, ends the
     * button's loading state and drops the authorization listener. After this, the Handler no
     * longer delivers login replies.
     */
    private void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (btn_submit != null) {
            btn_submit.finishLoading();
        }
        platformActionListener = null;
    }


    /*******************************************
     * 登录
     *
     ********************************************/
    public void signIn(final boolean silentLogin) {
        // Shows the shared loading dialog and then registers for EventBus events. The registration
        // is undone by the dismiss listener.
        if (dialog == null) {
            dialog = new LoadingDialog(mContext);
        }
        dialog.show();
        toHwLogin();
    }


    private void toHwLogin() {
        // The guard skips registering again if this object is already registered, because EventBus
        // rejects a second registration of the same subscriber.
        if (EventBus.getDefault().isRegistered(this)) {
            return;
        }
        EventBus.getDefault().register(this);
    }

    /**
     * Called once after a successful login, after the popup has been dismissed.
     */
    public interface OnLoginListener {
        void onLogin();
    }
}
