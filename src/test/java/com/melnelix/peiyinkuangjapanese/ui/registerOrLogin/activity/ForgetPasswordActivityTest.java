/*
 * Walks the password recovery flow across three screens: phone number, SMS code and new password.
 * The account is seeded with the MD5 of the old password. Once the flow returns to login, the
 * stored hash is compared with the MD5 of the new one.
 */
package com.melnelix.peiyinkuangjapanese.ui.registerOrLogin.activity;

import android.widget.EditText;

import com.melnelix.peiyinkuangjapanese.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import backend.Handlers;
import backend.Seed;
import backend.StandInServer;
import testsupport.Backend;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordActivityTest {
    /**
     * This number differs from the one RegisterActivityTest registers, so the seeded account
     * doesn't clash with that user.
     */
    private static final String PHONE = "13900000006";

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    /** the account, the SMS code sent to its phone, a new password; then back to the login page */
    @Test
    public void recoverByPhoneSetsTheNewPassword() throws Exception {
        // Backend.start is called again here to get the server handle used to seed the account.
        StandInServer server = Backend.start();
        Map<String, Object> user = Seed.user(server.store, "找回密码", PHONE, Handlers.md5("old123456"));

        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        ((EditText) forget.findViewById(R.id.et_iden)).setText(PHONE);
        Thread.sleep(2000); // each step's button ignores taps less than 2 s apart (GlobalUtil.isFastClick)
        forget.findViewById(R.id.btn_submit).performClick();
        ForgetPasswordPhoneCheckActivity phoneCheck = Ui.next(ForgetPasswordPhoneCheckActivity.class);
        phoneCheck.findViewById(R.id.tv_get_code).performClick();
        // The code is read from what the server recorded for PHONE, so the wait lasts until the
        // send request has reached it.
        Ui.until(() -> Backend.smsCode(PHONE) != null);
        ((EditText) phoneCheck.findViewById(R.id.ed_code)).setText(Backend.smsCode(PHONE));
        Thread.sleep(2000);
        phoneCheck.findViewById(R.id.btn_submit).performClick();
        ForgetPasswordModifyActivity newPassword = Ui.next(ForgetPasswordModifyActivity.class);
        ((EditText) newPassword.findViewById(R.id.edPass)).setText("new123456");
        Thread.sleep(2000);
        newPassword.findViewById(R.id.btn_submit).performClick();

        Ui.started(LoginActivity.class);
        // user is the stored record, so its password field should now hold the MD5 of new123456.
        assertEquals(Handlers.md5("new123456"), user.get("password"));
    }
}
