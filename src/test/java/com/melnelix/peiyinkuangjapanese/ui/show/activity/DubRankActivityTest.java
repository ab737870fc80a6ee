package com.melnelix.peiyinkuangjapanese.ui.show.activity;

import android.app.Application;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.MasterRankRcvAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.DubRankFragment;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.MasterRankFragment;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import backend.StandInServer;
import testsupport.Backend;
import testsupport.Pages;
import testsupport.Ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DubRankActivityTest {

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    /** job 17: the all-time dub chart ranks every dub by likes; the title switches to the master chart, where I follow a master */
    @Test
    public void dubChartAndFollowAMaster() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> me = Backend.loginTestUser();
        SettingUtil.saveUserInfo(app, me);
        StandInServer server = Backend.start();

        DubRankActivity activity = Robolectric.buildActivity(DubRankActivity.class,
                new Intent(app, DubRankActivity.class)).setup().get();
        RecyclerView chart = Pages.listOf(activity, DubRankFragment.class, R.id.rcv);
        assertEquals(server.store.all("dub").size(), chart.getAdapter().getItemCount());

        activity.findViewById(R.id.titleTt).performClick();
        RecyclerView masters = Pages.listOf(activity, MasterRankFragment.class, R.id.rcv);
        List<Map<String, Object>> rows = ((MasterRankRcvAdapter) masters.getAdapter()).getData();
        int pick = -1;
        for (int i = 0; i < rows.size() && pick < 0; i++) {
            Object id = rows.get(i).get("userId");
            if (!String.valueOf(id).equals(String.valueOf(me.get("userId"))) && !server.store.has("focus", me.get("userId"), id)) {
                pick = i;
            }
        }
        assertTrue("a master I don't follow yet", pick >= 0);
        Object master = rows.get(pick).get("userId");
        int row = pick;
        Pages.row(masters, row, R.id.tv_follow).performClick();
        Ui.until(() -> server.store.has("focus", me.get("userId"), master));
        Ui.until(() -> "0".equals(String.valueOf(rows.get(row).get("isFollow")))); // 0: followed
    }

    /** without a login, following a master asks to log in and sends nothing */
    @Test
    public void followingAMasterNeedsALogin() {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = Backend.start();
        int relations = server.store.all("relations").size();

        DubRankActivity activity = Robolectric.buildActivity(DubRankActivity.class,
                new Intent(app, DubRankActivity.class).putExtra(DubRankActivity.SHOW_TYPE, DubRankActivity.TYPE_MASTER_RANK))
                .setup().get();
        RecyclerView masters = Pages.listOf(activity, MasterRankFragment.class, R.id.rcv);
        Pages.row(masters, 0, R.id.tv_follow).performClick();
        assertTrue(shadowOf(app).getLatestPopupWindow() instanceof LoginPopupWindow);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(relations, server.store.all("relations").size());
    }
}
