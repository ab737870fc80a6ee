/*
 * Drives the question-bank list against a backend started once for the class: choosing a paper,
 * its module popup and its mode dialog, through to the exam, and the unlock path for a paper that
 * is not free. The first test feeds the Intent the bank starts into a new ExamMainActivity,
 * answers one question, hands the paper in, and checks the stored score and the report screen
 * built from the next started Intent. The second checks that the paid paper shows the unlock
 * dialog instead of the module popup until the unlock comes back. Both locate list rows by data
 * values through Rows.indexOf, not by fixed positions.
 */
package com.melnelix.peiyinkuangjapanese.ui.exam.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnelix.peiyinkuangjapanese.R;

import backend.Api;
import backend.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import testsupport.Accounts;
import testsupport.Backend;
import testsupport.Rows;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExamQuestionBankActivityTest {

    /**
     * Shared by both tests; kept records are read back from server.store by the user's userId.
     */
    private static StandInServer server;

    @BeforeClass
    public static void backend() {
        server = Backend.start();
    }

    /**
     * the free N1 past paper, its vocabulary module in focus mode, the first question answered right and the
     * paper handed in: the record is kept and the score report shows the score
     */
    @Test
    public void takeAPastPaperModule() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> user = Accounts.newUser("学员");
        Accounts.login(app, user);

        ExamQuestionBankActivity bank = Robolectric.buildActivity(ExamQuestionBankActivity.class,
                new Intent(app, ExamQuestionBankActivity.class).putExtra("id", "1").putExtra("type", 0)).setup().get();
        RecyclerView papers = bank.findViewById(R.id.rcv);
        Rows.tap(papers, Rows.indexOf(papers, "paperId", 501));
        // The module list appears as a PopupWindow, not an activity, so it is looked up through
        // the application's shadow once it exists.
        Ui.until(() -> shadowOf(app).getLatestPopupWindow() != null);
        PopupWindow modules = shadowOf(app).getLatestPopupWindow();
        RecyclerView moduleList = modules.getContentView().findViewById(R.id.rcv);
        Rows.tap(moduleList, Rows.indexOf(moduleList, "examType", 0));
        // Lets the mode dialog fragment commit, so the findFragmentByTag lookup below does not
        // return null.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment mode = (DialogFragment) bank.getSupportFragmentManager().findFragmentByTag("chooseExamModeTag");
        mode.requireView().findViewById(R.id.rtv_focus_mode).performClick();
        // Robolectric does not launch the started activity itself, so the Intent is taken and used
        // to build ExamMainActivity by hand.
        Intent exam = Ui.started(ExamMainActivity.class);

        // visible() attaches the window, which the manual measure and layout below need so the
        // lists bind their rows.
        ExamMainActivity paper = Robolectric.buildActivity(ExamMainActivity.class, exam).setup().visible().get();
        ViewPager pages = paper.findViewById(R.id.vp);
        Ui.until(() -> pages.getAdapter() != null);
        // Only the vocabulary module was chosen, so the pager holds exactly one page.
        assertEquals(1, pages.getAdapter().getCount());
        View root = paper.getWindow().getDecorView();
        // A tall 1080×6000 pass lets the question list attach enough rows that one of them carries
        // a filled answer list.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 6000);
        RecyclerView options = null;
        RecyclerView questions = Rows.loaded(pages.findViewById(R.id.rcv));
        // Takes the first attached question row whose answer list has items.
        for (int i = 0; i < questions.getChildCount() && options == null; i++) {
            RecyclerView answers = questions.getChildAt(i).findViewById(R.id.rcv_answer);
            if (answers != null && answers.getAdapter() != null && answers.getAdapter().getItemCount() > 0) {
                options = answers;
            }
        }
        // Taps the option whose rightIden is 0; the score of 10 checked below depends on this
        // being the right answer.
        Rows.tap(options, Rows.indexOf(options, "rightIden", 0));

        paper.findViewById(R.id.tv_submit).performClick();
        // The submit button opens a confirm dialog, and only its positiveButton hands the paper
        // in.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Ui.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent report = Ui.started(ExamResultActivity.class);
        List<Map<String, Object>> kept = server.store.where("paperExam", Map.of("createId", user.get("userId")));
        // Reads the newest record of this user, the last in the list, which must score 10 for the
        // one right answer.
        assertEquals(10, Api.toInt(kept.get(kept.size() - 1).get("score"), -1));

        ExamResultActivity result = Robolectric.buildActivity(ExamResultActivity.class, report).setup().get();
        TextView score = result.findViewById(R.id.rtv_score);
        Ui.until(() -> score.getText().toString().endsWith("分"));
        // The score is shown with one decimal and the 分 suffix, so 10 reads "10.0分".
        assertEquals("10.0分", score.getText().toString());
    }

    /** a paper that is not free asks to be unlocked with points; once unlocked it opens its modules */
    @Test
    public void aPaidPaperOpensOnceUnlocked() {
        Application app = RuntimeEnvironment.getApplication();
        Accounts.login(app, Accounts.newUser("学员"));

        ExamQuestionBankActivity bank = Robolectric.buildActivity(ExamQuestionBankActivity.class,
                new Intent(app, ExamQuestionBankActivity.class).putExtra("id", "1").putExtra("type", 1)).setup().get();
        RecyclerView papers = bank.findViewById(R.id.rcv);
        // With type 1 the list includes paper 502, found by its paperId so the test does not
        // depend on the order of rows.
        int paid = Rows.indexOf(papers, "paperId", 502);
        Rows.tap(papers, paid);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment ask = (DialogFragment) bank.getSupportFragmentManager().findFragmentByTag("lockPaperDialog");
        // A locked paper must not open the module popup before it is unlocked.
        assertNull(shadowOf(app).getLatestPopupWindow());

        ask.requireView().findViewById(R.id.tv_ok).performClick();
        // Holds the adapter's own row map; the wait below passes only if the unlock result is
        // written into this same object in place. String.valueOf accepts the value as a number or
        // a string.
        Map<?, ?> row = (Map<?, ?>) ((BaseQuickAdapter<?, ?>) papers.getAdapter()).getData().get(paid);
        Ui.until(() -> "0".equals(String.valueOf(row.get("unlock"))));
        // The same row tapped again now opens the module popup.
        Rows.tap(papers, paid);
        Ui.until(() -> shadowOf(app).getLatestPopupWindow() != null);
    }
}
