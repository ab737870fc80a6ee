package com.melnelix.peiyinkuangjapanese.ui.dynamic.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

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
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import testsupport.Backend;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DynamicReportActivityTest {
    private static StandInServer server;
    private Application app;

    @BeforeClass
    public static void backend() {
        server = Backend.start();
    }

    @Before
    public void logIn() {
        app = RuntimeEnvironment.getApplication();
        SettingUtil.saveUserInfo(app, Backend.loginTestUser());
    }

    /** opens the report page the way the post, comment and chat menus do, from a screen */
    private DynamicReportActivity open(java.util.function.Consumer<Activity> start) {
        Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
        start.accept(menu);
        Intent intent = shadowOf(menu).getNextStartedActivity();
        return Robolectric.buildActivity(DynamicReportActivity.class, intent).setup().get();
    }

    /** picks the reasons (1-5, a second tap takes one back), submits and confirms; the stored report */
    private Map<String, Object> report(DynamicReportActivity page, String path, int... reasons) {
        int[] rows = {R.id.ll_report1, R.id.ll_report2, R.id.ll_report3, R.id.ll_report4, R.id.ll_report5};
        for (int r : reasons) {
            page.findViewById(rows[r - 1]).performClick();
        }
        int before = server.store.where("reports", Map.of("path", path)).size();
        page.findViewById(R.id.tv_submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // stored, and answered: the app shows its notice (an answer still on its way would land in the next test)
        Ui.until(() -> server.store.where("reports", Map.of("path", path)).size() > before
                && Ui.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "知道了") != null);
        List<Map<String, Object>> stored = server.store.where("reports", Map.of("path", path));
        return stored.get(stored.size() - 1);
    }

    /** a post is reported with the chosen reasons and the description; the page closes on "知道了" */
    @Test
    public void reportAPost() {
        DynamicReportActivity page = open(menu -> DynamicReportActivity.start(menu, "301", 0));
        page.<android.widget.EditText>findViewById(R.id.edt_input).setText("内容不当");
        Map<String, Object> stored = report(page, "v1/dynamic/addDynamicInform", 2);

        assertEquals("301", String.valueOf(stored.get("dynamicId")));
        assertEquals("违法违规 内容描述:内容不当", stored.get("informDesc"));
        Ui.tapInDialog("知道了");
        assertTrue(page.isFinishing());
    }

    /** reasons are joined in the order picked, a second tap takes one back; comments go to their own endpoint */
    @Test
    public void reportACommentWithReasonsTakenBack() {
        DynamicReportActivity page = open(menu -> DynamicReportActivity.start(menu, "301", 2));
        Map<String, Object> stored = report(page, "v1/dynamic/commentReport", 1, 3, 1);
        assertEquals("301", String.valueOf(stored.get("commentId")));
        assertEquals("广告骚扰", stored.get("reportCause"));
    }

    /** a chat message report names the sender and carries the message */
    @Test
    public void reportAChatMessage() {
        DynamicReportActivity page = open(menu -> DynamicReportActivity.start(menu, "302", "你好", 3));
        Map<String, Object> stored = report(page, "v1/group/contentReport", 4);
        assertEquals("302", String.valueOf(stored.get("reportUserId")));
        assertEquals("你好", stored.get("content"));
        assertEquals("人身攻击", stored.get("reportCause"));
    }
}
