package com.melnelix.peiyinkuangjapanese.ui.show.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.UserDubCombinDetailFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import backend.Seed;
import backend.StandInServer;
import testsupport.Accounts;
import testsupport.Backend;
import testsupport.Pages;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** a clip's open co-dub is joined: the partner's role stays theirs, my role's lines are recorded and submitted */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class CombineListFormVideoDetailActivityTest {

    @After
    public void quiet() {
        // after each test the recording source is cleared, so audio set up for one test does not
        // reach the next.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void joinCoDubAndSubmit() throws Exception {
        View row = hanakosCoDub();
        // the row's dub button opens the dubbing screen for this co-dub.
        row.findViewById(R.id.iv_to_dub).performClick();
        DubActivity dub = Ui.next(DubActivity.class);
        ListView lines = dub.findViewById(R.id.ctrLsv);
        // the wait ends once my first line, at index 1, can be recorded, which means the roles
        // have been applied to the list.
        Ui.until(() -> lines.getChildCount() > 1 && lines.getChildAt(1).findViewById(R.id.iv_talk).isEnabled());
        // 美咲 (lines 1 and 3) is 花子's part; 健太 (lines 2 and 4) is mine
        assertEquals(View.INVISIBLE, lines.getChildAt(0).findViewById(R.id.iv_talk).getVisibility());
        // the indexes count from zero, so 1 and 3 are 健太's second and fourth lines.
        DubActivityTest.record(dub, 1, 529200);
        DubActivityTest.record(dub, 3, 9 * 176400);
        DubActivityTest.preview(dub);
        DubResultActivity result = Ui.next(DubResultActivity.class);
        result.findViewById(R.id.tv_upload_and_share).performClick();
        Ui.next(DubShareActivity.class);
        // the join record is looked up by co-dub 301, and its path shows that a video file was
        // uploaded.
        Map<String, Object> joined = Backend.start().store.find("sponsorJoin", "sponsorId", 301);
        assertTrue(String.valueOf(joined.get("videoFilePath")).endsWith(".mp4"));
    }

    /** sharing a co-dub to a friend names the part it waits for: the tab's role and its sex */
    @Test
    public void sharedCoDubNamesItsRole() {
        View row = hanakosCoDub();
        row.findViewById(R.id.tv_share).performClick();
        // the share popup's 私信 entry starts the fan picker, and the message is passed to it as
        // jsonData.
        Ui.tapInPopup("私信");
        String message = Ui.started(FansSelectActivity.class).getStringExtra("jsonData");
        StandInServer server = Backend.start();
        // the expected role is found through the co-dub's ruleId.
        Map<String, Object> role = server.store.find("role", "ruleId", server.store.find("sponsor", "sponsorId", 301).get("ruleId"));
        Map<?, ?> sent = new Gson().fromJson(message, Map.class);
        assertEquals(role.get("ruleName"), sent.get("ruleName"));
        // a role with no sex is expected to be sent as "1".
        assertEquals(String.valueOf(role.getOrDefault("sex", "1")), sent.get("ruleSex"));
    }

    /** I joined a co-dub after another partner; 生成 on my own row makes the work of my part */
    @Test
    public void generateOnMyRowUsesMyPart() {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = Backend.start();
        // a copy of 花子's co-dub for this test, removed at the end so that the other tests find the store as it was
        Map<String, Object> sponsor = new HashMap<>(server.store.find("sponsor", "sponsorId", 301));
        // without its id, the copy is given a new sponsorId when it is inserted.
        sponsor.remove("sponsorId");
        Object sponsorId = server.store.insert("sponsor", "sponsorId", sponsor).get("sponsorId");
        Map<String, Object> other = Accounts.newUser("阿部");
        Map<String, Object> me = Accounts.newUser("小林");
        // 阿部 joined first, so the page lists another partner's row as well as mine.
        Map<String, Object> theirs = server.store.insert("sponsorJoin", "joinId", Seed.rec("sponsorId", sponsorId,
                "userId", other.get("userId"), "userName", "阿部", "videoFilePath", "/video/join_abe.mp4", "dubStatus", "0"));
        Map<String, Object> mine = server.store.insert("sponsorJoin", "joinId", Seed.rec("sponsorId", sponsorId,
                "userId", me.get("userId"), "userName", "小林", "videoFilePath", "/video/join_kobayashi.mp4", "dubStatus", "0"));
        Accounts.login(app, me);
        // the one-slot array lets the wait record the generated dub, so that the finally block can
        // remove it.
        Map<String, Object>[] work = new Map[1];
        try {
            UserDubCombinDetailActivity page = Robolectric.buildActivity(UserDubCombinDetailActivity.class,
                    new Intent(app, UserDubCombinDetailActivity.class).putExtra("sponsorId", sponsorId.toString())).setup().get();
            RecyclerView rows = Pages.listOf(page, UserDubCombinDetailFragment.class, R.id.rcv);
            View[] name = new View[1];
            Ui.until(() -> (name[0] = Ui.find(Pages.laidOut(rows), "小林")) != null);
            View row = name[0];
            // the climb stops at the row that is a direct child of this list, which is where the
            // 生成 button is found.
            while (row.getParent() != rows) {
                row = (View) row.getParent();
            }
            row.findViewById(R.id.tv_dub_combine).performClick(); // 生成
            ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick(); // 确定
            Ui.until(() -> (work[0] = server.store.find("dub", "sponsorId", sponsorId)) != null);
            // the work takes the video path of my join, not 阿部's.
            assertEquals("/video/join_kobayashi.mp4", work[0].get("videoPath"));
        } finally {
            // the cleanup runs even when a wait fails; work[0] is null if no dub was ever
            // generated.
            server.store.remove("sponsor", sponsor);
            server.store.remove("sponsorJoin", theirs);
            server.store.remove("sponsorJoin", mine);
            if (work[0] != null) {
                server.store.remove("dub", work[0]);
            }
        }
    }

    /** the clip page's co-dub list, opened as the user does, and its row of 花子's co-dub */
    private static View hanakosCoDub() {
        VideoDetailActivity page = DubActivityTest.openClipPage();
        // the co-dub entry is waited for because the clip page fills in after its data loads.
        Ui.until(() -> page.findViewById(R.id.tv_to_check_combine) != null);
        page.findViewById(R.id.tv_to_check_combine).performClick();
        CombineListFormVideoDetailActivity list = Ui.next(CombineListFormVideoDetailActivity.class);
        View[] name = new View[1];
        Ui.until(() -> (name[0] = Ui.find(list.getWindow().getDecorView(), "花子")) != null);
        View row = name[0];
        // the climb stops at the child of whichever RecyclerView holds the 花子 text, which is that
        // co-dub's row.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }
}
