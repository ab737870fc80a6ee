/*
 * Runs the chat screens against the test backend and its IM service, ImRoutes: a private message
 * from another user's page, a chat refused by a blacklist, a group mention picked from the member
 * list, recalling one's own message, and a chat reopened for the same user. Each test drives the
 * real views and waits with Ui.until for whatever arrives asynchronously. It then checks the IM
 * service's own record of the conversation, such as its unread count, its at-list or a revoked
 * flag.
 */
package com.melnelix.peiyinkuangjapanese.txIM;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.txIM.activity.GroupConversationActivity;
import com.melnelix.peiyinkuangjapanese.txIM.activity.GroupMemberSelectActivity;
import com.melnelix.peiyinkuangjapanese.txIM.activity.UserConversationActivity;
import com.melnelix.peiyinkuangjapanese.txIM.adapter.GroupMemberListAdapter;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.tencent.qcloud.tuikit.tuichat.ui.view.ChatView;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MessageAdapter;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.MessageContentHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.ImRoutes;
import backend.StandInServer;
import testsupport.Accounts;
import testsupport.Backend;
import testsupport.Im;
import testsupport.Rows;
import testsupport.Shown;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * 私信 on another user's page opens the chat (my level may send, she takes messages); a text typed and sent
     * there shows in the chat and, unread, in the other user's inbox
     */
    @Test
    public void privateChatMessageReachesBothSides() {
        // Both accounts log in; me is passed to the page as the viewer and hana as the user shown.
        Map<String, Object> hana = Im.login("13800000002");
        Map<String, Object> me = Im.login("13800000001");
        String hanaId = String.valueOf(hana.get("userId"));
        OtherPeopleHomePageActivity page = Robolectric.buildActivity(OtherPeopleHomePageActivity.class,
                OtherPeopleHomePageActivity.getJumpIntent(RuntimeEnvironment.getApplication(), hanaId, me.get("userId").toString())).setup().get();
        TextView name = page.findViewById(R.id.tv_user_nickName);
        // The click waits for the profile to load, seen by the nickname, so 私信 acts on her loaded
        // data.
        Ui.until(() -> "花子".equals(name.getText().toString()));
        page.findViewById(R.id.tv_private_chat).performClick();
        UserConversationActivity activity = Ui.next(UserConversationActivity.class);
        assertEquals(hanaId, activity.getIntent().getStringExtra("targetUserId"));
        // Read before sending, so the +1 checked at the end counts only this message.
        int unread = unread(hanaId, me);
        ChatView chat = activity.findViewById(R.id.chat_layout);
        titleBarAboveTheChat(activity, chat);
        chat.getInputLayout().getInputText().setText("こんにちは");
        chat.getInputLayout().getSendButton().performClick();
        MessageAdapter rows = (MessageAdapter) chat.getMessageLayout().getAdapter();
        // Waits on the last row, since the chat may already hold earlier messages.
        Ui.until(() -> rows.getItemCount() > 0 && "こんにちは".equals(rows.getItem(rows.getItemCount() - 1).onGetDisplayString()));
        assertEquals(unread + 1, unread(hanaId, me));
    }

    /** a user who put me on their blacklist takes no private messages from me: 私信 on their page says why and opens no chat */
    @Test
    public void privateChatRefusedByABlacklist() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> me = Backend.loginTestUser();
        SettingUtil.saveUserInfo(app, me);
        Map<String, Object> blocker = Accounts.newUser("不收私信");
        // Backend.start gives the server whose store now records that the blocker has blacklisted
        // me.
        Backend.start().store.set("userBlack", blocker.get("userId"), me.get("userId"));
        OtherPeopleHomePageActivity page = Robolectric.buildActivity(OtherPeopleHomePageActivity.class,
                OtherPeopleHomePageActivity.getJumpIntent(app, blocker.get("userId").toString(), me.get("userId").toString())).setup().get();
        TextView name = page.findViewById(R.id.tv_user_nickName);
        Ui.until(() -> "不收私信".equals(name.getText().toString()));
        page.findViewById(R.id.tv_private_chat).performClick();
        // The expected reason is the toDirectMessageTitle text from my login map, and it must name
        // the blacklist.
        String why = String.valueOf(me.get("toDirectMessageTitle"));
        assertTrue(why.contains("黑名单"));
        // Waits until the latest dialog shows that exact text.
        Ui.until(() -> ShadowDialog.getLatestDialog() != null
                && Ui.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), why) != null);
        // No chat screen may have been started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** the title, centred, and the more button, at the right end, stand in one bar above the chat's messages */
    private static void titleBarAboveTheChat(Activity activity, ChatView chat) {
        View title = activity.findViewById(R.id.titleTt);
        View more = activity.findViewById(R.id.rl_btn);
        Shown.on(title, more);
        Rect t = Ui.onScreen(title), m = Ui.onScreen(more), list = Ui.onScreen(chat.getMessageLayout());
        // Both views end above the message list. The title's centre must be within 1 px of the
        // list's, for example 539 to 541 for a list centred at 540. The more button must end flush
        // with the list's right edge.
        assertTrue(t.bottom <= list.top && m.bottom <= list.top && Math.abs(t.centerX() - list.centerX()) <= 1 && m.right == list.right);
    }

    private static int unread(String userId, Map<String, Object> peer) {
        // Asks the IM service for userId's conversation with peer, whose id is c2c_ plus the
        // peer's user id; the HashMap is a mutable copy of the immutable Map.of.
        Map<?, ?> conv = (Map<?, ?>) ImRoutes.service().handle(new HashMap<>(Map.of("op", "conversation", "userID", userId,
                "conversationID", "c2c_" + peer.get("userId")))).get("conversation");
        // Read through Number, since the count may come back as any numeric type.
        return ((Number) conv.get("unreadCount")).intValue();
    }

    /** "@" in the group chat opens the member picker; the picked member is mentioned in what is sent */
    @Test
    public void groupChatMentionsThePickedMember() {
        StandInServer s = Backend.start();
        // The group and Taro's id come from the backend's store, looked up by group name and by
        // phone.
        Map<String, Object> group = s.store.find("group", "groupName", "日语配音学习组");
        String groupId = String.valueOf(group.get("groupId"));
        String taroId = String.valueOf(s.store.find("users", "phone", "13800000003").get("userId"));
        Im.login("13800000002");
        Application app = RuntimeEnvironment.getApplication();
        Intent open = new Intent(app, GroupConversationActivity.class).putExtra("groupId", groupId).putExtra("title", "日语配音学习组");
        GroupConversationActivity activity = Robolectric.buildActivity(GroupConversationActivity.class, open).setup().get();
        ChatView chat = activity.findViewById(R.id.chat_layout);
        titleBarAboveTheChat(activity, chat);
        // Typing @ makes the chat start the member picker for a result.
        chat.getInputLayout().getInputText().append("@");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        GroupMemberSelectActivity select = Robolectric.buildActivity(GroupMemberSelectActivity.class, pick).setup().get();
        RecyclerView members = select.findViewById(R.id.rcv);
        // Waits until the member list has loaded before looking for Taro.
        Ui.until(() -> members.getAdapter() != null && members.getAdapter().getItemCount() > 0);
        GroupMemberListAdapter picker = (GroupMemberListAdapter) members.getAdapter();
        for (int i = 0; i < picker.getItemCount(); i++) {
            // Each row named 太郎 is clicked through its bound view holder, as a tap would.
            if ("太郎".equals(picker.getDataForPosition(i).getName())) Rows.bound(members, i).itemView.performClick();
        }
        // The picker answers with result code 3, which the chat then receives along with the
        // picker's result intent.
        assertEquals(3, shadowOf(select).getResultCode());
        shadowOf(activity).receiveResult(pick, 3, shadowOf(select).getResultIntent());
        // The input now holds the mention the picker put in, so sending needs no typing.
        chat.getInputLayout().getSendButton().performClick();
        MessageAdapter rows = (MessageAdapter) chat.getMessageLayout().getAdapter();
        // the group's history may already end with one of my own messages (a task card)
        Ui.until(() -> rows.getItemCount() > 0 && "@太郎 ".equals(rows.getItem(rows.getItemCount() - 1).onGetDisplayString()));
        // The row must be the sender's own message.
        assertTrue(rows.getItem(rows.getItemCount() - 1).isSelf());

        Map<String, Object> conv = (Map<String, Object>) ImRoutes.service().handle(new HashMap<>(Map.of("op", "conversation",
                "userID", taroId, "conversationID", "group_" + groupId))).get("conversation");
        // Taro's copy of the group conversation holds exactly one mention entry, so the @ reached
        // him as a mention and not just as text.
        assertEquals(1, ((List<?>) conv.get("atSeqList")).size());
    }

    /** the long-press menu of one's own fresh message offers 撤回, which recalls it; another's message has no 撤回 */
    @Test
    public void onlyOwnMessagesCanBeRecalled() {
        Map<String, Object> hana = Im.login("13800000002");
        Map<String, Object> me = Im.login("13800000001");
        String hanaId = String.valueOf(hana.get("userId"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserConversationActivity.class).putExtra("targetUserId", hanaId);
        UserConversationActivity activity = Robolectric.buildActivity(UserConversationActivity.class, intent).setup().get();
        ChatView chat = activity.findViewById(R.id.chat_layout);
        MessageAdapter rows = (MessageAdapter) chat.getMessageLayout().getAdapter();
        chat.getInputLayout().getInputText().setText("发错了");
        chat.getInputLayout().getSendButton().performClick();
        // the chat's history comes in on its own, so its row count before the send says nothing
        Ui.until(() -> rows.getItemCount() > 0 && "发错了".equals(rows.getItem(rows.getItemCount() - 1).onGetDisplayString()));
        // The index of the row just sent, fixed now since more rows may be added later.
        int sent = rows.getItemCount() - 1;
        ListView menu = menuOf(chat, sent);
        // The recall item is found by its label, so its position in the menu may change.
        int recall = menuItems(menu).indexOf("撤回");
        // Clicks that menu row as a tap would, with no view.
        menu.performItemClick(null, recall, recall);
        String msgId = rows.getItem(sent).getV2TIMMessage().getMsgID();
        // Polls hana's side of the history until the same message id is marked revoked.
        Ui.until(() -> ((List<?>) ImRoutes.service().handle(new HashMap<>(Map.of("op", "history", "userID", hanaId,
                "peer", me.get("userId").toString()))).get("messages")).stream()
                .anyMatch(m -> msgId.equals(((Map<?, ?>) m).get("msgID")) && Boolean.TRUE.equals(((Map<?, ?>) m).get("revoked"))));

        // Hana sends text (elemType 1) to me directly through the IM service.
        ImRoutes.service().handle(new HashMap<>(Map.of("op", "send", "userID", hanaId, "receiver", me.get("userId").toString(),
                "elemType", 1, "text", "没关系")));
        // Waits until the last row is hers.
        Ui.until(() -> !rows.getItem(rows.getItemCount() - 1).isSelf());
        assertFalse(menuItems(menuOf(chat, rows.getItemCount() - 1)).contains("撤回"));
    }

    /** the open chat, opened again for the same user (as her notification does), still shows what she sends */
    @Test
    public void chatOpenedAgainForTheSameUserKeepsReceiving() {
        Map<String, Object> hana = Im.login("13800000002");
        Map<String, Object> me = Im.login("13800000001");
        String hanaId = String.valueOf(hana.get("userId"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserConversationActivity.class).putExtra("targetUserId", hanaId);
        ActivityController<UserConversationActivity> controller = Robolectric.buildActivity(UserConversationActivity.class, intent).setup();
        MessageAdapter rows = (MessageAdapter) ((ChatView) controller.get().findViewById(R.id.chat_layout)).getMessageLayout().getAdapter();
        receives(rows, hanaId, me, "在吗");
        // Delivers a copy of the same intent to the running activity instead of building a new
        // one; the adapter taken before must still get her next text.
        controller.newIntent(new Intent(intent));
        receives(rows, hanaId, me, "还在吗");
    }

    /** the peer sends text to me, and it shows as the chat's last row */
    private static void receives(MessageAdapter rows, String peerId, Map<String, Object> me, String text) {
        // Sends as the peer through the IM service, then waits for the text to show as the last
        // row.
        ImRoutes.service().handle(new HashMap<>(Map.of("op", "send", "userID", peerId, "receiver", me.get("userId").toString(),
                "elemType", 1, "text", text)));
        Ui.until(() -> rows.getItemCount() > 0 && text.equals(rows.getItem(rows.getItemCount() - 1).onGetDisplayString()));
    }

    /**
     * Long-presses the message frame of the row's bound holder, which opens the menu dialog, and
     * returns that dialog's ListView lsv.
     */
    private static ListView menuOf(ChatView chat, int row) {
        ((MessageContentHolder) Rows.bound(chat.getMessageLayout(), row)).msgContentFrame.performLongClick();
        return ShadowDialog.getLatestDialog().findViewById(R.id.lsv);
    }

    private static List<String> menuItems(ListView menu) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Each menu item is a map whose content entry is its label.
            items.add(String.valueOf(((Map<?, ?>) menu.getAdapter().getItem(i)).get("content")));
        }
        return items;
    }
}
