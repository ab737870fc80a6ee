/*
 * Drives a first start from the manifest's launcher entry through the splash, the terms dialog and
 * the guide to the home screen. Robolectric only records each startActivity, so the test takes
 * each next intent the app starts and builds that activity by hand.
 */
package com.melnelix.peiyinkuangjapanese;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.ui.fragment.ShowFragment;
import com.melnelix.peiyinkuangjapanese.ui.welcome.activity.GuideActivity;
import com.melnelix.peiyinkuangjapanese.ui.welcome.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import testsupport.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** First start: the launcher intent opens the splash, the user accepts the terms, the guide's "enter" opens the home screen on its dub tab. */
    @Test
    public void launcherIntentReachesIndexActivity() {
        Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher intent must name WelcomeActivity, so a manifest change that moves the
        // launcher entry fails here.
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        // The terms dialog is looked up by its tag; a null here means WelcomeActivity did not show
        // it.
        DialogFragment agreement = (DialogFragment) welcome.getSupportFragmentManager().findFragmentByTag("UserAgreement");
        agreement.getDialog().findViewById(R.id.tv_ok).performClick();
        // Accepting the terms leads to the guide, not straight to the home screen.
        Intent guide = nextStartedActivity(app);
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());

        GuideActivity guideActivity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        guideActivity.findViewById(R.id.tv_user_in).performClick();
        Intent home = nextStartedActivity(app);
        assertEquals(IndexActivity.class.getName(), home.getComponent().getClassName());

        IndexActivity index = Robolectric.buildActivity(IndexActivity.class, home).setup().get();
        // MyApplication must hold this very instance as its index activity.
        assertSame(index, MyApplication.getInstance().getIndexActivity());
        assertTrue(index.getSupportFragmentManager().findFragmentById(R.id.ll_fragments) instanceof ShowFragment);
    }

    /**
     * Each pass advances the paused main looper by 100 ms and runs what falls due, so delayed
     * starts such as a splash timer fire; after 100 passes, 10 s of looper time, it gives up.
     */
    private static Intent nextStartedActivity(Application app) {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        throw new AssertionError("no activity started");
    }
}
