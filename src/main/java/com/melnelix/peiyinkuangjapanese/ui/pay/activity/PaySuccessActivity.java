/*
 * Confirmation page shown after payment. onCreate starts a token login whose reply reaches the
 * handler as what 1; a success code saves the user info, and a failure is only logged. The success
 * animation is loaded from assets and starts 500 ms after the listeners are set. Each button opens
 * IndexActivity, either the plain home page or the personal center, and closes this page.
 */
package com.melnelix.peiyinkuangjapanese.ui.pay.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.melnelix.peiyinkuangjapanese.IndexActivity;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.BaseWhiteStatusActivity;
import com.melnelix.peiyinkuangjapanese.utils.DensityUtil;
import com.melnelix.peiyinkuangjapanese.utils.LayoutUtils;
import com.melnelix.peiyinkuangjapanese.utils.LogUtil;
import com.melnelix.peiyinkuangjapanese.utils.LoginUtil;
import com.melnelix.peiyinkuangjapanese.utils.StatusBarUtil;

import app.store.JsonStore;

public class PaySuccessActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    private TextView btBack, btMe;
    private LottieAnimationView lottieView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setStatusBarDarkMode(false, this);
        setContentView(R.layout.activity_pay_success);
        // handler is a field initialised when the object is built, so it already exists here
        // although it is declared below.
        LoginUtil.tokenLogin(this, handler, 1);
        initViews();
        setListener();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    LogUtil.i("failure=" + msg.obj);
                    break;
                case 1:
                    // msg.obj must be non-null, because toString() is called on it.
                    JsonStore response = new JsonStore(msg.obj.toString());
                    if (JsonStore.SUCCESS_CODE.equals(response.getCode())) {
                        LoginUtil.saveUserInfo(PaySuccessActivity.this, response.getData(), false);
                    }
                    break;
            }
        }
    };

    private void onAnimationLoaded(LottieComposition composition) {
        if (composition != null) {
            lottieView.cancelAnimation();
            lottieView.setComposition(composition);
            // Playback starts from frame 1.
            lottieView.setFrame(1);
            lottieView.playAnimation();
        }
    }

    private void playSuccessAnimation() {
        playAnimation("anim_pay_success.json");
    }

    private void playAnimation(String fileName) {
        try {
            // Earlier listeners are removed before a new composition is loaded.
            lottieView.removeAllAnimatorListeners();
            // Loading is asynchronous, and the result reaches onAnimationLoaded. Exceptions are
            // printed and the animation is skipped.
            LottieCompositionFactory.fromAsset(this, fileName).addListener(this::onAnimationLoaded);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        btBack = (TextView) findViewById(R.id.bt_back);
        btMe = (TextView) findViewById(R.id.bt_me);
        lottieView = findViewById(R.id.iv_pay_success);
        int screenWidth = DensityUtil.getDisplayWidth(this);
        // The animation area is square, half the screen width: 540×540 px on a 1080 px screen.
        LayoutUtils.setLayoutParams(lottieView, screenWidth / 2, screenWidth / 2);
        LayoutUtils.setLayoutWidth(btBack, screenWidth * 2 / 3);
        LayoutUtils.setLayoutWidth(btMe, screenWidth * 2 / 3);
    }

    private void setListener() {
        btBack.setOnClickListener(this);
        btMe.setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        // Posted on the same handler, so onDestroy removes it if the page closes within 500 ms.
        handler.postDelayed(this::playSuccessAnimation, 500);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                // Opens a plain IndexActivity intent, unlike the jump intent used by the other two
                // buttons.
                this.startActivity(new Intent(PaySuccessActivity.this, IndexActivity.class));
                this.finish();
                break;
            case R.id.bt_me:
            // bt_me and iv_close share one action: opening the personal center.
            case R.id.iv_close:
                this.startActivity(IndexActivity.getJumpIntent(this, "PersonalCenterFragment", false));
                this.finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending messages and the delayed animation start are removed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (lottieView != null) {
            lottieView.removeAllAnimatorListeners();
            lottieView.cancelAnimation();
        }
    }
}
