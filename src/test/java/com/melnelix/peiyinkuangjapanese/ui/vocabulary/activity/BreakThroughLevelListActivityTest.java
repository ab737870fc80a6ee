/*
 * Drives a lexicon's breakthrough level list against the backend server that backend() starts once
 * for the class. Each test logs in a new account with a chosen point balance, opens the list with
 * an Intent carrying lexiconId and showType, and then checks the screens and the rows the server's
 * store recorded. unlockAndOpenFirstLevel is the shared path for the two level tests: it unlocks
 * with points, checks the 10-point charge and hands back the Intent the first row queued. Point
 * checks read the same user map that login received, so the server must update that very map for
 * them to pass.
 */
package com.melnelix.peiyinkuangjapanese.ui.vocabulary.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.grammar.activity.GrammarDetailActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyIntegralActivity;
import com.melnelix.peiyinkuangjapanese.ui.question.activity.QuestionBankBreakThroughActivity2;

import backend.Api;
import backend.Seed;
import backend.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import testsupport.Accounts;
import testsupport.Backend;
import testsupport.Rows;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BreakThroughLevelListActivityTest {

    /**
     * Set once in backend() and read by the tests to query wordExam, questionExam and
     * errorQuestion. Because it is static, its store holds rows from every earlier test in the
     * class, so each lookup filters by the new user's userId.
     */
    private static StandInServer server;

    @BeforeClass
    public static void backend() {
        server = Backend.start();
    }

    /** a new account with its own progress and points, logged in */
    private static Map<String, Object> logInNewUser(int points) {
        // A new account per test keeps level progress and points apart from the other tests;
        // integral is set on the map before login, so the balance starts at the given value.
        Map<String, Object> user = Accounts.newUser("学员");
        user.put("integral", points);
        Accounts.login(RuntimeEnvironment.getApplication(), user);
        return user;
    }

    private static BreakThroughLevelListActivity openWords(String lexiconId) {
        Application app = RuntimeEnvironment.getApplication();
        // Always opens the words view (showType 0); setup() runs create, start and resume, so the
        // list starts loading at once.
        return Robolectric.buildActivity(BreakThroughLevelListActivity.class,
                new Intent(app, BreakThroughLevelListActivity.class).putExtra("lexiconId", lexiconId)
                        .putExtra("showType", 0)).setup().get();
    }

    /** the level list of a lexicon (showType 0 words, 1 questions), unlocked with points, its first level opened */
    private static Intent unlockAndOpenFirstLevel(String lexiconId, int showType, Map<String, Object> user) {
        Application app = RuntimeEnvironment.getApplication();
        BreakThroughLevelListActivity levels = Robolectric.buildActivity(BreakThroughLevelListActivity.class,
                new Intent(app, BreakThroughLevelListActivity.class).putExtra("lexiconId", lexiconId)
                        .putExtra("showType", showType)).setup().get();
        RecyclerView rcv = Rows.loaded(levels.findViewById(R.id.rcv));
        View unlock = levels.findViewById(R.id.rtv_unlock);
        assertEquals(View.VISIBLE, unlock.getVisibility());
        // Balance read before unlocking: with 100 points, the 10-point charge leaves 90.
        int points = Api.toInt(user.get("integral"), 0);

        unlock.performClick();
        // The unlock answer comes asynchronously and the button hides once it lands, so the points
        // check has to wait for this.
        Ui.until(() -> unlock.getVisibility() != View.VISIBLE);
        assertEquals(points - 10, Api.toInt(user.get("integral"), 0));

        Rows.tap(rcv, 0);
        // The Intent the tap queued is returned, not started, so each caller checks its target
        // class and levelId and then builds the level activity itself.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * unlock the N1 words, pass the first word level with every answer right (the button stays in sight of
     * the result sheet): it counts as passed and is rewarded, and the popup that says so closes with 完成
     */
    @Test
    @Config(qualifiers = "w360dp-h780dp")
    public void passAWordLevel() {
        Map<String, Object> user = logInNewUser(100);
        Intent opened = unlockAndOpenFirstLevel("1", 0, user);
        assertEquals(VocabularyBreakThroughActivity.class.getName(), opened.getComponent().getClassName());
        // 301 is the first word level of lexicon 1, the same levelId that the wordExam row is
        // checked against below.
        assertEquals("301", opened.getStringExtra("levelId"));

        VocabularyBreakThroughActivity level = Robolectric.buildActivity(VocabularyBreakThroughActivity.class, opened)
                .setup().get();
        TextView submit = level.findViewById(R.id.rtv_submit);
        Rows.choose(level, "answerIden", true);
        // After the first answer the result sheet must leave the submit button uncovered, at the
        // 360 by 780 dp size that @Config sets for this test.
        assertTrue(Ui.uncovered(submit, level.findViewById(R.id.v_result)));
        submit.performClick();
        // Three more right answers after the first, four in all; the level then ends and the
        // button text changes to 挑战完毕.
        for (int i = 1; i < 4; i++) {
            Rows.answer(level, "answerIden", true);
        }
        Ui.until(() -> "挑战完毕".equals(submit.getText().toString()));

        List<Map<String, Object>> exams = server.store.where("wordExam", Map.of("createId", user.get("userId")));
        // The account's exam list is taken last-first, so the row checked is the one this run
        // submitted.
        Map<String, Object> exam = exams.get(exams.size() - 1);
        assertEquals("301", String.valueOf(exam.get("levelId")));
        assertEquals(100, Api.toInt(exam.get("score"), -1));
        // passIden 0 marks a passed level, the same value levelsOpenInOrderAndOnlyOnceUnlocked
        // seeds to open level 302.
        assertEquals(0, Api.toInt(exam.get("passIden"), -1));
        // 100 points, less 10 for unlocking, plus 5 for the first pass gives 95.
        assertEquals("the first pass of a level gives 5 points", 95, Api.toInt(user.get("integral"), 0));
        PopupWindow award = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(award.isShowing());
        View popup = award.getContentView();
        // The popup's texts can appear after it shows, so the wait on the points line comes before
        // each text is checked to be on screen.
        Ui.until(() -> Ui.find(popup, "积分+5") != null);
        for (String shown : new String[]{"恭喜您，过关啦！", "积分+5", "完成"}) {
            assertFalse(shown, Ui.onScreen(Ui.find(popup, shown)).isEmpty());
        }
        Ui.find(popup, "完成").performClick();
        assertFalse(award.isShowing());
    }

    /**
     * unlock the N1 question bank, answer the first level (one wrong, its result sheet clear of the button;
     * one explained by a grammar point that opens), the wrong one lands in the mistake book
     */
    @Test
    public void answerAQuestionLevel() {
        Map<String, Object> user = logInNewUser(100);
        // showType 1 opens the question bank of the same lexicon, whose first level is 401.
        Intent opened = unlockAndOpenFirstLevel("1", 1, user);
        assertEquals(QuestionBankBreakThroughActivity2.class.getName(), opened.getComponent().getClassName());
        assertEquals("401", opened.getStringExtra("levelId"));

        QuestionBankBreakThroughActivity2 level = Robolectric.buildActivity(QuestionBankBreakThroughActivity2.class,
                opened).setup().get();
        TextView submit = level.findViewById(R.id.rtv_submit);
        // The first question is answered wrong, which should put it in the mistake book.
        Rows.choose(level, "rightIden", false);
        assertTrue(Ui.uncovered(submit, level.findViewById(R.id.v_result)));
        submit.performClick();
        Rows.choose(level, "rightIden", true);
        // The first grammar row of the second question opens grammar point 701.
        Rows.tap(level.findViewById(R.id.rcv_grammar), 0);
        Intent grammar = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GrammarDetailActivity.class.getName(), grammar.getComponent().getClassName());
        assertEquals("701", grammar.getStringExtra("grammarId"));
        submit.performClick();
        Rows.answer(level, "rightIden", true);
        Ui.until(() -> "挑战完毕".equals(submit.getText().toString()));

        List<Map<String, Object>> exams = server.store.where("questionExam", Map.of("createId", user.get("userId")));
        Map<String, Object> exam = exams.get(exams.size() - 1);
        assertEquals("401", String.valueOf(exam.get("levelId")));
        // Three answers with only the first one wrong give rightCount 2.
        assertEquals(2, Api.toInt(exam.get("rightCount"), -1));
        // The mistake book row is written apart from the exam row, so this polls until question
        // 411, the one answered wrong, shows up for this user.
        Ui.until(() -> server.store.where("errorQuestion", Map.of("createId", user.get("userId"))).stream()
                .anyMatch(e -> "411".equals(String.valueOf(e.get("questionId")))));
    }

    /** a later level opens only once the one before it is passed; a locked lexicon asks to unlock first */
    @Test
    public void levelsOpenInOrderAndOnlyOnceUnlocked() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> user = logInNewUser(100);
        BreakThroughLevelListActivity levels = openWords("1");
        RecyclerView rcv = Rows.loaded(levels.findViewById(R.id.rcv));

        Rows.tap(rcv, 0);
        // Idling the main looper lets the dialog fragment attach before it is looked up by its
        // tag.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Before the lexicon is unlocked, a tap on level 1 starts nothing and shows
        // lockThroughQuestionDialog instead.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNotNull(levels.getSupportFragmentManager().findFragmentByTag("lockThroughQuestionDialog"));

        levels.findViewById(R.id.rtv_unlock).performClick();
        Ui.until(() -> levels.findViewById(R.id.rtv_unlock).getVisibility() != View.VISIBLE);
        Rows.tap(rcv, 1);
        // Once unlocked, level 2 still starts nothing while level 1 is not passed.
        assertNull(shadowOf(app).getNextStartedActivity());

        // A passed wordExam row for level 301 is put straight into the store; a newly opened list
        // reads progress again, so its second row now opens level 302.
        server.store.insert("wordExam", "logId", Seed.rec("createId", user.get("userId"), "levelId", 301, "passIden", 0));
        Rows.tap(Rows.loaded(openWords("1").findViewById(R.id.rcv)), 1);
        Intent second = Ui.started(VocabularyBreakThroughActivity.class);
        assertEquals("302", second.getStringExtra("levelId"));
    }

    /** unlocking without enough points keeps the lexicon locked and offers the points page */
    @Test
    public void unlockingWithoutPointsLeadsToThePointsPage() {
        Application app = RuntimeEnvironment.getApplication();
        // Zero points, so the 10-point unlock cannot be paid.
        logInNewUser(0);
        BreakThroughLevelListActivity levels = openWords("2");
        Rows.loaded(levels.findViewById(R.id.rcv));
        View unlock = levels.findViewById(R.id.rtv_unlock);

        unlock.performClick();
        Ui.until(() -> levels.getSupportFragmentManager().findFragmentByTag("lockCourseUnitDialog") != null);
        DialogFragment refused = (DialogFragment) levels.getSupportFragmentManager().findFragmentByTag("lockCourseUnitDialog");
        // Idling lets the dialog's view bind its content text before the text is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("积分不够，请先获取积分",
                ((TextView) refused.requireView().findViewById(R.id.tv_content)).getText().toString());
        // A refused unlock keeps the button showing, so the lexicon stays locked.
        assertEquals(View.VISIBLE, unlock.getVisibility());

        // In this dialog the tv_cancel button is the one that leads to MyIntegralActivity.
        refused.requireView().findViewById(R.id.tv_cancel).performClick();
        Ui.started(MyIntegralActivity.class);
    }
}
