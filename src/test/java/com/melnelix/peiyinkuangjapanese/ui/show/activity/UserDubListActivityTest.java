package com.melnelix.peiyinkuangjapanese.ui.show.activity;

import android.app.Application;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.androidkun.xtablayout.XTabLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.UserDubAssignListFragment;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.UserFansDubListFragment;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.UserNewDubListChildFragment;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

import backend.StandInServer;
import testsupport.Backend;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserDubListActivityTest {

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    /** the list of the page that holds a fragment of this class, filled once its first page has arrived */
    static RecyclerView listOf(FragmentActivity activity, Class<? extends Fragment> page) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // the pages load 300 ms after they show
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                RecyclerView rcv = f.requireView().findViewById(R.id.rcv);
                Backend.idleUntil(() -> rcv.getAdapter() != null);
                rcv.measure(0, 0);
                rcv.layout(0, 0, 1080, 1920);
                return rcv;
            }
        }
        throw new AssertionError("no page " + page.getSimpleName());
    }

    /** job 15: everyone's newest dubs, the dubs of the users I follow and the open co-dubs; a dub opens its page */
    @Test
    public void newestFriendsAndPlazaListsOpenADub() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> me = Backend.loginTestUser();
        SettingUtil.saveUserInfo(app, me);
        StandInServer server = Backend.start();
        long friendsDubs = server.store.all("dub").stream()
                .filter(d -> server.store.has("focus", me.get("userId"), d.get("userId"))).count();

        UserDubListActivity activity = Robolectric.buildActivity(UserDubListActivity.class,
                UserDubListActivity.getJumpIntent(app, 0)).setup().get();
        RecyclerView newest = listOf(activity, UserNewDubListChildFragment.class);
        assertEquals(server.store.all("dub").size(), newest.getAdapter().getItemCount());

        XTabLayout tab = activity.findViewById(R.id.tab);
        tab.getTabAt(1).select();
        assertEquals(friendsDubs, listOf(activity, UserFansDubListFragment.class).getAdapter().getItemCount());
        tab.getTabAt(2).select();
        assertEquals(server.store.all("sponsor").size(), listOf(activity, UserDubAssignListFragment.class).getAdapter().getItemCount());

        newest.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(UserDubVideoDetailActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
