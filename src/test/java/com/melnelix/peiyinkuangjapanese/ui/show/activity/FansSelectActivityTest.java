/*
 * Robolectric tests for the fan picker. The logged-in user gets a seeded fan, and the picker is
 * opened from the intent a plain launcher activity records. The tests then tap that fan's row and
 * check the result intent, or, when logged out, the toast and the finish. The server is started
 * once per class and kept in a static field; setUp clears the saved user before each test, so
 * every test begins logged out unless it logs in itself.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.activity;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;

import backend.StandInServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import testsupport.Backend;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FansSelectActivityTest {
    /**
     * Kept static so logInWithAFan can write the follow link into the same store that the picker
     * later reads.
     */
    private static StandInServer server;
    private Application app;

    @BeforeClass
    public static void backend() {
        server = Backend.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Without this, a login saved by pickAFanReturnsIt would leak into loggedOutIsRefused and
        // the picker would not refuse.
        SettingUtil.clearUserInfo(app);
    }

    /** logs in, with user 304 (健太) among the fans */
    private Map<String, Object> logInWithAFan() {
        Map<String, Object> user = Backend.loginTestUser();
        SettingUtil.saveUserInfo(app, user);
        // The focus link is keyed follower first and followed second, so user 304 becomes a fan of
        // the logged-in user.
        server.store.set("focus", 304, user.get("userId"));
        return user;
    }

    /** opens the picker from a screen, as the share menus do */
    private FansSelectActivity open(java.util.function.Consumer<Activity> start) {
        // Under Robolectric, start() only records the intent on this launcher's shadow, so the
        // picker must be built from getNextStartedActivity.
        Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
        start.accept(menu);
        return Robolectric.buildActivity(FansSelectActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
    }

    /** the fans list once it has rows, laid out */
    private static RecyclerView fans(Activity page) {
        RecyclerView rcv = page.findViewById(R.id.rcv);
        // Rows arrive asynchronously, so this waits for at least one item; the measure and layout
        // then make the RecyclerView create child views, without which getChildCount stays 0.
        Ui.until(() -> rcv.getAdapter() != null && rcv.getAdapter().getItemCount() > 0);
        rcv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rcv.layout(0, 0, 1080, 4000);
        return rcv;
    }

    private static void tap(RecyclerView rcv, String userName) {
        // Only rows laid out within the 4000 px height are searched, matched on their tv_user_name
        // text.
        for (int i = 0; i < rcv.getChildCount(); i++) {
            View row = rcv.getChildAt(i);
            if (userName.equals(((TextView) row.findViewById(R.id.tv_user_name)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError(userName + " is not listed");
    }

    /** picking a fan for another screen hands that fan back instead of sending anything */
    @Test
    public void pickAFanReturnsIt() {
        logInWithAFan();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Built inline instead of through open(), with the three-argument start overload.
        FansSelectActivity.start(caller, "选择粉丝", 7);
        FansSelectActivity page = Robolectric.buildActivity(FansSelectActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        tap(fans(page), "健太");
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        // The userInfo extra is JSON text, so it is checked by substring for the userId field.
        assertTrue(shadowOf(page).getResultIntent().getStringExtra("userInfo").contains("\"userId\":304"));
    }

    /** logged out, the picker refuses and closes */
    @Test
    public void loggedOutIsRefused() {
        // No login is saved here, so the picker sees the user info that setUp cleared.
        FansSelectActivity page = open(menu -> FansSelectActivity.start(menu, "选择分享", true, "{}", false, ""));
        assertEquals("此操作请先登录!", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }
}
