package com.melnelix.peiyinkuangjapanese.ui.registerOrLogin.activity;

import android.app.Application;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.melnelix.peiyinkuangjapanese.IndexActivity;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.utils.SPUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;

import backend.Seed;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import testsupport.Backend;
import testsupport.Ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    private static LoginActivity open() throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                LoginActivity.getJumpIntent(RuntimeEnvironment.getApplication(), false, false, "")).setup().get();
        ((CheckBox) login.findViewById(R.id.cb_user_agreement)).setChecked(true);
        Thread.sleep(2000); // the submit button ignores taps less than 2 s apart (GlobalUtil.isFastClick)
        return login;
    }

    private static void logIn(LoginActivity login, String name, String password) {
        ((EditText) login.findViewById(R.id.edName)).setText(name);
        ((EditText) login.findViewById(R.id.edPass)).setText(password);
        login.findViewById(R.id.btn_submit).performClick();
    }

    /** account and password log in, keep the session and the login way, and open the main screen */
    @Test
    public void accountAndPasswordLogIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoginActivity login = open();
        logIn(login, Seed.TEST_PHONE, Seed.TEST_PASSWORD);
        Ui.until(() -> shadowOf(app).peekNextStartedActivity() != null);

        Ui.started(IndexActivity.class);
        assertEquals(Seed.TEST_PHONE, SettingUtil.getUserInfo(app).getPhone());
        assertTrue(SettingUtil.getUserToken().length() > 0);
        assertEquals(0, SPUtils.getInstance("LOGIN_TYPE").getInt("LOGIN_TYPE", -1));
        assertEquals(Seed.TEST_PHONE, SPUtils.getInstance("LOGIN_TYPE").getString("LOGIN_NUMBER", ""));
    }

    /** a wrong password shows the server's note, keeps no session and stays on the page */
    @Test
    public void wrongPasswordStaysLoggedOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LoginActivity login = open();
        logIn(login, Seed.TEST_PHONE, "wrong-password");
        Ui.until(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("", SettingUtil.getUserToken());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /**
     * one-tap login is offered only when the carrier service answers (its stand-in never does, so the entry
     * hides); WeChat and Weibo go through ShareSDK, whose stand-in refuses, which ends in the app's failure notice
     */
    @Test
    public void oneTapHidesAndWechatWeiboReportTheFailedAuthorisation() throws Exception {
        LoginActivity login = open();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, login.findViewById(R.id.tv_fast_login).getVisibility());

        for (int icon : new int[]{R.id.iv_wechat, R.id.iv_weibo}) {
            ShadowToast.reset();
            login.findViewById(icon).performClick();
            shadowOf(getMainLooper()).idle();
            assertEquals("授权失败，请检查你的客户端是否正确安装", ShadowToast.getTextOfLatestToast());
        }
        assertEquals("", SettingUtil.getUserToken());
    }
}
