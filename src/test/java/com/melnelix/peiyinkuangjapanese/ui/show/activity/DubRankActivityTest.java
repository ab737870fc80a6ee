/*
 * Checks the dub ranking screen and the master showcase against the records of the server that
 * Backend.start() returns. Each test seeds what it needs into that server's store, builds an
 * activity with Robolectric, and compares the adapters' data or the laid-out rows with the store;
 * the follow test instead checks that nothing new reaches the store. Records inserted for one
 * check are removed once it is done, because every test reads the same store through
 * Backend.start(). A user is saved with SettingUtil.saveUserInfo before an activity is built
 * wherever a login is needed.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.activity;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.MasterDubRcvAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.MasterRankRcvAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.DubRankFragment;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.MasterRankFragment;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.MasterWorksFragment;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.NetFriendRecommendFragment;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.PastDubHostChildFragment;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;

import backend.Seed;
import backend.StandInServer;
import testsupport.Backend;
import testsupport.Pages;
import testsupport.Shown;
import testsupport.Ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DubRankActivityTest {

    /**
     * Starts the backend before the first test of the class, so the server is up before any
     * activity is built; the tests call Backend.start() again only to reach its store.
     */
    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    /**
     * the all-time dub chart ranks every dub by likes, 网友推荐 lists the recommended ones; the title switches to the
     * master chart, ranked by likes, where I follow a master; 大神推选 lists the recommended masters, 月活跃高手 this month's dubbers
     */
    @Test
    public void dubChartAndFollowAMaster() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> me = Backend.loginTestUser();
        SettingUtil.saveUserInfo(app, me);
        StandInServer server = Backend.start();
        // 花子 is the creator of the dub recommendation and the master recommended under
        // expertRecommend; the first dub in the store becomes the one recommended under
        // hotDubRecommend.
        Object hana = server.store.find("users", "userName", "花子").get("userId");
        Object picked = server.store.all("dub").get(0).get("dubId");
        server.store.insert("recommend", "logId", Seed.rec("path", "v1/vshow/hotDubRecommend", "dubId", picked, "createId", hana,
                "createTime", System.currentTimeMillis()));
        server.store.insert("recommend", "logId", Seed.rec("path", "v1/vshow/expertRecommend", "userId", hana, "createId", me.get("userId"),
                "createTime", System.currentTimeMillis()));
        // A dub with 1234 likes and an author name too long for its row, expected to head a chart
        // ranked by likes so the first row can be checked for an ellipsis and a whole count.
        Map<String, Object> liked = server.store.insert("dub", "dubId", Seed.rec("videoId", 101, "videoName", "雨の日の約束", "coverPath",
                "/images/video101.png", "createId", hana, "userName", "岡本ハナ", "praiseCount", 1234, "createTime", System.currentTimeMillis()));

        DubRankActivity activity = Robolectric.buildActivity(DubRankActivity.class,
                new Intent(app, DubRankActivity.class)).setup().get();
        RecyclerView chart = Pages.listOf(activity, DubRankFragment.class, R.id.rcv);
        // The all-time chart lists every dub in the store, the one just inserted included.
        assertEquals(server.store.all("dub").size(), chart.getAdapter().getItemCount());
        Shown.rows(chart, 2);
        View dub = chart.findViewHolderForAdapterPosition(0).itemView;
        Shown.on(dub.findViewById(R.id.tv_comment_count), dub.findViewById(R.id.tv_praise_count));
        // Index 0 of the relative compound drawables is the start drawable; each count needs one
        // with a non-empty size, and the two must not share one constant state, as two copies of
        // one drawable resource would.
        Drawable commentIcon = ((TextView) dub.findViewById(R.id.tv_comment_count)).getCompoundDrawablesRelative()[0];
        Drawable praiseIcon = ((TextView) dub.findViewById(R.id.tv_praise_count)).getCompoundDrawablesRelative()[0];
        assertTrue("each count marked by an icon of its own", commentIcon != null && praiseIcon != null && !commentIcon.getBounds().isEmpty()
                && !praiseIcon.getBounds().isEmpty() && commentIcon.getConstantState() != praiseIcon.getConstantState());
        TextView name = dub.findViewById(R.id.tv_user_name);
        TextView likes = dub.findViewById(R.id.tv_praise_count);
        // getEllipsisCount(0) above 0 means the name's only line dropped characters; its right
        // edge must not pass the comment count's left edge, and the likes count must show at its
        // full width.
        assertTrue("岡本ハナ, in one line left of the counts, ends in an ellipsis where it does not fit; 1234 shows whole",
                name.getLineCount() == 1 && name.getLayout().getEllipsisCount(0) > 0
                && Ui.onScreen(name).right <= Ui.onScreen(dub.findViewById(R.id.tv_comment_count)).left
                && "1234".equals(likes.getText().toString()) && likes.getLineCount() == 1 && Ui.onScreen(likes).width() == likes.getWidth());
        // The inserted dub is taken out once the chart is checked, since the later tabs and tests
        // read the same store.
        server.store.remove("dub", liked);
        Ui.tap(activity, "网友推荐");
        List<?> recommended = ((RcvBaseAdapter<?>) Pages.listOf(activity, NetFriendRecommendFragment.class, R.id.rcv).getAdapter()).getData();
        // Ids are compared through String.valueOf, here and below, so a numeric id and the same id
        // as text count as equal.
        assertEquals(String.valueOf(picked), String.valueOf(((Map<?, ?>) recommended.get(0)).get("dubId")));
        for (Object d : recommended) {
            assertFalse(server.store.where("recommend", Map.of("path", "v1/vshow/hotDubRecommend", "dubId", ((Map<?, ?>) d).get("dubId"))).isEmpty());
        }

        // Tapping the title switches the screen from the dub chart to the master chart.
        activity.findViewById(R.id.titleTt).performClick();
        RecyclerView masters = Pages.listOf(activity, MasterRankFragment.class, R.id.rcv);
        Shown.rows(masters, 3); // two cells a line
        View cell = masters.findViewHolderForAdapterPosition(0).itemView;
        Shown.on(cell.findViewById(R.id.tv_user_name), cell.findViewById(R.id.tv_prasie_count), cell.findViewById(R.id.tv_follow));
        List<Map<String, Object>> rows = ((MasterRankRcvAdapter) masters.getAdapter()).getData();
        // Each adjacent pair must be in non-increasing praiseCount order: 50, 50, 12 passes, while
        // 12 followed by 50 fails.
        for (int i = 1; i < rows.size(); i++) {
            assertTrue("ranked by likes", (int) rows.get(i - 1).get("praiseCount") >= (int) rows.get(i).get("praiseCount"));
        }
        // Takes the first master who is neither me nor already followed by me, so the tap below
        // must create a new focus record; pick stays -1 if every row fails.
        int pick = -1;
        for (int i = 0; i < rows.size() && pick < 0; i++) {
            Object id = rows.get(i).get("userId");
            if (!String.valueOf(id).equals(String.valueOf(me.get("userId"))) && !server.store.has("focus", me.get("userId"), id)) {
                pick = i;
            }
        }
        assertTrue("a master I don't follow yet", pick >= 0);
        Object master = rows.get(pick).get("userId");
        // row and master are effectively final copies the lambdas below can capture, since pick is
        // reassigned inside the loop.
        int row = pick;
        Pages.row(masters, row, R.id.tv_follow).performClick();
        Ui.until(() -> server.store.has("focus", me.get("userId"), master));
        // rows is the list the adapter holds, so polling its map waits for the app to mark that
        // row as followed.
        Ui.until(() -> "0".equals(String.valueOf(rows.get(row).get("isFollow")))); // 0: followed

        // 大神推选 must put 花子, recommended above, first, and every user it lists must have an
        // expertRecommend record.
        Ui.tap(activity, "大神推选");
        List<Map<String, Object>> chosen = ((MasterRankRcvAdapter) Pages.listOf(activity, MasterRankFragment.class, R.id.rcv).getAdapter()).getData();
        assertEquals(String.valueOf(hana), String.valueOf(chosen.get(0).get("userId")));
        for (Map<String, Object> u : chosen) {
            assertFalse(server.store.where("recommend", Map.of("path", "v1/vshow/expertRecommend", "userId", u.get("userId"))).isEmpty());
        }
        Ui.tap(activity, "月活跃高手");
        List<Map<String, Object>> active = ((MasterRankRcvAdapter) Pages.listOf(activity, MasterRankFragment.class, R.id.rcv).getAdapter()).getData();
        assertFalse(active.isEmpty());
        // Thirty days is 2,592,000,000 ms, above Integer.MAX_VALUE (2,147,483,647); 30 * 24 gives
        // the int 720, and the long literal 3600_000L makes the next product long, where an int
        // product would overflow.
        long monthAgo = System.currentTimeMillis() - 30 * 24 * 3600_000L;
        for (Map<String, Object> u : active) {
            assertTrue(server.store.where("dub", Map.of("createId", u.get("userId"))).stream()
                    .anyMatch(d -> (long) d.get("createTime") >= monthAgo));
        }
    }

    /** the master showcase lists the works that auditors passed as hot, and 往期佳作 a month's own dubs, most liked first */
    @Test
    public void masterShowcaseOfHotWorksAndPastMonths() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> me = Backend.loginTestUser();
        SettingUtil.saveUserInfo(app, me);
        StandInServer server = Backend.start();
        // The second dub in the store is marked hot by an audit record with that dub's id as
        // auditId and status 0, inserted without a key name, unlike the other records here.
        Object hot = server.store.all("dub").get(1).get("dubId");
        server.store.insert("dubAudit", null, Seed.rec("auditId", hot, "auditStatus", 0, "createId", me.get("userId")));
        ZoneId zone = ZoneId.systemDefault();
        // Local midnight on the second day of the previous month, one day inside the window from
        // that month's first day up to this month's first day that the past-work check uses.
        long lastMonth = YearMonth.now(zone).minusMonths(1).atDay(2).atStartOfDay(zone).toInstant().toEpochMilli();
        Map<String, Object> old = server.store.insert("dub", "dubId", Seed.rec("videoId", 101, "videoName", "雨の日の約束",
                "coverPath", "/images/video101.png", "videoPath", "/video/dub501.mp4", "userId", me.get("userId"), "createId",
                me.get("userId"), "remark", "上个月的作品", "praiseCount", 0, "commentCount", 0, "createTime", lastMonth));

        MasterShowTimeActivity activity = Robolectric.buildActivity(MasterShowTimeActivity.class,
                MasterShowTimeActivity.getJumpIntent(app)).setup().get();
        List<Map<String, Object>> works = ((MasterDubRcvAdapter) Pages.listOf(activity, MasterWorksFragment.class, R.id.rcv).getAdapter()).getData();
        assertTrue(works.stream().anyMatch(d -> String.valueOf(hot).equals(String.valueOf(d.get("dubId")))));
        for (Map<String, Object> d : works) {
            // Every listed work must have a passed audit, matched with auditId and auditStatus as
            // strings.
            assertFalse(server.store.where("dubAudit", Map.of("auditId", String.valueOf(d.get("dubId")), "auditStatus", "0")).isEmpty());
        }

        Ui.tap(activity, "往期佳作"); // its first page: 1个月前
        List<?> past = ((RcvBaseAdapter<?>) Pages.listOf(activity, PastDubHostChildFragment.class, R.id.rcv).getAdapter()).getData();
        // Each past work must have createTime from the previous month's first local midnight up
        // to, but not including, monthEnd; a dub made at this month's first midnight already
        // fails.
        long monthEnd = YearMonth.now(zone).atDay(1).atStartOfDay(zone).toInstant().toEpochMilli();
        assertTrue(past.stream().anyMatch(d -> String.valueOf(old.get("dubId")).equals(String.valueOf(((Map<?, ?>) d).get("dubId")))));
        for (Object d : past) {
            long t = (long) ((Map<?, ?>) d).get("createTime");
            assertTrue(t < monthEnd && t >= YearMonth.now(zone).minusMonths(1).atDay(1).atStartOfDay(zone).toInstant().toEpochMilli());
        }
        // The old dub is removed so it does not stay in the shared store.
        server.store.remove("dub", old);
    }

    /** turned to the master chart, the screen rotated shows that one chart alone, under its title */
    @Test
    public void rotatedScreenKeepsOneChart() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<DubRankActivity> screen = Robolectric.buildActivity(DubRankActivity.class,
                new Intent(app, DubRankActivity.class)).setup();
        screen.get().findViewById(R.id.titleTt).performClick();
        // recreate destroys and rebuilds the activity with its saved state, as a rotation does,
        // which is why screen.get() is read again afterwards.
        screen.recreate();
        DubRankActivity activity = screen.get();
        // Runs the main-looper work due within the next second, so posted work settles before the
        // charts are counted.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup charts = activity.findViewById(R.id.ll_fragment_parent);
        int shown = 0;
        // Counts the container's visible children; exactly one means the rebuilt screen does not
        // show both charts at once.
        for (int i = 0; i < charts.getChildCount(); i++) {
            shown += charts.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(1, shown);
        assertEquals("高手用户榜", ((TextView) activity.findViewById(R.id.titleTt)).getText().toString());
    }

    /** without a login, following a master asks to log in and sends nothing */
    @Test
    public void followingAMasterNeedsALogin() {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = Backend.start();
        // Number of relations records before the tap, compared again at the end.
        int relations = server.store.all("relations").size();

        // The SHOW_TYPE extra opens the screen straight on the master chart; this test saves no
        // user first.
        DubRankActivity activity = Robolectric.buildActivity(DubRankActivity.class,
                new Intent(app, DubRankActivity.class).putExtra(DubRankActivity.SHOW_TYPE, DubRankActivity.TYPE_MASTER_RANK))
                .setup().get();
        RecyclerView masters = Pages.listOf(activity, MasterRankFragment.class, R.id.rcv);
        Pages.row(masters, 0, R.id.tv_follow).performClick();
        assertTrue(shadowOf(app).getLatestPopupWindow() instanceof LoginPopupWindow);
        // A second of main-looper work runs before the count is compared, so a follow request sent
        // by the tap would have had time to land.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(relations, server.store.all("relations").size());
    }
}
