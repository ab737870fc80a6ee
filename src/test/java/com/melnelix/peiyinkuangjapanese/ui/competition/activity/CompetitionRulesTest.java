/*
 * Checks the competition rules through the main, detail, judge and search screens, driven by
 * Robolectric against the server from Backend.start(), and reads the results from its store, from
 * toasts and popups, and from the intents of started activities. setUp calls Backend.start() and
 * fetches the application before every test, and each test then picks its user through
 * SettingUtil. The helpers detail, latestDialog, invite and row hold the shared waits and lookups:
 * a detail screen counts as loaded once its title has text, and a list row is read only after the
 * RecyclerView has been laid out.
 */
package com.melnelix.peiyinkuangjapanese.ui.competition.activity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.view.popupWind.LoginPopupWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import backend.StandInServer;
import testsupport.Backend;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the competition screens rest on: who may create, joining by number, scoring, inviting judges, prizes. */
@RunWith(RobolectricTestRunner.class)
public class CompetitionRulesTest {

    /**
     * Set in setUp before every test and used for intents, shadows and saved user info.
     */
    private Application app;
    /**
     * The tests read and check this server's store directly.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = Backend.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** "创建大赛" asks the server first: a signed-out user gets the login window, a signed-in one the create screen */
    @Test
    public void creatingNeedsSignIn() {
        // Clearing the stored user info signs the app out for the first half of the test.
        SettingUtil.clearUserInfo(app);
        DubCompetitionMainActivity main = Robolectric.buildActivity(DubCompetitionMainActivity.class,
                new Intent(app, DubCompetitionMainActivity.class)).setup().get();
        main.findViewById(R.id.rl_btn).performClick();
        // The login window appears as a popup; the assertion right after it shows the create
        // screen was not opened as well.
        Ui.until(() -> shadowOf(app).getLatestPopupWindow() instanceof LoginPopupWindow);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Saving the test user's info signs in without a login screen, and then the same button is
        // tapped again.
        SettingUtil.saveUserInfo(app, Backend.loginTestUser());
        main.findViewById(R.id.rl_btn).performClick();
        Ui.until(() -> {
            // peek leaves the intent queued instead of taking it, so the condition can be checked
            // again on every poll.
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && DubCompetitionCreateActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    /** a competition joined by number takes only its own number; the right one joins its one group */
    @Test
    public void joinByNumber() {
        // issueToken is given user 654's stored row and the result is saved as the signed-in user,
        // so the join is made as 654, the same id the store check uses.
        Map<String, Object> user = server.api().handlers().issueToken(server.store.find("users", "userId", 654));
        SettingUtil.saveUserInfo(app, user);
        DubCompetitionDetailActivity detail = detail("605");
        detail.findViewById(R.id.ll_join_competition).performClick();
        // latestDialog finds the number prompt by its positive button.
        Dialog ask = latestDialog();
        EditText number = ask.findViewById(R.id.edt_input);

        // A number that is not competition 605's is refused with a toast, and the dialog stays
        // open for another try.
        number.setText("100601");
        ask.findViewById(R.id.positiveButton).performClick();
        assertEquals("请输入正确的大赛编号!", ShadowToast.getTextOfLatestToast());
        assertTrue(ask.isShowing());

        // The matching number closes the prompt and joins; the state line is awaited before the
        // store is checked.
        number.setText("100605");
        ask.findViewById(R.id.positiveButton).performClick();
        TextView state = detail.findViewById(R.id.tv_text);
        Ui.until(() -> "您已报名，请等待比赛开始后提交参赛作品".contentEquals(state.getText()));
        // A competitionUser row for competition 605 and user 654 is the join as the server keeps
        // it.
        assertFalse(server.store.where("competitionUser", Map.of("competitionId", 605, "userId", 654)).isEmpty());
    }

    /**
     * a judge picks a score for an entry (the picker starts at 60) and saves it with "next": the answer brings the next
     * entry and the competition page counts one less to score
     */
    @Test
    public void judgeScoresAnEntry() {
        SettingUtil.saveUserInfo(app, Backend.loginTestUser());
        DubCompetitionDetailActivity detail = detail("603");
        // For the test user this button shows the judge's action, which is the role the test
        // needs.
        TextView button = detail.findViewById(R.id.tv_join_competition);
        assertEquals("点评参赛作品", button.getText().toString());
        detail.findViewById(R.id.ll_join_competition).performClick();
        Activity judge = Ui.next(CompetitionJudgesCommentDubActivity.class);
        RecyclerView rcv = judge.findViewById(R.id.rcv);
        Ui.until(() -> rcv.getAdapter() != null && rcv.getAdapter().getItemCount() > 0);
        // Holder 0 is kept and read again after the picker closes, so its label shows the picked
        // score.
        RecyclerView.ViewHolder holder = rcv.findViewHolderForAdapterPosition(0);
        holder.itemView.findViewById(R.id.tv_to_score).performClick();
        // Tapping the score opens a picker popup; confirming it untouched keeps its starting
        // value, which gives the label 60分.
        PopupWindow picker = shadowOf(app).getLatestPopupWindow();
        picker.getContentView().findViewById(R.id.tv_ok).performClick();
        assertEquals("60分", ((TextView) holder.itemView.findViewById(R.id.tv_to_score)).getText().toString());

        // Saving with next asks for confirmation first.
        judge.findViewById(R.id.tv_next_work).performClick();
        latestDialog().findViewById(R.id.positiveButton).performClick();
        // waits for the screen's answer, not for the stored score: that is stored before the answer reaches the screen
        Ui.until(() -> rcv.getAdapter().getItemCount() == 2);
        // The detail screen, still alive underneath, has updated its count of entries left to
        // score.
        assertEquals("（1未评分）", ((TextView) detail.findViewById(R.id.tv_join_count)).getText().toString());
        // Scores are stored per competition and judge, so one row holding 60 shows the untouched
        // value was saved once.
        List<Map<String, Object>> scores = server.store.where("juryScore", Map.of("competitionId", 603, "userId", SettingUtil.getUserId()));
        assertEquals(1, scores.size());
        assertEquals("60", String.valueOf(scores.get(0).get("score")));
    }

    /** the organiser invites a judge found by name, with a message; the same user can't be invited twice */
    @Test
    public void inviteJudge() {
        SettingUtil.saveUserInfo(app, Backend.loginTestUser());
        // The search screen is opened directly, with competition 602's id passed as a string
        // extra.
        Activity search = Robolectric.buildActivity(CompetitionJudgesSearchActivity.class,
                new Intent(app, CompetitionJudgesSearchActivity.class).putExtra("competitionId", "602")).setup().get();

        // The first invitation carries a message, and the toast confirms that it was sent.
        invite(search, "美咲酱", "请来当评委");
        Ui.until(() -> "邀请发送成功!".equals(ShadowToast.getTextOfLatestToast()));
        // The invited user's jury row holds status "1" and keeps the message as its remark.
        Map<String, Object> jury = server.store.where("jury", Map.of("competitionId", 602, "userId", 654)).get(0);
        assertEquals("1", jury.get("status"));
        assertEquals("请来当评委", jury.get("remark"));

        // A second invite of the same name, this time with an empty message, gets the refusal
        // toast, and the row count staying at 1 shows no duplicate was stored.
        invite(search, "美咲酱", "");
        Ui.until(() -> "已经邀请过该用户".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.store.where("jury", Map.of("competitionId", 602, "userId", 654)).size());
    }

    /** after the end, a participant's prize-winning entry leads to its award certificate */
    @Test
    public void winnerSeesCertificate() {
        SettingUtil.saveUserInfo(app, Backend.loginTestUser());
        // In competition 604, which has ended, the test user is a participant, so the main button
        // leads to that user's entries.
        DubCompetitionDetailActivity detail = detail("604");
        assertEquals("我的参赛作品", ((TextView) detail.findViewById(R.id.tv_join_competition)).getText().toString());
        detail.findViewById(R.id.ll_join_competition).performClick();
        // The list screen is built from the started intent, so it receives the same extras.
        Intent next = Ui.started(CompetitionUserWorkListActivity.class);
        Activity mine = Robolectric.buildActivity(CompetitionUserWorkListActivity.class, next).setup().get();
        RecyclerView rcv = mine.findViewById(R.id.rcv);
        // Exactly one entry is expected, and row() reads position 0.
        Ui.until(() -> rcv.getAdapter() != null && rcv.getAdapter().getItemCount() == 1);
        View medal = row(rcv).findViewById(R.id.tv_look_medal);
        assertEquals(View.VISIBLE, medal.getVisibility());
        medal.performClick();
        // Tapping the medal link has to start the award detail for dub 741.
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(CompetitionWorkAwardDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("741", next.getStringExtra("dubId"));
    }

    /** searches the name, waits for its one row and sends the invitation with the message */
    private static void invite(Activity search, String name, String message) {
        EditText input = search.findViewById(R.id.edt_input);
        RecyclerView rcv = search.findViewById(R.id.rcv);
        input.setText(name);
        // Typing alone does not search; the search key action does.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waiting for one row whose name matches keeps a result left over from an earlier search
        // from being used.
        Ui.until(() -> rcv.getAdapter() != null && rcv.getAdapter().getItemCount() == 1
                && name.equals(((TextView) row(rcv).findViewById(R.id.tv_user_name)).getText().toString()));
        row(rcv).findViewById(R.id.tv_invite).performClick();
        // The invite dialog takes the message in an input of its own.
        Dialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.edt_input)).setText(message);
        dialog.findViewById(R.id.positiveButton).performClick();
    }

    private static View row(RecyclerView rcv) {
        // Measuring and laying out at 1080 by 1920 makes the RecyclerView create its view holders;
        // before a layout pass, findViewHolderForAdapterPosition returns null.
        rcv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        rcv.layout(0, 0, 1080, 1920);
        // Only position 0 is returned, so callers wait until that row exists before calling.
        return rcv.findViewHolderForAdapterPosition(0).itemView;
    }

    private DubCompetitionDetailActivity detail(String competitionId) {
        DubCompetitionDetailActivity detail = Robolectric.buildActivity(DubCompetitionDetailActivity.class,
                new Intent(app, DubCompetitionDetailActivity.class).putExtra("competitionId", competitionId)).setup().get();
        TextView title = detail.findViewById(R.id.titleTt);
        // An empty title means the competition has not loaded yet.
        Ui.until(() -> title.getText().length() > 0);
        return detail;
    }

    private static Dialog latestDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Scans from the newest dialog back and skips any that are closed or have no
        // positiveButton, so a confirm dialog that is still showing is found even when other
        // dialogs came after it.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.positiveButton) != null) {
                return shown.get(i);
            }
        }
        // Thrown when no showing dialog has a positive button.
        throw new AssertionError("no dialog shown");
    }
}
