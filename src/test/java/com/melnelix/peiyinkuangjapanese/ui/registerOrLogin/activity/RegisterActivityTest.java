/*
 * Registers a new phone number through the sign-up screen. It reads the picture code, then the SMS
 * code, from the codes the server recorded, fills in the form, accepts the agreement and submits.
 * The test passes when the app opens the main screen, its saved user info carries the phone, and
 * the server has a users record for that phone.
 */
package com.melnelix.peiyinkuangjapanese.ui.registerOrLogin.activity;

import android.app.Application;
import android.widget.CheckBox;
import android.widget.EditText;

import com.melnelix.peiyinkuangjapanese.IndexActivity;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.StandInServer;
import testsupport.Backend;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    /**
     * A number not used by the other tests shown, so the users record found at the end can only
     * come from this registration.
     */
    private static final String PHONE = "13900000005";

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    private static void type(RegisterActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** picture code, then the SMS code the server sent, register and log straight in to the main screen */
    @Test
    public void registerWithSmsCodeLogsIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = Backend.start();
        // The old picture code is dropped first, so the wait below ends only on a code issued for
        // this screen.
        server.store.smsCodes.remove("captcha");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                RegisterActivity.getJumpIntent(app, "")).setup().get();
        Ui.until(() -> Backend.smsCode("captcha") != null);

        type(register, R.id.edName, PHONE);
        // Phone and picture code are entered before tv_get_code is tapped, so both are on the form
        // when the SMS code is requested.
        type(register, R.id.ed_graph_code, Backend.smsCode("captcha"));
        register.findViewById(R.id.tv_get_code).performClick();
        Ui.until(() -> Backend.smsCode(PHONE) != null);

        type(register, R.id.ed_code, Backend.smsCode(PHONE));
        type(register, R.id.edPass, "abc12345");
        ((CheckBox) register.findViewById(R.id.cb_user_agreement)).setChecked(true);
        Thread.sleep(2000); // the submit button ignores taps less than 2 s apart (GlobalUtil.isFastClick)
        register.findViewById(R.id.btn_submit).performClick();
        // Waits until some activity has been started; Ui.started then checks that it is the main
        // screen.
        Ui.until(() -> shadowOf(app).peekNextStartedActivity() != null);

        Ui.started(IndexActivity.class);
        assertEquals(PHONE, SettingUtil.getUserInfo(app).getPhone());
        assertNotNull(server.store.find("users", "phone", PHONE));
    }
}
