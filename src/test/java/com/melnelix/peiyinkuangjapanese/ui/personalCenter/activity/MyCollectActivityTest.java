package com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity;

import android.app.Application;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.CollectVideoFragment;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.CommonVideoFragment;
import com.melnelix.peiyinkuangjapanese.ui.speak.activity.SpeakCollectFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import backend.Api;
import backend.Seed;
import backend.StandInServer;
import testsupport.Accounts;
import testsupport.Backend;
import testsupport.Rows;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class MyCollectActivityTest {

    /**
     * the clip I collected is listed on the first page of my collections; the clips I dub often are the ones
     * I dubbed, the most dubbed first
     */
    @Test
    public void listsMyCollectedClips() {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = Backend.start();
        Map<String, Object> user = Accounts.newUser("收藏用户");
        List<Map<String, Object>> videos = server.store.all("video");
        // The first seeded video is collected; videos 1 and 2 are dubbed below, so the store needs
        // at least three videos.
        Object videoId = videos.get(0).get("videoId");
        server.store.set("videoCollect", user.get("userId"), videoId);
        long now = System.currentTimeMillis();
        // Video 1 gets two dubs (now − 2000 ms and now − 1000 ms) and video 2 one (now), so video
        // 1 leads by count although video 2's dub is the newest.
        List<Map<String, Object>> dubs = List.of(dub(server, user, videos.get(1), now - 2000),
                dub(server, user, videos.get(1), now - 1000), dub(server, user, videos.get(2), now));
        Accounts.login(app, user);
        try {
            Accounts.meTab().findViewById(R.id.item_my_collection).performClick();
            MyCollectActivity collections = Ui.next(MyCollectActivity.class);
            // The list exists only once the fragment has a view, and its adapter may be set later,
            // so both are checked before the count is read.
            Ui.until(() -> clips(collections, CollectVideoFragment.class) != null
                    && clips(collections, CollectVideoFragment.class).getAdapter() != null);
            // One row, for the single collected video.
            assertEquals(1, clips(collections, CollectVideoFragment.class).getAdapter().getItemCount());

            ((ViewPager2) collections.findViewById(R.id.vp)).setCurrentItem(1, false);
            Ui.until(() -> clips(collections, CommonVideoFragment.class) != null
                    && clips(collections, CommonVideoFragment.class).getAdapter() != null);
            RecyclerView often = clips(collections, CommonVideoFragment.class);
            // Two rows for three dubs: one row per distinct dubbed video.
            assertEquals(2, often.getAdapter().getItemCount());
            assertEquals(videos.get(1).get("videoName"), name(often, 0));
            assertEquals(videos.get(2).get("videoName"), name(often, 1));
        } finally {
            // Only the dub rows are removed; the video collect set above stays in the store.
            dubs.forEach(d -> server.store.remove("dub", d));
        }
    }

    /** a sentence I no longer collect leaves my spoken collections when I pull to refresh */
    @Test
    public void refreshDropsASentenceNoLongerCollected() {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = Backend.start();
        Map<String, Object> user = Accounts.newUser("口语收藏用户");
        Object statementId = server.store.all("statement").get(0).get("statementId");
        server.store.set("statementCollect", user.get("userId"), statementId);
        Accounts.login(app, user);
        Accounts.meTab().findViewById(R.id.item_my_collection).performClick();
        MyCollectActivity collections = Ui.next(MyCollectActivity.class);
        ((ViewPager2) collections.findViewById(R.id.vp)).setCurrentItem(2, false);
        Ui.until(() -> clips(collections, SpeakCollectFragment.class) != null
                && clips(collections, SpeakCollectFragment.class).getAdapter() != null);
        RecyclerView sentences = clips(collections, SpeakCollectFragment.class);
        assertEquals(1, sentences.getAdapter().getItemCount());

        // The collect was set above, so toggling it here removes it.
        server.store.toggle("statementCollect", user.get("userId"), statementId); // un-collected on its topic's page
        ((TwinklingRefreshLayout) sentences.getParent()).startRefresh();
        Ui.until(() -> sentences.getAdapter().getItemCount() == 0);
    }

    /** a pull to refresh of my spoken collections that fails ends its spinner */
    @Test
    public void aFailedSentenceRefreshEndsItsSpinner() {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = Backend.start();
        Map<String, Object> user = Accounts.newUser("口语收藏刷新用户");
        server.store.set("statementCollect", user.get("userId"), server.store.all("statement").get(0).get("statementId"));
        Accounts.login(app, user);
        Accounts.meTab().findViewById(R.id.item_my_collection).performClick();
        MyCollectActivity collections = Ui.next(MyCollectActivity.class);
        ((ViewPager2) collections.findViewById(R.id.vp)).setCurrentItem(2, false);
        Ui.until(() -> clips(collections, SpeakCollectFragment.class) != null
                && clips(collections, SpeakCollectFragment.class).getAdapter() != null);
        TwinklingRefreshLayout pull = (TwinklingRefreshLayout) clips(collections, SpeakCollectFragment.class).getParent();

        // The listener fails only the spoken-collections request, so the earlier loads already
        // succeeded.
        BiConsumer<Api.Request, Api.Answer> down = (r, a) -> {
            if (r.path.endsWith("speak/selectUserCollects")) {
                throw new IllegalStateException("collections unavailable"); // answered with HTTP 500
            }
        };
        // The listener is added after the first load, so only the refresh meets the failure.
        server.api().handlers().listeners.add(down);
        try {
            pull.startRefresh();
            // The failure toast is the sign that the failed answer has been handled, and only then
            // is the spinner checked.
            Ui.until(() -> "请求失败".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(pull.isRefreshing());
        } finally {
            // Removed in finally so that later requests to the shared server are not failed.
            server.api().handlers().listeners.remove(down);
        }
    }

    /**
     * Inserts a dub row keyed by dubId for the user and video, carrying the video's name and the
     * given createTime; the stored row is returned so the test can remove it.
     */
    private static Map<String, Object> dub(StandInServer server, Map<String, Object> user, Map<String, Object> video, long time) {
        return server.store.insert("dub", "dubId", Seed.rec("userId", user.get("userId"), "videoId", video.get("videoId"),
                "videoName", video.get("videoName"), "createTime", time));
    }

    /**
     * Reads the tv_name text from the row that Rows.bound gives for the position.
     */
    private static String name(RecyclerView list, int position) {
        return ((TextView) Rows.bound(list, position).itemView.findViewById(R.id.tv_name)).getText().toString();
    }

    /**
     * Returns the rcv list of the first fragment of the given class that has a view, or null while
     * there is none; the callers wait for a non-null result.
     */
    private static RecyclerView clips(MyCollectActivity collections, Class<? extends Fragment> tab) {
        for (Fragment f : collections.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f) && f.getView() != null) {
                return f.getView().findViewById(R.id.rcv);
            }
        }
        return null;
    }
}
