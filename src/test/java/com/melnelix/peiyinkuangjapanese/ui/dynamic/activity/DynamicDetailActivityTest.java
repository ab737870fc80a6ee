package com.melnelix.peiyinkuangjapanese.ui.dynamic.activity;

import android.app.Application;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;

import backend.Seed;
import backend.StandInServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import testsupport.Backend;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** the post page: comments, the comment limit, topics */
@RunWith(RobolectricTestRunner.class)
public class DynamicDetailActivityTest {
    /**
     * Static so that the single server started in backend() serves every test in this class.
     */
    private static StandInServer server;
    private Application app;

    @BeforeClass
    public static void backend() {
        // Runs once, before any test in the class.
        server = Backend.start();
    }

    @Before
    public void logIn() {
        app = RuntimeEnvironment.getApplication();
        // Saved before every test so the activity finds a logged-in user; tests read the same
        // user's id back through getUserInfo.
        SettingUtil.saveUserInfo(app, Backend.loginTestUser());
    }

    /**
     * Builds a post with default fields, then applies the extra key/value pairs in more; putAll
     * runs last, so they override, e.g. newPost(302, "praiseCount", 1) turns praiseCount 0 into 1.
     */
    private Map<String, Object> newPost(Object authorId, Object... more) {
        Map<String, Object> post = Seed.rec("createId", authorId, "userId", authorId, "userName", "小林",
                "content", "一起来配音", "images", "", "voice", "", "labels", "", "readCount", 0, "commentCount", 0,
                "praiseCount", 0, "createTime", System.currentTimeMillis());
        post.putAll(Seed.rec(more));
        // Returns the record from insert, which carries the dynamicId the tests use to open and
        // query the post.
        return server.store.insert("dynamic", "dynamicId", post);
    }

    private DynamicDetailActivity open(Map<String, Object> post) {
        // setup() runs the activity through create, start and resume; the post's dynamicId is cast
        // to Integer for getJumpIntent.
        DynamicDetailActivity detail = Robolectric.buildActivity(DynamicDetailActivity.class,
                DynamicDetailActivity.getJumpIntent(app, (Integer) post.get("dynamicId"), "")).setup().get();
        TextView count = detail.findViewById(R.id.tv_review_count);
        // The count text stays empty until the post's data has been applied, so waiting for it
        // keeps every test from asserting on a half-loaded page.
        Ui.until(() -> count.getText().length() > 0);
        return detail;
    }

    /** comment: the comment is stored, counted and listed */
    @Test
    public void commentOnAPost() {
        Map<String, Object> post = newPost(302);
        DynamicDetailActivity detail = open(post);
        TextView count = detail.findViewById(R.id.tv_review_count);
        // A new post has no comment rows, so the count starts at 0.
        assertEquals("评论 (0)", count.getText().toString());

        detail.findViewById(R.id.tv_to_comment).performClick();
        // The click opens the comment input dialog, picked up as the latest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et)).setText("语气很到位");
        dialog.findViewById(R.id.tv_send).performClick();
        // Waits on the count, which changes only once the send reply has been handled.
        Ui.until(() -> "评论 (1)".equals(count.getText().toString()));

        assertEquals("评论成功~", ShadowToast.getTextOfLatestToast());
        // Filters comments by this post's id, so get(0) is the single comment just sent.
        List<Map<String, Object>> stored = server.store.where("dynamicComment", Map.of("dynamicId", post.get("dynamicId")));
        assertEquals("语气很到位", stored.get(0).get("content"));
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.rcv)).getAdapter().getItemCount());
    }

    /** delete a comment: the count drops by one from the post's total, not to the rows loaded so far */
    @Test
    public void deletingACommentCountsFromTheTotal() {
        Map<String, Object> post = newPost(302);
        String me = SettingUtil.getUserInfo(app).getUserId();
        // Seeds sixteen comments by the logged-in user, each one second older than the last, so
        // the user owns whichever row is long-pressed; the expected count afterwards is 16 − 1 =
        // 15.
        for (int i = 0; i < 16; i++) {
            server.store.insert("dynamicComment", "commentId", Seed.rec("dynamicId", post.get("dynamicId"), "createId", me,
                    "userName", "我", "content", "第" + i + "条", "createTime", System.currentTimeMillis() - i * 1000L));
        }
        DynamicDetailActivity detail = open(post);
        TextView count = detail.findViewById(R.id.tv_review_count);
        assertEquals("评论 (16)", count.getText().toString());

        RecyclerView list = detail.findViewById(R.id.rcv);
        // Rows are laid out asynchronously; the long press needs a child view to exist.
        Ui.until(() -> list.getChildCount() > 0);
        list.getChildAt(0).performLongClick();
        Ui.tapInPopup("删除");
        // Waits for any change, then asserts the exact value, so a wrong count fails with a clear
        // message instead of a timeout.
        Ui.until(() -> !"评论 (16)".equals(count.getText().toString()));
        assertEquals("评论 (15)", count.getText().toString());
    }

    /** like: taking back a like on the post page puts the not-liked icon back */
    @Test
    public void unlikeShowsTheNotLikedIcon() {
        Map<String, Object> post = newPost(302, "praiseCount", 1);
        // A praise row for this user plus praiseCount 1 makes the page open in the liked state.
        server.store.set("dynamicPraise", SettingUtil.getUserInfo(app).getUserId(), post.get("dynamicId"));
        DynamicDetailActivity detail = open(post);
        TextView count = detail.findViewById(R.id.tv_praise_count2);
        ImageView like = detail.findViewById(R.id.iv_like);
        // getCreatedFromResId tells which mipmap the icon's drawable was built from.
        assertEquals(R.mipmap.icon_praise_true, shadowOf(like.getDrawable()).getCreatedFromResId());
        detail.findViewById(R.id.ll_praise_count).performClick();
        // The count reaches "0" (1 − 1) once the unlike reply is handled, and only then is the
        // icon checked.
        Ui.until(() -> "0".equals(count.getText().toString()));
        assertEquals(R.mipmap.icon_praise_false, shadowOf(like.getDrawable()).getCreatedFromResId());
    }

    /** an author who lets only followers comment: a viewer who does not follow cannot type */
    @Test
    public void followersOnlyCommentsAreClosedToOthers() {
        // commentPermit 2 is the setting this test's own description calls followers-only.
        DynamicDetailActivity detail = open(newPost(304, "commentPermit", 2));
        detail.findViewById(R.id.tv_to_comment).performClick();
        EditText input = ShadowDialog.getLatestDialog().findViewById(R.id.et);
        assertFalse(input.isEnabled());
        assertEquals("该作者设置了评论限制，当前不可评论", input.getHint().toString());
    }

    /** topics: the post's topic opens the topic page, which lists that topic's posts only */
    @Test
    public void topicOpensItsPosts() {
        // The second post, under another label, is seeded only to prove the topic page filters;
        // the expected item count is 1.
        DynamicDetailActivity detail = open(newPost(303, "labels", "晨读打卡"));
        newPost(302, "labels", "别的话题");
        TextView content = detail.findViewById(R.id.tv_dynamic_content);
        Spanned text = (Spanned) content.getText();
        // Calls the first clickable span in the content text directly, the same as a tap on the
        // topic link.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(content);
        DynamicLabelActivity page = Ui.next(DynamicLabelActivity.class);
        RecyclerView list = page.findViewById(R.id.rcv);
        // The adapter may be null or empty until the topic page's reply arrives.
        Ui.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
