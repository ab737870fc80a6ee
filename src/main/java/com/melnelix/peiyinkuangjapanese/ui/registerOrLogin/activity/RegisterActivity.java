/*
 * Runs the phone-number sign-up screen: the user loads an image code, requests an SMS code, then
 * submits phone, SMS code and password. Each request's reply comes back to one main-thread Handler
 * keyed by message type, so control moves from a click, through an HTTP call, into handleMessage,
 * and on to the next step. A successful registration immediately logs in with the same phone and
 * password. A successful login stores the user, posts a LoginEvent and opens IndexActivity. The
 * SMS button runs a one-minute countdown on a background thread that shares codeTimer, codeRound
 * and isEnable with the handler and onDestroy.
 */
package com.melnelix.peiyinkuangjapanese.ui.registerOrLogin.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ToastUtils;
import com.melnelix.peiyinkuangjapanese.IndexActivity;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.base.event.LoginEvent;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.HttpUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.LoginUtil;
import com.melnelix.peiyinkuangjapanese.utils.SPUtils;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.melnelix.peiyinkuangjapanese.utils.ToastUtil;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.callback.BitmapCallback;
import com.melnelix.peiyinkuangjapanese.view.customView.SubmitButton;
import com.melnelix.peiyinkuangjapanese.view.dialog.LoadingDialog;

import app.store.JsonStore;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

public class RegisterActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    private EditText edName, edPass, edCode, edGraphCode;
    private TextView  tvGetCode, tv_login;
    private SubmitButton btnSubmit;
    private ImageView backRl,ivGetGraphCode;
    private final static int REGISTER = 1;                  //注册结果
    private final static int CODE = 2;                      //获取验证码结果
    private static final int LOGIN = 3;                  //登录结果
    private static final int GET_GRAPH_CODE = 4;                  //图形验证码
    /**
     * Value of the FromEnter extra; only "LoginActivity" changes what back does.
     */
    private String enterActivity;           // 页面跳转入口
    /**
     * Gate for the SMS button. It is cleared when a countdown starts and set again when the
     * countdown ends, when sending fails or on a network error; while it is false, getCode only
     * disables the button.
     */
    private boolean isEnable = true;
    /**
     * Seconds left in the countdown, written by both the countdown thread and the main thread;
     * setting it to 0 makes the running thread leave its loop within about one sleep.
     */
    private volatile int codeTimer = 60;
    // Number of the current countdown thread; an older thread that sees it change stops.
    private int codeRound = 0;
    private LoadingDialog dialog;
    private ImageView iv_show_password;
    private CheckBox cb_user_agreement;
    private ClickableSpan clickableSpan;
    private ClickableSpan clickableSpan2;
    /**
     * Receives the replies of the register, SMS and login requests on the main thread; msg.obj
     * holds the response body as text for REGISTER, CODE and LOGIN.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REGISTER://注册
                    JsonStore jsonStore = new JsonStore(msg.obj.toString());
                    // On success the same phone and password go to LoginUtil.Login with LOGIN as
                    // the reply type, so the user is logged in straight away; on failure the
                    // submit button is reset and the server's note is shown.
                    if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
                        LoginUtil.Login(edName.getText().toString(), edPass.getText().toString(),handler,LOGIN);
                    } else {
                        btnSubmit.initSubmitBtn();
                        String rtNote = jsonStore.getRtNote();
                        ToastUtil.show(RegisterActivity.this, rtNote);
                    }
                    break;
                case LOGIN:
                    // The button is reset before the result is read, so it is usable again even
                    // when quickLogin reports an error; 0 is stored as the login type and makes
                    // quickLogin save the phone number.
                    btnSubmit.initSubmitBtn();
                    quickLogin(msg.obj.toString(),0);
                    break;
                case CODE://获取验证码
                    JsonStore smsJson = new JsonStore(msg.obj.toString());
                    if (JsonStore.code0000.equals(smsJson.getRtCode())) {
                        ToastUtil.showToast("信息已发送，请注意查收！");
                    } else {
                        ToastUtil.showCenter(RegisterActivity.this, smsJson.getRtNote());
                        // Setting codeTimer to 0 ends the running countdown, and a fresh image
                        // code is loaded so the next request is made with a new one.
                        isEnable = true;
                        codeTimer = 0;
                        tvGetCode.setEnabled(isEnable);
                        getGraphCode();
                    }
                    break;
                case 0: //网络错误
                    // Resets both the SMS button and the submit button in one step, since this
                    // branch does not tell which request failed.
                    isEnable = true;
                    tvGetCode.setEnabled(isEnable);
                    tvGetCode.setTextColor(GeneralUtils.getColors(R.color.mainPink));
                    codeTimer = 0;
                    tvGetCode.setText("获取验证码");
                    btnSubmit.initSubmitBtn();
                    ToastUtil.show(RegisterActivity.this, R.string.network_error);
                    break;
            }
        }
    };

    /**
     * Routes all six clickable views to onClick; the agreement links are handled by their own
     * spans instead.
     */
    private void setLisetners() {
        btnSubmit.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        backRl.setOnClickListener(this);
        tvGetCode.setOnClickListener(this);
        ivGetGraphCode.setOnClickListener(this);
        iv_show_password.setOnClickListener(this);
    }

    /**
     * Called only after onClick has checked the phone and a 4-character image code. The button is
     * disabled first, and if a countdown is already running nothing else happens.
     */
    private void getCode() {
        tvGetCode.setEnabled(false);
        try {
            if (isEnable) {                //1分钟内如果不能点击，则按钮倒计时
                isEnable = false;
                tvGetCode.setTextColor(GeneralUtils.getColors(R.color.gray_d3d5db));
                final int round;
                // Starting a new round under the lock means only the newest thread can decrement
                // codeTimer; an older thread sees codeRound changed after its sleep and breaks
                // out.
                synchronized (RegisterActivity.this) {
                    round = ++codeRound;
                    codeTimer = 60;
                }
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            // Each pass sleeps one second and then decrements under the lock. For
                            // example, from 60 the text reads 59秒后重发 after one second, and the
                            // button is re-enabled after 60 passes.
                            while (codeTimer > 0) {
                                Thread.sleep(1000);
                                synchronized (RegisterActivity.this) {
                                    if (round != codeRound) {
                                        break;
                                    }
                                    codeTimer--;
                                }
                                // The count can reach zero or go below it, if the main thread set
                                // it to 0 during the sleep; either way the button text, colour and
                                // enabled state are restored on the main thread.
                                if (codeTimer <= 0) {
                                    isEnable = true;
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            tvGetCode.setText("获取验证码");
                                            tvGetCode.setTextColor(GeneralUtils.getColors(R.color.mainPink));
                                            tvGetCode.setEnabled(isEnable);
                                        }
                                    });
                                } else {
                                    // The runnable reads codeTimer when it runs, so the text shows
                                    // the count at that moment rather than when it was posted.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            tvGetCode.setText(codeTimer + "秒后重发");
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
                // The SMS request is sent right after the countdown starts; its reply arrives as
                // CODE, and a failure there stops the countdown.
                JsonStore jsonStore = new JsonStore();
                jsonStore.putPojo("phone", edName.getText().toString());
                jsonStore.putPojo("imageCode", edGraphCode.getText().toString());
                jsonStore.putPojo("currentTime", GlobalUtil.getCurrentTime());
                HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.dubbing.example/api/app/userLogin/registerSmsSend", handler, CODE,getTag());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends phone, SMS code and password. onClick has already validated them and put the submit
     * button into its loading state, which the REGISTER failure, LOGIN or network-error branch
     * resets.
     */
    private void registerRun() {

        JsonStore jsonStore = new JsonStore();
        try {
            jsonStore.putPojo("phone", edName.getText().toString());
            jsonStore.putPojo("vcode", edCode.getText().toString());
            jsonStore.putPojo("password", edPass.getText().toString());
            jsonStore.putPojo("currentTime",GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncode(jsonStore.toJson(), "https://api.dubbing.example/api/app/userLogin/register", handler, REGISTER,getTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setView() {
        edName = findViewById(R.id.edName);
        edPass = findViewById(R.id.edPass);
        edCode = findViewById(R.id.ed_code);
        btnSubmit = findViewById(R.id.btn_submit);
        btnSubmit.setText("立即注册");
        tvGetCode = findViewById(R.id.tv_get_code);
        tv_login = findViewById(R.id.tv_login);
        backRl = findViewById(R.id.backRl);
        edGraphCode = findViewById(R.id.ed_graph_code);
        ivGetGraphCode = findViewById(R.id.iv_get_graph_code);
        cb_user_agreement = findViewById(R.id.cb_user_agreement);
        iv_show_password = findViewById(R.id.iv_show_password);
        iv_show_password.setSelected(false);

        // The button and the login link are two thirds of the screen width, for example 720 px on
        // a 1080 px screen.
        int width = 2 * ScreenUtils.getScreenWidth() / 3;
        LayoutUtils.setLayoutWidth(btnSubmit, width);
        LayoutUtils.setLayoutWidth(tv_login, width);

        //用户协议和隐私协议
        cb_user_agreement.setMovementMethod(LinkMovementMethod.getInstance());
        // Opens the user agreement; updateDrawState keeps the link pink and removes the default
        // underline. The checkbox needs LinkMovementMethod for these spans to receive taps.
        clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                GeneralUtils.gotoUserProtocolActivity(RegisterActivity.this);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(GeneralUtils.getColors(R.color.mainPink));
                ds.setUnderlineText(false);
            }
        };
        // The two pink, clickable titles are joined so the label reads 同意《用户使用协议》和《隐私政策》 with each
        // title opening its own page.
        SpannableStringBuilder userStringBuilder = new SpanUtils().append("《用户使用协议》")
                .setForegroundColor(MyApplication.getInstance().getResources().getColor(R.color.mainPink))
                .setClickSpan(clickableSpan).create();

        //隐私协议
        clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                GeneralUtils.gotoPrivacyProtocolActivity(RegisterActivity.this);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(GeneralUtils.getColors(R.color.mainPink));
                ds.setUnderlineText(false);
            }
        };
        SpannableStringBuilder privacyBuilder = new SpanUtils().append("《隐私政策》")
                .setForegroundColor(MyApplication.getInstance().getResources().getColor(R.color.mainPink))
                .setClickSpan(clickableSpan2).create();
        userStringBuilder.insert(0, "同意");
        userStringBuilder.append("和");
        userStringBuilder.append(privacyBuilder);
        cb_user_agreement.setText(userStringBuilder);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_layout);
        getJumpData();
        setView();
        getGraphCode();
        setLisetners();
        showPsw();
    }

    //获取图形验证码
    private void getGraphCode() {
        // The placeholder is shown first, so a failed request leaves it visible; errors are only
        // logged, and tapping the image retries.
        try {
            ivGetGraphCode.setImageResource(R.drawable.default_load_image);
            //NOTE:获取验证码，加载图形验证码页面
            JsonStore jsonStore = new JsonStore();
            jsonStore.putPojo("currentTime",GlobalUtil.getCurrentTime());
            HttpUtil.sendPostEncodeForImg(jsonStore.toJson(),
                    "https://api.dubbing.example/getAppRandCode",
                    new BitmapCallback() {
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            super.onError(call, e, i);
                            LogUtil.i("https://api.dubbing.example/getAppRandCode;请求图形验证码失败了:" + e.getMessage());
                        }

                        @Override
                        public void onResponse(Bitmap bitmap, int i) {
                            // A null bitmap leaves the placeholder in place.
                            if (null != bitmap)
                                ivGetGraphCode.setImageBitmap(bitmap);
                        }
                    },getTag());
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 获取页面跳转参数
     */
    private void getJumpData() {
        // enterActivity stays null without an intent, which back treats as a plain close.
        Intent intent = getIntent();
        if (intent != null)
            enterActivity = intent.getStringExtra("FromEnter");
    }

    @Override
    protected void onDestroy() {
        // Setting codeTimer to 0 lets the countdown thread end instead of posting to a destroyed
        // screen for up to a minute. The anonymous spans hold a reference to this activity and are
        // released here.
        super.onDestroy();
        codeTimer = 0;
        clickableSpan = null;
        clickableSpan2 = null;
    }

    /**
     * 执行点击返回键的事件
     */
    private void backEven() {
        // When the user came from LoginActivity, back opens IndexActivity before closing; any
        // other entry only closes this screen.
        if ("LoginActivity".equals(enterActivity)) {
            startActivity(new Intent(RegisterActivity.this, IndexActivity.class));
            finish();
        } else finish();
    }

    @Override
    public void onBackPressed() {
        // System back follows the same rule as the on-screen back icon.
        backEven();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:           //提交注册
                // Checks run in order: tap rate, agreement, phone, password, then a non-empty SMS
                // code. The first failure shows a toast, and each failing field check also focuses
                // that field.
                if (GlobalUtil.isFastClick()) {
                    ToastUtil.show(this, "点击次数频繁");
                    return;
                }
                if (!isCanLogin())
                    return;
                String phone = edName.getText().toString();
                String pass = edPass.getText().toString();
                String code = edCode.getText().toString();
                if (!GlobalUtil.isPhone(phone)) {
                    ToastUtil.show(this, "请输入正确的手机号码！");
                    edName.requestFocus();
                    return;
                }
                if (!GlobalUtil.isPass(pass)) {
                    ToastUtil.show(this, "请输入6到16位密码！");
                    edPass.requestFocus();
                    return;
                }
                if (code.length() <= 0) {
                    ToastUtil.show(this, "请输入验证码！");
                    edCode.requestFocus();
                    return;
                }

                // The button stays loading until REGISTER fails, LOGIN arrives or a network error
                // is reported.
                btnSubmit.startLoading();
                registerRun();
                break;
            case R.id.tv_login:
                // Switching to login closes this screen instead of leaving it underneath.
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
            case R.id.backRl:
                backEven();
                break;
            case R.id.tv_get_code://获取验证码
                String phone1 = edName.getText().toString();
                if (!GlobalUtil.isPhone(phone1)) {
                    ToastUtil.show(this, "请输入正确的手机号码");
                    edName.requestFocus();
                    return;
                }
                String graphCode = edGraphCode.getText().toString();
                // The image code must be exactly 4 characters before an SMS is requested; any
                // other length gets a prompt.
                if (graphCode.length()==4){
                    getCode();
                }else {
                    ToastUtil.show(this, "请输入图形验证码");
                    edGraphCode.requestFocus();
                }
                break;
            case R.id.iv_get_graph_code:
                getGraphCode();
                break;
            case R.id.iv_show_password:
                showPsw();
                break;
        }
    }


    /**
     * 执行快速登录的结果
     *
     * @param resultStr 访问结果
     */
    private void quickLogin(String resultStr, int loginNormal) {
        // code0000 with user info that saves logs in and leaves for IndexActivity. code0003 shows
        // the permission error. code0000 whose info cannot be saved, or any other code, shows the
        // load error.
        dismissDialog();
        JsonStore jsonStore = new JsonStore(resultStr);
        if (JsonStore.code0000.equals(jsonStore.getRtCode())) {
            if (LoginUtil.saveUserInfo(this,jsonStore.getOutPojo(),true)){
                // The LoginEvent goes to EventBus subscribers before navigation. LOGIN_TYPE
                // records loginNormal, and only a value of 0 also stores the trimmed phone as
                // LOGIN_NUMBER.
                EventBus.getDefault().post(new LoginEvent(0));
                SPUtils.getInstance("LOGIN_TYPE").put("LOGIN_TYPE",loginNormal);
                if (loginNormal == 0){
                    //保存APP内登陆账号
                    SPUtils.getInstance("LOGIN_TYPE").put("LOGIN_NUMBER",edName.getText().toString().trim());
                }
                startActivity(IndexActivity.getJumpIntent(this,"",true));
                finish();
            }else
                ToastUtil.show(this, R.string.data_load_error);
        } else if (JsonStore.code0003.equals(jsonStore.getRtCode())) {
            ToastUtil.show(this, R.string.permission_error);
        } else {
            ToastUtil.show(this, R.string.data_load_error);
        }
    }


    /**
     * 显示对话框
     */
    private void showDialog() {
        // Creates the dialog once and reuses it afterwards.
        if (dialog == null)
            dialog = new LoadingDialog(this);
        dialog.show();
    }

    /**
     * 销毁对话框
     */
    private void dismissDialog() {
        // Does nothing if no dialog was ever created.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 点击"显示/隐藏密码"按钮
     */
    private void showPsw() {
        // Selected means the password is currently hidden: onCreate clears the state and then
        // calls this, which hides the password and selects the icon. Each tap then flips between
        // the two states.
        if (iv_show_password.isSelected()) {  //当前选中
            //显示为明文
            edPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            iv_show_password.setSelected(false);
        } else {
            //密码不可见
            edPass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            iv_show_password.setSelected(true);
        }
    }


    /**
     * 判断是否能登录到首页（用户是否同意用户协议和隐私协议）
     */
    private boolean isCanLogin() {
        // An unchecked agreement blocks registration with a long toast.
        if (cb_user_agreement.isChecked())
            return true;
        ToastUtils.showLong("勾选同意《用户使用协议》和《隐私政策》才能进行登录!");
        return false;
    }

    /**
     * Builds the intent other screens use to open this one. enterName becomes FromEnter, which
     * getJumpData reads, and "LoginActivity" changes back navigation.
     */
    public static Intent getJumpIntent(Context context, String enterName) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra("FromEnter", enterName);
        return intent;
    }

}
