/*
 * Tests the clip detail page: showing a clip and its roles, collecting it, reaching the dub
 * screen, the logged-out path, and unlocking a locked clip with points. Before each test the test
 * user is logged in and granted recording and storage permissions, and each page is opened through
 * the open helper. Results are checked both on the page and in the backend store.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.activity;

import android.Manifest;
import android.app.Application;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyIntegralActivity;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import testsupport.Backend;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** a clip's page shows the clip and its roles, collects it, and leads to the dub screen, unlocking it with points */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {
    /**
     * The logged-in test user's record, whose userId is used to look up its collections and points
     * in the store.
     */
    private Map<String, Object> user;

    @Before
    public void login() {
        Application app = RuntimeEnvironment.getApplication();
        user = Backend.loginTestUser();
        SettingUtil.saveUserInfo(app, user);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Builds the page with its jump intent for the given clip id and runs it through setup.
     */
    private static VideoDetailActivity open(String videoId) {
        return Robolectric.buildActivity(VideoDetailActivity.class,
                VideoDetailActivity.getJumpIntent(RuntimeEnvironment.getApplication(), videoId)).setup().get();
    }

    @Test
    public void showsClipCollectsAndStartsDub() {
        VideoDetailActivity page = open("101");
        TextView title = page.findViewById(R.id.tv_video_name);
        // The title shows once the clip has loaded; taps made before then could act on an empty
        // page.
        Ui.until(() -> "雨の日の約束".equals(title.getText().toString()));
        assertNotNull(Ui.find(page.getWindow().getDecorView(), "健太"));
        Ui.tap(page, "收藏");
        TextView collect = page.findViewById(R.id.tv_collect);
        Ui.until(() -> "已收藏".equals(collect.getText().toString()));
        // The collect relation is stored with the clip id as the number 101.
        assertTrue(Backend.start().store.has("videoCollect", user.get("userId"), 101));
        page.findViewById(R.id.tv_jump).performClick();
        // The dub screen receives the clip id in the "data" bundle as the string "101".
        assertEquals("101", Ui.started(DubActivity.class).getBundleExtra("data").getString("videoId"));
    }

    /** logged out, collecting and dubbing ask to log in first and reach no server and no dub screen */
    @Test
    public void loggedOutUserIsAskedToLogIn() {
        // Clearing the saved user after the login in @Before leaves this test logged out.
        SettingUtil.clearUserInfo(RuntimeEnvironment.getApplication());
        VideoDetailActivity page = open("101");
        TextView title = page.findViewById(R.id.tv_video_name);
        Ui.until(() -> "雨の日の約束".equals(title.getText().toString()));
        page.findViewById(R.id.ll_collect).performClick();
        page.findViewById(R.id.tv_jump).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertEquals("收藏", ((TextView) page.findViewById(R.id.tv_collect)).getText().toString());
        // No activity was started, so the dub screen was not reached.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** a locked clip is unlocked with its own points (20) before dubbing; without enough points the page offers to get some */
    @Test
    public void lockedClipSpendsPointsOrOffersToGetThem() {
        // The locked clip's id is looked up by name in the store rather than fixed in the test.
        VideoDetailActivity page = open(String.valueOf(Backend.start().store.find("video", "videoName", "告别的车站").get("videoId")));
        TextView title = page.findViewById(R.id.tv_video_name);
        Ui.until(() -> "告别的车站".equals(title.getText().toString()));
        // 15 points is less than the clip's 20, so the jump must offer to get points instead of
        // opening the dub screen.
        Backend.start().store.find("users", "userId", user.get("userId")).put("integral", 15);
        page.findViewById(R.id.tv_jump).performClick();
        Ui.tapInDialog("获取积分");
        Ui.started(MyIntegralActivity.class);

        Backend.start().store.find("users", "userId", user.get("userId")).put("integral", 100);
        page.findViewById(R.id.tv_jump).performClick();
        Ui.started(DubActivity.class);
        // With 100 points the unlock succeeds and costs 20, leaving 100 − 20 = 80.
        assertEquals(80, Backend.start().store.find("users", "userId", user.get("userId")).get("integral"));
    }
}
