package com.melnelix.peiyinkuangjapanese.ui.show.activity;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.androidkun.xtablayout.XTabLayout;
import com.blankj.utilcode.util.CacheDiskUtils;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.CommentListAdapter2;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.DubFastCommentRcvAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.service.DubDownloadService;
import com.melnelix.peiyinkuangjapanese.utils.SPUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.view.dialog.DubCommentShowDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import backend.Api;
import backend.Seed;
import backend.StandInServer;
import testsupport.Accounts;
import testsupport.Backend;
import testsupport.Rows;
import testsupport.Shown;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserDubVideoDetailActivityTest {

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Before
    public void media() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
    }

    /** watch another user's dub, like it, follow its author, comment with a quick phrase, download it and recommend it */
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void likeFollowCommentDownloadAndRecommend() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> me = Backend.loginTestUser();
        SettingUtil.saveUserInfo(app, me);
        // The recommend step at the end of this test relies on this preference, so it is set
        // before the page is built.
        SPUtils.setParam(app, "canDubRecommend", true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO);
        StandInServer server = Backend.start();
        // The chosen dub has a video and belongs to someone else, so liking and following act on
        // another user.
        Map<String, Object> dub = server.store.all("dub").stream()
                .filter(d -> d.get("videoPath") != null && !d.get("userId").toString().equals(me.get("userId").toString()))
                .findFirst().get();
        Object dubId = dub.get("dubId");
        Object author = dub.get("userId");
        // toggle flips the follow relation, so turning it off first guarantees that the follow tap
        // below creates it.
        if (server.store.has("focus", me.get("userId"), author)) {
            server.store.toggle("focus", me.get("userId"), author); // the seed or another test may follow the author
        }
        String thanks = "谢谢大家来听"; // the page opens on a dub that has a comment (the author's, stored as the app stores one)
        // Seed.rec builds the record from key/value pairs; dubId is stored as a string to match
        // how the app's comments are queried.
        server.store.insert("dubComment", "commentId", Seed.rec("dubId", dubId.toString(), "commentText", thanks, "userId", author,
                "userName", dub.get("userName"), "headPicture", dub.get("headPicture"), "createTime", System.currentTimeMillis()));

        UserDubVideoDetailActivity activity = Robolectric.buildActivity(UserDubVideoDetailActivity.class,
                UserDubVideoDetailActivity.getJumpIntent(app, dubId.toString())).setup().get();
        // ll_content becomes visible once the dub's details have loaded; every later tap depends
        // on it.
        Ui.until(() -> activity.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.ll_add_like).performClick();
        Ui.until(() -> server.store.has("dubPraise", me.get("userId"), dubId));
        activity.findViewById(R.id.tv_follow).performClick();
        Ui.until(() -> server.store.has("focus", me.get("userId"), author));

        activity.findViewById(R.id.ll_comment).performClick();
        Dialog comment = ShadowDialog.getLatestDialog();
        RecyclerView phrases = comment.findViewById(R.id.rcv); // quick phrases: 5 of the stored ones
        Ui.until(() -> phrases.getAdapter() != null && phrases.getAdapter().getItemCount() > 0);
        List<?> shown = ((DubFastCommentRcvAdapter) phrases.getAdapter()).getData();
        List<Object> stored = server.store.all("commentDemo").stream().map(d -> d.get("content")).collect(Collectors.toList());
        // The box shows at most five phrases: with three stored it shows three, with twenty it
        // shows five.
        assertEquals(Math.min(5, stored.size()), shown.size());
        assertTrue(stored.containsAll(shown));
        String phrase = shown.get(0).toString();
        // Tapping a phrase must copy it into the comment field, which is checked before sending.
        Ui.tap(Rows.bound(phrases, 0).itemView, phrase);
        assertEquals(phrase, ((EditText) comment.findViewById(R.id.et)).getText().toString());
        // 500 dubs at 26 likes each give 13000 likes, which the level 11 badge check below relies
        // on.
        List<Map<String, Object>> myDubs = Accounts.dubs(me, 500, 26); // I comment at Lv11, earned with 500 dubs liked 13000 times
        comment.findViewById(R.id.tv_send).performClick();
        // Comments are matched by dubId as a string, the same form used when the comment was
        // seeded.
        Ui.until(() -> server.store.where("dubComment", Map.of("dubId", dubId.toString())).stream()
                .anyMatch(c -> phrase.equals(c.get("commentText"))));
        RecyclerView comments = activity.findViewById(R.id.rcv); // the list reloads: both comments are rows on the page
        Ui.until(() -> ((CommentListAdapter2) comments.getAdapter()).getData().stream().anyMatch(c -> phrase.equals(c.get("commentText"))));
        ((XTabLayout) activity.findViewById(R.id.tab)).getTabAt(1).select(); // 评论
        Ui.until(() -> Ui.find(comments, phrase) != null && Ui.find(comments, thanks) != null);
        Shown.on(Ui.find(comments, phrase), Ui.find(comments, thanks));
        assertEquals("/images/level11.png", ((CommentListAdapter2) comments.getAdapter()).getData().stream()
                .filter(c -> phrase.equals(c.get("commentText"))).findFirst().get().get("levelIcon")); // my row's level badge
        // The 500 level dubs are removed once the badge is checked, so they do not stay in the dub
        // table.
        myDubs.forEach(d -> server.store.remove("dub", d));

        activity.findViewById(R.id.nice_download).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick(); // "下载到本地"
        // The download service starts asynchronously; peek waits without consuming the intent, and
        // the next call takes it for the checks.
        Ui.until(() -> shadowOf(app).peekNextStartedService() != null);
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DubDownloadService.class.getName(), download.getComponent().getClassName());
        // The service receives a file path ending in the dub's own videoPath.
        assertTrue(download.getStringExtra("filePath").endsWith(dub.get("videoPath").toString()));

        activity.findViewById(R.id.nice_recommend).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick(); // "确定推荐"
        // Recommending must leave a recommend record for this dub, compared as a string because
        // the stored id type may differ.
        Ui.until(() -> server.store.all("recommend").stream()
                .anyMatch(l -> dubId.toString().equals(String.valueOf(l.get("dubId")))));
    }

    /** the comment box, closed and shown again, still fetches new quick phrases and closes again */
    @Test
    public void commentBoxShownAgainChangesItsPhrases() {
        Application app = RuntimeEnvironment.getApplication();
        SettingUtil.saveUserInfo(app, Backend.loginTestUser());
        // Clearing the cached phrases means every phrase list in this test has to be fetched from
        // the server.
        CacheDiskUtils.getInstance().remove(DubCommentShowDialog.Builder.CACHE_NAME); // phrases come from the server only
        Object dubId = Backend.start().store.all("dub").stream().filter(d -> d.get("videoPath") != null).findFirst().get().get("dubId");
        UserDubVideoDetailActivity activity = Robolectric.buildActivity(UserDubVideoDetailActivity.class,
                UserDubVideoDetailActivity.getJumpIntent(app, dubId.toString())).setup().get();
        Ui.until(() -> activity.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.ll_comment).performClick();
        Dialog comment = ShadowDialog.getLatestDialog();
        RecyclerView phrases = comment.findViewById(R.id.rcv);
        Ui.until(() -> phrases.getAdapter() != null && phrases.getAdapter().getItemCount() > 0);
        List<?> first = ((DubFastCommentRcvAdapter) phrases.getAdapter()).getData();

        comment.dismiss();
        shadowOf(Looper.getMainLooper()).idle(); // the dismiss listener runs from the queue, before the next request
        comment.show();
        comment.findViewById(R.id.tv_change).performClick(); // "换一批"
        // The check compares references, so it passes once the adapter holds a new list object
        // from the refetch.
        Ui.until(() -> ((DubFastCommentRcvAdapter) phrases.getAdapter()).getData() != first);
        comment.dismiss();
        assertFalse(comment.isShowing());
    }

    /** a download that ends after the user has left the dub's page is still saved, with no page in front */
    @Test
    public void downloadEndsAfterTheUserLeft() {
        Application app = RuntimeEnvironment.getApplication();
        SettingUtil.saveUserInfo(app, Backend.loginTestUser());
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO);
        Object dubId = Backend.start().store.all("dub").stream().filter(d -> d.get("videoPath") != null).findFirst().get().get("dubId");
        ActivityController<UserDubVideoDetailActivity> page = Robolectric.buildActivity(UserDubVideoDetailActivity.class,
                UserDubVideoDetailActivity.getJumpIntent(app, dubId.toString())).setup();
        Ui.until(() -> page.get().findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        page.get().findViewById(R.id.nice_download).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick(); // "下载到本地"
        Ui.until(() -> shadowOf(app).peekNextStartedService() != null);
        Intent download = shadowOf(app).getNextStartedService();

        page.pause().stop().destroy(); // the user leaves before the download ends
        // The service is built from the captured intent only after the page is destroyed, so the
        // saved toast below is shown with no page in front.
        Robolectric.buildService(DubDownloadService.class, download).create().startCommand(0, 1);
        Ui.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("作品视频下载成功"));
    }

    /** on a dub nobody has commented on, the empty state spans the comment list */
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void emptyCommentsSpanTheList() {
        StandInServer server = Backend.start();
        // A dub with a video and no stored comments, so the comment tab must show its empty state.
        Object dubId = server.store.all("dub").stream().filter(d -> d.get("videoPath") != null
                && server.store.where("dubComment", Map.of("dubId", d.get("dubId").toString())).isEmpty()).findFirst().get().get("dubId");
        UserDubVideoDetailActivity activity = Robolectric.buildActivity(UserDubVideoDetailActivity.class,
                UserDubVideoDetailActivity.getJumpIntent(RuntimeEnvironment.getApplication(), dubId.toString())).setup().get();
        Ui.until(() -> activity.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        ((XTabLayout) activity.findViewById(R.id.tab)).getTabAt(1).select(); // 评论
        RecyclerView comments = activity.findViewById(R.id.rcv);
        Ui.until(() -> Ui.find(comments, "地球转得好慢，因为缺了您的评论~") != null);
        // Equal on-screen widths show that the placeholder spans the whole comment list.
        assertEquals(Ui.onScreen(comments).width(), Ui.onScreen(activity.findViewById(R.id.ll_no_comment)).width());
    }

    /** loading the second page of comments fails once; loading more again shows that page, so every comment is shown */
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void aFailedCommentPageLoadsAgain() {
        StandInServer server = Backend.start();
        // A copy without its dubId is inserted as a new dub, so the 30 comments below belong to
        // this dub alone.
        Map<String, Object> dub = new LinkedHashMap<>(server.store.all("dub").stream().filter(d -> d.get("videoPath") != null).findFirst().get());
        dub.remove("dubId");
        Object dubId = server.store.insert("dub", "dubId", dub).get("dubId");
        // Each comment's time is 1 ms earlier than the one before, so all 30 have distinct times.
        for (int i = 1; i <= 30; i++) {
            server.store.insert("dubComment", "commentId", Seed.rec("dubId", dubId.toString(), "commentText", "评论" + i,
                    "userId", dub.get("userId"), "userName", dub.get("userName"), "headPicture", dub.get("headPicture"),
                    "createTime", System.currentTimeMillis() - i));
        }
        // The counter is shared with the server listener, so it is atomic.
        AtomicInteger failed = new AtomicInteger();
        BiConsumer<Api.Request, Api.Answer> down = (r, a) -> {
            // getAndIncrement returns 0 only on the first request for page 2, so only that request
            // throws and later page 2 requests go through.
            if (r.path.endsWith("vshow/dubCommentList") && "2".equals(String.valueOf(r.page.get("pageno")))
                    && failed.getAndIncrement() == 0) {
                throw new IllegalStateException("comment store down");
            }
        };
        // The listener is added to the server's handlers for this test only and taken off in
        // finally.
        server.api().handlers().listeners.add(down);
        try {
            UserDubVideoDetailActivity activity = Robolectric.buildActivity(UserDubVideoDetailActivity.class,
                    UserDubVideoDetailActivity.getJumpIntent(RuntimeEnvironment.getApplication(), dubId.toString())).setup().get();
            Ui.until(() -> activity.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
            ((XTabLayout) activity.findViewById(R.id.tab)).getTabAt(1).select(); // 评论
            RecyclerView comments = activity.findViewById(R.id.rcv);
            // The first page must show 14 comments before scrolling starts.
            Ui.until(() -> comments.getAdapter() != null && ((CommentListAdapter2) comments.getAdapter()).getDataSize() == 14);
            // Scrolling to the end repeats until the failing page 2 request has happened once.
            Ui.until(() -> {
                comments.scrollBy(0, 2000);
                return failed.get() == 1;
            });
            Ui.until(() -> {
                // Backing up and scrolling to the end again starts another load-more, which this
                // time gets page 2.
                comments.scrollBy(0, -300); // back up a little and down again to the end
                comments.scrollBy(0, 2000);
                return ((CommentListAdapter2) comments.getAdapter()).getDataSize() == 30;
            });
            // Thirty distinct non-null texts show that no page was dropped or loaded twice after
            // the failure.
            assertEquals(30, ((CommentListAdapter2) comments.getAdapter()).getData().stream().map(c -> c.get("commentText"))
                    .filter(t -> t != null).distinct().count());
        } finally {
            server.api().handlers().listeners.remove(down);
            // The matching comments are collected into a list before removal, so the store is not
            // changed while its stream is still being read.
            server.store.all("dubComment").stream().filter(c -> dubId.toString().equals(String.valueOf(c.get("dubId"))))
                    .collect(Collectors.toList()).forEach(c -> server.store.remove("dubComment", c));
            server.store.remove("dub", dub);
        }
    }
}
