/*
 * Robolectric tests for inviting a reviewer to comment on a dub. Each test logs in, finds a dub
 * the user created in the server store, and opens the invitation page with its dubId. The first
 * test checks that the listed users are exactly the permitted ones minus the user, searches one by
 * name, confirms the invite, and then reads the stored invitation. The second hooks a listener
 * into the shared server that fails the first user-list request, then checks that the page's
 * reload fills the list.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.activity;

import android.app.Application;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.show.adapter.DubCanCommentUserRcvAdapter;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import backend.Api;
import backend.StandInServer;
import testsupport.Backend;
import testsupport.Pages;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InvitationToCommentActivityTest {

    @BeforeClass
    public static void backend() {
        // The tests call Backend.start() again to get the server handle for reading and seeding
        // the store.
        Backend.start();
    }

    /** the experts who may review, not me, are listed; I look one up by name and invite them to review my dub */
    @Test
    public void inviteAnExpertToReviewMyDub() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> me = Backend.loginTestUser();
        SettingUtil.saveUserInfo(app, me);
        StandInServer server = Backend.start();
        // The first dub whose createId matches the logged-in userId, compared as strings so number
        // types do not matter; get() throws if the user has none.
        Map<String, Object> myDub = server.store.all("dub").stream()
                .filter(d -> String.valueOf(d.get("createId")).equals(String.valueOf(me.get("userId")))).findFirst().get();
        Object expert = server.store.find("users", "userName", "太郎").get("userId");

        Intent intent = new Intent(app, InvitationToCommentActivity.class).putExtra("dubId", myDub.get("dubId").toString());
        InvitationToCommentActivity activity = Robolectric.buildActivity(InvitationToCommentActivity.class, intent).setup().get();
        RecyclerView users = activity.findViewById(R.id.rcv);
        // This only waits for an adapter; the row content is checked against the store below.
        Ui.until(() -> users.getAdapter() != null);
        // the users who may review (commentDubPermit "0") are listed, I am not
        Set<String> reviewers = server.store.all("users").stream().filter(u -> "0".equals(u.get("commentDubPermit")))
                .map(u -> String.valueOf(u.get("userId"))).collect(Collectors.toSet());
        // remove returns true only if the user was in the set, which proves the test user is
        // itself permitted. Removing it leaves the exact list the page should show.
        assertTrue(reviewers.remove(String.valueOf(me.get("userId"))));
        // Compared as sets of string ids, so row order and id types do not matter.
        assertEquals(reviewers, ((DubCanCommentUserRcvAdapter) users.getAdapter()).getData().stream()
                .map(u -> String.valueOf(u.get("userId"))).collect(Collectors.toSet()));
        EditText search = activity.findViewById(R.id.edt_search_input);
        search.setText("太郎");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The adapter is read again after the search, and the test waits until it holds exactly
        // one row.
        DubCanCommentUserRcvAdapter found = (DubCanCommentUserRcvAdapter) users.getAdapter();
        Ui.until(() -> found.getData().size() == 1);
        assertEquals(expert.toString(), String.valueOf(found.getData().get(0).get("userId")));

        // Row 0's tv_follow opens the confirm dialog, and its positive button sends the invite.
        Pages.row(users, 0, R.id.tv_follow).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick(); // "确定"
        // The page closes itself once the invite is sent, so the store is read only after it
        // finishes.
        Ui.until(activity::isFinishing);
        // get(0) throws if no invitation for this dub and expert was stored.
        Map<String, Object> invitation = server.store.where("inviteComment",
                Map.of("dubId", myDub.get("dubId").toString(), "commentUserId", expert.toString())).get(0);
        assertEquals("1", invitation.get("commentStatus"));
        assertTrue(String.valueOf(invitation.get("title")).contains(String.valueOf(me.get("userName"))));
    }

    /** the first load of the experts fails; the page offers its reload, and the reload lists them */
    @Test
    public void aFailedFirstLoadOffersAReload() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> me = Backend.loginTestUser();
        SettingUtil.saveUserInfo(app, me);
        StandInServer server = Backend.start();
        Map<String, Object> myDub = server.store.all("dub").stream()
                .filter(d -> String.valueOf(d.get("createId")).equals(String.valueOf(me.get("userId")))).findFirst().get();
        // Counts the user-list requests: only the first, seen when the count is 0, throws; later
        // ones pass through.
        AtomicInteger failed = new AtomicInteger();
        BiConsumer<Api.Request, Api.Answer> down = (r, a) -> {
            if (r.path.endsWith("selectCommentInviteUser") && failed.getAndIncrement() == 0) {
                throw new IllegalStateException("user list down");
            }
        };
        // The listener goes on the shared server, so the finally block removes it to keep other
        // tests' requests working.
        server.api().handlers().listeners.add(down);
        try {
            Intent intent = new Intent(app, InvitationToCommentActivity.class).putExtra("dubId", myDub.get("dubId").toString());
            InvitationToCommentActivity activity = Robolectric.buildActivity(InvitationToCommentActivity.class, intent).setup().get();
            // Waits until the failing request has happened before tapping the retry text the page
            // shows.
            Ui.until(() -> failed.get() == 1);
            Ui.tap(activity, "加载失败，点击重试");
            RecyclerView users = activity.findViewById(R.id.rcv);
            Ui.until(() -> users.getAdapter() != null);
            // A non-empty list shows that the second request reached the page.
            assertTrue(((DubCanCommentUserRcvAdapter) users.getAdapter()).getData().size() > 0);
        } finally {
            server.api().handlers().listeners.remove(down);
        }
    }
}
