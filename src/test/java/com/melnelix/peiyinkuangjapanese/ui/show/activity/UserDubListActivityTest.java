/*
 * Checks the three-tab dub list screen against counts taken from the backend store. The first test
 * compares each tab's row count with the dubs, followed users' dubs and sponsor records in the
 * store. It then opens a dub and checks that a logged-out tap on the 好友 tab adds the login sheet
 * and leaves the pager on 最新. The second test inserts a newer dub by a followed user, refreshes 好友
 * until that dub is on top, and checks that sharing the top row via 私信 carries its id. The
 * inserted dub is removed in a finally block so the store is left unchanged.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.activity;

import android.app.Application;
import android.content.Intent;
import android.view.WindowManagerGlobal;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.UserFansDubListRcvAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.UserDubAssignListFragment;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.UserFansDubListFragment;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.UserNewDubListChildFragment;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import backend.StandInServer;
import testsupport.Backend;
import testsupport.Pages;
import testsupport.Shown;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserDubListActivityTest {

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    /** everyone's newest dubs, the dubs of the users I follow and the open co-dubs; a dub opens its page */
    @Test
    public void newestFriendsAndPlazaListsOpenADub() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> me = Backend.loginTestUser();
        SettingUtil.saveUserInfo(app, me);
        StandInServer server = Backend.start();
        // Expected 好友 count: dubs whose author the test user follows, taken before the page loads
        // so it reflects the same store state.
        long friendsDubs = server.store.all("dub").stream()
                .filter(d -> server.store.has("focus", me.get("userId"), d.get("userId"))).count();

        UserDubListActivity activity = Robolectric.buildActivity(UserDubListActivity.class,
                UserDubListActivity.getJumpIntent(app, 0)).setup().get();
        RecyclerView newest = Pages.listOf(activity, UserNewDubListChildFragment.class, R.id.rcv);
        // The newest tab must list every stored dub, so its item count equals the size of the dub
        // table.
        assertEquals(server.store.all("dub").size(), newest.getAdapter().getItemCount());
        Shown.rows(newest, 3); // two dubs a line

        XTabLayout tab = activity.findViewById(R.id.tab);
        tab.getTabAt(1).select();
        assertEquals(friendsDubs, Pages.listOf(activity, UserFansDubListFragment.class, R.id.rcv).getAdapter().getItemCount());
        tab.getTabAt(2).select();
        // The co-dub tab lists one row per sponsor record.
        assertEquals(server.store.all("sponsor").size(), Pages.listOf(activity, UserDubAssignListFragment.class, R.id.rcv).getAdapter().getItemCount());

        Pages.row(newest, 0, 0).performClick();
        // Only the started intent is checked here; the detail activity itself is not built.
        assertEquals(UserDubVideoDetailActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // logged out, 好友 shows the login sheet once and goes back to 最新
        SettingUtil.clearUserInfo(app);
        // The window count before the tap lets the test prove that exactly one window, the login
        // sheet, is added.
        int windows = WindowManagerGlobal.getInstance().getWindowViews().size();
        tab.getTabAt(1).select();
        assertEquals(windows + 1, WindowManagerGlobal.getInstance().getWindowViews().size());
        assertTrue(shadowOf(app).getLatestPopupWindow() instanceof LoginPopupWindow);
        // Item 0 of the pager is 最新, so the logged-out tap must not leave the pager on 好友.
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.vp)).getCurrentItem());
    }

    /** a pull-to-refresh brings a friend's new dub to the top of 好友; sharing the top dub shares that new dub */
    @Test
    public void afterARefreshTheTopDubIsTheOneShared() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> me = Backend.loginTestUser();
        SettingUtil.saveUserInfo(app, me);
        StandInServer server = Backend.start();
        UserDubListActivity activity = Robolectric.buildActivity(UserDubListActivity.class,
                UserDubListActivity.getJumpIntent(app, 1)).setup().get();
        RecyclerView friends = Pages.listOf(activity, UserFansDubListFragment.class, R.id.rcv);
        // The first followed user's dub is copied into a new map so the stored original is not
        // changed.
        Map<String, Object> fresh = new HashMap<>(server.store.all("dub").stream()
                .filter(d -> server.store.has("focus", me.get("userId"), d.get("userId"))).findFirst().get());
        // Without its dubId the copy gets a new id from insert, which writes it back into the map
        // where it is read just below.
        fresh.remove("dubId");
        // The current time makes the copy newer than every seeded dub, so after a refresh it
        // should be the first row.
        fresh.put("createTime", System.currentTimeMillis());
        server.store.insert("dub", "dubId", fresh);
        String freshId = String.valueOf(fresh.get("dubId"));
        try {
            ((TwinklingRefreshLayout) friends.getParent()).startRefresh();
            Ui.until(() -> freshId.equals(String.valueOf(((Map<?, ?>) ((UserFansDubListRcvAdapter) friends.getAdapter())
                    .getData().get(0)).get("dubId"))));
            Pages.row(friends, 0, R.id.iv_share).performClick();
            Ui.tapInDialog("私信");
            Intent share = shadowOf(app).getNextStartedActivity();
            assertEquals(FansSelectActivity.class.getName(), share.getComponent().getClassName());
            // The dub goes to the fan picker as JSON, with its dubId written as a quoted string.
            assertTrue(share.getStringExtra("jsonData").contains("\"dubId\":\"" + freshId + "\""));
        } finally {
            // Removing the inserted dub in finally keeps the store as it was even when an
            // assertion fails.
            server.store.remove("dub", fresh);
        }
    }
}
