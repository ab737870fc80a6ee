package com.melnelix.peiyinkuangjapanese.txIM;

import android.app.Application;
import android.os.Looper;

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
import com.tencent.qcloud.tuikit.tuichat.ui.view.ChatView;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.MessageContentHolder;
import com.tencent.qcloud.tuikit.tuiconversation.ui.view.ConversationLayout;
import com.tencent.qcloud.tuikit.tuiconversation.ui.view.ConversationListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

import backend.ImRoutes;
import backend.Json;
import testsupport.Im;
import testsupport.Rows;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InboxJobsTest {

    /** the "消息" page of the dub tab (ShowFragment page 3: GroupFragment2), on its tab 0 聊天, 1 广场 or 2 我的群 */
    static <T extends Fragment> T groupPage(IndexActivity index, int tab, Class<T> type) {
        ShowFragment show = null;
        for (Fragment f : index.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShowFragment) show = (ShowFragment) f;
        }
        ((ViewPager) show.getView().findViewById(R.id.vp)).setCurrentItem(3, false);
        for (Fragment f : show.getChildFragmentManager().getFragments()) {
            if (f instanceof GroupFragment2) ((ViewPager2) f.getView().findViewById(R.id.vp)).setCurrentItem(tab, false);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        for (Fragment f : index.getSupportFragmentManager().getFragments()) { // GroupFragment2's pages are the activity's
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type);
    }

    /** job 32: a coupon notice from 系统通知 shows in the inbox; its chat shows the card, which opens my coupons */
    @Test
    public void systemNoticeCardOpensCoupons() {
        Map<String, Object> me = Im.login("13800000001");
        Map<String, Object> card = ImRoutes.card("app:ImSystemText", "你获得一张优惠券");
        card.put("type", "card-list");
        ImRoutes.service().post(ImRoutes.SYSTEM_NOTICE, String.valueOf(me.get("userId")), null, Json.write(card));
        Application app = RuntimeEnvironment.getApplication();
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        ConversationLayout layout = groupPage(index, 0, ConversationListFragment.class).getView().findViewById(R.id.conversation_layout);
        RecyclerView list = layout.getConversationList();
        Ui.until(() -> list.getAdapter() != null && ((ConversationListAdapter) list.getAdapter()).getDataCount() > 0);
        assertEquals("系统通知", ((ConversationListAdapter) list.getAdapter()).getItem(0).getTitle());

        Rows.bound(list, 0).itemView.performClick();
        UserConversationActivity activity = Ui.next(UserConversationActivity.class);
        RecyclerView messages = ((ChatView) activity.findViewById(R.id.chat_layout)).getMessageLayout();
        Ui.until(() -> messages.getAdapter().getItemCount() > 0);
        ((MessageContentHolder) Rows.bound(messages, 0)).msgContentFrame.performClick();
        Ui.started(CouponActivity.class);
    }
}
