/*
 * Walks in one test from the user's own home page through its visitor and like counts, the fans
 * list, the visitors list, the like counts popup and, after the user is raised to Lv11, the daily
 * like chart. It adds records to the backend store, checks views against counts worked out from
 * the same store, and removes or toggles those records after each step so later steps and tests
 * find the seeded state. Private count fields of the home page are read by reflection. Order
 * matters: the popup is checked while the user is still below Lv11, before 500 liked dubs and a
 * fresh login change their level.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.TextUtil;
import com.melnelix.peiyinkuangjapanese.view.chartview.draw.data.InputData;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;

import backend.Seed;
import backend.StandInServer;
import testsupport.Accounts;
import testsupport.Backend;
import testsupport.Pages;
import testsupport.Shown;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FansOrFollowActivityTest {

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Before
    public void media() {
        // Gives every media source a 6000 ms duration and no preparation delay, so a MediaPlayer
        // shadow can prepare whatever the pages load.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
    }

    /** from my own page: today's visitors and all likes counted, my fans (a fan opens their page), my visitors newest first, and the likes my works got: by kind, then from Lv11 per day */
    @Test
    public void fansVisitorsAndLikesFromMyPage() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> me = Backend.loginTestUser();
        SettingUtil.saveUserInfo(app, me);
        StandInServer server = Backend.start();
        String myId = me.get("userId").toString();
        // A post by me with a like from another seeded user, so the post-like count read later is
        // at least 1.
        Map<String, Object> post = server.store.insert("dynamic", "dynamicId", Seed.rec("createId", myId, "userId", myId,
                "content", "今天的配音练习", "praiseCount", 1, "createTime", System.currentTimeMillis()));
        server.store.set("dynamicPraise", server.store.find("users", "userName", "花子").get("userId"), post.get("dynamicId"));

        OtherPeopleHomePageActivity home = Robolectric.buildActivity(OtherPeopleHomePageActivity.class,
                OtherPeopleHomePageActivity.getJumpIntent(app, myId, myId)).setup().get();
        TextView name = home.findViewById(R.id.tv_user_nickName);
        Ui.until(() -> String.valueOf(me.get("userName")).equals(name.getText().toString()));
        // today's visitors, and the likes of my dubs, posts and music together
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // Counts the visits to me made since the start of today in the system time zone, the same
        // set the page labels as today's visitors.
        long visitedToday = server.store.all("relations").stream().filter(v -> "visited".equals(v.get("rel"))
                && myId.equals(String.valueOf(v.get("targetId"))) && (long) v.get("createTime") >= today).count();
        assertEquals("今日访客：" + TextUtil.intFormatFloat((int) visitedToday),
                ((TextView) home.findViewById(R.id.tv_visitor_count_today)).getText().toString());
        int postLikes = ReflectionHelpers.getField(home, "dynamicPraiseCount");
        int total = ReflectionHelpers.getField(home, "praiseCount");
        assertTrue(postLikes >= 1);
        // The total likes are the sum of the dub, post and music likes: 2 + 1 + 0 would have to
        // show as 3.
        assertEquals((int) ReflectionHelpers.getField(home, "dubPraiseCount") + postLikes
                + (int) ReflectionHelpers.getField(home, "musicPraiseCount"), total);
        assertEquals(TextUtil.intFormatFloat(total), ((TextView) home.findViewById(R.id.tv_praise_count)).getText().toString());
        // Removes the like and the post again so later steps and tests do not count them.
        server.store.toggle("dynamicPraise", server.store.find("users", "userName", "花子").get("userId"), post.get("dynamicId"));
        server.store.remove("dynamic", post);

        // My fans: the users with a focus relation pointing at me.
        List<Object> fanIds = server.store.related("focus", myId, true);
        // 300 dubs with 20 likes each, 6000 likes in all, lift the first fan to Lv9 for the badge
        // check below.
        List<Map<String, Object>> fanDubs = Accounts.dubs(server.store.find("users", "userId", fanIds.get(0)), 300, 20); // the fan earns Lv9
        Object hanako = server.store.find("users", "userName", "花子").get("userId");
        server.store.set("focus", hanako, fanIds.get(0)); // the fan has a fan of their own
        home.findViewById(R.id.ll_fans).performClick();
        FansOrFollowActivity fans = Robolectric.buildActivity(FansOrFollowActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView fanList = fans.findViewById(R.id.rcv);
        Ui.until(() -> fanList.getAdapter() != null);
        // Cast to RcvBaseAdapter to read the rows' data rather than the bound views.
        List<?> fanRows = ((com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter<?>) fanList.getAdapter()).getData();
        assertEquals(fanIds.size(), fanRows.size());
        // The first row belongs to the fan given dubs above, so its levelIcon must be the Lv9
        // picture.
        assertEquals("/images/level9.png", ((Map<?, ?>) fanRows.get(0)).get("levelIcon")); // the fan's badge follows the level earned
        View fanRow = Pages.row(fanList, 0, 0); // the fan's own counts
        // The fan's own fan and work counts on the row are checked against the store, including
        // the fan added on the line above.
        assertEquals(server.store.related("focus", fanIds.get(0), true).size() + " 粉丝",
                ((TextView) fanRow.findViewById(R.id.tv_fans_count)).getText().toString());
        assertEquals(server.store.where("dub", Map.of("userId", fanIds.get(0)), true).size() + " 作品",
                ((TextView) fanRow.findViewById(R.id.tv_work_count)).getText().toString());
        // The extra follow and the fan's dubs are undone before the row is clicked, once the
        // counts have been checked.
        server.store.toggle("focus", hanako, fanIds.get(0));
        fanDubs.forEach(d -> server.store.remove("dub", d));
        Pages.row(fanList, 0, 0).performClick();
        Intent fanPage = shadowOf(app).getNextStartedActivity();
        // Clicking the fan's row opens a page whose USER_ID extra is that fan's id.
        assertEquals(fanIds.get(0).toString(), fanPage.getStringExtra("USER_ID"));

        home.findViewById(R.id.ll_visitor).performClick();
        MyVisitorActivity visitors = Robolectric.buildActivity(MyVisitorActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView visitorList = visitors.findViewById(R.id.rcv);
        Ui.until(() -> visitorList.getAdapter() != null);
        Shown.rows(visitorList, 2);
        Pages.row(visitorList, 0, 0).performClick();
        assertEquals(server.store.find("users", "userName", "太郎").get("userId").toString(),
                shadowOf(app).getNextStartedActivity().getStringExtra("USER_ID")); // the latest visit comes first

        // below Lv11, 获赞 shows the counts in a popup, each beside its label
        home.findViewById(R.id.ll_praise).performClick();
        View counts = shadowOf(app).getLatestPopupWindow().getContentView();
        // For each label, the label and its count view must both be shown and share one parent, so
        // every count sits next to its label.
        Map.of("配音", R.id.tv_dub_praise, "动态", R.id.tv_dynamic_praise, "音乐", R.id.tv_music_praise).forEach((text, id) -> {
            View label = Ui.find(counts, text);
            assertNotNull(text, label);
            Shown.on(label, counts.findViewById(id));
            assertEquals(counts.findViewById(id).getParent(), label.getParent());
        });
        // Closed so the next tap on ll_praise is not answered by the old popup.
        shadowOf(app).getLatestPopupWindow().dismiss();

        // Lv11, earned with 500 dubs liked 13000 times, and logged in again: 获赞 opens the daily like chart,
        // where the like is 花子's on my first dub, yesterday (another test may have liked it again today)
        Object hana = server.store.find("users", "userName", "花子").get("userId");
        Object myDub = server.store.find("dub", "createId", myId).get("dubId");
        // One like from the seeded user on my first dub, moved back 86_400_000 ms (one day) so it
        // falls on yesterday and is the only like inside the chart's window.
        server.store.set("dubPraise", hana, myDub);
        server.store.where("relations", Map.of("rel", "dubPraise", "userId", hana, "targetId", myDub))
                .forEach(like -> like.put("createTime", System.currentTimeMillis() - 86_400_000L));
        // 500 dubs with 26 likes each give 13000 likes, enough for Lv11; logging in again saves
        // the user with the new level, so ll_praise now opens the chart instead of the popup.
        List<Map<String, Object>> dubs = Accounts.dubs(me, 500, 26);
        Accounts.login(app, server.store.find("users", "userId", myId));
        home.findViewById(R.id.ll_praise).performClick();
        MyPraisedDataDetailActivity likes = Robolectric.buildActivity(MyPraisedDataDetailActivity.class,
                Ui.started(MyPraisedDataDetailActivity.class)).setup().get();
        Ui.until(() -> ReflectionHelpers.getField(likes, "dataList") != null);
        List<InputData> perDay = ReflectionHelpers.getField(likes, "dataList");
        // Seven points, one per day; their sum is 1 because only the like moved to yesterday falls
        // in the window.
        assertEquals(7, perDay.size()); // 近7天: the 7 days up to yesterday, day by day
        assertEquals(1, perDay.stream().mapToInt(InputData::getValue).sum());
        // Removes the 500 dubs so other tests see the seeded level again.
        dubs.forEach(d -> server.store.remove("dub", d));
    }
}
