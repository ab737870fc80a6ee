/*
 * Presents the sign-in and registration entry screen. onCreateView inflates a new layout,
 * initViews sets up the views, the agreement text and the animation, and bindClickListeners routes
 * taps and a leftward swipe. Register, login and the WeChat and Weibo icons go ahead only when
 * GeneralUtils.isCanLogin accepts the agreement checkbox; fast login, the skip area and the swipe
 * do not check it. A login reported by LoginPopupWindow, the skip area and the swipe all start
 * IndexActivity and finish the host activity. Lifecycle hooks pause and resume the animation, and
 * the first time the page becomes visible the phone quick-login popup opens by itself.
 */
package com.melnelix.peiyinkuangjapanese.welcome.fragment;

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
import com.melnelix.peiyinkuangjapanese.IndexActivity;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseFragment;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.registerOrLogin.activity.LoginActivity;
import com.melnelix.peiyinkuangjapanese.registerOrLogin.activity.RegisterActivity;
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.NoRefCopySpan;
import com.melnelix.peiyinkuangjapanese.utils.ScreenUtils;
import com.melnelix.peiyinkuangjapanese.utils.SpanUtils;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

//登录或注册
public class LoginOrRegisterFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;

    private TextView loginText;
    private TextView fastLoginText;
    private TextView registerText;
    private ImageView hwLoginIcon;
    private ImageView wechatLoginIcon;
    private ImageView weiboLoginIcon;
    private LottieAnimationView animationView;
    private LinearLayout llIn;
    private LinearLayout llParent;

    private CheckBox agreementCheckBox;

    /**
     * X position of the last ACTION_DOWN on llParent. After a swipe fires it is set to negative
     * infinity, so later moves in the same gesture cannot cross the 250 px threshold again.
     */
    private float downX;

    /**
     * Cleared on the first visible hint, so the automatic quick-login popup opens at most once for
     * each fragment instance.
     */
    private boolean visibleHintPending = true;

    private void initViews() {

        loginText = (TextView) rootView.findViewById(R.id.tv_login);

        fastLoginText = (TextView) rootView.findViewById(R.id.tv_fast_login);
        registerText = (TextView) rootView.findViewById(R.id.tv_register);
        hwLoginIcon = (ImageView) rootView.findViewById(R.id.iv_hw);
        wechatLoginIcon = (ImageView) rootView.findViewById(R.id.iv_wechat);
        weiboLoginIcon = (ImageView) rootView.findViewById(R.id.iv_weibo);
        animationView = (LottieAnimationView) rootView.findViewById(R.id.animation_view);
        llIn = (LinearLayout) rootView.findViewById(R.id.ll_in);
        llParent = (LinearLayout) rootView.findViewById(R.id.ll_parent);

        agreementCheckBox = (CheckBox) rootView.findViewById(R.id.cb_user_agreement);


        // llIn gets half the screen width; for example, a width of 1080 gives 540.
        int width = ScreenUtils.getScreenWidth() / 2;
        LayoutUtils.setLayoutWidth(llIn, width);

        // Without LinkMovementMethod, the click spans inside the checkbox label would not receive
        // taps.
        agreementCheckBox.setMovementMethod(LinkMovementMethod.getInstance());

        // Each clickable span opens its own protocol screen. Its updateDrawState draws the text in
        // the paint's link colour with no underline.
        SpannableStringBuilder agreement = new SpanUtils()
                .append("《用户使用协议》")
                .setForegroundColor(MyApplication.getInstance().getResources().getColor(R.color.blue_006fff))
                .setClickSpan(new NoRefCopySpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        GeneralUtils.gotoUserProtocolActivity(getActivity());
                    }


                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(ds.linkColor);
                        ds.setUnderlineText(false);
                    }
                })
                .create();

        SpannableStringBuilder privacyPolicy = new SpanUtils()
                .append("《隐私政策》")
                .setForegroundColor(MyApplication.getInstance().getResources().getColor(R.color.blue_006fff))
                .setClickSpan(new NoRefCopySpan() {
                    @Override
                    public void onClick(@NonNull View widget) {
                        GeneralUtils.gotoPrivacyProtocolActivity(getActivity());
                    }

                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        ds.setColor(ds.linkColor);
                        ds.setUnderlineText(false);
                    }
                })
                .create();

        // Assembles the label around the agreement span: 同意 is inserted before it, then 和 and the
        // privacy span are appended, giving 同意《用户使用协议》和《隐私政策》.
        agreement.insert(0, "同意");
        agreement.append("和");
        agreement.append(privacyPolicy);

        agreementCheckBox.setText(agreement);


        // File name passed to loadAnimation and from there to LottieCompositionFactory together
        // with the context.
        String animationUrl = "welcome_in_index.json";

        loadAnimation(animationUrl);

    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindClickListeners() {
        // The listener returns true for every event, so llParent consumes all its touches. A move
        // more than 250 px to the left of the down point opens IndexActivity with false as the
        // last argument and finishes the host activity.
        llParent.setOnTouchListener((v, event) -> {


            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (downX - event.getX() > 250) {
                        // For any later move, downX - x is then negative infinity, so
                        // IndexActivity starts only once per gesture.
                        downX = Float.NEGATIVE_INFINITY;
                        startActivity(IndexActivity.newIntent(getActivity(), "", false));
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                    break;
            }
            return true;
        });
        registerText.setOnClickListener(this);
        loginText.setOnClickListener(this);
        hwLoginIcon.setOnClickListener(this);
        wechatLoginIcon.setOnClickListener(this);
        weiboLoginIcon.setOnClickListener(this);
        llIn.setOnClickListener(this);
        fastLoginText.setOnClickListener(this);
    }

    /**
     * Returns when no context is attached. Any exception thrown while starting the load is printed
     * and ignored, so the screen still opens.
     */
    private void loadAnimation(String url) {
        if (getContext() == null) {
            return;
        }

        try {
            animationView.l();
            LottieCompositionFactory.d(getContext(), url).f(this::applyComposition);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles the loaded composition. A null result is ignored; otherwise the composition is set
     * on the view and frame 1 is shown.
     */
    private void applyComposition(LottieComposition composition) {
        if (composition != null) {
            animationView.c();
            animationView.setComposition(composition);
            animationView.setFrame(1);
        }
    }

    private void pauseAnimation() {

        // animationView stays null until initViews has run.
        if (animationView != null) {
            if (animationView.i()) {
                animationView.c();
            }
        }

    }

    public void resumeAnimation() {
        if (animationView != null) {
            if (!animationView.i()) {
                animationView.k();
            }
        }
    }

    /**
     * Each case guarded by isCanLogin returns early, with no navigation, when the checkbox is
     * rejected.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_register:
                if (!GeneralUtils.isCanLogin(agreementCheckBox)) {
                    return;
                }
                startActivity(RegisterActivity.newIntent(getActivity(), ""));
                break;
            case R.id.tv_login:
                if (!GeneralUtils.isCanLogin(agreementCheckBox)) {
                    return;
                }
                startActivity(LoginActivity.newIntent(getActivity(), false, false, ""));
                break;
            case R.id.iv_wechat:
                if (!GeneralUtils.isCanLogin(agreementCheckBox)) {
                    return;
                }
                // requireActivity throws if the fragment is detached, whereas the skip and
                // login-success paths check getActivity for null instead.
                LoginPopupWindow loginPopupWindow = new LoginPopupWindow(requireActivity(), false, true);
                loginPopupWindow.setLoginListener(this::openIndexAndFinish);

                loginPopupWindow.authorizationLogin(1);
                break;
            case R.id.iv_weibo:
                if (!GeneralUtils.isCanLogin(agreementCheckBox)) {
                    return;
                }
                LoginPopupWindow loginPopupWindow2 = new LoginPopupWindow(requireActivity(), false, true);
                loginPopupWindow2.setLoginListener(this::openIndexAndFinish);

                loginPopupWindow2.authorizationLogin(2);
                break;
            // The skip area passes false as the last IndexActivity argument; openIndexAndFinish
            // passes true after a popup login.
            case R.id.ll_in:
                if (getActivity() == null) {
                    return;
                }
                startActivity(IndexActivity.newIntent(getActivity(), "", false));
                getActivity().finish();
                break;
            case R.id.tv_fast_login:
                // Fast login skips the agreement check. The popup receives fastLoginText, and its
                // login callback leads to openIndexAndFinish, as on the automatic path in
                // setUserVisibleHint.
                LoginPopupWindow popupWindows = new LoginPopupWindow(requireActivity(), false, true);
                popupWindows.setLoginListener(this::openIndexAndFinish);

                popupWindows.setFastLoginView(fastLoginText);
                popupWindows.showPhoneQuickLogin();
                break;
            default:
                break;
        }
    }

    /**
     * Shared login-success callback. It does nothing without an attached activity; otherwise it
     * starts IndexActivity and finishes the host.
     */
    private void openIndexAndFinish() {
        if (getActivity() == null) {
            return;
        }
        startActivity(IndexActivity.newIntent(getActivity(), "", true));
        getActivity().finish();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A new root is inflated on every call, so the views, the span text and the listeners are
        // rebuilt whenever the view is recreated.
        rootView = View.inflate(getActivity(), R.layout.fragment_login_or_register, null);
        initViews();
        bindClickListeners();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // animationView is null here only if onCreateView never ran.
        if (animationView != null) {
            animationView.l();
            animationView.c();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeAnimation();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (visibleHintPending && isVisibleToUser) {
            visibleHintPending = false;
            LoginPopupWindow popupWindows = new LoginPopupWindow(requireActivity(), false, true);
            popupWindows.setLoginListener(this::openIndexAndFinish);

            popupWindows.setFastLoginView(fastLoginText);
            popupWindows.showPhoneQuickLogin();
        }
    }
}
