/*
 * Drives ExamMainActivity under Robolectric against a backend started once for the class. RxJava's
 * computation scheduler is swapped for a TestScheduler, so the exam countdown moves only when a
 * test advances that clock and then idles the main looper. Each test logs in a fresh user and
 * opens paper 501 through Intent extras. The two listening tests share openAtListening, which
 * opens the whole paper (examType 9) and runs the clock past the modules before the listening. The
 * @After hook resets RxJavaPlugins so one test's clock never reaches the next.
 */
package com.melnelix.peiyinkuangjapanese.ui.exam.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import androidx.viewpager.widget.ViewPager;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.exam.fragment.ExamListenFragment;
import com.melnelix.peiyinkuangjapanese.utils.MediaPlayerUtils;
import com.melnelix.peiyinkuangjapanese.view.dialog.ExamReadyTipsDialog;

import backend.Api;
import backend.StandInServer;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import testsupport.Accounts;
import testsupport.Backend;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExamMainActivityTest {

    /**
     * Shared by every test in the class. Records the activity saves are read back through
     * server.store, filtered by the current test's own new user because records from earlier tests
     * remain.
     */
    private static StandInServer server;

    @BeforeClass
    public static void backend() {
        // Started once, before any activity is built, so every request in every test goes to this
        // one store.
        server = Backend.start();
    }

    @After
    public void realClock() {
        // Without the reset, the handler installed by one test would keep handing its
        // TestScheduler to code run in later tests.
        RxJavaPlugins.reset();
    }

    /** when a module's time (30 minutes) runs out the paper is handed in as it stands, unanswered questions scoring 0 */
    @Test
    public void timeUpHandsThePaperIn() {
        TestScheduler clock = new TestScheduler();
        // The handler must be in place before the activity is built so its countdown is created on
        // the fake clock; a timer created earlier would run on real time.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> user = Accounts.newUser("学员");
        Accounts.login(app, user);

        ExamMainActivity paper = Robolectric.buildActivity(ExamMainActivity.class, new Intent(app, ExamMainActivity.class)
                .putExtra("paperId", "501").putExtra("examType", 0).putExtra("paperName", "2023年12月 N1 真题")
                .putExtra("mode", 0).putExtra("paperType", 0).putExtra("lexiconId", "1")).setup().get();
        TextView minutes = paper.findViewById(R.id.rtv_minute);
        // Steps one second at a time until the minute field drops to 29, which shows the 30-minute
        // countdown is running on this clock.
        Ui.until(() -> {
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            return "29".equals(minutes.getText().toString());
        });
        // Then jumps a minute per step until the time-up dialog tagged "submit" has been added,
        // about 29 more steps.
        Ui.until(() -> {
            clock.advanceTimeBy(60, TimeUnit.SECONDS);
            return paper.getSupportFragmentManager().findFragmentByTag("submit") != null;
        });
        DialogFragment timeUp = (DialogFragment) paper.getSupportFragmentManager().findFragmentByTag("submit");
        // Lets the dialog fragment create its view; requireView on the next line would throw
        // before that.
        shadowOf(Looper.getMainLooper()).idle();
        timeUp.requireView().findViewById(R.id.tv_ok).performClick();

        // The report screen is started only after the submit reaches the server, so the test waits
        // for any started activity first.
        Ui.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Ui.started(ExamResultActivity.class);
        List<Map<String, Object>> kept = server.store.where("paperExam", Map.of("createId", user.get("userId")));
        assertEquals(1, kept.size());
        // Nothing was answered, so the one record must score 0; the -1 default makes a missing
        // score fail instead of reading as 0.
        assertEquals(0, Api.toInt(kept.get(0).get("score"), -1));
    }

    /** in a whole mock paper the listening starts once the modules before it have had their time (30 + 40 minutes) */
    @Test
    public void listeningStartsAfterTheModulesBeforeIt() {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        ExamMainActivity paper = openAtListening(clock);
        ViewPager pages = paper.findViewById(R.id.vp);
        TextView minutes = paper.findViewById(R.id.rtv_minute);
        assertEquals("听力", pages.getAdapter().getPageTitle(pages.getCurrentItem()).toString());
        // Minutes and seconds joined read 35:00 for the listening module, with the ready notice as
        // the latest dialog.
        assertEquals("35:00", minutes.getText() + ":" + ((TextView) paper.findViewById(R.id.rtv_second)).getText());
        assertTrue(ShadowDialog.getLatestDialog() instanceof ExamReadyTipsDialog);
    }

    /** tapping "马上开始" on the listening notice at once starts the audio, and it keeps playing after the notice's 10 s would have run out */
    @Test
    public void listeningTappedAtOnceKeepsPlaying() throws Exception {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        // Every media source reports 600000 ms with no preparation delay, so the audio cannot
        // reach its end during the 15 fake seconds below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        ExamMainActivity paper = openAtListening(clock);
        ExamReadyTipsDialog notice = (ExamReadyTipsDialog) ShadowDialog.getLatestDialog();
        notice.findViewById(R.id.tv_ok).performClick();
        ExamListenFragment listen = null;
        // Picks the listening page by type among the activity's fragments; with several matches
        // the last one wins.
        for (androidx.fragment.app.Fragment f : paper.getSupportFragmentManager().getFragments()) {
            if (f instanceof ExamListenFragment) {
                listen = (ExamListenFragment) f;
            }
        }
        // Reads the private field mediaPlayer by reflection, so renaming that field breaks this
        // test at run time, not at compile time.
        Field player = ExamListenFragment.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        assertTrue(((MediaPlayerUtils) player.get(listen)).isPlaying());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Runs 15 fake seconds, past the notice's 10 s. The short real sleeps give work not driven
        // by the fake clock or the looper time to post its results before idle() runs them.
        for (int second = 0; second < 15; second++) {
            Thread.sleep(20);
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((MediaPlayerUtils) player.get(listen)).isPlaying());
    }

    /** a student opens the whole N1 mock paper and lets the 30 + 40 minutes of the modules before the listening pass */
    private static ExamMainActivity openAtListening(TestScheduler clock) {
        Application app = RuntimeEnvironment.getApplication();
        // Each call logs in a new user, so the paper starts with no saved answers.
        Accounts.login(app, Accounts.newUser("学员"));

        ExamMainActivity paper = Robolectric.buildActivity(ExamMainActivity.class, new Intent(app, ExamMainActivity.class)
                .putExtra("paperId", "501").putExtra("examType", 9).putExtra("paperName", "2023年12月 N1 真题")
                .putExtra("mode", 0).putExtra("paperType", 0).putExtra("lexiconId", "1")).setup().get();
        ViewPager pages = paper.findViewById(R.id.vp);
        TextView minutes = paper.findViewById(R.id.rtv_minute);
        // Steps until the minute field reads 104, showing the whole-paper countdown runs while the
        // pager is still on its first page.
        Ui.until(() -> {
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            return "104".equals(minutes.getText().toString());
        });
        assertEquals(0, pages.getCurrentItem());
        // 30 + 40 minutes is 4200 s. This jump alone is 10 s short of that, so the pager must
        // still be on page 0 afterwards.
        clock.advanceTimeBy(4190, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pages.getCurrentItem());
        // Steps one second at a time, at most 60, until the pager leaves page 0. If it never
        // switches, the loop ends and the caller's assertions on the listening page fail.
        for (int second = 0; second < 60 && pages.getCurrentItem() == 0; second++) {
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return paper;
    }
}
