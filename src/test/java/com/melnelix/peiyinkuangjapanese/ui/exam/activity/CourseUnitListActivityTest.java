package com.melnelix.peiyinkuangjapanese.ui.exam.activity;

import android.app.Application;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.fragment.HomeFragment;
import com.telriro.commonlib.view.customView.TitleBackView;

import backend.Api;
import backend.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

import testsupport.Accounts;
import testsupport.Backend;
import testsupport.Rows;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseUnitListActivityTest {

    private static StandInServer server;

    @BeforeClass
    public static void backend() {
        // Runs once; both tests reach the same server through this field.
        server = Backend.start();
    }

    /**
     * the home page's 必修(一) tile, its free first course, its first level answered (one wrong; the button
     * clear of the result sheet): the result counts, both answers logged
     */
    @Test
    public void practiseAUnitLevel() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> user = Accounts.newUser("学员");
        // A new user per test keeps questionLog counts filtered by createId limited to this test's
        // answers.
        Accounts.login(app, user);

        HomeFragment home = HomeFragment.newInstance();
        FragmentActivity tab = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so requireView() on the next line has a
        // view.
        tab.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        // Row 3 is the tile this test names 必修(一); the title assertion below confirms the right
        // screen opened.
        Rows.tap(home.requireView().findViewById(R.id.rcv_operate), 3);
        CourseUnitListActivity units = Ui.next(CourseUnitListActivity.class);
        assertEquals("必修 (一)", ((TitleBackView) units.findViewById(R.id.title_view)).getTitle());
        Rows.tap(units.findViewById(R.id.rcv), 1);
        Intent course = Ui.started(CourseUnitLevelListActivity.class);

        CourseUnitLevelListActivity levels = Robolectric.buildActivity(CourseUnitLevelListActivity.class, course)
                .setup().get();
        // Row 0 is the course's first level.
        Rows.tap(levels.findViewById(R.id.rcv), 0);
        Intent level = Ui.started(CourseUnitQuestionMainActivity.class);

        // Baseline taken before answering, so the later wait checks for exactly this level's new
        // logs.
        int logged = server.store.where("questionLog", Map.of("createId", user.get("userId"))).size();
        CourseUnitQuestionMainActivity questions = Robolectric.buildActivity(CourseUnitQuestionMainActivity.class, level)
                .setup().get();
        // Picks the right option (rightIden true) without submitting, so the submit button's
        // position can be checked first.
        Rows.choose(questions, "rightIden", true);
        // The submit button must not be covered by the result view, or a real tap could not reach
        // it.
        assertTrue(Ui.uncovered(questions.findViewById(R.id.rtv_submit), questions.findViewById(R.id.v_result)));
        questions.findViewById(R.id.rtv_submit).performClick();
        // Answers the second question wrongly, giving 2 total and 1 right on the sheet.
        Rows.answer(questions, "rightIden", false);
        // The result popup appears only after the answers are handled, so it is awaited before it
        // is read.
        Ui.until(() -> shadowOf(app).getLatestPopupWindow() != null
                && shadowOf(app).getLatestPopupWindow().isShowing());

        PopupWindow result = shadowOf(app).getLatestPopupWindow();
        assertEquals("总题数：2", ((TextView) result.getContentView().findViewById(R.id.tv_all_count)).getText().toString());
        assertEquals("答题正确：1", ((TextView) result.getContentView().findViewById(R.id.tv_right_count)).getText().toString());
        // One log per answer: two answers, so logged + 2.
        Ui.until(() -> server.store.where("questionLog", Map.of("createId", user.get("userId"))).size() == logged + 2);
    }

    /** a level whose answer logs the server fails to store (an error reply) still ends on its result sheet, no crash */
    @Test
    public void unitLevelGoesOnWhenItsAnswerLogFails() {
        Application app = RuntimeEnvironment.getApplication();
        Accounts.login(app, Accounts.newUser("学员"));
        HomeFragment home = HomeFragment.newInstance();
        FragmentActivity tab = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        tab.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        Rows.tap(home.requireView().findViewById(R.id.rcv_operate), 3);
        Rows.tap(Ui.next(CourseUnitListActivity.class).findViewById(R.id.rcv), 1);
        CourseUnitLevelListActivity levels = Robolectric.buildActivity(CourseUnitLevelListActivity.class,
                Ui.started(CourseUnitLevelListActivity.class)).setup().get();
        Rows.tap(levels.findViewById(R.id.rcv), 0);
        CourseUnitQuestionMainActivity questions = Robolectric.buildActivity(CourseUnitQuestionMainActivity.class,
                Ui.started(CourseUnitQuestionMainActivity.class)).setup().get();

        AtomicInteger failed = new AtomicInteger();
        // Throws only for the answer log path and counts each hit; the test's description treats
        // that as an error reply to the app.
        BiConsumer<Api.Request, Api.Answer> down = (r, a) -> {
            if (r.path.endsWith("question/saveQuestionLog")) {
                failed.incrementAndGet();
                throw new IllegalStateException("log store down");
            }
        };
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread main = Thread.currentThread();
        Thread.UncaughtExceptionHandler was = main.getUncaughtExceptionHandler();
        // Collects any uncaught exception on the main thread instead of letting it escape; the
        // previous handler is restored in finally.
        main.setUncaughtExceptionHandler((t, e) -> crashes.add(e));
        server.api().handlers().listeners.add(down);
        try {
            Rows.answer(questions, "rightIden", true);
            Rows.answer(questions, "rightIden", false);
            // Both answers must have reached the failing endpoint before the crash check starts.
            Ui.until(() -> failed.get() == 2);
            long settled = System.currentTimeMillis() + 1000;
            // Gives a late crash up to one second to surface, ending early if one does.
            Ui.until(() -> !crashes.isEmpty() || System.currentTimeMillis() > settled);
            // Comparing to List.of() shows the collected crashes in the failure message.
            assertEquals(List.of(), crashes);
            PopupWindow result = shadowOf(app).getLatestPopupWindow();
            assertTrue(result != null && result.isShowing());
            assertEquals("答题正确：1", ((TextView) result.getContentView().findViewById(R.id.tv_right_count)).getText().toString());
        } finally {
            // Removes the throwing listener so later tests on the same server store their logs
            // normally.
            server.api().handlers().listeners.remove(down);
            main.setUncaughtExceptionHandler(was);
        }
    }
}
