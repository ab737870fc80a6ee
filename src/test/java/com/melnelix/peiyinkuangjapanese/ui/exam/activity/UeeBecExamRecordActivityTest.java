/*
 * Covers the exam-record list and the screens it leads to: DetailExamMainActivity for reviewing a
 * stored paper and ExamResultActivity for its score report, along with paging the list, replaying
 * listening audio and an expired session. Tests put paperExam rows straight into the store of a
 * backend started once for the class, each for a fresh user. They then build the screens from
 * Intents that taps start, via Ui.started, or take the started activity from Ui.next. Views that
 * must be looked up by adapter position are first forced through a measure and layout.
 */
package com.melnelix.peiyinkuangjapanese.ui.exam.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.registerOrLogin.activity.LoginActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import backend.Seed;
import backend.StandInServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import testsupport.Accounts;
import testsupport.Backend;
import testsupport.Rows;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UeeBecExamRecordActivityTest {

    /**
     * Shared by all tests; rows inserted through server.store are what the activities load.
     */
    private static StandInServer server;

    @BeforeClass
    public static void backend() {
        server = Backend.start();
    }

    /**
     * a past vocabulary-module exam is listed, opens question by question with the answer chosen then marked,
     * and leads to its score report with its QR code
     */
    @Test
    public void reviewAnExamRecord() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> user = Accounts.newUser("学员");
        Accounts.login(app, user);
        // Inserts a record whose logId the store assigns. Its one question names answerSubId 5112
        // as the option the student chose, which the review must mark.
        Map<String, Object> record = server.store.insert("paperExam", "logId", Seed.rec("createId", user.get("userId"),
                "paperId", 501, "examType", 0, "paperName", "2023年12月 N1 真题", "score", 20, "totalScore", 60,
                "createTime", System.currentTimeMillis(), "qrcodePath", "https://media.dubbing.example/images/test/qr.png",
                "list", List.of(Seed.rec("questionId", 511, "answerSubId", 5112, "rightIden", "1"))));
        // Compared as a string because list rows may carry logId as a number or a string.
        String logId = String.valueOf(record.get("logId"));

        UeeBecExamRecordActivity records = Robolectric.buildActivity(UeeBecExamRecordActivity.class,
                new Intent(app, UeeBecExamRecordActivity.class)).setup().get();
        RecyclerView rcv = Rows.loaded(records.findViewById(R.id.rcv));
        List<?> rows = ((BaseQuickAdapter<?, ?>) rcv.getAdapter()).getData();
        int row = -1;
        // Finds the position of the inserted record among the loaded rows; -1 stays if it is
        // absent.
        for (int i = 0; i < rows.size(); i++) {
            if (logId.equals(String.valueOf(((Map<?, ?>) rows.get(i)).get("logId")))) {
                row = i;
            }
        }
        assertTrue("the record is listed", row >= 0);
        rcv.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.rtv_detail).performClick();
        Intent opened = Ui.started(DetailExamMainActivity.class);

        DetailExamMainActivity detail = Robolectric.buildActivity(DetailExamMainActivity.class, opened).setup().visible()
                .get();
        ViewPager pages = detail.findViewById(R.id.vp);
        Ui.until(() -> pages.getAdapter() != null);
        assertEquals(1, pages.getAdapter().getCount());
        // The title joins page number and count, "(1/1)", with the module name of examType 0.
        assertEquals("(1/1) 词汇语法运用", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        // A tall manual layout binds the question rows and their answer lists so the view holders
        // below can be reached.
        View root = detail.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 6000);
        RecyclerView questions = Rows.loaded(pages.findViewById(R.id.rcv));
        RecyclerView options = null;
        for (int i = 0; i < questions.getChildCount() && options == null; i++) {
            RecyclerView answers = questions.getChildAt(i).findViewById(R.id.rcv_answer);
            if (answers != null && answers.getAdapter() != null && answers.getAdapter().getItemCount() > 0) {
                options = answers;
            }
        }
        Rows.loaded(options);
        List<?> choices = ((BaseQuickAdapter<?, ?>) options.getAdapter()).getData();
        // For each option, the rtv_user_choose mark must be visible exactly when its id is 5112
        // and hidden on all the others.
        for (int i = 0; i < choices.size(); i++) {
            boolean chosen = "5112".equals(String.valueOf(((Map<?, ?>) choices.get(i)).get("id")));
            assertEquals(chosen, options.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.rtv_user_choose)
                    .getVisibility() == View.VISIBLE);
        }

        detail.findViewById(R.id.ll_exam_transcript).performClick();
        // Ui.next yields the report activity the transcript link started, ready to read.
        ExamResultActivity result = Ui.next(ExamResultActivity.class);
        TextView score = result.findViewById(R.id.rtv_score);
        Ui.until(() -> score.getText().toString().endsWith("分"));
        // The seeded score of 20 is shown with one decimal as "20.0分", and the title joins paper
        // name and module name with "-".
        assertEquals("20.0分", score.getText().toString());
        assertEquals("2023年12月 N1 真题-词汇语法运用", ((TextView) result.findViewById(R.id.tv_title)).getText().toString());
        ImageView qr = result.findViewById(R.id.iv_qr_code);
        // The QR image comes from qrcodePath after the screen opens, so the test waits for a
        // drawable before checking that its frame is visible.
        Ui.until(() -> qr.getDrawable() != null);
        assertEquals(View.VISIBLE, result.findViewById(R.id.fl_qr_code).getVisibility());
    }

    /** a long record list comes a page at a time, and loading more adds the next page, not the first again */
    @Test
    public void loadingMoreAddsTheNextPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> user = Accounts.newUser("学员");
        Accounts.login(app, user);
        // Taken from the activity so the test follows the page size it requests.
        int pageRow = UeeBecExamRecordActivity.PAGE_ROW;
        // Runs from 0 to pageRow inclusive, inserting pageRow + 1 records: with a page of 10, 11
        // records, so the first load shows 10 and loading more adds 1.
        for (int i = 0; i <= pageRow; i++) {
            server.store.insert("paperExam", "logId", Seed.rec("createId", user.get("userId"), "paperId", 501,
                    "examType", 0, "paperName", "模拟题 " + i, "createTime", System.currentTimeMillis()));
        }

        UeeBecExamRecordActivity records = Robolectric.buildActivity(UeeBecExamRecordActivity.class,
                new Intent(app, UeeBecExamRecordActivity.class)).setup().visible().get();
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) Rows.loaded(records.findViewById(R.id.rcv)).getAdapter();
        assertEquals(pageRow, adapter.getData().size());
        // the list has no footer to pull, so the layout's load-more listener is called as a pull would
        SmartRefreshLayout refresh = records.findViewById(R.id.refreshLayout);
        // Reads SmartRefreshLayout's private mLoadMoreListener by reflection, so this breaks at
        // run time if that library field is renamed.
        Field loadMore = SmartRefreshLayout.class.getDeclaredField("mLoadMoreListener");
        loadMore.setAccessible(true);
        ((OnLoadMoreListener) loadMore.get(refresh)).onLoadMore(refresh);
        Ui.until(() -> adapter.getData().size() > pageRow);
        // Counts distinct logIds. If loading more fetched the first page again, the duplicates
        // would collapse in the set and the count would stay pageRow instead of pageRow + 1.
        Set<Object> logIds = new HashSet<>();
        for (Object row : adapter.getData()) {
            logIds.add(((Map<?, ?>) row).get("logId"));
        }
        assertEquals(pageRow + 1, logIds.size());
    }

    /** in a reviewed paper the listening audio plays again once it has played to its end */
    @Test
    public void listeningPlaysAgainAfterItsEnd() {
        // Audio sources report 2000 ms, so playback reaches its end quickly and the end-of-audio
        // path runs.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> user = Accounts.newUser("学员");
        Accounts.login(app, user);
        // A whole-paper record (examType 9) with no answers, enough to open the review pages.
        Map<String, Object> record = server.store.insert("paperExam", "logId", Seed.rec("createId", user.get("userId"),
                "paperId", 501, "examType", 9, "paperName", "2023年12月 N1 真题", "createTime", System.currentTimeMillis(),
                "list", List.of()));

        // Opened straight from extras (logId and examType) instead of through the record list.
        DetailExamMainActivity detail = Robolectric.buildActivity(DetailExamMainActivity.class, new Intent(app,
                DetailExamMainActivity.class).putExtra("logId", String.valueOf(record.get("logId"))).putExtra("examType", 9))
                .setup().visible().get();
        ViewPager pages = detail.findViewById(R.id.vp);
        Ui.until(() -> pages.getAdapter() != null);
        // Page 2 of the whole paper is the listening page, as the title check confirms.
        pages.setCurrentItem(2);
        assertEquals("听力", pages.getAdapter().getPageTitle(2).toString());
        Ui.until(() -> detail.findViewById(R.id.iv_play_state) != null);
        View play = detail.findViewById(R.id.iv_play_state);
        // In each of two rounds the button turns selected while playing and unselected at the end.
        // The second round passes only if playback can start again after reaching its end.
        for (int round = 0; round < 2; round++) {
            play.performClick();
            Ui.until(play::isSelected);
            Ui.until(() -> !play.isSelected());
        }
    }

    /** a session that has run out sends the user to log in again instead of showing records */
    @Test
    public void anExpiredSessionAsksToLogInAgain() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> session = Accounts.login(app, Accounts.newUser("学员"));
        // Expires the token the login returned, so the list request is refused.
        Backend.expire(String.valueOf(session.get("userToken")));

        Robolectric.buildActivity(UeeBecExamRecordActivity.class, new Intent(app, UeeBecExamRecordActivity.class)).setup();
        Ui.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent login = Ui.started(LoginActivity.class);
        // The login screen must be started with IS_EXIT set to true.
        assertTrue(login.getBooleanExtra(LoginActivity.IS_EXIT, false));
    }
}
