/*
 * Tests DynamicFragment's post feed against a backend started once for the class: listing, liking,
 * opening and sharing posts, the followed and own-posts tabs, a refresh that reuses a row, and a
 * like sent with an expired token. setUp clears saved user info, so each test is logged out until
 * it calls logIn. Posts are seeded with newPost. The fragment is reached either through
 * IndexActivity's tab bar (feedTab) or hosted alone in a bare FragmentActivity (host) with a tab
 * index passed to newInstance. rows reads the adapter's data, and list forces a layout so view
 * holders can be looked up by position.
 */
package com.melnelix.peiyinkuangjapanese.ui.fragment;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.IndexActivity;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.dynamic.activity.DynamicDetailActivity;
import com.melnelix.peiyinkuangjapanese.ui.dynamic.adapter.DynamicRcvAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.FansSelectActivity;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import backend.Seed;
import backend.StandInServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import testsupport.Backend;
import testsupport.Ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DynamicFragmentTest {
    /**
     * Shared by every test; tests seed and check posts, likes and follows through server.store.
     */
    private static StandInServer server;
    private Application app;

    @BeforeClass
    public static void backend() {
        server = Backend.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clearing before each test keeps a login from one test from reaching the next; the
        // logged-out tab test depends on this.
        SettingUtil.clearUserInfo(app);
    }

    private Map<String, Object> logIn() {
        // Saving the returned user is what makes the app treat the test as logged in.
        Map<String, Object> user = Backend.loginTestUser();
        SettingUtil.saveUserInfo(app, user);
        return user;
    }

    /** a post with one picture, newer than every seeded one, so it is the feed's first row */
    private Map<String, Object> newPost(Object authorId, String content) {
        // The author's userName and headPicture are copied from the users row, which is how the
        // first test expects "樱花" on a post by 301.
        Map<String, Object> author = server.store.find("users", "userId", authorId);
        return server.store.insert("dynamic", "dynamicId", Seed.rec("createId", authorId, "userId", authorId,
                "userName", author.get("userName"), "headPicture", author.get("headPicture"), "content", content,
                "images", "[{\"smallUrl\":\"/images/post1.png\",\"bigUrl\":\"/images/post1.png\",\"width\":64,\"height\":64}]", "voice", "", "labels", "", "readCount", 0, "commentCount", 0, "praiseCount", 0,
                "createTime", System.currentTimeMillis()));
    }

    private static FragmentActivity host(DynamicFragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow makes the fragment's view exist when host returns, so requireView works at
        // once.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    /** the 动态 page of the 配音 tab, opened from the main screen as the user taps its tab */
    private static DynamicFragment feedTab(IndexActivity index) {
        // get() throws if IndexActivity holds no ShowFragment, failing the test at this point.
        ShowFragment show = (ShowFragment) index.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ShowFragment).findFirst().get();
        // the tab bar lies over the pages (whose own pages have tab bars of the same id)
        Ui.tap(((ViewGroup) show.requireView()).getChildAt(1), "动态");
        shadowOf(getMainLooper()).idle();
        // ShowFragment's child manager can hold several DynamicFragment pages; isResumed selects
        // the one now shown.
        return (DynamicFragment) show.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DynamicFragment && f.isResumed()).findFirst().get();
    }

    private static RecyclerView list(DynamicFragment fragment) {
        RecyclerView rcv = fragment.requireView().findViewById(R.id.rcv);
        // A 1080×4000 measure and layout binds the rows, so findViewHolderForAdapterPosition finds
        // them.
        rcv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rcv.layout(0, 0, 1080, 4000);
        return rcv;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> rows(DynamicFragment fragment) {
        // Returns the adapter's data as it stands, which can be null before the first load;
        // callers check for null before use.
        return ((DynamicRcvAdapter) ((RecyclerView) fragment.requireView().findViewById(R.id.rcv)).getAdapter()).getData();
    }

    /** the feed lists the posts, a like reaches the server and the row, a tap opens the post */
    @Test
    public void browseLikeAndOpenAPost() {
        Map<String, Object> user = logIn();
        Map<String, Object> post = newPost(301, "新的一段配音");
        IndexActivity host = Robolectric.buildActivity(IndexActivity.class).setup().get();
        DynamicFragment feed = feedTab(host);
        Ui.until(() -> rows(feed) != null && !rows(feed).isEmpty());
        // The new post is newest, so it must be row 0.
        assertEquals(post.get("dynamicId"), rows(feed).get(0).get("dynamicId"));
        // At least four rows: the new post plus three or more others from the feed.
        assertTrue(rows(feed).size() >= 4);

        DynamicRcvAdapter.ContentViewHolder row = (DynamicRcvAdapter.ContentViewHolder) list(feed).findViewHolderForAdapterPosition(0);
        assertEquals("樱花", row.mTvUserName.getText().toString());
        row.tv_praiseCount.performClick();
        // After the like, the row's praiseIden turns to "0".
        Ui.until(() -> "0".equals(rows(feed).get(0).get("praiseIden")));
        // The like must also be stored on the server for this user and post.
        assertTrue(server.store.has("dynamicPraise", user.get("userId"), post.get("dynamicId")));
        // praiseCount goes from the seeded 0 to 1, both in the data and in the row's text.
        assertEquals(1, rows(feed).get(0).get("praiseCount"));
        assertEquals("1", row.tv_praiseCount.getText().toString());

        row.rootView.performClick();
        // The detail screen receives dynamicId as an int extra; -1 shows it is missing.
        assertEquals(post.get("dynamicId"), Ui.started(DynamicDetailActivity.class).getIntExtra("dynamicId", -1));
    }

    /** a post shared from the feed's menu to a chosen fan arrives in that fan's chat as a post card */
    @Test
    public void shareAPostToAFan() {
        Map<String, Object> user = logIn();
        // Adds a focus row between user 304 and the viewer, so 304 is offered in the fan picker,
        // where the test taps 健太.
        server.store.set("focus", 304, user.get("userId"));
        // The share travels as an IM message, so the SDK is logged in with the user's userSig and
        // the test waits for the logged-in status first.
        V2TIMManager.getInstance().login(String.valueOf(user.get("userId")), (String) user.get("userSig"), null);
        Ui.until(() -> V2TIMManager.getInstance().getLoginStatus() == V2TIMManager.V2TIM_STATUS_LOGINED);
        Map<String, Object> post = newPost(301, "想听听大家的意见");
        IndexActivity host = Robolectric.buildActivity(IndexActivity.class).setup().get();
        DynamicFragment feed = feedTab(host);
        Ui.until(() -> rows(feed) != null && !rows(feed).isEmpty());
        ((DynamicRcvAdapter.ContentViewHolder) list(feed).findViewHolderForAdapterPosition(0)).mIvMoreActions.performClick();
        // The more-actions menu is added as its own window; the newest view in the window manager
        // is taken as the menu.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(host.getWindowManager())).getViews();
        Ui.tap(windows.get(windows.size() - 1), "私信");

        FansSelectActivity picker = Ui.next(FansSelectActivity.class);
        Ui.tap(picker.findViewById(R.id.rcv), "健太");
        Ui.until(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(picker.isFinishing());
        List<V2TIMMessage> chat = new ArrayList<>();
        // Fetches up to 20 messages of the chat with user "304". The callback may arrive later,
        // hence the wait on the list below.
        V2TIMManager.getMessageManager().getC2CHistoryMessageList("304", 20, null, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> messages) {
                chat.addAll(messages);
            }

            @Override
            public void onError(int code, String desc) {
                throw new AssertionError(desc);
            }
        });
        Ui.until(() -> !chat.isEmpty());
        // The newest message's custom payload is decoded as UTF-8; it must carry the share marker
        // and the post's dynamicId as a quoted string.
        String sent = new String(chat.get(chat.size() - 1).getCustomElem().getData(), StandardCharsets.UTF_8);
        assertTrue(sent.contains("app:ImShareDynamic"));
        assertTrue(sent.contains("\"dynamicId\":\"" + post.get("dynamicId") + "\""));
    }

    /** the followed tab lists only the posts of users the viewer follows */
    @Test
    public void followedTabShowsFollowedUsersOnly() {
        Map<String, Object> user = logIn();
        newPost(302, "不关注的人的动态");
        // Ids the viewer follows, passed false to related; the post by 302 seeded above is the
        // kind the tab must leave out.
        List<Object> followed = server.store.related("focus", user.get("userId"), false);
        DynamicFragment feed = DynamicFragment.newInstance(1);
        host(feed);
        Ui.until(() -> rows(feed) != null && !rows(feed).isEmpty());
        for (Map<String, Object> post : rows(feed)) {
            // Ids are compared as strings because createId and the followed ids may differ between
            // number and string.
            assertTrue(followed.stream().anyMatch(id -> id.toString().equals(post.get("createId").toString())));
        }
    }

    /** logged out, the own-posts tab shows the login prompt and loads nothing */
    @Test
    public void myTabLoggedOutAsksToLogIn() {
        // Tab 2 is the own-posts tab; no login was made after setUp cleared the user.
        DynamicFragment feed = DynamicFragment.newInstance(2);
        host(feed);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, feed.requireView().findViewById(R.id.fl_no_login).getVisibility());
        // Nothing may load while logged out: the data is either null or empty.
        assertTrue(rows(feed) == null || rows(feed).isEmpty());
    }

    /** after a refresh brings a post without pictures to the top, its row does not keep the pictures of the post shown there before */
    @Test
    public void refreshedRowWithoutPicturesShowsNone() {
        logIn();
        newPost(301, "带图的动态");
        DynamicFragment feed = DynamicFragment.newInstance(0);
        host(feed);
        Ui.until(() -> rows(feed) != null && !rows(feed).isEmpty());
        DynamicRcvAdapter.ContentViewHolder row = (DynamicRcvAdapter.ContentViewHolder) list(feed).findViewHolderForAdapterPosition(0);
        // The seeded post's one picture makes the picture grid of row 0 visible.
        assertEquals(View.VISIBLE, row.ngv_img.getVisibility());

        Map<String, Object> bare = newPost(302, "没有图的动态");
        // Blanks images on the map that insert returned, so the new top post has no pictures while
        // row 0's view last showed one.
        bare.put("images", "");
        ((TwinklingRefreshLayout) feed.requireView().findViewById(R.id.refreshLayout)).startRefresh();
        // Waits until the refresh has put the bare post first, so the row read next is bound to
        // it.
        Ui.until(() -> bare.get("dynamicId").equals(rows(feed).get(0).get("dynamicId")));
        row = (DynamicRcvAdapter.ContentViewHolder) list(feed).findViewHolderForAdapterPosition(0);
        assertTrue(row.tv_dynamic_content.getText().toString().contains("没有图的动态"));
        // The reused row must hide its picture grid instead of keeping the earlier post's
        // pictures.
        assertEquals(View.GONE, row.ngv_img.getVisibility());
    }

    /** a like with a token that has run out logs the user out and leaves the row as it was */
    @Test
    public void likeWithExpiredTokenLogsOut() {
        Map<String, Object> user = logIn();
        Map<String, Object> post = newPost(302, "过期后点赞");
        DynamicFragment feed = DynamicFragment.newInstance(0);
        host(feed);
        Ui.until(() -> rows(feed) != null && !rows(feed).isEmpty());
        // The token is expired only after the feed has loaded, so just the like request is
        // refused.
        Backend.expire((String) user.get("userToken"));
        ((DynamicRcvAdapter.ContentViewHolder) list(feed).findViewHolderForAdapterPosition(0)).tv_praiseCount.performClick();
        // An empty saved token shows the app logged the user out.
        Ui.until(() -> SettingUtil.getUserToken().isEmpty());
        assertEquals(app.getString(R.string.user_permission_error), ShadowToast.getTextOfLatestToast());
        // praiseIden must not have turned to "0"; a missing key counts as the unchanged "1".
        assertEquals("1", String.valueOf(rows(feed).get(0).getOrDefault("praiseIden", "1")));
        // The refused like must leave no praise stored on the server.
        assertTrue(!server.store.has("dynamicPraise", user.get("userId"), post.get("dynamicId")));
    }
}
