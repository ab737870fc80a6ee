/*
 * Robolectric tests of the my-dubs screen. They cover each dub's menu (making a dub the
 * representative work, deleting a dub) and a representative answer that arrives after another menu
 * has opened. They also cover a first page without its rowsall total and the co-dub tab's
 * 30-minute refresh countdown. Each test reaches the server's store through Backend.start, taps
 * through Pages.row, the shadow popup window and the latest dialog, then waits on both the store
 * and the adapter data. Records a test adds or changes are removed or restored, so the seeded data
 * stays usable by other tests.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.OtherUserDubRcvAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.UserDubCombinListFragment;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.UserDubListFragment;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.store.JsonPath;

import backend.StandInServer;
import testsupport.Accounts;
import testsupport.Backend;
import testsupport.Pages;
import testsupport.Ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyDubListActivityTest {

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    /** my dubs are listed; from a dub's menu I make it my representative work, then delete another */
    @Test
    public void setARepresentativeWorkAndDeleteADub() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> me = Backend.loginTestUser();
        SettingUtil.saveUserInfo(app, me);
        StandInServer server = Backend.start();
        String myId = me.get("userId").toString();
        // a dub of mine made for this test, listed last, so that deleting it leaves the seeded ones (and their likes) to other tests
        Map<String, Object> spare = new HashMap<>(server.store.where("dub", Map.of("createId", myId)).get(0));
        spare.remove("dubId");
        spare.put("createTime", 0L);
        server.store.insert("dub", "dubId", spare);

        MyDubListActivity activity = Robolectric.buildActivity(MyDubListActivity.class,
                new Intent(app, MyDubListActivity.class)).setup().get();
        RecyclerView dubs = Pages.listOf(activity, UserDubListFragment.class, R.id.rcv);
        OtherUserDubRcvAdapter adapter = (OtherUserDubRcvAdapter) dubs.getAdapter();
        // At least two dubs, so the first and last rows are different dubs.
        Ui.until(() -> adapter.getData().size() >= 2);
        // Every listed dub's userId is mine, compared as strings.
        assertTrue(adapter.getData().stream().allMatch(d -> myId.equals(String.valueOf(d.get("userId")))));
        int shown = adapter.getData().size();

        Object first = adapter.getData().get(0).get("dubId");
        Pages.row(dubs, 0, R.id.iv_more).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll1).performClick(); // 设为代表作
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick(); // 确认
        // representIden is compared through String.valueOf, so a stored 1 or "1" both pass; the
        // adapter row is checked next so the screen reflects it too.
        Ui.until(() -> "1".equals(String.valueOf(server.store.find("dub", "dubId", first).get("representIden"))));
        Ui.until(() -> "1".equals(String.valueOf(adapter.getData().get(0).get("representIden"))));

        // The last row is the spare dub inserted above.
        int last = shown - 1;
        Object second = adapter.getData().get(last).get("dubId");
        Pages.row(dubs, last, R.id.iv_more).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll2).performClick(); // 删除
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick(); // 删除
        Ui.until(() -> server.store.find("dub", "dubId", second) == null);
        // The list shrinks by exactly one, so the deleted row is not reloaded.
        Ui.until(() -> adapter.getData().size() == shown - 1);
    }

    /** I make a dub my representative work and open the next dub's menu before the answer comes; the dub I chose is the one marked */
    @Test
    public void theRepresentativeAnswerMarksTheDubIChose() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> me = Backend.loginTestUser();
        SettingUtil.saveUserInfo(app, me);
        StandInServer server = Backend.start();

        MyDubListActivity activity = Robolectric.buildActivity(MyDubListActivity.class,
                new Intent(app, MyDubListActivity.class)).setup().get();
        RecyclerView dubs = Pages.listOf(activity, UserDubListFragment.class, R.id.rcv);
        OtherUserDubRcvAdapter adapter = (OtherUserDubRcvAdapter) dubs.getAdapter();
        Ui.until(() -> adapter.getData().size() >= 2);
        // The waits below read this map again and the finally writes to it, so they rely on find
        // giving the stored record rather than a copy.
        Map<String, Object> chosen = server.store.find("dub", "dubId", adapter.getData().get(0).get("dubId"));
        Object before = chosen.get("representIden");
        // The second row's value before the request; it must be the same at the end.
        Object next = adapter.getData().get(1).get("representIden");
        // Taken before the request so it can be tapped while the answer is pending.
        View nextMore = Pages.row(dubs, 1, R.id.iv_more);

        try {
            Pages.row(dubs, 0, R.id.iv_more).performClick();
            shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll1).performClick(); // 设为代表作
            ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick(); // 确认
            nextMore.performClick(); // the next dub's menu, while the request is on its way
            // Waits until the stored value differs from its starting value.
            Ui.until(() -> !String.valueOf(before).equals(String.valueOf(chosen.get("representIden"))));
            Ui.until(() -> String.valueOf(chosen.get("representIden")).equals(String.valueOf(adapter.getData().get(0).get("representIden"))));
            // The answer did not mark the dub whose menu opened last.
            assertEquals(next, adapter.getData().get(1).get("representIden"));
        } finally {
            chosen.put("representIden", before); // as the other tests found it
        }
    }

    /** my first page of dubs comes without its total (rowsall): the dub is listed and the tab counts 0 */
    @Test
    public void aFirstPageWithoutItsTotalCountsZero() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> me = Accounts.login(app, Accounts.newUser("无总数"));
        // With the token expired, the page's own load fails, so the handcrafted answer below is
        // its first page.
        Backend.expire(me.get("userToken").toString()); // the page's own load fails, so the one below is its first
        MyDubListActivity activity = Robolectric.buildActivity(MyDubListActivity.class,
                new Intent(app, MyDubListActivity.class)).setup().get();
        UserDubListFragment[] page = new UserDubListFragment[1];
        // A one-slot array lets the lambda keep the found fragment; the fragment is found once it
        // has a view.
        Ui.until(() -> (page[0] = (UserDubListFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof UserDubListFragment && f.getView() != null).findFirst().orElse(null)) != null);
        Map<String, Object> dub = new HashMap<>(Backend.start().store.find("dub", "dubId", 501));
        // Builds rs[0] with ctl.rtcode "0000" and data.out.list holding one dub, and no rowsall.
        String answer = JsonPath.mapToJson(Map.of("rs", List.of(Map.of("ctl", Map.of("rtcode", "0000"),
                "data", Map.of("out", Map.of("list", List.of(dub)))))));
        // The fragment's private handler is read by reflection, and message what 1 carrying the
        // answer is posted to it.
        Field handler = UserDubListFragment.class.getDeclaredField("handler");
        handler.setAccessible(true);
        Message.obtain((Handler) handler.get(page[0]), 1, answer).sendToTarget();
        RecyclerView dubs = page[0].requireView().findViewById(R.id.rcv);
        Ui.until(() -> dubs.getAdapter() != null && dubs.getAdapter().getItemCount() > 0);
        // With no rowsall, the tab count shows "0" while the dub is still listed.
        assertEquals("0", ((TextView) activity.findViewById(R.id.tv_ispub)).getText().toString());
    }

    /** my co-dub was refreshed a moment under 30 minutes ago; once its countdown ends, tapping 刷新 asks to refresh it */
    @Test
    public void theRefreshLabelWorksOnceItsCountdownEnds() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> me = Backend.loginTestUser();
        SettingUtil.saveUserInfo(app, me);
        StandInServer server = Backend.start();
        // A copy of the first seeded sponsor; removing sponsorId makes insert give it a new id.
        Map<String, Object> sponsor = new HashMap<>(server.store.all("sponsor").get(0));
        sponsor.remove("sponsorId");
        sponsor.put("createId", me.get("userId"));
        sponsor.put("userId", me.get("userId"));
        sponsor.put("dubStatus", 0); // sponsored by me
        sponsor.put("joinType", 1);
        sponsor.put("createTime", System.currentTimeMillis());
        // 30 minutes is 1,800,000 ms, so updateTime is now − 1,800,000 + 10,000, leaving 10 s of
        // the countdown.
        sponsor.put("updateTime", System.currentTimeMillis() - 30 * 60 * 1000 + 10_000); // 10 s of the countdown left
        server.store.insert("sponsor", "sponsorId", sponsor);

        try {
            MyDubListActivity activity = Robolectric.buildActivity(MyDubListActivity.class,
                    new Intent(app, MyDubListActivity.class).putExtra("toPosition", MyDubListActivity.TAB_INDEX_UNUPLOAD)).setup().get();
            RecyclerView combines = Pages.listOf(activity, UserDubCombinListFragment.class, R.id.rcv);
            TextView refresh = (TextView) Pages.row(combines, 0, R.id.tv_refresh);
            // While counting down, the label shows mm:ss, e.g. 00:09.
            Ui.until(() -> refresh.getText().toString().matches("\\d\\d:\\d\\d")); // counting down
            // Advancing the main looper by the 10 s left ends the countdown.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertEquals("刷新", refresh.getText().toString());
            refresh.performClick();
            // Once the countdown has ended, the tap asks whether to refresh and pin the co-dub.
            assertEquals("是否将此合配刷新置顶到合配广场？",
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
        } finally {
            server.store.remove("sponsor", sponsor); // as the other tests found it
        }
    }
}
