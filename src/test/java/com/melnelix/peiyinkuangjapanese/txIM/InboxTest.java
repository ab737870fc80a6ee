/*
 * Robolectric tests of the inbox and its chat cards. groupPage walks the fragment tree from
 * IndexActivity down to one tab of the 消息 page, and GroupTest uses it too. Notices are posted
 * through ImRoutes.service() as card maps written with Json.write. Then the inbox or a chat
 * activity is built, and its RecyclerView rows are bound and tapped. row finds a conversation by
 * title, and lastCard opens that conversation and returns its newest message holder. Im.login
 * chooses whose inbox is shown, so each test logs in as the receiving user before building the
 * screen.
 */
package com.melnelix.peiyinkuangjapanese.txIM;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.melnelix.peiyinkuangjapanese.IndexActivity;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.txIM.activity.UserConversationActivity;
import com.melnelix.peiyinkuangjapanese.txIM.fragment.ConversationListFragment;
import com.melnelix.peiyinkuangjapanese.ui.fragment.GroupFragment2;
import com.melnelix.peiyinkuangjapanese.ui.fragment.ShowFragment;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.CouponActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.UserDubVideoDetailActivity;
import com.tencent.qcloud.tuikit.tuichat.ui.view.ChatView;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.MessageContentHolder;
import com.tencent.qcloud.tuikit.tuiconversation.ui.view.ConversationLayout;
import com.tencent.qcloud.tuikit.tuiconversation.ui.view.ConversationListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Map;

import backend.ImRoutes;
import backend.Json;
import backend.StandInServer;
import testsupport.Accounts;
import testsupport.Backend;
import testsupport.Im;
import testsupport.Rows;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InboxTest {

    /** the "消息" page of the dub tab (ShowFragment page 3: GroupFragment2), on its tab 0 聊天, 1 广场 or 2 我的群 */
    static <T extends Fragment> T groupPage(IndexActivity index, int tab, Class<T> type) {
        // The last ShowFragment among the activity's fragments is used. If there is none, show
        // stays null and the next dereference throws.
        ShowFragment show = null;
        for (Fragment f : index.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShowFragment) show = (ShowFragment) f;
        }
        ((ViewPager) show.getView().findViewById(R.id.vp)).setCurrentItem(3, false);
        Fragment group = null;
        for (Fragment f : show.getChildFragmentManager().getFragments()) {
            if (f instanceof GroupFragment2) group = f;
        }
        ((ViewPager2) group.getView().findViewById(R.id.vp)).setCurrentItem(tab, false);
        // Idles the main looper through 1.6 s of virtual time so the pages attach and create their
        // fragments before the search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        for (Fragment f : group.getChildFragmentManager().getFragments()) { // GroupFragment2's pages are its own
            if (type.isInstance(f)) return type.cast(f);
        }
        // Fails the test, naming the class, when the tab has no fragment of that type.
        throw new AssertionError("no " + type);
    }

    /** the 消息 page's tabs go with it: when the dub pager takes the page off, its chat list stops too */
    @Test
    public void groupTabsGoWithTheMessagePage() {
        Im.login("13800000001");
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        ConversationListFragment chats = groupPage(index, 0, ConversationListFragment.class);
        Fragment group = chats.getParentFragment();
        group.getParentFragmentManager().beginTransaction().detach(group).commitNow(); // as the dub pager does two pages away
        // Detaching a fragment destroys its view hierarchy and its child fragments' views, so the
        // chat list has no view.
        assertNull(chats.getView());
    }

    /**
     * a coupon notice from 系统通知 and 花子's like on my dub from 互动消息 show in the inbox; their cards open my
     * coupons and the dub
     */
    @Test
    public void noticeCardsOpenCouponsAndTheLikedDub() {
        StandInServer s = Backend.start();
        Map<String, Object> hana = Im.login("13800000002");
        // Takes the first dub of 13800000001. A leftover like is undone so the tap below adds a
        // like and does not remove one.
        Object dubId = s.store.find("dub", "userId", s.store.find("users", "phone", "13800000001").get("userId")).get("dubId");
        if (s.store.has("dubPraise", hana.get("userId"), dubId)) {
            s.store.toggle("dubPraise", hana.get("userId"), dubId); // another test may have liked it
        }
        Application app = RuntimeEnvironment.getApplication();
        // Every media source reports a 6000 ms duration and no preparation delay, so the dub page
        // can load under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
        UserDubVideoDetailActivity dub = Robolectric.buildActivity(UserDubVideoDetailActivity.class,
                UserDubVideoDetailActivity.getJumpIntent(app, dubId.toString())).setup().get();
        Ui.until(() -> dub.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
        dub.findViewById(R.id.ll_add_like).performClick();
        // The like is proven by the dubPraise link in the store, not by the screen.
        Ui.until(() -> s.store.has("dubPraise", hana.get("userId"), dubId));

        Map<String, Object> me = Im.login("13800000001");
        Map<String, Object> card = ImRoutes.card("app:ImSystemText", "你获得一张优惠券");
        // The card's type is set to card-list before it is posted from ImRoutes.SYSTEM_NOTICE to
        // me.
        card.put("type", "card-list");
        ImRoutes.service().post(ImRoutes.SYSTEM_NOTICE, String.valueOf(me.get("userId")), null, Json.write(card));
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        ConversationLayout layout = groupPage(index, 0, ConversationListFragment.class).getView().findViewById(R.id.conversation_layout);
        RecyclerView list = layout.getConversationList();
        // Both conversations must be listed before either one is opened.
        Ui.until(() -> list.getAdapter() != null && row(list, "系统通知") >= 0 && row(list, "互动消息") >= 0);

        lastCard(list, "系统通知").msgContentFrame.performClick();
        Ui.started(CouponActivity.class);
        lastCard(list, "互动消息").msgContentFrame.performClick();
        // The like card must start the dub page with the liked dub's id in DUB_ID.
        assertEquals(dubId.toString(), Ui.started(UserDubVideoDetailActivity.class).getStringExtra("DUB_ID"));
    }

    /** a co-dub notice row that showed a 试听 button (type 2) and is bound again to a join notice (type 1) hides it */
    @Test
    public void coDubPreviewShowsOnlyOnItsOwnNotice() {
        Map<String, Object> me = Im.login("13800000001");
        String from = String.valueOf(Accounts.newUser("合配发起人").get("userId"));
        // Type 2 is posted first and type 1 second, so row 0 is the notice with 试听 and row 1 is
        // the join notice.
        for (int type = 2; type >= 1; type--) {
            Map<String, Object> card = ImRoutes.card("app:ImDubJoinNotify", "合配通知");
            card.put("messageType", type);
            card.put("videoPath", "/video/" + type + ".mp4");
            ImRoutes.service().post(from, String.valueOf(me.get("userId")), null, Json.write(card));
        }
        Intent open = new Intent(RuntimeEnvironment.getApplication(), UserConversationActivity.class).putExtra("targetUserId", from);
        RecyclerView messages = ((ChatView) Robolectric.buildActivity(UserConversationActivity.class, open).setup().get()
                .findViewById(R.id.chat_layout)).getMessageLayout();
        Ui.until(() -> messages.getAdapter().getItemCount() == 2);
        RecyclerView.ViewHolder holder = Rows.bound(messages, 0);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.tv_preview).getVisibility());
        // Binding the same holder again with row 1 checks that binding resets the button and does
        // not keep row 0's state.
        messages.getAdapter().bindViewHolder(holder, 1);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.tv_preview).getVisibility());
    }

    /**
     * Returns the index of the conversation with this title among the adapter's data rows, or -1.
     * Callers treat >= 0 as proof that the conversation is listed.
     */
    private static int row(RecyclerView list, String title) {
        ConversationListAdapter conversations = (ConversationListAdapter) list.getAdapter();
        for (int i = 0; i < conversations.getDataCount(); i++) {
            if (title.equals(conversations.getItem(i).getTitle())) {
                return i;
            }
        }
        return -1;
    }

    /** taps the conversation with this title in the inbox, and answers the newest card of the chat it opens */
    private static MessageContentHolder lastCard(RecyclerView list, String title) {
        // Clicking the row starts UserConversationActivity, which Ui.next returns.
        Rows.bound(list, row(list, title)).itemView.performClick();
        UserConversationActivity activity = Ui.next(UserConversationActivity.class);
        RecyclerView messages = ((ChatView) activity.findViewById(R.id.chat_layout)).getMessageLayout();
        Ui.until(() -> messages.getAdapter().getItemCount() > 0);
        // The last adapter position is taken as the newest card once the chat has at least one
        // message.
        return (MessageContentHolder) Rows.bound(messages, messages.getAdapter().getItemCount() - 1);
    }
}
