/*
 * Robolectric tests that drive the app's group screens from tap to stored record. Each test logs
 * in with Im.login, builds or reaches an activity, taps its views, and then checks the next
 * started activity or the rows in the store of the server that Backend.start() returns. The static
 * helpers pick, touch, look and tick turn a grid pick, an on-screen tap and a view's current
 * drawable into single calls, and joinSeedGroup and inviteStates prepare or read shared data.
 * Several tests use the seed group 日语配音学习组 and set fields they rely on, such as the member limit
 * and a member's state. Steps run in order because later ones reuse views of activities opened
 * earlier.
 */
package com.melnelix.peiyinkuangjapanese.txIM;

import android.app.Application;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.melnelix.peiyinkuangjapanese.IndexActivity;
import com.melnelix.peiyinkuangjapanese.txIM.activity.GroupAgreeJoinActivity;
import com.melnelix.peiyinkuangjapanese.txIM.activity.GroupConversationActivity;
import com.melnelix.peiyinkuangjapanese.txIM.activity.GroupInfoActivity;
import com.melnelix.peiyinkuangjapanese.txIM.activity.GroupInfoEditActivity;
import com.melnelix.peiyinkuangjapanese.txIM.activity.GroupInviteMemberListActivity;
import com.melnelix.peiyinkuangjapanese.txIM.activity.GroupMemberListActivity;
import com.melnelix.peiyinkuangjapanese.txIM.activity.GroupSearchActivity;
import com.melnelix.peiyinkuangjapanese.txIM.activity.GroupSetAdministerActivity;
import com.melnelix.peiyinkuangjapanese.txIM.adapter.GroupMemberSortAdapter;
import com.melnelix.peiyinkuangjapanese.txIM.adapter.GroupSetAdministerSortAdapter;
import com.melnelix.peiyinkuangjapanese.txIM.model.GroupMemberModel;
import com.melnelix.peiyinkuangjapanese.txIM.activity.UserConversationActivity;
import com.melnelix.peiyinkuangjapanese.txIM.fragment.GroupDiscoverFragment;
import com.melnelix.peiyinkuangjapanese.txIM.fragment.MyGroupFragment;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.tencent.qcloud.tuikit.tuichat.ui.view.ChatView;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.MessageContentHolder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import backend.ImRoutes;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.txIM.activity.GroupCreateActivity;
import com.melnelix.peiyinkuangjapanese.txIM.activity.GroupCreateSuccessActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.LevelPrivilegesActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.model.GroupLabelEntity;
import com.melnelix.peiyinkuangjapanese.ui.show.model.GroupTypeEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.StandInServer;
import testsupport.Accounts;
import testsupport.Backend;
import testsupport.Im;
import testsupport.Rows;
import testsupport.Shown;
import testsupport.Ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric supplies the Android framework, so activities can be built and the main looper idled
 * inside a JVM test.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {

    /**
     * Clicks a grid cell the way the grid's item-click listener expects. The adapter builds a
     * fresh view for the position, and pos is passed as both position and id, so a listener keyed
     * on either one sees the same number.
     */
    static void pick(GridView grid, int pos) {
        grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, pos);
    }

    /** a finger on the middle of v where it shows on the screen: the view on top there gets the tap */
    static void touch(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // The centre of the view in window coordinates. For example, a 100x40 view at (20, 300) is
        // touched at (70, 320).
        float x = at[0] + v.getWidth() / 2f;
        float y = at[1] + v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Dispatching from the root view, and not to v itself, lets hit-testing choose the
        // receiver, so a view covering v would take the tap. The UP event 50 ms after DOWN
        // completes the click.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** the art a view shows in its present state (a selector's item for it): a picked view's differs from the others' */
    static Drawable.ConstantState look(Drawable art) {
        // getCurrent resolves a state-list drawable to its item for the present state. Comparing
        // ConstantStates compares the shared drawable resources, not Drawable instances.
        return art.getCurrent().getConstantState();
    }

    static Drawable.ConstantState look(GridView grid, int pos) {
        // Reads the label background of a freshly built cell, so the result follows the adapter's
        // selection state and not any child already on screen.
        return look(grid.getAdapter().getView(pos, null, grid).findViewById(R.id.tv_type_label).getBackground());
    }

    static Drawable.ConstantState tick(RecyclerView list, int row) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the
        // caller runs Shown.rows before using this.
        return look(((ImageView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.iv_select)).getDrawable());
    }

    /** the 创建群组 privilege opens the form; type, label and name create the group, owned by the user */
    @Test
    public void levelPrivilegeCreatesAGroup() {
        // me's userId is checked against the new group's owner row at the end.
        Map<String, Object> me = Im.login("13800000001");
        Application app = RuntimeEnvironment.getApplication();
        Intent start = new Intent(app, LevelPrivilegesActivity.class);
        LevelPrivilegesActivity level = Robolectric.buildActivity(LevelPrivilegesActivity.class, start).setup().get();
        RecyclerView permits = level.findViewById(R.id.rcv);
        // Row 0 of the privilege list is clicked only after the list has an adapter.
        Ui.until(() -> permits.getAdapter() != null);
        Rows.bound(permits, 0).itemView.performClick();
        GroupCreateActivity create = Ui.next(GroupCreateActivity.class);
        GridView types = create.findViewById(R.id.gv_type);
        GridView labels = create.findViewById(R.id.gv_tag);
        Ui.until(() -> types.getAdapter() != null);
        // The labels adapter is captured before a type is picked. A different adapter object
        // afterwards shows that picking type 1 loaded that type's labels.
        Object firstLabels = labels.getAdapter();
        pick(types, 1);
        Ui.until(() -> labels.getAdapter() != firstLabels);
        pick(labels, 0);
        // A picked cell resolves to a different drawable than an unpicked one: type 1 and label 0
        // are picked, type 0 and label 1 are not.
        assertNotEquals(look(types, 0), look(types, 1));
        assertNotEquals(look(labels, 1), look(labels, 0));
        shadowOf(getMainLooper()).idle();
        // getChildAt with the last adapter index returns a view only when the grid has laid out a
        // child for every type.
        Shown.on(types.getChildAt(types.getCount() - 1).findViewById(R.id.tv_type_label)); // every type shows
        ((EditText) create.findViewById(R.id.et_group_name)).setText("日语配音角");
        create.findViewById(R.id.tv_create).performClick();
        // The groupId extra of the intent that started the success page is the key used to find
        // the group record.
        Intent done = Ui.started(GroupCreateSuccessActivity.class);

        StandInServer s = Backend.start();
        Map<String, Object> group = s.store.find("group", "groupId", done.getStringExtra("groupId"));
        assertEquals("日语配音角", group.get("groupName"));
        // groupTypeId is parsed from its text form because the store's value type is not fixed
        // here. It must equal the id of the type entity at grid position 1.
        assertEquals(((GroupTypeEntity) types.getAdapter().getItem(1)).getTypeId(), Integer.parseInt(group.get("groupTypeId").toString()));
        // groupLabelId is held as a list. Its first element, as text, must be the id of label 0.
        assertEquals(((GroupLabelEntity) labels.getAdapter().getItem(0)).getLabelId() + "", ((java.util.List<?>) group.get("groupLabelId")).get(0).toString());
        // The new group's first groupUser row is its creator. In these tests groupUserState is "0"
        // for the owner, "1" for a plain member (joinSeedGroup) and "2" after being made an admin.
        Map<String, Object> owner = s.store.where("groupUser", Map.of("groupId", group.get("groupId"))).get(0);
        assertEquals(me.get("userId").toString(), owner.get("userId").toString());
        assertEquals("0", owner.get("groupUserState"));
    }

    /** the group chat, with no home screen behind it, is turned (recreated): no home screen is started over it */
    @Test
    public void turningTheChatStartsNoHomeScreen() {
        // The seed group is looked up before login. 13800000002 is the account these tests use as
        // its owner.
        Map<String, Object> group = Backend.start().store.find("group", "groupName", "日语配音学习组");
        Im.login("13800000002");
        Application app = RuntimeEnvironment.getApplication();
        Intent open = new Intent(app, GroupConversationActivity.class).putExtra("groupId", group.get("groupId").toString());
        // recreate() destroys and rebuilds the activity as a configuration change does. Only this
        // activity was built, so nothing sits behind it.
        Robolectric.buildActivity(GroupConversationActivity.class, open).setup().recreate();
        shadowOf(getMainLooper()).idle();
        // Drains every activity start recorded on the application. No start may be IndexActivity,
        // whatever its position in the sequence.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(IndexActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    /**
     * the owner opens the group's profile from its chat, opens the edit page from its menu, makes a member an
     * admin and raises the member limit (200 -> 500)
     */
    @Test
    public void ownerRaisesTheMemberLimit() {
        StandInServer s = Backend.start();
        Map<String, Object> group = s.store.find("group", "groupName", "日语配音学习组");
        // Setting the limit to 200 first means the upgrade's result (500) is measured from a known
        // value, whatever the shared seed group held before.
        group.put("userCountLimit", 200);
        Im.login("13800000002");
        Application app = RuntimeEnvironment.getApplication();
        Intent open = new Intent(app, GroupConversationActivity.class).putExtra("groupId", group.get("groupId").toString());
        GroupConversationActivity chat = Robolectric.buildActivity(GroupConversationActivity.class, open).setup().get();
        // On the chat, rl_btn opens GroupInfoActivity, which Ui.next checks.
        chat.findViewById(R.id.rl_btn).performClick();
        GroupInfoActivity info = Ui.next(GroupInfoActivity.class);
        // The negative button reads 解散该群 only for the owner. A member sees 退出该群 instead, as the
        // last test checks.
        Ui.until(() -> "解散该群".equals(((TextView) info.findViewById(R.id.tv_negative)).getText().toString()));
        info.findViewById(R.id.rl_btn).performClick();
        // The menu entry 修改群组资料 only has to start the edit page. The test then keeps working on
        // info's views.
        Ui.tapInPopup("修改群组资料");
        Ui.started(GroupInfoEditActivity.class);

        info.findViewById(R.id.ll_manager).performClick();
        GroupSetAdministerActivity admins = Ui.next(GroupSetAdministerActivity.class);
        RecyclerView members = admins.findViewById(R.id.rcv);
        // Requiring rows before the loop matters: with an empty list the loop would run zero times
        // and check nothing.
        Ui.until(() -> members.getAdapter() != null && members.getAdapter().getItemCount() > 0);
        Object taroId = s.store.find("users", "phone", "13800000003").get("userId");
        // taro is the store's own row, so its groupUserState can be watched after the change is
        // confirmed.
        Map<String, Object> taro = s.store.where("groupUser", Map.of("groupId", group.get("groupId"), "userId", taroId)).get(0);
        for (int i = 0; i < members.getAdapter().getItemCount(); i++) {
            // Finds 13800000003's row by comparing userIds as text, since the model holds a string
            // id.
            if (String.valueOf(taroId).equals(((GroupMemberModel) ((GroupSetAdministerSortAdapter) members.getAdapter()).getItem(i)).getUserId())) {
                // Shown.rows is given i + 1, the count of rows up to and including row i, before
                // that row's holder is looked up.
                Shown.rows(members, i + 1);
                Drawable.ConstantState unpicked = tick(members, i);
                touch(members.findViewHolderForAdapterPosition(i).itemView); // his row on screen picks him
                shadowOf(getMainLooper()).idle();
                // After the looper idles, the row's tick icon must resolve to a different drawable
                // than it did before the touch.
                assertNotEquals(unpicked, tick(members, i));
            }
        }
        shadowOf(getMainLooper()).idle();
        admins.findViewById(R.id.rl_btn).performClick();
        // Confirming the dialog sends the admin change. groupUserState "2" in the store shows the
        // change arrived.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Ui.until(() -> "2".equals(taro.get("groupUserState")));
        // Put back to a plain member so other tests see taro as a member again.
        taro.put("groupUserState", "1");

        info.findViewById(R.id.ll_member).performClick();
        RecyclerView all = Ui.next(GroupMemberListActivity.class).findViewById(R.id.rcv);
        Ui.until(() -> all.getAdapter() != null);
        Shown.rows(all, 1);
        // Row 0 of the member list holds the 邀请成员 entry. Touching it must start the invite page.
        touch(Ui.find(all.findViewHolderForAdapterPosition(0).itemView, "邀请成员"));
        Ui.started(GroupInviteMemberListActivity.class);

        // Upgrading and confirming finishes the profile page. The store must then hold 500, up
        // from the 200 set at the start.
        info.findViewById(R.id.tv_upgrade).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Ui.until(info::isFinishing);
        assertEquals(500, ((Number) group.get("userCountLimit")).intValue());
    }

    /**
     * 搜索群 on the 消息 page is tapped like any tab and finds a group; a group found on the square is applied for
     * with a greeting; the owner approves the card's request
     */
    @Test
    public void squareApplicationApprovedByTheOwner() {
        StandInServer s = Backend.start();
        Map<String, Object> me = Im.login("13800000001");
        Object groupId = s.store.find("group", "groupName", "日语配音学习组").get("groupId");
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // Tab 1 of the 消息 page is the square (广场). Its list has the id swipe_target.
        RecyclerView square = InboxTest.groupPage(index, 1, GroupDiscoverFragment.class).getView().findViewById(R.id.swipe_target);
        View searchTab = Ui.find(index.getWindow().getDecorView(), "搜索群");
        // dubBar is the grandparent of the red-dot view.
        View dubBar = (View) index.findViewById(R.id.tv_red_point).getParent().getParent();
        int[] tab = new int[2];
        int[] bar = new int[2];
        searchTab.getLocationInWindow(tab);
        dubBar.getLocationInWindow(bar);
        // The search tab's top must be at or below the bar's bottom. For example, a bar at y 100
        // that is 80 high ends at 180, so the tab must start at 180 or lower; if they overlapped,
        // touch() would reach the bar instead.
        assertTrue(tab[1] >= bar[1] + dubBar.getHeight());
        // touch is used instead of performClick, so whichever view is on top at that spot gets the
        // tap, as with a finger.
        touch(searchTab);
        GroupSearchActivity search = Ui.next(GroupSearchActivity.class);
        EditText name = search.findViewById(R.id.et_search);
        name.setText("配音学习");
        // Pressing Enter in the search box runs the search. The loaded result list must contain
        // the group's name.
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertNotNull(Ui.find(Rows.loaded(search.findViewById(R.id.swipe_target)), "日语配音学习组"));

        Ui.until(() -> square.getAdapter() != null);
        // Rows from index 1 on are bound, and the one named 日语配音学习组 is clicked.
        for (int i = 1; i < square.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = Rows.bound(square, i);
            if ("日语配音学习组".equals(((TextView) row.itemView.findViewById(R.id.tv_name)).getText().toString())) {
                row.itemView.performClick();
            }
        }
        GroupInfoActivity info = Ui.next(GroupInfoActivity.class);
        TextView apply = info.findViewById(R.id.tv_negative);
        // The negative button reads 申请加入 once the profile has loaded for a user who is not in the
        // group.
        Ui.until(() -> "申请加入".equals(apply.getText().toString()));
        apply.performClick();
        Dialog greeting = ShadowDialog.getLatestDialog();
        ((EditText) greeting.findViewById(R.id.et)).setText("请让我加入");
        greeting.findViewById(R.id.tv_send).performClick();
        // A groupRequest row for this group, keyed by the id as text, shows the greeting was sent.
        Ui.until(() -> !s.store.where("groupRequest", Map.of("groupId", groupId.toString())).isEmpty());

        Im.login("13800000002");
        // After switching to the owner's login, the conversation with ImRoutes.SYSTEM_GROUP holds
        // the request as a card.
        Intent notices = new Intent(RuntimeEnvironment.getApplication(), UserConversationActivity.class).putExtra("targetUserId", ImRoutes.SYSTEM_GROUP);
        RecyclerView cards = ((ChatView) Robolectric.buildActivity(UserConversationActivity.class, notices).setup().get()
                .findViewById(R.id.chat_layout)).getMessageLayout();
        Ui.until(() -> cards.getAdapter().getItemCount() > 0);
        ((MessageContentHolder) Rows.bound(cards, cards.getAdapter().getItemCount() - 1)).msgContentFrame.performClick();
        GroupAgreeJoinActivity agree = Ui.next(GroupAgreeJoinActivity.class);
        agree.findViewById(R.id.tv_agree).performClick();
        // Approval is proven by the store's groupMember link between me and the group.
        Ui.until(() -> s.store.has("groupMember", me.get("userId"), groupId));
    }

    /** the form sends nothing until the name (1-16 characters), a type and a label are given, saying what is missing */
    @Test
    public void groupFormAsksForNameTypeAndLabel() {
        Im.login("13800000001");
        StandInServer s = Backend.start();
        // The group count before any send shows, at the end, that no rejected send created a
        // group.
        int groups = s.store.all("group").size();
        GroupCreateActivity create = Robolectric.buildActivity(GroupCreateActivity.class,
                GroupCreateActivity.getJumpIntent(RuntimeEnvironment.getApplication())).setup().get();
        GridView types = create.findViewById(R.id.gv_type);
        Ui.until(() -> types.getAdapter() != null);
        EditText name = create.findViewById(R.id.et_group_name);
        View send = create.findViewById(R.id.tv_create);
        send.performClick();
        assertEquals(View.VISIBLE, create.findViewById(R.id.tv_name_illegality).getVisibility());
        // 17 characters, one over the limit, so the name error still shows.
        name.setText("一二三四五六七八九十一二三四五六七");
        send.performClick();
        assertEquals(View.VISIBLE, create.findViewById(R.id.tv_name_illegality).getVisibility());
        // 16 characters, the limit, clears the name error. The missing type is then reported
        // through tv_tag_illegality.
        name.setText("一二三四五六七八九十一二三四五六");
        send.performClick();
        assertEquals(View.GONE, create.findViewById(R.id.tv_name_illegality).getVisibility());
        assertEquals(View.VISIBLE, create.findViewById(R.id.tv_tag_illegality).getVisibility());
        // Picking type 0 clears the type error, and the missing label shows through
        // tv_label_illegality.
        pick(types, 0);
        send.performClick();
        assertEquals(View.GONE, create.findViewById(R.id.tv_tag_illegality).getVisibility());
        assertEquals(View.VISIBLE, create.findViewById(R.id.tv_label_illegality).getVisibility());
        assertEquals(groups, s.store.all("group").size());
    }

    /** puts the user into the seed group 日语配音学习组 as a plain member; returns the group's id */
    private static String joinSeedGroup(StandInServer s, Map<String, Object> user, String name) {
        String groupId = s.store.find("group", "groupName", "日语配音学习组").get("groupId").toString();
        // A mutable HashMap wraps the row because Map.of results cannot be changed. Map.of also
        // throws if the user has no userId.
        s.store.insert("groupUser", null, new HashMap<>(Map.of("groupId", groupId, "userId", user.get("userId"),
                "userName", name, "groupUserName", name, "groupUserState", "1", "createTime", System.currentTimeMillis())));
        // Also sets the groupMember link, the relation the approval test checks, so the user is a
        // member both by a groupUser row and by that link.
        s.store.set("groupMember", user.get("userId"), groupId);
        return groupId;
    }

    /** the owner removes a member found by the search box; with the search cleared the member stays gone */
    @Test
    public void memberRemovedFromASearchStaysGone() {
        StandInServer s = Backend.start();
        String groupId = joinSeedGroup(s, Accounts.newUser("三郎"), "三郎");
        Im.login("13800000002");
        GroupMemberListActivity page = Robolectric.buildActivity(GroupMemberListActivity.class,
                GroupMemberListActivity.getJumpIntent(RuntimeEnvironment.getApplication(), groupId, "0")).setup().get();
        RecyclerView rows = page.findViewById(R.id.rcv);
        Ui.until(() -> rows.getAdapter() != null);
        EditText search = page.findViewById(R.id.edt_search_input);
        // The filter is typed first. The menu's 移除成员 then shows a remove button on each row.
        search.setText("三郎");
        page.findViewById(R.id.rl_btn).performClick();
        Ui.tapInPopup("移除成员");
        Rows.bound(rows, 1).itemView.findViewById(R.id.iv_remove_member).performClick(); // row 0 is 邀请成员
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        GroupMemberSortAdapter members = (GroupMemberSortAdapter) rows.getAdapter();
        // The filtered list becomes empty once its only match is removed.
        Ui.until(() -> members.getData().isEmpty());
        // Clearing the filter refills the list. It must still have members, but none named 三郎.
        search.setText("");
        assertFalse(members.getData().isEmpty());
        for (GroupMemberModel m : members.getData()) {
            assertNotEquals("三郎", m.getName());
        }
    }

    /** a follower found by the search box and invited is the one shown as invited; the others stay as they were */
    @Test
    public void searchedFollowerIsTheOneInvited() {
        StandInServer s = Backend.start();
        String groupId = s.store.find("group", "groupName", "日语配音学习组").get("groupId").toString();
        Map<String, Object> hana = Im.login("13800000002");
        Map<String, Object> jiro = Accounts.newUser("二郎");
        // A focus entry from jiro to hana makes jiro one of hana's followers, so he appears on her
        // invite list.
        s.store.set("focus", jiro.get("userId"), hana.get("userId"));
        GroupInviteMemberListActivity page = Robolectric.buildActivity(GroupInviteMemberListActivity.class,
                GroupInviteMemberListActivity.getJumpIntent(RuntimeEnvironment.getApplication(), groupId)).setup().get();
        RecyclerView rows = page.findViewById(R.id.rcv);
        // More than one row is required, so the comparison also covers followers who were not
        // invited.
        Ui.until(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 1);
        List<String> before = inviteStates(rows);
        EditText search = page.findViewById(R.id.edt_search_input);
        search.setText("二郎");
        // With the filter on, row 0 is 二郎's row, the only match.
        Rows.bound(rows, 0).itemView.findViewById(R.id.tv_add).performClick();
        Ui.until(() -> "群组邀请发送成功".equals(ShadowToast.getTextOfLatestToast()));
        search.setText("");
        List<String> after = inviteStates(rows);
        // The expected list is the earlier one with only 二郎's button text changed. For example,
        // [二郎 邀请TA, X 邀请TA] must become [二郎 已邀请, X 邀请TA]. If 二郎 was not shown as uninvited before,
        // indexOf gives -1 and set throws.
        before.set(before.indexOf("二郎 邀请TA"), "二郎 已邀请");
        assertEquals(before, after);
    }

    /** each row of the invite list as its name and its button's text */
    private static List<String> inviteStates(RecyclerView rows) {
        List<String> states = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // Every row is bound through Rows.bound, so rows off screen are read too. Each entry
            // joins the name and the button text with one space.
            View row = Rows.bound(rows, i).itemView;
            states.add(((TextView) row.findViewById(R.id.tv_name)).getText() + " " + ((TextView) row.findViewById(R.id.tv_add)).getText());
        }
        return states;
    }

    /** a member quits their only group on its info page; pulling 我的群 down then lists no group */
    @Test
    public void myGroupsEmptyAfterQuittingTheLastGroup() {
        StandInServer s = Backend.start();
        // A new user, so the seed group joined next is their only group.
        Map<String, Object> ken = Im.login(Accounts.newUser("健").get("phone").toString());
        String groupId = joinSeedGroup(s, ken, "健");
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        View mine = InboxTest.groupPage(index, 2, MyGroupFragment.class).getView();
        RecyclerView list = mine.findViewById(R.id.rcv);
        // The list must have exactly one row: the seed group just joined.
        Ui.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);

        GroupInfoActivity info = Robolectric.buildActivity(GroupInfoActivity.class,
                GroupInfoActivity.getJumpIntent(index, groupId)).setup().get();
        TextView quit = info.findViewById(R.id.tv_negative);
        Ui.until(() -> "退出该群".equals(quit.getText().toString()));
        quit.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Ui.until(info::isFinishing);
        ((TwinklingRefreshLayout) mine.findViewById(R.id.refreshLayout)).startRefresh();
        Ui.until(() -> list.getAdapter().getItemCount() == 0);
    }
}
