/*
 * Checks the 发现 dashboard of HomeFragment against rows held in the backend's store, then follows
 * the N1 entry down to the word-level list. The store is static and shared with the backend
 * started once for the class. The test seeds a user, dub records, 128 answer logs and one word. It
 * reads the expected counts from the store through answeredToday() and held(), and compares them
 * with the text the fragment shows. Layout checks confirm that each label sits just before its
 * value and ends left of it, and that each value of the stats row fits whole on one line.
 */
package com.melnelix.peiyinkuangjapanese.ui.fragment;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.exam.activity.JLPTTypeSelectActivity;
import com.melnelix.peiyinkuangjapanese.ui.vocabulary.activity.BreakThroughLevelListActivity;

import backend.Api;
import backend.Seed;
import backend.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import testsupport.Accounts;
import testsupport.Backend;
import testsupport.Rows;
import testsupport.Shown;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * Kept from Backend.start() so that the helpers can query and edit its store directly.
     */
    private static StandInServer server;

    @BeforeClass
    public static void backend() {
        server = Backend.start();
    }

    /** the caller's answers logged since midnight, as the dashboard counts them */
    private static int answeredToday(Object userId) {
        // Midnight is today's local date at 00:00:00.000 in the default Calendar. A log counts
        // when its createTime is at or after it, so a log from 23:59 yesterday adds 0 and one
        // stamped now adds 1.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        int n = 0;
        // Word logs and question logs add to one total. where() picks the rows whose createId
        // equals the user id.
        for (String table : new String[]{"wordLog", "questionLog"}) {
            for (Map<String, Object> log : server.store.where(table, Map.of("createId", userId))) {
                // A createTime that cannot be read as a long becomes 0, which lies before midnight
                // and so is not counted.
                n += Api.toLong(log.get("createTime"), 0) >= midnight.getTimeInMillis() ? 1 : 0;
            }
        }
        return n;
    }

    private static String text(HomeFragment home, int id) {
        return ((TextView) home.requireView().findViewById(id)).getText().toString();
    }

    /** how many rows of table the store holds that match filter, as a tile shows it */
    private static String held(String table, Map<String, ?> filter) {
        // The row count becomes a string to match the tile's text, so a table with no matching
        // rows gives "0".
        return String.valueOf(server.store.where(table, filter).size());
    }

    /**
     * the 发现 tab shows today's answers, the user's level and the exam-Japanese counts that the catalogue holds;
     * N1 leads to its tracks and on
     */
    @Test
    public void dashboardAndLevelChoice() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> user = Accounts.newUser("学员");
        // The integral and the dubs below set up what the stats row later shows as 3175 and Lv11.
        user.put("integral", 3175);
        List<Map<String, Object>> dubs = Accounts.dubs(user, 500, 26); // Lv11
        Accounts.login(app, user);
        // 128 question logs, stamped now and each with rightIden "0", are what the row later shows
        // as 128 answers at 100%.
        for (int i = 0; i < 128; i++) {
            server.store.insert("questionLog", "logId", Seed.rec("createId", user.get("userId"), "questionId", 411,
                    "rightIden", "0", "createTime", System.currentTimeMillis()));
        }
        // The extra word in lexicon 6 puts a row added by this test into the word count. It is
        // removed again once the expected count has been read.
        Map<String, Object> added = server.store.insert("word", "wordId", Seed.rec("lexiconId", 6, "word", "教室"));

        HomeFragment home = HomeFragment.newInstance();
        FragmentActivity tab = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        tab.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        TextView answered = home.requireView().findViewById(R.id.rtv_text_count);
        TextView words = home.requireView().findViewById(R.id.rtv_word_count);
        // Waits until the answer count has left its -- placeholder and the word count has text.
        Ui.until(() -> !"--".equals(answered.getText().toString()) && answered.getText().length() > 0
                && words.getText().length() > 0);
        Map<String, ?> examJapanese = Map.of("lexiconId", 6);
        // The expected word count is read before the added word and the dubs are removed, so it
        // matches the store as it stood while the fragment loaded.
        String wordsHeld = held("word", examJapanese);
        server.store.remove("word", added);
        dubs.forEach(d -> server.store.remove("dub", d));
        // answeredToday() counts every log of this user since midnight, the same set the dashboard
        // must show.
        assertEquals(String.valueOf(answeredToday(user.get("userId"))), answered.getText().toString());
        // today's count and correct rate each stand right after their label, so the rate's label keeps them apart
        Map.of("答题", R.id.rtv_text_count, "正确率", R.id.rtv_correct_Answer).forEach((text, id) -> {
            View label = Ui.find(home.requireView(), text);
            assertNotNull(text, label);
            View value = home.requireView().findViewById(id);
            Shown.on(label, value);
            ViewGroup row = (ViewGroup) value.getParent();
            // In the value's parent row, the label must be the child just before its value.
            assertEquals(text, row.indexOfChild(value) - 1, row.indexOfChild(label));
            // On screen, the label's right edge may not pass the value's left edge.
            assertTrue(text, Ui.onScreen(label).right <= Ui.onScreen(value).left);
        });
        assertTrue(Ui.onScreen(answered).right <= Ui.onScreen(Ui.find(home.requireView(), "正确率")).left);
        // at 320dp each value of the row (128 answers at 100 %, 3175 points, Lv11) shows whole on one line
        assertEquals("128 100% 3175 Lv11", text(home, R.id.rtv_text_count) + " " + text(home, R.id.rtv_correct_Answer) + " "
                + text(home, R.id.rtv_obtain_coin) + " " + text(home, R.id.tv_promotion_situation));
        // Each value must take one line. Its on-screen width must equal its own width, so nothing
        // is clipped, and its first line must fit within the width minus the left and right
        // padding.
        for (int id : new int[]{R.id.rtv_text_count, R.id.rtv_correct_Answer, R.id.rtv_obtain_coin, R.id.tv_promotion_situation}) {
            TextView value = home.requireView().findViewById(id);
            Shown.on(value);
            assertTrue(value.getText().toString(), value.getLineCount() == 1 && Ui.onScreen(value).width() == value.getWidth()
                    && value.getLayout().getLineWidth(0) <= value.getWidth() - value.getTotalPaddingLeft() - value.getTotalPaddingRight());
        }
        assertEquals(wordsHeld, words.getText().toString());
        // Question levels and questions of lexicon 6 are counted the same way. Papers are counted
        // only when their paperType is also 0.
        assertEquals(held("questionLevel", examJapanese), text(home, R.id.rtv_pass_through_question_count));
        assertEquals(held("question", examJapanese), text(home, R.id.rtv_question_count));
        assertEquals(held("paper", Map.of("lexiconId", 6, "paperType", 0)), text(home, R.id.rtv_real_question_count));
        Shown.on(home.requireView().findViewById(R.id.tv_promotion_situation), home.requireView().findViewById(R.id.tv_promotion_rules));

        // The N1 tile opens JLPTTypeSelectActivity. Its row 3 must start
        // BreakThroughLevelListActivity with lexiconId "1" and showType 0. The -1 default would
        // only appear if the extra were missing.
        home.requireView().findViewById(R.id.fl_grading_N1).performClick();
        JLPTTypeSelectActivity tracks = Ui.next(JLPTTypeSelectActivity.class);
        Rows.tap(tracks.findViewById(R.id.rcv), 3);
        Intent words1000 = Ui.started(BreakThroughLevelListActivity.class);
        assertEquals("1", words1000.getStringExtra("lexiconId"));
        assertEquals(0, words1000.getIntExtra("showType", -1));
    }
}
