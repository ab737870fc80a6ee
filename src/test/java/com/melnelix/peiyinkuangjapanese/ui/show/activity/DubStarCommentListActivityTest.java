/*
 * Exercises invitations to review a dub: the unreviewed list, the invitation notice where one is
 * accepted or rejected, the review form with text or voice and a score, and the dub page where the
 * author plays a voice review. Tests seed inviteComment records into the store from
 * Backend.start() and read the same map objects afterwards, so commentStatus changes the app's
 * requests make show there: "1" before an answer, "2" once accepted, "0" once reviewed and "9"
 * once rejected, as the assertions expect. Logins are switched with SettingUtil.saveUserInfo
 * between the reviewer and the dub's author.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.DubStarCommentNotFragment;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.OkHttpUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.Media;
import backend.StandInServer;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import okhttp3.Request;
import okhttp3.Response;
import testsupport.Accounts;
import testsupport.Backend;
import testsupport.Pages;
import testsupport.Ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DubStarCommentListActivityTest {

    /**
     * Starts the backend before the first test so the server is up before any activity is built.
     */
    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Before
    public void media() {
        // Before each test every MediaPlayer is set to report a 6000 ms duration, whatever its
        // source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
    }

    /** an invitation waits in my unreviewed list; I accept it and send a text review with a score */
    @Test
    public void acceptAnInvitationAndReviewTheDub() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> me = Backend.loginTestUser();
        SettingUtil.saveUserInfo(app, me);
        StandInServer server = Backend.start();
        // commentUserId and commentStatus are matched as strings, the form invitations hold them
        // in; this first pending invitation of the test user is the one the list's first row must
        // open.
        Map<String, Object> invitation = server.store.where("inviteComment",
                Map.of("commentUserId", me.get("userId").toString(), "commentStatus", "1")).get(0);

        DubStarCommentListActivity list = Robolectric.buildActivity(DubStarCommentListActivity.class,
                new Intent(app, DubStarCommentListActivity.class)).setup().get();
        RecyclerView waiting = Pages.listOf(list, DubStarCommentNotFragment.class, R.id.rcv);
        TextView status = (TextView) Pages.row(waiting, 0, R.id.tv_status); // 未点评 on its badge, readable
        // The badge text must contrast at least 3:1 with the default color of its background,
        // which is cast to GradientDrawable.
        assertTrue(ColorUtils.calculateContrast(status.getCurrentTextColor(),
                ((GradientDrawable) status.getBackground()).getColor().getDefaultColor()) >= 3);
        Pages.row(waiting, 0, 0).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        // The row's tap must start the notice with this invitation's logId as its extra.
        assertEquals(invitation.get("logId").toString(), open.getStringExtra("logId"));

        // The notice is built from the exact Intent the list started, extras included.
        InvitationToCommentNotifyActivity notice = Robolectric.buildActivity(InvitationToCommentNotifyActivity.class, open)
                .setup().get();
        Ui.until(() -> notice.findViewById(R.id.ll_accept_invitation) != null
                && notice.findViewById(R.id.ll_accept_invitation).getVisibility() == View.VISIBLE);
        notice.findViewById(R.id.tv_agree).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick(); // "确定"
        Ui.until(() -> notice.findViewById(R.id.tv_comment_dub).getVisibility() == View.VISIBLE);
        // The same map fetched from the store now reads "2", set by the accept request.
        assertEquals("2", invitation.get("commentStatus"));

        notice.findViewById(R.id.tv_comment_dub).performClick();
        Ui.until(() -> notice.findViewById(R.id.tv_change_mode) != null);
        notice.findViewById(R.id.tv_change_mode).performClick(); // to a text review
        ((EditText) notice.findViewById(R.id.edt_review_desc)).setText("语调很自然，停顿再短一点更好");
        notice.findViewById(R.id.tv_dub_score).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_ok).performClick();
        // Stripping 分 leaves the bare score, e.g. "8分" becomes "8", to compare with the stored
        // score.
        String score = ((TextView) notice.findViewById(R.id.tv_dub_score)).getText().toString().replace("分", "");
        notice.findViewById(R.id.tv_save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick(); // "确定"
        Ui.until(notice::isFinishing);
        // Saving the review sets the invitation to "0" and stores the text and score on it.
        assertEquals("0", invitation.get("commentStatus"));
        assertEquals("语调很自然，停顿再短一点更好", invitation.get("commentText"));
        assertEquals(score, String.valueOf(invitation.get("score")));
        // the dub carries the review for its author: who reviewed it, the text and the score
        Map<String, Object> dub = server.store.find("dub", "dubId", invitation.get("dubId"));
        assertEquals(me.get("userName"), dub.get("commentUserName"));
        assertEquals(me.get("userId").toString(), String.valueOf(dub.get("commentUserId")));
        assertEquals("语调很自然，停顿再短一点更好", dub.get("commentText"));
        assertEquals(score, String.valueOf(dub.get("score")));
    }

    /** a voice review, held to record, goes up with the review; the dub's author taps it and hears the recorded voice */
    @Test
    public void voiceReviewPlaysForTheAuthor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        StandInServer server = Backend.start();
        // Logs in with a token that the server's handlers issue for user 1003, the commentUserId
        // "1003" of the invitation below.
        SettingUtil.saveUserInfo(app, server.api().handlers().issueToken(server.store.find("users", "userId", 1003))); // 太郎
        // The insert writes the new logId into the map it is given, so a mutable LinkedHashMap
        // copy of the immutable Map.of is passed; commentStatus "2" opens the notice already
        // accepted, on the review page.
        Map<String, Object> invitation = new LinkedHashMap<>(Map.of("dubId", 502, "commentUserId", "1003", "createId", 1001,
                "userName", "测试用户", "videoName", "雨の日の約束", "filePath", "/video/dub502.mp4", "commentStatus", "2",
                "createTime", System.currentTimeMillis()));
        server.store.insert("inviteComment", "logId", invitation);
        InvitationToCommentNotifyActivity notice = Robolectric.buildActivity(InvitationToCommentNotifyActivity.class,
                new Intent(app, InvitationToCommentNotifyActivity.class).putExtra("logId", invitation.get("logId").toString()))
                .setup().get();
        Ui.until(() -> notice.findViewById(R.id.iv_record_voice) != null); // accepted: the review page
        View record = notice.findViewById(R.id.iv_record_voice);
        // A raw ACTION_DOWN at event time 0 starts the hold-to-record take; the ACTION_UP below
        // carries event time 600, matching the wait.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Thread.sleep(600); // a take under 500 ms is thrown away
        // Robolectric's recorder writes no file: the take is put where the review keeps it
        Fragment review = notice.getSupportFragmentManager().findFragmentById(R.id.fl_parent);
        byte[] voice = Media.make("/voice.mp3");
        // ReflectionHelpers reads the review fragment's private path field; the bytes written
        // there are the ones the author's player must fetch at the end.
        Files.write(Paths.get((String) ReflectionHelpers.getField(review, "path")), voice);
        record.dispatchTouchEvent(MotionEvent.obtain(0, 600, MotionEvent.ACTION_UP, 0, 0, 0));
        // A score is picked through the popup's OK, then the review is saved and confirmed.
        notice.findViewById(R.id.tv_dub_score).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_ok).performClick();
        notice.findViewById(R.id.tv_save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick(); // "确定"
        Ui.until(notice::isFinishing);

        // Logged in again as the test user, the dub's author, before opening dub 502's page.
        SettingUtil.saveUserInfo(app, Backend.loginTestUser()); // the dub's author
        UserDubVideoDetailActivity dub = Robolectric.buildActivity(UserDubVideoDetailActivity.class,
                UserDubVideoDetailActivity.getJumpIntent(app, "502")).setup().get();
        RecyclerView comments = dub.findViewById(R.id.rcv); // the review heads the comments
        View[] tapped = new View[1];
        // A lambda cannot assign a local, so a one-element array holds the voice view found in the
        // laid-out comments; the wait lasts until it exists and is visible.
        Ui.until(() -> (tapped[0] = Pages.laidOut(comments).findViewById(R.id.fl_voice)) != null
                && tapped[0].getVisibility() == View.VISIBLE);
        String[] played = new String[1]; // what the tap gives the player
        // The provider receives the player's data source; its dataSource field is captured to
        // learn which URL the tap handed the player.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played[0] = ReflectionHelpers.getField(source, "dataSource");
            return new ShadowMediaPlayer.MediaInfo(6000, 0);
        });
        tapped[0].performClick();
        // Fetches that URL with the app's own OkHttp client and requires the body to equal the
        // written take byte for byte; if the tap never set a source, played[0] stays null and the
        // request fails.
        try (Response r = OkHttpUtils.getInstance().getOkHttpClient().newCall(new Request.Builder().url(played[0]).build()).execute()) {
            assertArrayEquals(voice, r.body().bytes());
        }
    }

    /** rejecting an invitation closes it ("9") and shows when it was rejected; no review can follow, nor a later accept */
    @Test
    public void rejectAnInvitation() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> me = Backend.loginTestUser();
        SettingUtil.saveUserInfo(app, me);
        StandInServer server = Backend.start();
        // A pending invitation (commentStatus "1") from user 1002 for dub 503, with the title the
        // notice shows.
        Map<String, Object> invitation = new LinkedHashMap<>(Map.of("dubId", 503, "commentUserId", me.get("userId").toString(), "createId", 1002, "userName", "花子",
                "videoName", "雨の日の約束", "coverPath", "/images/video101.png", "filePath", "/video/dub503.mp4",
                "commentStatus", "1", "title", "花子邀请你点评TA的配音作品", "createTime", System.currentTimeMillis()));
        server.store.insert("inviteComment", "logId", invitation);

        InvitationToCommentNotifyActivity notice = Robolectric.buildActivity(InvitationToCommentNotifyActivity.class,
                new Intent(app, InvitationToCommentNotifyActivity.class).putExtra("logId", invitation.get("logId").toString()))
                .setup().get();
        Ui.until(() -> notice.findViewById(R.id.ll_accept_invitation) != null
                && notice.findViewById(R.id.ll_accept_invitation).getVisibility() == View.VISIBLE);
        // Rejecting also needs the confirm dialog's positive button before the request is sent.
        notice.findViewById(R.id.tv_reject).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick(); // "确定"
        Ui.until(() -> notice.findViewById(R.id.ll_accept_invitation).getVisibility() == View.GONE);
        assertEquals("9", invitation.get("commentStatus"));
        // The time line is relabelled with 拒绝邀请时间 once the invitation is rejected.
        assertTrue(((TextView) notice.findViewById(R.id.tv_accept_time)).getText().toString().startsWith("拒绝邀请时间"));
        assertEquals(View.GONE, notice.findViewById(R.id.tv_comment_dub).getVisibility());

        // opened again, the rejected invitation cannot be accepted
        InvitationToCommentNotifyActivity again = Robolectric.buildActivity(InvitationToCommentNotifyActivity.class,
                new Intent(app, InvitationToCommentNotifyActivity.class).putExtra("logId", invitation.get("logId").toString()))
                .setup().get();
        Ui.until(() -> again.findViewById(R.id.ll_accept_invitation) != null
                && again.findViewById(R.id.ll_accept_invitation).getVisibility() == View.VISIBLE);
        // A second notice still shows the accept panel, but agreeing is refused with the 已处理过
        // toast and the status stays "9".
        again.findViewById(R.id.tv_agree).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick(); // "确定"
        Ui.until(() -> "该点评邀请已处理过，不能再更改".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("9", invitation.get("commentStatus"));
        assertEquals(View.GONE, again.findViewById(R.id.tv_comment_dub).getVisibility());
    }

    /** my unreviewed list, once emptied, shows its empty note; a new invitation pulled in on refresh is listed and the note goes */
    @Test
    public void emptyNoteGoesWhenANewInvitationIsListed() {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = Backend.start();
        // A fresh user, so the unreviewed list holds only the invitations inserted in this test,
        // making counts 1, 0 and 1 exact.
        Map<String, Object> me = Accounts.newUser("邀评达人");
        Accounts.login(app, me);
        Map<String, Object> first = server.store.insert("inviteComment", "logId", invitation(me, 503));

        DubStarCommentListActivity list = Robolectric.buildActivity(DubStarCommentListActivity.class,
                new Intent(app, DubStarCommentListActivity.class)).setup().get();
        RecyclerView waiting = Pages.listOf(list, DubStarCommentNotFragment.class, R.id.rcv);
        // The list's parent is the refresh layout, and the empty note is looked up in that
        // layout's parent, beside the list.
        TwinklingRefreshLayout refresh = (TwinklingRefreshLayout) waiting.getParent();
        View empty = ((View) refresh.getParent()).findViewById(R.id.ll_do_data);
        Ui.until(() -> waiting.getAdapter().getItemCount() == 1);
        // The store holds this same map, so changing commentStatus here takes the invitation out
        // of the unreviewed list on the next refresh.
        first.put("commentStatus", "0"); // reviewed meanwhile
        refresh.startRefresh();
        // Waiting for the refresh to end as well as for the count keeps the empty note from being
        // read mid-refresh.
        Ui.until(() -> waiting.getAdapter().getItemCount() == 0 && !refresh.isRefreshing());
        assertEquals(View.VISIBLE, empty.getVisibility());

        // A new pending invitation for dub 502, to be picked up by the next refresh.
        server.store.insert("inviteComment", "logId", invitation(me, 502));
        refresh.startRefresh();
        Ui.until(() -> waiting.getAdapter().getItemCount() == 1 && !refresh.isRefreshing());
        assertEquals(View.GONE, empty.getVisibility());
    }

    /**
     * Builds a pending invitation ("1") from user 1002 to the given user for one dub, as a mutable
     * map because the insert adds its logId.
     */
    private static Map<String, Object> invitation(Map<String, Object> me, int dubId) {
        return new LinkedHashMap<>(Map.of("dubId", dubId, "commentUserId", me.get("userId").toString(), "createId", 1002,
                "userName", "花子", "videoName", "雨の日の約束", "filePath", "/video/dub" + dubId + ".mp4",
                "commentStatus", "1", "createTime", System.currentTimeMillis()));
    }
}
