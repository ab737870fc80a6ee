/*
 * Walks the competition screens the way a user reaches them, using Robolectric against the server
 * from Backend.start(), and signs in as Backend.loginTestUser() before each test. Most tests build
 * a screen from an intent, act on its views, accept the dialog it raises with confirm(), and then
 * wait with Ui.until for the screen or the server's store to change. A screen started by another
 * is built from the intent taken with Ui.started or getNextStartedActivity, so it gets that
 * intent's extras. itemAt lays a RecyclerView out before taking a row, and tab and detail return
 * views only once their data is loaded. One test changes a stored group's videoIds and the static
 * TaskSelectVideoUtil.videoList, and puts both back in a finally block.
 */
package com.melnelix.peiyinkuangjapanese.ui.competition.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lzy.imagepicker.bean.ImageItem;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.txIM.model.SelectedVideo;
import com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter;
import com.melnelix.peiyinkuangjapanese.ui.competition.fragment.CompetitionGroupWorkFragment;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.DubActivity;
import com.melnelix.peiyinkuangjapanese.ui.competition.fragment.CompetitionRuleDescFragment;
import com.melnelix.peiyinkuangjapanese.ui.competition.fragment.DubHotCompetitionFragment;
import com.melnelix.peiyinkuangjapanese.ui.competition.fragment.MyCreateDubCompetitionFragment;
import com.melnelix.peiyinkuangjapanese.ui.competition.fragment.MyJoinsDubCompetitionFragment;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.utils.TaskSelectVideoUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.StandInServer;
import testsupport.Backend;
import testsupport.Shown;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The competition screens, each from its entry the way a user gets there, against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class CompetitionTest {

    private Application app;
    private StandInServer server;

    @Before
    public void login() {
        server = Backend.start();
        app = RuntimeEnvironment.getApplication();
        SettingUtil.saveUserInfo(app, Backend.loginTestUser());
    }

    /** the hot list from "配音大赛", the ones I created and joined, the rules, and a competition opened */
    @Test
    public void browseCompetitionsAndOpenOne() {
        DubCompetitionMainActivity main = Robolectric.buildActivity(DubCompetitionMainActivity.class,
                new Intent(app, DubCompetitionMainActivity.class)).setup().get();
        ViewPager vp = main.findViewById(R.id.vp);
        // tab() selects each page before it looks for the page's fragment, and each list is
        // awaited before the next tab is visited.
        RecyclerView hot = tab(main, vp, 0).findViewById(R.id.rcv);
        Ui.until(() -> hot.getAdapter() != null && hot.getAdapter().getItemCount() > 0);
        RecyclerView created = tab(main, vp, 1).findViewById(R.id.rcv);
        Ui.until(() -> created.getAdapter() != null && created.getAdapter().getItemCount() > 0);
        RecyclerView joined = tab(main, vp, 2).findViewById(R.id.rcv);
        Ui.until(() -> joined.getAdapter() != null && joined.getAdapter().getItemCount() > 0);
        TextView rules = tab(main, vp, 3).findViewById(R.id.tv_rule);
        // The rules tab is checked by the start of its text only.
        Ui.until(() -> rules.getText().toString().startsWith("1. 每位用户可参加多个大赛"));

        // Item 0 of the hot list opens its detail, and the competitionId extra has to name a
        // stored competition.
        itemAt(hot, 0).performClick();
        Intent next = Ui.started(DubCompetitionDetailActivity.class);
        assertNotNull(server.store.find("competition", "competitionId", next.getStringExtra("competitionId")));
    }

    /** the page of the main screen's tab, after the user picks the tab */
    private static View tab(DubCompetitionMainActivity main, ViewPager vp, int position) {
        // The page is made current first so that the pager attaches its fragment.
        vp.setCurrentItem(position);
        // Positions map to fragment types by index: 0 hot, 1 created, 2 joined, 3 rules; any other
        // position throws IndexOutOfBoundsException.
        Class<?> type = List.of(DubHotCompetitionFragment.class, MyCreateDubCompetitionFragment.class,
                MyJoinsDubCompetitionFragment.class, CompetitionRuleDescFragment.class).get(position);
        // findFirst().get() throws NoSuchElementException when no attached fragment has the type.
        return main.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get().getView();
    }

    /** joining a running one-group competition, then picking the group's clip to dub for it */
    @Test
    public void joinCompetitionAndGoToDub() {
        DubCompetitionDetailActivity detail = detail("601");
        detail.findViewById(R.id.ll_join_competition).performClick();
        // Joining asks for confirmation first.
        confirm();
        TextView state = detail.findViewById(R.id.tv_text);
        Ui.until(() -> "您已报名，请提交配音作品".contentEquals(state.getText()));
        // The join is looked up by the id of the signed-in user.
        assertFalse(server.store.where("competitionUser", Map.of("competitionId", 601, "userId", userId())).isEmpty());

        detail.findViewById(R.id.ll_to_dub).performClick();
        Intent next = Ui.started(SelectVideoToDubActivity.class);
        // RECORD_AUDIO is granted before the clip screen is built, so the screen is created with
        // the permission already granted.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity select = Robolectric.buildActivity(SelectVideoToDubActivity.class, next).setup().get();
        RecyclerView clips = select.findViewById(R.id.rcv);
        Ui.until(() -> clips.getAdapter() != null && clips.getAdapter().getItemCount() > 0);
        itemAt(clips, 0).performClick();
        // The dub screen gets its inputs in a Bundle under "data": the competition id as a string
        // and a dubType of 7.
        Intent dub = Ui.started(DubActivity.class);
        assertEquals("601", dub.getBundleExtra("data").getString("competitionId"));
        assertEquals(7, dub.getBundleExtra("data").getInt("dubType"));
    }

    /** the organiser creates a competition: cover, texts, start and end, a clip from an album in the picker, two awards with one picture */
    @Test
    public void createCompetition() throws Exception {
        DubCompetitionMainActivity main = Robolectric.buildActivity(DubCompetitionMainActivity.class,
                new Intent(app, DubCompetitionMainActivity.class)).setup().get();
        // The create button leads to the create screen only after the server answers; peek waits
        // without taking the intent that Ui.next uses next.
        main.findViewById(R.id.rl_btn).performClick();
        Ui.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity create = Ui.next(DubCompetitionCreateActivity.class);

        create.findViewById(R.id.tv_upload_cover).performClick();
        // The picker request is kept so that its result can be fed back as if an image had been
        // chosen.
        ShadowActivity.IntentForResult pick = shadowOf(create).getNextStartedActivityForResult();
        File cover = new File(app.getCacheDir(), "cover.png");
        // A small file that starts with the PNG signature bytes gives the cover a real path.
        Files.write(cover.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        ImageItem image = new ImageItem();
        image.path = cover.getPath();
        // The result goes back with request code 1004 and a list holding one ImageItem under
        // "extra_result_items".
        shadowOf(create).receiveResult(pick.intent, 1004,
                new Intent().putExtra("extra_result_items", new ArrayList<>(List.of(image))));
        ((EditText) create.findViewById(R.id.edt_competition_name)).setText("夏日配音大赛");
        ((EditText) create.findViewById(R.id.edt_sponsor)).setText("测试配音社");
        ((EditText) create.findViewById(R.id.edt_competition_desc)).setText("夏天的配音大赛，按作品获得的点赞数排名。");
        ((EditText) create.findViewById(R.id.edt_competition_rule)).setText("每人限提交1个作品，作品须为本人配音。");
        // Each of the two option rows is tapped as a user would, picking one choice each.
        create.findViewById(R.id.ll_praise_scores).performClick();
        create.findViewById(R.id.ll_one_works).performClick();
        // Begin and end each open a time picker popup, and tv_confirm accepts the time it offers.
        for (int id : new int[]{R.id.ll_select_time_begin, R.id.ll_select_time_end}) {
            create.findViewById(id).performClick();
            shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_confirm).performClick();
        }

        create.findViewById(R.id.ll_check_video).performClick();
        // The clip picker is built from the intent that ll_check_video just started.
        Activity clips = Robolectric.buildActivity(CompetitionVideoSelectMainActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView list = clips.findViewById(R.id.rv_select_video_all);
        Ui.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        // Position 1 is the first album, because position 0 is the list's header.
        itemAt(list, 1).performClick();
        GridView album = clips.findViewById(R.id.gv_set_video);
        Ui.until(() -> album.getAdapter() != null && album.getAdapter().getCount() > 0);
        album.getAdapter().getView(0, null, album).findViewById(R.id.cb_check_video).performClick();
        // The create screen's count label is read while the picker is still open, so the pick has
        // to reach it directly.
        assertEquals("1/50", ((TextView) create.findViewById(R.id.tv_video_count)).getText().toString());

        // the new group's certificate screen opens with no count; saved untouched, it comes back as 0
        create.findViewById(R.id.ll_check_medal).performClick();
        Activity certificate = Ui.next(DubCompetitionCertificateActivity.class);
        Shown.on(certificate.findViewById(R.id.tv_name), certificate.findViewById(R.id.tv_content),
                certificate.findViewById(R.id.tv_number), certificate.findViewById(R.id.tv_signature)); // a sample certificate
        // Saving closes the certificate screen, as the assertion on the next line checks.
        certificate.findViewById(R.id.rl_btn).performClick();
        assertTrue(certificate.isFinishing());

        // two awards with the same picture
        create.findViewById(R.id.ll_check_award).performClick();
        // a fresh list, as the group's list would arrive through a parcel
        Activity awards = Robolectric.buildActivity(DubCompetitionAwardActivity.class, Ui.started(DubCompetitionAwardActivity.class)
                .putParcelableArrayListExtra("data", new ArrayList<>())).setup().get();
        // Award rows are taken from this list by adapter position.
        RecyclerView rows = awards.findViewById(R.id.rcv);
        for (int i = 0; i < 2; i++) {
            // tv_add appends a row; idling the main looper lets the RecyclerView bind and lay it
            // out before holder i is looked up.
            awards.findViewById(R.id.tv_add).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            ((EditText) row.findViewById(R.id.edt_award_name)).setText("奖项" + i);
            ((EditText) row.findViewById(R.id.edt_award_desc)).setText("奖品" + i);
            // Tapping the picture area starts an image picker, and the same cover image is
            // returned for both awards.
            row.findViewById(R.id.fl_parent).performClick();
            shadowOf(awards).receiveResult(shadowOf(awards).getNextStartedActivityForResult().intent, 1004,
                    new Intent().putExtra("extra_result_items", new ArrayList<>(List.of(image))));
        }
        // Saving the awards takes them back to the create screen.
        awards.findViewById(R.id.rl_btn).performClick();

        create.findViewById(R.id.tv_create).performClick();
        confirm();
        Ui.until(create::isFinishing);
        // The new competition is found by its name, and its creator has to be the signed-in user.
        Map<String, Object> made = server.store.find("competition", "competitionName", "夏日配音大赛");
        assertEquals(userId(), String.valueOf(made.get("createId")));
        List<Map<String, Object>> groups = server.store.where("competitionGroup", Map.of("competitionId", made.get("competitionId")));
        assertEquals(1, groups.size());
        // 0, because the certificate screen was saved without a count being set.
        assertEquals(0, groups.get(0).get("medalCount"));
        List<?> given = (List<?>) groups.get(0).get("awards");
        assertEquals(2, given.size());
        for (Object award : given) {
            // Each award has to have kept a picture path.
            assertFalse(String.valueOf(((Map<?, ?>) award).get("awardPath")).isEmpty());
        }
    }

    /** the certificate screen reopened on a group set to 5 certificates counts on from 5 */
    @Test
    public void certificateCountGoesOnFromTheSetCount() {
        Activity certificate = Robolectric.buildActivity(DubCompetitionCertificateActivity.class,
                new Intent(app, DubCompetitionCertificateActivity.class).putExtra("medalCount", "5")).setup().get();
        // medalCount arrives as the string "5"; one tap on add gives "6".
        certificate.findViewById(R.id.iv_count_add).performClick();
        assertEquals("6", ((EditText) certificate.findViewById(R.id.edt_certificate_count)).getText().toString());
    }

    /** the organiser edits a competition (its name); the server keeps it */
    @Test
    public void editCompetition() {
        Activity modify = Robolectric.buildActivity(DubCompetitionModifyActivity.class,
                new Intent(app, DubCompetitionModifyActivity.class).putExtra("competitionId", "602")).setup().get();
        EditText name = modify.findViewById(R.id.edt_competition_name);
        // Waits until the loaded name fills the field, so the new name is typed only after the
        // screen's data has arrived.
        Ui.until(() -> name.getText().length() > 0);
        name.setText("新人声优评委赛二");
        modify.findViewById(R.id.tv_create).performClick();
        confirm();
        // The store is polled until it holds the new name.
        Ui.until(() -> "新人声优评委赛二".equals(
                server.store.find("competition", "competitionId", 602).get("competitionName")));
    }

    /** the organiser starts a judge-scored competition that has its three judges, then opens its management */
    @Test
    public void startAndManageCompetition() {
        DubCompetitionDetailActivity detail = detail("602");
        View start = detail.findViewById(R.id.tv_start_competition);
        // The start button is visible before the start and is awaited to become GONE after it.
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        confirm();
        Ui.until(() -> start.getVisibility() == View.GONE);
        // The stored status reads "0" once the competition has been started.
        assertEquals("0", String.valueOf(server.store.find("competition", "competitionId", 602).get("status")));

        // After the start, the main button opens the member management list for the organiser.
        detail.findViewById(R.id.ll_join_competition).performClick();
        Activity manager = Ui.next(DubCompetitionNumberManagerActivity.class);
        RecyclerView rcv = manager.findViewById(R.id.rcv);
        Ui.until(() -> rcv.getAdapter() != null && rcv.getAdapter().getItemCount() >= 2);
    }

    /** a long press on a member in the management list offers to remove them, and opens no other screen */
    @Test
    public void longPressMemberOnlyOffersRemoval() {
        // Takes the same route to the management list as the test above, without starting the
        // competition first.
        DubCompetitionDetailActivity detail = detail("602");
        detail.findViewById(R.id.ll_join_competition).performClick();
        Activity manager = Ui.next(DubCompetitionNumberManagerActivity.class);
        RecyclerView rcv = manager.findViewById(R.id.rcv);
        Ui.until(() -> rcv.getAdapter() != null && rcv.getAdapter().getItemCount() >= 2);
        View row = itemAt(rcv, 0).findViewById(R.id.ll_content);
        long down = SystemClock.uptimeMillis();
        // A down event at (10, 10) inside the row starts the long-press timer.
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Advancing the main looper 100 ms past the long-press timeout lets the long press fire
        // before the finger is lifted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // The up event that follows a long press must not count as a tap, which the check below
        // that no screen started relies on.
        row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The removal offer is a dialog, and the started-activity check after it shows that no
        // other screen opened.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** the organiser opens a group's clip setting that the server can't load (the group is gone); saving asks to confirm */
    @Test
    public void savingClipsOfAGroupThatDidNotLoadAsksToConfirm() {
        // groupId 699 names no stored group, so the load ends in the toast awaited next.
        Activity clips = Robolectric.buildActivity(VideoSelectComfirmActivity.class, new Intent(app, VideoSelectComfirmActivity.class)
                .putExtra("competitionId", "602").putExtra("groupId", "699")).setup().get();
        Ui.until(() -> "分组不存在".equals(ShadowToast.getTextOfLatestToast()));
        // Saving after the failed load still asks for confirmation first.
        clips.findViewById(R.id.tv_todo).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** the organiser opens the clip setting without a group, adds a clip and saves: the group that was shown gets it */
    @Test
    public void savingClipsWithoutAGroupIdSavesTheShownGroup() {
        // The save changes group 621's stored row in place, so its videoIds are kept to be put
        // back.
        Map<String, Object> group = server.store.find("competitionGroup", "groupId", 621);
        Object before = group.get("videoIds");
        try {
            Activity clips = Robolectric.buildActivity(VideoSelectComfirmActivity.class, new Intent(app, VideoSelectComfirmActivity.class)
                    .putExtra("competitionId", "602")).setup().get();
            GridView grid = clips.findViewById(R.id.gv_selected_video);
            // The grid's adapter is awaited as the sign that the shown group has loaded.
            Ui.until(() -> grid.getAdapter() != null);
            SelectedVideo added = new SelectedVideo();
            added.setVideoId("511");
            // Clip 511 is added to the static list the screen saves from, as the picker would add
            // it.
            TaskSelectVideoUtil.videoList.add(added);
            clips.findViewById(R.id.tv_todo).performClick();
            confirm();
            Ui.until(clips::isFinishing);
            // The shown group held clip 101, so the saved list [101, 511] shows the new clip
            // appended to the clips it already had.
            assertEquals("[101, 511]", String.valueOf(group.get("videoIds")));
        } finally {
            // Runs even when an assertion fails, so later tests do not see the changed row or the
            // added clip.
            group.put("videoIds", before);
            TaskSelectVideoUtil.removeList();
        }
    }

    /** the invited judge opens the invitation from the IM card and accepts it */
    @Test
    public void acceptJuryInvitation() {
        Activity notice = Robolectric.buildActivity(CompetitionJuryInviteNoticeActivity.class,
                new Intent(app, CompetitionJuryInviteNoticeActivity.class).putExtra("juryId", "668")).setup().get();
        TextView ok = notice.findViewById(R.id.tv_ok);
        TextView remark = notice.findViewById(R.id.tv_text);
        // The invitation's message and the accept label are both awaited before accepting.
        Ui.until(() -> "附加消息：欢迎担任评委".contentEquals(remark.getText()) && "同意".contentEquals(ok.getText()));
        ok.performClick();
        // The disabled button shows the acceptance was answered, and the stored jury status is
        // then "0".
        Ui.until(() -> !ok.isEnabled());
        assertEquals("0", String.valueOf(server.store.find("jury", "juryId", 668).get("status")));
    }

    /** an ended competition's participant browses its entries, then opens its winners */
    @Test
    public void browseEntriesAndWinners() {
        DubCompetitionDetailActivity detail = detail("604");
        detail.findViewById(R.id.tv_all_work).performClick();
        FragmentActivity works = Ui.next(DubCompetitionAllWorkActivity.class);
        // Fragments whose view does not exist yet are skipped; the wait ends once any group's list
        // holds exactly 2 entries.
        Ui.until(() -> works.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CompetitionGroupWorkFragment && f.getView() != null)
                .map(f -> (RecyclerView) f.getView().findViewById(R.id.rcv))
                .anyMatch(r -> r.getAdapter() != null && r.getAdapter().getItemCount() == 2));

        TextView state = detail.findViewById(R.id.tv_competition_state);
        // The state line of an ended competition is the way to its winners.
        assertEquals("大赛已结束，查看获奖作品", state.getText().toString());
        state.performClick();
        Activity award = Ui.next(CompetitionAwardDubWorkActivity.class);
        RecyclerView rcv = award.findViewById(R.id.rcv);
        Ui.until(() -> rcv.getAdapter() != null && rcv.getAdapter().getItemCount() > 0);
    }

    /** in the entries' user search, an edited word not yet searched doesn't change what scrolling on loads */
    @Test
    public void userSearchLoadsMoreOfTheSearchedWord() {
        // A new competition with status "0" holds only the members added below, so the counts that
        // follow are exact.
        Map<String, Object> contest = server.store.insert("competition", "competitionId", new HashMap<>(Map.of("status", "0")));
        // Joins 16 users named 樱0 to 樱15 and 16 named 枫0 to 枫15.
        for (String name : List.of("樱", "枫")) {
            for (int i = 0; i < 16; i++) {
                Map<String, Object> user = server.store.insert("users", "userId", new HashMap<>(Map.of("userName", name + i)));
                // The join row stores the userId as a string.
                server.store.insert("competitionUser", null, new HashMap<>(Map.of("competitionId", contest.get("competitionId"),
                        "userId", String.valueOf(user.get("userId")))));
            }
        }
        Activity search = Robolectric.buildActivity(CompetitionUserSearchActivity.class, new Intent(app, CompetitionUserSearchActivity.class)
                .putExtra("competitionId", String.valueOf(contest.get("competitionId"))).putExtra("status", "0")).setup().get();
        EditText input = search.findViewById(R.id.edt_input);
        RecyclerView rcv = search.findViewById(R.id.rcv);
        input.setText("樱");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Searching 樱 shows the first 15 of its 16 matches.
        Ui.until(() -> rcv.getAdapter() != null && rcv.getAdapter().getItemCount() == 15);
        // 枫 is typed but not searched, so loading more must still use 樱.
        input.setText("枫");
        Ui.until(() -> {
            // Each poll scrolls down to reach the end of the list and load the next page.
            rcv.scrollBy(0, 2000);
            return rcv.getAdapter().getItemCount() == 16;
        });
        // Position 15 holds 樱15, the 16th match, so the extra page came from the searched word and
        // not from the edited one.
        assertEquals("樱15", ((RcvBaseAdapter<Map<String, Object>>) rcv.getAdapter()).getData().get(15).get("userName"));
    }

    private DubCompetitionDetailActivity detail(String competitionId) {
        DubCompetitionDetailActivity detail = Robolectric.buildActivity(DubCompetitionDetailActivity.class,
                new Intent(app, DubCompetitionDetailActivity.class).putExtra("competitionId", competitionId)).setup().get();
        TextView title = detail.findViewById(R.id.titleTt);
        // An empty title means the competition has not loaded yet.
        Ui.until(() -> title.getText().length() > 0);
        return detail;
    }

    private String userId() {
        // Reads the id that login() saved.
        return SettingUtil.getUserId();
    }

    /** the positive button of the newest confirm dialog */
    private static void confirm() {
        // Works from the newest dialog back; earlier dialogs stay in the shown list, so isShowing
        // and the positiveButton check decide which dialog is clicked.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View ok = shown.get(i).findViewById(R.id.positiveButton);
            if (ok != null && shown.get(i).isShowing()) {
                ok.performClick();
                return;
            }
        }
        throw new AssertionError("no confirm dialog shown");
    }

    private static View itemAt(RecyclerView rcv, int position) {
        // The layout pass creates the holders, and the assertion names the position when none
        // exists.
        rcv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        rcv.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = rcv.findViewHolderForAdapterPosition(position);
        assertTrue("no item at " + position, holder != null);
        return holder.itemView;
    }
}
