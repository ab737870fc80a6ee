package com.melnelix.peiyinkuangjapanese.ui.fragment;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;

import me.haowen.soulplanet.view.PlanetView;
import me.haowen.soulplanet.view.SoulPlanetsView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import testsupport.Backend;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeetPlanetFragmentTest {

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    /** the newest window the activity added: the popup just shown */
    private static View latestWindow(FragmentActivity host) {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(host.getWindowManager())).getViews();
        View popup = views.get(views.size() - 1);
        popup.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        popup.layout(0, 0, 1080, popup.getMeasuredHeight());
        return popup;
    }

    /** job 29: the planet shows other users, a timbre filter narrows it, a tap opens that user's page */
    @Test
    public void meetUsersFilteredByTimbre() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> user = Backend.loginTestUser();
        SettingUtil.saveUserInfo(app, user);
        MeetPlanetFragment planet = new MeetPlanetFragment();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, planet).commitNow();
        SoulPlanetsView sphere = planet.requireView().findViewById(R.id.spv_meet_planet);
        Backend.idleUntil(() -> sphere.getChildCount() > 0);
        assertTrue(sphere.getChildCount() >= 4);

        planet.requireView().findViewById(R.id.rl_timbre_screen).performClick();
        View popup = latestWindow(host);
        RecyclerView woman = popup.findViewById(R.id.rcv_timbre_woman);
        for (int i = 0; i < woman.getChildCount(); i++) {
            ViewGroup chip = (ViewGroup) woman.getChildAt(i);
            if ("御姐音".equals(((TextView) chip.findViewById(R.id.tv_text)).getText().toString())) {
                chip.performClick();
            }
        }
        popup.findViewById(R.id.tv_ok).performClick();
        // the planet shrinks away (650 ms), takes the new users and grows back (500 ms)
        long end = System.currentTimeMillis() + 10_000;
        while (sphere.getChildCount() != 1) {
            assertTrue("the filtered planet did not come", System.currentTimeMillis() < end);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, sphere.getScaleX(), 0.01f);

        PlanetView only = (PlanetView) sphere.getChildAt(0);
        only.performClick();
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(OtherPeopleHomePageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("303", page.getStringExtra("USER_ID"));
    }
}
