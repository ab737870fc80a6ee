package com.melnelix.peiyinkuangjapanese.ui.show.activity;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.txIM.utils.TIMSendMessageUtils;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import backend.StandInServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import testsupport.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FansSelectActivityTest {
    private static StandInServer server;
    private Application app;

    @BeforeClass
    public static void backend() {
        server = Backend.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SettingUtil.clearUserInfo(app);
    }

    /** logs in, with user 304 (健太) among the fans */
    private Map<String, Object> logInWithAFan() {
        Map<String, Object> user = Backend.loginTestUser();
        SettingUtil.saveUserInfo(app, user);
        server.store.set("focus", 304, user.get("userId"));
        return user;
    }

    /** opens the picker from a screen, as the share menus do */
    private FansSelectActivity open(java.util.function.Consumer<Activity> start) {
        Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
        start.accept(menu);
        return Robolectric.buildActivity(FansSelectActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
    }

    /** the fans list once it has rows, laid out */
    private static RecyclerView fans(Activity page) {
        RecyclerView rcv = page.findViewById(R.id.rcv);
        Backend.idleUntil(() -> rcv.getAdapter() != null && rcv.getAdapter().getItemCount() > 0);
        rcv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rcv.layout(0, 0, 1080, 4000);
        return rcv;
    }

    private static void tap(RecyclerView rcv, String userName) {
        for (int i = 0; i < rcv.getChildCount(); i++) {
            View row = rcv.getChildAt(i);
            if (userName.equals(((TextView) row.findViewById(R.id.tv_user_name)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError(userName + " is not listed");
    }

    /** job 30: a post shared to a chosen fan arrives in that fan's chat as a post card */
    @Test
    public void shareAPostToAFan() {
        Map<String, Object> user = logInWithAFan();
        V2TIMManager.getInstance().login(String.valueOf(user.get("userId")), (String) user.get("userSig"), null);
        Backend.idleUntil(() -> V2TIMManager.getInstance().getLoginStatus() == V2TIMManager.V2TIM_STATUS_LOGINED);
        String card = TIMSendMessageUtils.getShareDynamicMessage("301", "第一次配了完整的一段，求点评", "樱花",
                "/images/head_301.png", "/images/post301_s.png");
        FansSelectActivity page = open(menu -> FansSelectActivity.start(menu, "选择分享", true, card, false, ""));
        tap(fans(page), "健太");
        Backend.idleUntil(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(page.isFinishing());

        List<V2TIMMessage> chat = new ArrayList<>();
        V2TIMManager.getMessageManager().getC2CHistoryMessageList("304", 20, null, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> messages) {
                chat.addAll(messages);
            }

            @Override
            public void onError(int code, String desc) {
                throw new AssertionError(desc);
            }
        });
        Backend.idleUntil(() -> !chat.isEmpty());
        String sent = new String(chat.get(chat.size() - 1).getCustomElem().getData(), StandardCharsets.UTF_8);
        assertTrue(sent.contains("app:ImShareDynamic"));
        assertTrue(sent.contains("\"dynamicId\":\"301\""));
    }

    /** picking a fan for another screen hands that fan back instead of sending anything */
    @Test
    public void pickAFanReturnsIt() {
        logInWithAFan();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        FansSelectActivity.start(caller, "选择粉丝", 7);
        FansSelectActivity page = Robolectric.buildActivity(FansSelectActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        tap(fans(page), "健太");
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(shadowOf(page).getResultIntent().getStringExtra("userInfo").contains("\"userId\":304"));
    }

    /** logged out, the picker refuses and closes */
    @Test
    public void loggedOutIsRefused() {
        FansSelectActivity page = open(menu -> FansSelectActivity.start(menu, "选择分享", true, "{}", false, ""));
        assertEquals("此操作请先登录!", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }
}
