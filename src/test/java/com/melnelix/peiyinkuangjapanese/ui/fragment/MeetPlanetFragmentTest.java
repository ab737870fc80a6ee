package com.melnelix.peiyinkuangjapanese.ui.fragment;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.IndexActivity;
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
import testsupport.Ui;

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

    /** the planet shows other users, a timbre filter narrows it, a tap opens that user's page */
    @Test
    public void meetUsersFilteredByTimbre() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> user = Backend.loginTestUser();
        SettingUtil.saveUserInfo(app, user);
        // the 星球 page of the 配音 tab, opened from the main screen as the user taps its tab
        IndexActivity host = Robolectric.buildActivity(IndexActivity.class).setup().get();
        ShowFragment show = (ShowFragment) host.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ShowFragment).findFirst().get();
        // the tab bar lies over the pages (whose own pages have tab bars of the same id)
        Ui.tap(((ViewGroup) show.requireView()).getChildAt(1), "星球");
        shadowOf(getMainLooper()).idle();
        // the planet page comes with the next frames that lay the pager out; its pager keeps it in the 动态 page
        MeetPlanetFragment[] planets = new MeetPlanetFragment[1];
        Ui.until(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            show.getChildFragmentManager().getFragments().stream().filter(f -> f instanceof MainDynamicFragment)
                    .flatMap(f -> f.getChildFragmentManager().getFragments().stream()).filter(f -> f instanceof MeetPlanetFragment)
                    .findFirst().ifPresent(f -> planets[0] = (MeetPlanetFragment) f);
            return planets[0] != null && planets[0].getView() != null;
        });
        MeetPlanetFragment planet = planets[0];
        SoulPlanetsView sphere = planet.requireView().findViewById(R.id.spv_meet_planet);
        Ui.until(() -> sphere.getChildCount() > 0);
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
        assertEquals("303", Ui.started(OtherPeopleHomePageActivity.class).getStringExtra("USER_ID"));
    }
}
