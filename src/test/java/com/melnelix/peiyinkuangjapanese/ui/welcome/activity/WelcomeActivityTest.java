package com.melnelix.peiyinkuangjapanese.ui.welcome.activity;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.melnelix.peiyinkuangjapanese.IndexActivity;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.SpecialVideoActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.VideoDetailActivity;
import com.melnelix.peiyinkuangjapanese.utils.SPUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import testsupport.Backend;
import testsupport.Ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    /** the first start asks for the terms, then shows the guide, whose "look around" leads to the main screen */
    @Test
    public void firstStartAgreesToTermsThenGuideThenIndex() {
        Application app = RuntimeEnvironment.getApplication();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        DialogFragment terms = (DialogFragment) welcome.getSupportFragmentManager().findFragmentByTag("UserAgreement");
        assertNotNull(terms);

        terms.requireView().findViewById(R.id.tv_ok).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(SPUtils.getInstance().getBoolean("userAgreementIsShow", false));
        GuideActivity guideActivity = Ui.next(GuideActivity.class);
        shadowOf(getMainLooper()).idle();
        guideActivity.findViewById(R.id.bt_in).performClick(); // no account yet: on to the login / register page
        shadowOf(getMainLooper()).idle();
        assertEquals(3, ((ViewPager) guideActivity.findViewById(R.id.vp)).getCurrentItem());
        guideActivity.findViewById(R.id.ll_in).performClick();
        Ui.started(IndexActivity.class);
    }

    /** a later start without an advert counts down on the launch picture and opens the main screen once */
    @Test
    public void laterStartWithoutAdvertOpensTheMainScreenOnce() {
        Application app = RuntimeEnvironment.getApplication();
        SPUtils.getInstance().put("userAgreementIsShow", true);
        SettingUtil.setFirstOpen(app, 1);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Ui.started(IndexActivity.class);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** on the guide's login / register page a swipe to the left opens the main screen once, however far the finger goes on */
    @Test
    public void swipeOnTheLoginPageOpensTheMainScreenOnce() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide.findViewById(R.id.bt_in).performClick();
        shadowOf(getMainLooper()).idle();
        View page = guide.findViewById(R.id.ll_parent);
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 400, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 16, MotionEvent.ACTION_MOVE, 300, 400, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 32, MotionEvent.ACTION_MOVE, 200, 400, 0));
        Ui.started(IndexActivity.class);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** a later start shows the server's splash advert; tapping it opens the promoted clip */
    @Test
    public void splashAdvertOpensThePromotedClip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> advert = showAdvert("video", "1005");
        try {
            SPUtils.getInstance().put("userAgreementIsShow", true);
            SettingUtil.setFirstOpen(app, 1);
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            View advertView = welcome.findViewById(R.id.fl_adv);
            Ui.until(() -> advertView.getVisibility() == View.VISIBLE);

            Thread.sleep(2000); // the advert ignores taps less than 2 s after another guarded tap (GlobalUtil.isFastClick)
            welcome.findViewById(R.id.rtv_adv_detail).performClick();
            Intent clip = Ui.started(VideoDetailActivity.class);
            assertEquals("1005", clip.getStringExtra("video_id"));
        } finally {
            clearAdvert(advert);
        }
    }

    /** after a splash advert opens an in-app page, coming back just before the advert's countdown ends opens the main screen once */
    @Test
    public void comingBackFromAnAdvertPageOpensTheMainScreenOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> advert = showAdvert("set", "1");
        try {
            SPUtils.getInstance().put("userAgreementIsShow", true);
            SettingUtil.setFirstOpen(app, 1);
            ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
            WelcomeActivity welcome = controller.get();
            View advertView = welcome.findViewById(R.id.fl_adv);
            Ui.until(() -> advertView.getVisibility() == View.VISIBLE); // the 3 s countdown starts now

            Thread.sleep(2000); // the advert ignores taps less than 2 s after another guarded tap (GlobalUtil.isFastClick)
            welcome.findViewById(R.id.rtv_adv_detail).performClick();
            Ui.started(SpecialVideoActivity.class);
            controller.pause().stop();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2750));
            controller.restart().start().resume(); // back on the splash shortly before the countdown ends
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));
            Ui.started(IndexActivity.class);
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            clearAdvert(advert);
        }
    }

    /** the server's first advert becomes an image that opens the in-app page pageName; clearAdvert undoes it */
    private static Map<String, Object> showAdvert(String pageName, String pageValue) {
        Map<String, Object> advert = Backend.start().store.all("appAdvert").get(0);
        advert.put("images", List.of("https://media.example/images/launch_adv_small.png"));
        advert.put("clickType", 2);
        advert.put("pageName", pageName);
        advert.put("pageValue", pageValue);
        return advert;
    }

    private static void clearAdvert(Map<String, Object> advert) {
        advert.put("images", new ArrayList<>());
        advert.remove("clickType");
        advert.remove("pageName");
        advert.remove("pageValue");
    }
}
