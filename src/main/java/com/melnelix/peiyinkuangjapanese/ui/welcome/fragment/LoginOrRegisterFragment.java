/*
 * Builds the welcome screen that offers phone quick login, account login, registration, WeChat or
 * Weibo login, and a way to skip straight to the main screen. onCreateView calls setView, which
 * finds the views, builds the agreement checkbox text with two tappable links and starts loading a
 * Lottie animation, and then setListener, which wires the clicks and a left swipe. The login,
 * register, WeChat and Weibo buttons first require the agreement check through
 * GeneralUtils.isCanLogin. Successful popup logins call jumpToIndex. Animation playback follows
 * onResume and onPause, and the first time the fragment becomes visible, the quick-login popup
 * opens once.
 */
package com.melnelix.peiyinkuangjapanese.ui.welcome.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieListener;
import com.melnelix.peiyinkuangjapanese.IndexActivity;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.ui.registerOrLogin.activity.LoginActivity;
import com.melnelix.peiyinkuangjapanese.ui.registerOrLogin.activity.RegisterActivity;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.NoRefCopySpan;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

/**
 * 登录注册页
 */
public class LoginOrRegisterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Root view. A new one is created on every onCreateView call.
     */
    private View view;
    private TextView tv_register, tv_login, tv_fast_login;
    private ImageView iv_hw, iv_wechat, iv_weibo;
    private LottieAnimationView animation_view;
    private LinearLayout ll_in, ll_parent;
    private CheckBox cb_user_agreement;

    /**
     * X position of the latest ACTION_DOWN. The swipe check compares each ACTION_MOVE against it.
     */
    private float downX;
    /**
     * Makes sure the automatic quick-login popup opens only on the first visible call for this
     * instance.
     */
    private boolean isFirstLoad = true;

    /**
     * Loads the composition from assets asynchronously. When the result arrives, the current
     * animation is cancelled, the new composition is set and the view is parked on frame 1. Actual
     * playback is left to startAnim. Old animator listeners are removed first so none carry over
     * to the new composition. Exceptions thrown while starting the load are only printed.
     */
    private void LoadJsonAnimData(String fileName) {
        if (getContext() == null) {
            return;
        }
        try {
            animation_view.removeAllAnimatorListeners();
            LottieCompositionFactory.fromAsset(getContext(), fileName).addListener(new LottieListener<LottieComposition>() {
                @Override
                public void onResult(LottieComposition composition) {
                    if (composition != null) {
                        animation_view.cancelAnimation();
                        animation_view.setComposition(composition);
                        animation_view.setFrame(1);
                    }
                }
            });
        } catch (Exception se) {
            se.printStackTrace();

        }

    }

    /**
     * Opens IndexActivity with the flag set to true, where the swipe and skip paths pass false. It
     * then finishes the host activity so that Back does not return to this screen.
     */
    private void jumpToIndex() {
        if (getActivity() == null) {
            return;
        }
        startActivity(IndexActivity.getJumpIntent(getActivity(), "", true));
        getActivity().finish();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setListener() {
        // Returning true consumes every touch, so the layout keeps getting MOVE events. Trace: a
        // down at x=600 and a move to x=340 give a difference of 260, which is more than 250, so
        // the app jumps to the index. A rightward drag gives a negative difference and does
        // nothing. The isFinishing check stops later MOVE events from starting IndexActivity again
        // once finish has been called.
        ll_parent.setOnTouchListener((v, event) -> {
            int what = event.getAction();
            switch (what) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float upX = event.getX();
                    if (downX - upX > 250 && getActivity() != null && !getActivity().isFinishing()) {//向左滑动才有效果，参数是滑动的距离
                        startActivity(IndexActivity.getJumpIntent(getActivity(), "", false));
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                    break;
            }
            return true;
        });
        tv_register.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        iv_hw.setOnClickListener(this);
        iv_wechat.setOnClickListener(this);
        iv_weibo.setOnClickListener(this);
        ll_in.setOnClickListener(this);
        tv_fast_login.setOnClickListener(this);
    }

    private void setView() {
        tv_login = view.findViewById(R.id.tv_login);
        tv_fast_login = view.findViewById(R.id.tv_fast_login);
        tv_register = view.findViewById(R.id.tv_register);
        iv_hw = view.findViewById(R.id.iv_hw);
        iv_wechat = view.findViewById(R.id.iv_wechat);
        iv_weibo = view.findViewById(R.id.iv_weibo);
        animation_view = view.findViewById(R.id.animation_view);
        ll_in = view.findViewById(R.id.ll_in);
        ll_parent = view.findViewById(R.id.ll_parent);
        cb_user_agreement = view.findViewById(R.id.cb_user_agreement);
        // The skip button gets half the screen width; for example, 1080 px gives 540 px.
        int width = ScreenUtils.getScreenWidth() / 2;
        LayoutUtils.setLayoutWidth(ll_in, width);
        // Without LinkMovementMethod, taps on the ClickableSpans inside the checkbox text would
        // not reach their onClick.
        cb_user_agreement.setMovementMethod(LinkMovementMethod.getInstance());
        // Each link span opens its own document screen. updateDrawState paints it in the paint's
        // link colour with no underline.
        SpannableStringBuilder ss_bm = new SpanUtils()
                .append("《用户使用协议》").setForegroundColor(MyApplication.getAppContext().getResources().getColor(R.color.blue_006fff))
                .setClickSpan(new NoRefCopySpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        GeneralUtils.gotoUserProtocolActivity(LoginOrRegisterFragment.this.getActivity());
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(ds.linkColor);
                        ds.setUnderlineText(false);
                    }
                })
                .create();
        SpannableStringBuilder ss_yszc = new SpanUtils()
                .append("《隐私政策》").setForegroundColor(MyApplication.getAppContext().getResources().getColor(R.color.blue_006fff))
                .setClickSpan(new NoRefCopySpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        GeneralUtils.gotoPrivacyProtocolActivity(LoginOrRegisterFragment.this.getActivity());
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(ds.linkColor);
                        ds.setUnderlineText(false);
                    }
                })
                .create();
        // Inserting the prefix at index 0 shifts the existing span along with the text, so the
        // link still covers only the agreement title. The final text is 同意《用户使用协议》和《隐私政策》.
        ss_bm.insert(0, "同意");
        ss_bm.append("和");
        ss_bm.append(ss_yszc);
        cb_user_agreement.setText(ss_bm);
        // Runs after animation_view has been looked up, because the load callback uses it.
        LoadJsonAnimData("welcome_in_index.json");


    }

    /**
     * Cancels only while playing, so a stopped animation is left as it is.
     */
    private void stopAnim() {
        if (animation_view != null && animation_view.isAnimating()) {
            animation_view.cancelAnimation();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_fast_login://快捷登录
                // The quick-login button skips the agreement check and opens the phone quick-login
                // popup, anchored to tv_fast_login.
                LoginPopupWindow loginPopupWindow = new LoginPopupWindow(requireActivity(), false, true);
                loginPopupWindow.setLoginListener(new LoginPopupWindow.OnLoginListener() {
                    @Override
                    public void onLogin() {
                        jumpToIndex();
                    }

                });
                loginPopupWindow.setFastLoginView(tv_fast_login);
                loginPopupWindow.showPhoneQuickLogin();
                break;
            case R.id.tv_login:
                // isCanLogin decides from the checkbox. When it returns false, the whole click
                // handler returns and nothing is opened.
                if (!GeneralUtils.isCanLogin(cb_user_agreement)) {
                    return;
                }

                startActivity(LoginActivity.getJumpIntent(getActivity(), false, false, ""));


                break;
            case R.id.tv_register:
                if (!GeneralUtils.isCanLogin(cb_user_agreement)) {
                    return;
                }
                startActivity(RegisterActivity.getJumpIntent(getActivity(), ""));
                break;
            case R.id.iv_wechat://微信
                if (!GeneralUtils.isCanLogin(cb_user_agreement)) {
                    return;
                }
                LoginPopupWindow wechatLoginWindow = new LoginPopupWindow(requireActivity(), false, true);
                wechatLoginWindow.setLoginListener(new LoginPopupWindow.OnLoginListener() {
                    @Override
                    public void onLogin() {
                        jumpToIndex();
                    }

                });
                // Same popup and jump flow as Weibo; the WeChat button passes 1 to
                // authorizationLogin and the Weibo button passes 2.
                wechatLoginWindow.authorizationLogin(1);
                break;
            case R.id.iv_weibo://微博
                if (!GeneralUtils.isCanLogin(cb_user_agreement)) {
                    return;
                }
                LoginPopupWindow weiboLoginWindow = new LoginPopupWindow(requireActivity(), false, true);
                weiboLoginWindow.setLoginListener(new LoginPopupWindow.OnLoginListener() {
                    @Override
                    public void onLogin() {
                        jumpToIndex();
                    }

                });
                weiboLoginWindow.authorizationLogin(2);


                break;
            // Skips to the index with false, the same as the left swipe.
            case R.id.ll_in:
                if (getActivity() == null) {
                    return;
                }
                startActivity(IndexActivity.getJumpIntent(getActivity(), "", false));
                getActivity().finish();
                break;
            default:
                break;
        }
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with no parent on every call, so setView and setListener rebind all fields to
        // the new view each time.
        view = View.inflate(getActivity(), R.layout.fragment_login_or_register, null);
        setView();
        setListener();

        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears listeners before cancelling, so no listener still attached reacts to the cancel.
        if (animation_view != null) {
            animation_view.removeAllAnimatorListeners();
            animation_view.cancelAnimation();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the animation while the screen is not in the foreground. onResume restarts it.
        stopAnim();
    }

    @Override
    public void onResume() {
        super.onResume();
        startAnim();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isFirstLoad && isVisibleToUser) {
            isFirstLoad = false;

            //进来时就弹出登录的弹框
            LoginPopupWindow loginPopupWindow = new LoginPopupWindow(requireActivity(), false, true);
            loginPopupWindow.setLoginListener(new LoginPopupWindow.OnLoginListener() {
                @Override
                public void onLogin() {
                    jumpToIndex();
                }

            });
            loginPopupWindow.setFastLoginView(tv_fast_login);
            loginPopupWindow.showPhoneQuickLogin();
        }
    }

    /**
     * Plays only when not already playing, so repeated onResume calls do not restart the
     * animation.
     */
    public void startAnim() {
        if (animation_view != null && !animation_view.isAnimating()) {
            animation_view.playAnimation();
        }
    }

}
