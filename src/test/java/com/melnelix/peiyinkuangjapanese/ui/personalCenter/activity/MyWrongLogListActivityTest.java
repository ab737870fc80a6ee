/*
 * Exercises the mistake book through three paths: opening and removing a wrong question, deleting
 * every wrong question in delete mode, and a word answered wrong in a vocabulary level turning up
 * on the word page. Records are either inserted straight into the shared server store or, for the
 * word, created by the app itself. They are then found in the lists by field value rather than by
 * position. The page helper lays out the decor view at a fixed 1080 by 2000 size before searching
 * the fragments, so pages and lists have real bounds when rows are tapped.
 */
package com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.fragment.MyWrongQuestionLogListFragment;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.fragment.MyWrongWordLogListFragment;
import com.melnelix.peiyinkuangjapanese.ui.vocabulary.activity.VocabularyBreakThroughActivity;

import backend.Seed;
import backend.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import testsupport.Accounts;
import testsupport.Backend;
import testsupport.Rows;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyWrongLogListActivityTest {

    /**
     * One server for the whole class, started before any test runs, so every test's records land
     * in the same store.
     */
    private static StandInServer server;

    @BeforeClass
    public static void backend() {
        server = Backend.start();
    }

    /** the mistake book, laid out, and its page that is an instance of type */
    private static <T extends Fragment> T page(MyWrongLogListActivity book, Class<T> type) {
        View root = book.getWindow().getDecorView();
        // Measuring and laying out at an exact 1080 x 2000 gives the pager and its lists real
        // bounds before any row is tapped.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2000);
        // Returns the first attached fragment of the wanted class. If there is none, the
        // AssertionError names the missing class.
        for (Fragment f : book.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /**
     * a wrong question from the mistake book opens with its options and its explanation clear of the remove
     * button, and removing it takes it out
     */
    @Test
    public void reviewAndRemoveAWrongQuestion() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> user = Accounts.newUser("学员");
        Accounts.login(app, user);
        // Two answers, A with answerIden 0 and B with answerIden 1, so the detail list is expected
        // to show two option rows.
        Map<String, Object> wrong = server.store.insert("errorQuestion", "logId", Seed.rec("createId", user.get("userId"),
                "questionId", 412, "question", "「把握」の読み方は？", "createTime", System.currentTimeMillis(),
                "answers", List.of(Seed.rec("id", 4121, "no", "A", "content", "はあく", "answerIden", 0),
                        Seed.rec("id", 4122, "no", "B", "content", "ばあく", "answerIden", 1))));
        // The store fills in logId on insert, and the test reads it back to find the matching row
        // in the list.
        String logId = String.valueOf(wrong.get("logId"));

        MyWrongLogListActivity book = Robolectric.buildActivity(MyWrongLogListActivity.class,
                new Intent(app, MyWrongLogListActivity.class)).setup().visible().get();
        RecyclerView rcv = page(book, MyWrongQuestionLogListFragment.class).requireView().findViewById(R.id.rcv);
        Rows.tap(rcv, Rows.indexOf(rcv, "logId", logId));
        // The tap only records the started intent. The detail screen is then built from that same
        // intent, so it gets whatever extras the list put in.
        Intent opened = Ui.started(MyWrongQuestionDetailActivity.class);

        MyWrongQuestionDetailActivity detail = Robolectric.buildActivity(MyWrongQuestionDetailActivity.class, opened)
                .setup().get();
        TextView content = detail.findViewById(R.id.tv_content);
        Ui.until(() -> content.getText().length() > 0);
        assertEquals("「把握」の読み方は？", content.getText().toString());
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.rcv_item)).getAdapter().getItemCount());
        // The remove button must not cover the result view v_result, so the explanation stays
        // readable.
        assertTrue(Ui.uncovered(detail.findViewById(R.id.rtv_remove), detail.findViewById(R.id.v_result)));

        detail.findViewById(R.id.rtv_remove).performClick();
        Ui.until(detail::isFinishing);
        // Checks the store after the detail screen finishes, confirming that the record itself is
        // gone and not just hidden.
        assertNull(server.store.find("errorQuestion", "logId", wrong.get("logId")));
    }

    /** deleting every wrong question at once ends delete mode, its bottom bar gone */
    @Test
    public void deletingAllWrongQuestionsEndsDeleteMode() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> user = Accounts.newUser("学员");
        Accounts.login(app, user);
        // One wrong question is enough, because select all followed by delete must leave the list
        // empty.
        server.store.insert("errorQuestion", "logId", Seed.rec("createId", user.get("userId"),
                "questionId", 412, "question", "「把握」の読み方は？", "createTime", System.currentTimeMillis(),
                "answers", List.of(Seed.rec("id", 4121, "no", "A", "content", "はあく", "answerIden", 0))));

        MyWrongLogListActivity book = Robolectric.buildActivity(MyWrongLogListActivity.class,
                new Intent(app, MyWrongLogListActivity.class)).setup().visible().get();
        RecyclerView rcv = Rows.loaded(page(book, MyWrongQuestionLogListFragment.class).requireView().findViewById(R.id.rcv));
        // rl_btn turns delete mode on, which the bottom bar becoming visible confirms.
        book.findViewById(R.id.rl_btn).performClick();
        View bar = book.findViewById(R.id.ll_bottom_button);
        assertEquals(View.VISIBLE, bar.getVisibility());
        book.findViewById(R.id.tv_all).performClick();
        book.findViewById(R.id.tv_delete).performClick();
        // Deleting asks for confirmation; 确定 is the dialog's confirm button.
        Ui.tapInDialog("确定");
        Ui.until(() -> ((BaseQuickAdapter<?, ?>) rcv.getAdapter()).getData().isEmpty());
        // With nothing left, the bar must leave the layout entirely: GONE, not INVISIBLE.
        assertEquals(View.GONE, bar.getVisibility());
    }

    /** a word answered wrong in a word level lands in the word page of the mistake book, with its meaning */
    @Test
    public void aWrongWordLandsInTheWordBook() {
        Application app = RuntimeEnvironment.getApplication();
        Accounts.login(app, Accounts.newUser("学员"));
        // The extras lexiconId 2 and levelId 303 pick a seeded word level; both are passed as
        // strings.
        VocabularyBreakThroughActivity level = Robolectric.buildActivity(VocabularyBreakThroughActivity.class,
                new Intent(app, VocabularyBreakThroughActivity.class).putExtra("lexiconId", "2").putExtra("levelId", "303"))
                .setup().get();
        RecyclerView options = Rows.loaded(level.findViewById(R.id.rcv_options));
        // The word under test is read from the first option's data before answering, so the test
        // doesn't need to know the seeded words.
        Object wordId = ((Map<?, ?>) ((BaseQuickAdapter<?, ?>) options.getAdapter()).getData().get(0)).get("wordId");
        Rows.answer(level, "answerIden", false);
        // wordId is compared as strings on both sides, so a number held as a different type in the
        // option data and in the store still matches.
        Ui.until(() -> server.store.all("errorWord").stream()
                .anyMatch(e -> String.valueOf(wordId).equals(String.valueOf(e.get("wordId")))));

        MyWrongLogListActivity book = Robolectric.buildActivity(MyWrongLogListActivity.class,
                new Intent(app, MyWrongLogListActivity.class)).setup().visible().get();
        ((ViewPager) book.findViewById(R.id.vp)).setCurrentItem(1);
        RecyclerView words = page(book, MyWrongWordLogListFragment.class).requireView().findViewById(R.id.rcv);
        Rows.tap(words, Rows.indexOf(words, "wordId", wordId));
        MyWrongWordDetailActivity detail = Ui.next(MyWrongWordDetailActivity.class);
        TextView meaning = detail.findViewById(R.id.tv_paraphrase_content);
        Ui.until(() -> meaning.getText().length() > 0);
        Map<String, Object> seeded = server.store.find("word", "wordId", wordId);
        // The meaning on the detail screen must equal the word's paraphrase as stored on the
        // server.
        assertEquals(seeded.get("paraphrase"), meaning.getText().toString());
    }
}
