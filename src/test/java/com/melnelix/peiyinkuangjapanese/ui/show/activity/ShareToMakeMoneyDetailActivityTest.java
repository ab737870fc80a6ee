package com.melnelix.peiyinkuangjapanese.ui.show.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.ShareDubPraiseAmountRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.Map;

import backend.StandInServer;
import testsupport.Backend;
import testsupport.Pages;
import testsupport.Shown;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareToMakeMoneyDetailActivityTest {

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Before
    public void media() {
        // Every media source reports a 6000 ms duration and no preparation delay, so players on
        // these pages can prepare under the shadow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
    }

    /** from the bounty page I pick one of my dubs, keep the first template, write a line and share the page; its likes are listed */
    @Test
    public void shareMyDubOnATemplate() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> me = Backend.loginTestUser();
        // The saved user info is what the pages read as the logged-in account, so it has to be
        // stored before any activity is built.
        SettingUtil.saveUserInfo(app, me);
        StandInServer server = Backend.start();

        ShareToMakeMoneyDetailActivity detail = Robolectric.buildActivity(ShareToMakeMoneyDetailActivity.class,
                new Intent(app, ShareToMakeMoneyDetailActivity.class)).setup().get();
        // A non-null adapter on the detail list shows the page has received its data; tapping
        // share earlier could act on an empty page.
        Ui.until(() -> ((RecyclerView) detail.findViewById(R.id.rcv)).getAdapter() != null);
        detail.findViewById(R.id.ll_to_share).performClick();
        // The share button opens a popup window rather than an activity, so the dub picker is
        // reached through the latest popup's content view.
        View picker = shadowOf(app).getLatestPopupWindow().getContentView();
        RecyclerView myDubs = picker.findViewById(R.id.rcv);
        Ui.until(() -> myDubs.getAdapter() != null);
        Pages.row(myDubs, 0, 0).performClick();
        // Picking a dub starts the share editor, and Ui.next hands that activity back so it can be
        // driven directly.
        ShareToMakeMoneyActivity share = Ui.next(ShareToMakeMoneyActivity.class);
        RecyclerView templates = share.findViewById(R.id.rcv);
        // No template is tapped, so the one preselected by the page is the one shared; the
        // templatePath check below expects the first stored template.
        Ui.until(() -> templates.getAdapter() != null);
        ((EditText) share.findViewById(R.id.edt_dec)).setText("听听我的日语配音");
        share.findViewById(R.id.ll_share).performClick();
        // Sharing reaches the store asynchronously, so the test polls until a shareDub record
        // exists before reading the first one.
        Ui.until(() -> !server.store.all("shareDub").isEmpty());
        Map<String, Object> page = server.store.all("shareDub").get(0);
        assertEquals("听听我的日语配音", page.get("remark"));
        assertEquals(String.valueOf(server.store.all("shareTemplate").get(0).get("templatePath")), page.get("templatePath"));
        // Both ids are compared as strings because the store and the user map may hold them as
        // different number types.
        assertEquals(me.get("userId").toString(), String.valueOf(server.store.find("dub", "dubId", page.get("dubId")).get("createId")));

        // likes on the share page come from its web page, outside the app: 花子's counts, my own does not
        Object hana = server.store.find("users", "userName", "花子").get("userId");
        // Each set call stores one like on the shared page's logId, so the list below must show
        // exactly two rows.
        server.store.set("sharePraise", hana, page.get("logId"));
        server.store.set("sharePraise", me.get("userId"), page.get("logId"));
        detail.findViewById(R.id.ll_praise_amount).performClick();
        ShareDubPraiseAmountActivity likes = Ui.next(ShareDubPraiseAmountActivity.class);
        RecyclerView likeList = likes.findViewById(R.id.rcv);
        Ui.until(() -> likeList.getAdapter() != null);
        List<Map<String, Object>> rows = ((ShareDubPraiseAmountRcvAdapter) likeList.getAdapter()).getData();
        assertEquals(2, rows.size());
        Shown.rows(likeList, 2);
        for (Map<String, Object> row : rows) {
            // The expected flag is chosen per row by userId: 花子's row must read "0" and the other
            // row, which is the test user's, "1".
            assertEquals(String.valueOf(hana).equals(String.valueOf(row.get("userId"))) ? "0" : "1", row.get("validRecommend"));
        }
    }
}
