/*
 * Drives a group chat's task tab with Robolectric against the server from Backend.start(), then
 * checks results in that server's store and in the IM history op. taskTab builds a
 * GroupConversationActivity for one group, turns its pager to page 1 and returns the
 * GroupTaskFragment's view. openNewTaskClip writes a task into the store and taps that task's
 * first clip in the tab, so the tests that call it go on in GroupTaskFinishActivity. Rows written
 * to the store are not reset between tests, so the tab's first row is always the task a test has
 * just added.
 */
package com.melnelix.peiyinkuangjapanese.txIM;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.txIM.activity.GroupConversationActivity;
import com.melnelix.peiyinkuangjapanese.txIM.activity.GroupNewTaskActivity;
import com.melnelix.peiyinkuangjapanese.txIM.activity.GroupTaskAllFinishActivity;
import com.melnelix.peiyinkuangjapanese.txIM.activity.GroupNewTaskComfirmActivity;
import com.melnelix.peiyinkuangjapanese.txIM.activity.GroupTaskFinishActivity;
import com.melnelix.peiyinkuangjapanese.txIM.activity.GroupTaskSearchShowSetActivity;
import com.melnelix.peiyinkuangjapanese.txIM.activity.GroupTaskSelectWorkActivity;
import com.melnelix.peiyinkuangjapanese.ui.fragment.GroupTaskFragment;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.utils.TaskSelectVideoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.ImRoutes;
import backend.StandInServer;
import testsupport.Backend;
import testsupport.Im;
import testsupport.Rows;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Every test here except the last calls Backend.start() and logs a user in before it builds any
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    /** the group chat's 配音任务 tab, for the logged-in user */
    static View taskTab(String groupId) {
        // The groupId extra is all the chat screen is given here; the tests read it from the
        // seeded group, found by its name in the store.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupConversationActivity.class).putExtra("groupId", groupId);
        // setup() runs the activity through create, start and resume, so the ViewPager and its
        // fragments exist before the page switch.
        GroupConversationActivity chat = Robolectric.buildActivity(GroupConversationActivity.class, open).setup().get();
        ((ViewPager) chat.findViewById(R.id.vp_content)).setCurrentItem(1, false);
        // Page 1 is selected without animation, and the tab is then found by its type among the
        // attached fragments, not by index; its root view is returned for findViewById lookups.
        for (Fragment f : chat.getSupportFragmentManager().getFragments()) {
            if (f instanceof GroupTaskFragment) return f.getView();
        }
        // Fails the test at once when no attached fragment is a GroupTaskFragment.
        throw new AssertionError("no task tab");
    }

    /** the owner picks a clip under 发布新任务 and publishes it; the group's task list and chat show it */
    @Test
    public void ownerPublishesADubbingTask() {
        // The store of this server is what the assertions at the end read.
        StandInServer s = Backend.start();
        String groupId = s.store.find("group", "groupName", "日语配音学习组").get("groupId").toString();
        // The user logged in here owns the group, and that is why the tab shows the owner's prompt
        // awaited below.
        Im.login("13800000002");
        View tasks = taskTab(groupId);
        // Waiting on this text shows the tab has loaded for the owner before 发布新任务 is tapped.
        Ui.until(() -> "群主，发个配音任务呗～".equals(((TextView) tasks.findViewById(R.id.tv_name)).getText().toString()));
        tasks.findViewById(R.id.tv_new_task).performClick();
        GroupNewTaskActivity pick = Ui.next(GroupNewTaskActivity.class);
        RecyclerView clips = pick.findViewById(R.id.rv_select_video_all);
        // More than one item is needed because position 0 is the header, so position 1 has to
        // exist before the tap.
        Ui.until(() -> clips.getAdapter() != null && clips.getAdapter().getItemCount() > 1);
        Rows.bound(clips, 1).itemView.performClick(); // 0 is the header; the list starts with the albums
        GroupTaskSearchShowSetActivity album = Ui.next(GroupTaskSearchShowSetActivity.class);
        GridView albumClips = album.findViewById(R.id.gv_set_video);
        Ui.until(() -> albumClips.getAdapter() != null && albumClips.getAdapter().getCount() > 0);
        // getView with a null convertView inflates a fresh cell bound to position 0; the next line
        // expects the checkbox click to have put the clip into the static
        // TaskSelectVideoUtil.videoList.
        albumClips.getAdapter().getView(0, null, albumClips).findViewById(R.id.cb_check_video).performClick();
        // Read now, before later screens change the static list; it is compared with the clip the
        // server stores.
        String videoId = TaskSelectVideoUtil.videoList.get(0).getVideoId();
        album.findViewById(R.id.tv_todo).performClick();
        GroupNewTaskComfirmActivity confirm = Ui.next(GroupNewTaskComfirmActivity.class);
        confirm.findViewById(R.id.tv_todo).performClick();
        // Publishing waits on a confirm dialog, and its positive button sends the task.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // The confirm screen finishing marks the end of the publish round trip, so the store can
        // be read.
        Ui.until(confirm::isFinishing);

        // The group may already have older task rows, so the last row is taken as the task just
        // published.
        List<Map<String, Object>> published = s.store.where("groupTask", Map.of("groupId", groupId));
        Map<?, ?> clip = (Map<?, ?>) ((List<?>) published.get(published.size() - 1).get("videoList")).get(0);
        assertEquals(videoId, clip.get("videoId").toString());
        // History is read as a different member, found by phone, so the check shows that the task
        // card reached the group.
        List<?> messages = (List<?>) ImRoutes.service().handle(new HashMap<>(Map.of("op", "history", "userID",
                s.store.find("users", "phone", "13800000003").get("userId").toString(), "groupID", groupId))).get("messages");
        // The newest message's data has to carry the task-card marker.
        assertTrue(((Map<?, ?>) messages.get(messages.size() - 1)).get("data").toString().contains("app:ImAddGroupTask"));
    }

    /** hana publishes a task on a clip she has dubbed in the seed group and opens that clip from the task tab */
    private static Map<String, Object> openNewTaskClip(StandInServer s, Map<String, Object> hana, String groupId) {
        // Using a clip that hana has already dubbed gives the member test a work to hand in for
        // it.
        Map<String, Object> dub = s.store.where("dub", Map.of("createId", hana.get("userId"))).get(0);
        long now = System.currentTimeMillis();
        // store.nextId() gives each call a fresh matchId; the clip map is returned so callers can
        // look up hand-ins by that id.
        Map<String, Object> clip = new HashMap<>(Map.of("videoId", dub.get("videoId"), "matchId", s.store.nextId()));
        // endTime is now plus 86,400,000 ms, one day, so the task is still open when the tab loads
        // it.
        s.store.insert("groupTask", "taskId", new HashMap<>(Map.of("groupId", groupId, "createId", hana.get("userId"),
                "taskContent", "配这一段", "videoList", List.of(clip), "createTime", now, "endTime", now + 86_400_000L)));
        ListView list = taskTab(groupId).findViewById(R.id.lv_taskPullToRefresh);
        Ui.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        // Row 0 is the newest task, the one inserted above; each task row holds its own ListView
        // of clips, and its first clip is clicked, which the callers expect to open
        // GroupTaskFinishActivity.
        ListView clips = list.getAdapter().getView(0, null, list).findViewById(R.id.lv_task);
        clips.getAdapter().getView(0, null, clips).performClick();
        return clip;
    }

    /** a member opens a task's clip, hands in an earlier dub of it, and the clip counts one done with a card */
    @Test
    public void memberHandsInAWorkForATask() {
        StandInServer s = Backend.start();
        Map<String, Object> hana = Im.login("13800000002");
        String groupId = s.store.find("group", "groupName", "日语配音学习组").get("groupId").toString();
        Map<String, Object> clip = openNewTaskClip(s, hana, groupId);
        GroupTaskFinishActivity finish = Ui.next(GroupTaskFinishActivity.class);
        // tv_task_state leads to the work picker that the next line waits for.
        finish.findViewById(R.id.tv_task_state).performClick();
        GroupTaskSelectWorkActivity works = Ui.next(GroupTaskSelectWorkActivity.class);
        GridView grid = works.findViewById(R.id.gv_select_work);
        // Only the first work is checked, so exactly one hand-in is expected later.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.cb_check_video).performClick();
        works.findViewById(R.id.tv_todo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Ui.until(works::isFinishing);

        // Hand-ins are keyed by the clip's matchId; a count of exactly 1 also rules out the work
        // being stored twice.
        assertEquals(1, s.store.where("groupTaskDone", Map.of("matchId", clip.get("matchId"))).size());
        // This time the history is read as hana, the member who handed in.
        List<?> messages = (List<?>) ImRoutes.service().handle(new HashMap<>(Map.of("op", "history", "userID",
                hana.get("userId").toString(), "groupID", groupId))).get("messages");
        assertTrue(((Map<?, ?>) messages.get(messages.size() - 1)).get("data").toString().contains("app:ImAddGroupTaskComplete"));
    }

    /** on a task clip's page, tapping a member who has not handed in yet opens that member's home page */
    @Test
    public void notFinishedMemberOpensTheirHomePage() {
        StandInServer s = Backend.start();
        Map<String, Object> hana = Im.login("13800000002");
        Map<String, Object> taro = s.store.find("users", "phone", "13800000003");
        String groupId = s.store.find("group", "groupName", "日语配音学习组").get("groupId").toString();
        openNewTaskClip(s, hana, groupId);
        GroupTaskFinishActivity finish = Ui.next(GroupTaskFinishActivity.class);
        RecyclerView waiting = finish.findViewById(R.id.rcv);
        Ui.until(() -> waiting.getAdapter() != null && waiting.getAdapter().getItemCount() > 1);
        // The loop starts at 1 to skip the header and checks every other row.
        for (int i = 1; i < waiting.getAdapter().getItemCount(); i++) { // 0 is the header
            View cell = Rows.bound(waiting, i).itemView;
            // Rows are matched by the nickname they show against taro's userName, so the order of
            // the waiting members does not matter.
            if (taro.get("userName").equals(((TextView) cell.findViewById(R.id.tv_nickName)).getText().toString())) {
                cell.performClick();
            }
        }

        // Ui.started gives the intent of the home page that was started; its USER_ID extra has to
        // be taro's id as a string.
        assertEquals(taro.get("userId").toString(), Ui.started(OtherPeopleHomePageActivity.class).getStringExtra("USER_ID"));
    }

    /** a task published with no text (content null) shows in the task tab without its content line */
    @Test
    public void taskWithoutTextShowsInTheTaskTab() {
        StandInServer s = Backend.start();
        Map<String, Object> hana = Im.login("13800000002");
        String groupId = s.store.find("group", "groupName", "日语配音学习组").get("groupId").toString();
        long now = System.currentTimeMillis();
        // An empty videoList keeps the task free of clips, because only the content line is under
        // test.
        Map<String, Object> task = new HashMap<>(Map.of("groupId", groupId, "createId", hana.get("userId"),
                "videoList", List.of(), "createTime", now, "endTime", now + 86_400_000L));
        // Map.of throws NullPointerException on a null value, so the null taskContent goes into
        // the HashMap copy in a separate step.
        task.put("taskContent", null);
        s.store.insert("groupTask", "taskId", task);
        ListView list = taskTab(groupId).findViewById(R.id.lv_taskPullToRefresh);
        Ui.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);

        // GONE, not INVISIBLE, means the content line takes no space in row 0, the newest task,
        // which is this one.
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.tv_task_content).getVisibility());
        s.store.remove("groupTask", task); // the other tests open the newest task's clip
    }

    /** the 全部已完成 list opened without its data closes instead of crashing */
    @Test
    public void allFinishedListWithoutDataCloses() {
        // The intent has no extras at all; the missing data is the case under test.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GroupTaskAllFinishActivity.class);
        // isFinishing right after setup() shows the activity called finish() while starting up
        // instead of throwing.
        assertTrue(Robolectric.buildActivity(GroupTaskAllFinishActivity.class, open).setup().get().isFinishing());
    }
}
