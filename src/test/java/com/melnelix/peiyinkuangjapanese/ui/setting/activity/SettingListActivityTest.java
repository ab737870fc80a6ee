package com.melnelix.peiyinkuangjapanese.ui.setting.activity;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.IndexActivity;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.CommentSettingActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.ModifyPasswordActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.ModifyPhoneActivity;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.UserCancelAccountActivity;
import com.melnelix.peiyinkuangjapanese.ui.registerOrLogin.activity.LoginActivity;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import backend.Handlers;
import backend.Seed;
import backend.StandInServer;
import testsupport.Accounts;
import testsupport.Backend;
import testsupport.Rows;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingListActivityTest {

    /**
     * the settings button is on the me tab, so the user must already be logged in; Ui.next hands
     * back the settings activity that this click started.
     */
    private static SettingListActivity openSettings(Application app) {
        Accounts.meTab().findViewById(R.id.fl_setting).performClick();
        return Ui.next(SettingListActivity.class);
    }

    /** the text of a two-button dialog ("" for another kind of dialog, such as the loading one) */
    private static String message(Dialog dialog) {
        // dialogs without this view, such as the loading one, give null here rather than throwing.
        TextView message = dialog.findViewById(R.id.tv_message);
        return message == null ? "" : message.getText().toString();
    }

    /**
     * the view must be an EditText, or the cast throws ClassCastException.
     */
    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * an account with neither phone nor password binds both, then changes that password from the settings;
     * the app then logs out to the login screen
     */
    @Test
    public void bindsPhoneChangesPasswordAndLogsOut() throws Exception {
        // the password row starts hidden (checked below) because the account has no password yet.
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> user = Accounts.newUser("改密用户");
        // put returns the value it replaced, so phone keeps the account's original number while
        // the record now has none; the bind below is expected to write that number back.
        String phone = String.valueOf(user.put("phone", ""));
        user.put("password", "");
        user.put("pwdIden", "1");
        Accounts.login(app, user);
        SettingListActivity settings = openSettings(app);
        assertEquals(View.GONE, settings.findViewById(R.id.ll_password).getVisibility());

        settings.findViewById(R.id.ll_phone).performClick();
        ModifyPhoneActivity bind = Ui.next(ModifyPhoneActivity.class);
        type(bind, R.id.ed_phone, phone);
        bind.findViewById(R.id.tv_get_code).performClick();
        // the SMS code is read from the backend, so the test can wait for the code to exist before
        // it types it.
        Ui.until(() -> Backend.smsCode(phone) != null);
        type(bind, R.id.ed_code, Backend.smsCode(phone));
        type(bind, R.id.ed_password, "bindpass1");
        bind.findViewById(R.id.tv_submit).performClick();
        Ui.until(bind::isFinishing);
        // user is the same map the server updates, so the bind's effect can be read from it
        // directly.
        assertEquals(phone, user.get("phone"));
        assertEquals(Handlers.md5("bindpass1"), user.get("password"));

        // settings is opened again after the bind, so the password row is now shown.
        settings = openSettings(app);
        settings.findViewById(R.id.ll_password).performClick();
        ModifyPasswordActivity password = Ui.next(ModifyPasswordActivity.class);
        type(password, R.id.ed_old_password, "bindpass1");
        type(password, R.id.ed_new_password, "newpass88");
        type(password, R.id.ed_confirm_password, "newpass88");
        Thread.sleep(2000); // taps less than 2 s apart are refused (GlobalUtil.isFastClick)
        password.findViewById(R.id.tv_submit).performClick();
        Ui.until(password::isFinishing);

        assertEquals(Handlers.md5("newpass88"), user.get("password"));
        // an empty token means the app logged out after the change; the login screen that follows
        // is checked next.
        assertEquals("", SettingUtil.getUserToken());
        Ui.started(LoginActivity.class);
    }

    /** cancelling the account: the notice is read first, a wrong password is refused, the right one sends the request and logs out */
    @Test
    public void cancelsTheAccountOnlyWithItsPassword() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = Backend.start();
        Map<String, Object> user = Accounts.newUser("注销用户");
        Accounts.login(app, user);
        SettingListActivity settings = openSettings(app);

        settings.findViewById(R.id.ll_logout_account).performClick();
        // a one-slot array lets the lambda save the dialog it found, since a lambda can only
        // capture effectively final locals.
        Dialog[] notice = new Dialog[1];
        Ui.until(() -> (notice[0] = ShadowDialog.getLatestDialog()) != null
                && message(notice[0]).contains("注销后"));
        // the notice has to be confirmed before the cancel screen opens.
        notice[0].findViewById(R.id.positiveButton).performClick();
        UserCancelAccountActivity cancel = Ui.next(UserCancelAccountActivity.class);

        type(cancel, R.id.edt_password, "wrong-pass");
        Thread.sleep(2000); // taps less than 2 s apart are refused (GlobalUtil.isFastClick)
        cancel.findViewById(R.id.tv_submit).performClick();
        // submitting asks for a confirmation first, so that dialog's positive button is what sends
        // the request.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Ui.until(() -> "密码错误".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // with the wrong password no cancel record is written and the login remains.
        assertNull(server.store.find("cancelLog", "userId", user.get("userId")));
        assertNotEquals("", SettingUtil.getUserToken());

        type(cancel, R.id.edt_password, Accounts.PASSWORD);
        // the same two-second tap guard as above applies to this second submit.
        Thread.sleep(2000);
        cancel.findViewById(R.id.tv_submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Ui.until(() -> "".equals(SettingUtil.getUserToken()));
        assertNotNull(server.store.find("cancelLog", "userId", user.get("userId")));
    }

    /**
     * who may comment on my dubs: "closed" picked in the comment settings is stored on the server; review
     * invitations turned off and on again; hidden visits cost the points the dialog states, are turned off, and
     * are refused with the server's note when the points are short
     */
    @Test
    public void closesCommentsOnMyDubs() {
        Application app = RuntimeEnvironment.getApplication();
        StandInServer server = Backend.start();
        Map<String, Object> user = Accounts.newUser("评论设置用户");
        // the user is set up as an expert reviewer, so the me tab shows the review entry that is
        // waited for below.
        user.put("commentDubPermit", "0"); // an expert reviewer, who is asked for reviews
        Accounts.login(app, user);
        IndexActivity me = Accounts.meTab();
        Ui.until(() -> Ui.find(me.getWindow().getDecorView(), "高手点评") != null);
        me.findViewById(R.id.fl_setting).performClick();
        SettingListActivity settings = Ui.next(SettingListActivity.class);
        TextView desc = settings.findViewById(R.id.tv_comment_manager_desc);
        Ui.until(() -> "所有人可评论".equals(desc.getText().toString()));

        settings.findViewById(R.id.ll_comment_setting).performClick();
        CommentSettingActivity comments = Ui.next(CommentSettingActivity.class);
        RecyclerView choices = comments.findViewById(R.id.rcv);
        Rows.bound(choices, 4).itemView.performClick();
        // row 4 of the choices is the closed option; the server stores it as permitIden "-1", and
        // the settings row then reads as closed.
        Ui.until(() -> "-1".equals(String.valueOf(server.store.find("userSetting", "userId", user.get("userId")).get("permitIden"))));
        Ui.until(() -> "关闭评论".equals(desc.getText().toString()));

        Switch invite = settings.findViewById(R.id.sh_comment);
        assertTrue(invite.isChecked());
        settings.findViewById(R.id.ll_comment).performClick();
        Ui.until(() -> !invite.isChecked());
        // turning invitations off stores inviteSwitch "1"; the second tap turns them back on.
        assertEquals("1", setting(server, user).get("inviteSwitch"));
        settings.findViewById(R.id.ll_comment).performClick();
        Ui.until(invite::isChecked);

        Switch hidden = settings.findViewById(R.id.sh_stealth_access);
        settings.findViewById(R.id.ll_stealth_access).performClick();
        // the text must match exactly, because confirm waits for a dialog showing this exact
        // message.
        confirm("开启隐身访问需要消耗30积分，是否继续？");
        Ui.until(hidden::isChecked);
        // the 30 points named in the dialog are taken from the balance, which leaves 70;
        // hideVisitor "0" marks hidden visits as on.
        assertEquals(70, user.get("integral"));
        assertEquals("0", setting(server, user).get("hideVisitor"));
        // the visit goes to the seeded user with the test phone, so there is a second account to
        // visit.
        Object other = server.store.find("users", "phone", Seed.TEST_PHONE).get("userId");
        OtherPeopleHomePageActivity page = Robolectric.buildActivity(OtherPeopleHomePageActivity.class,
                OtherPeopleHomePageActivity.getJumpIntent(app, String.valueOf(other), String.valueOf(user.get("userId")))).setup().get();
        TextView name = page.findViewById(R.id.tv_user_nickName);
        Ui.until(() -> name.getText().length() > 0);
        // once the visited page has loaded its nickname, the server has handled the visit, so the
        // absence of a visited row can be checked.
        assertFalse("a hidden visit is not recorded", server.store.has("visited", user.get("userId"), other));
        settings.findViewById(R.id.ll_stealth_access).performClick();
        confirm("即将关闭隐身访问，下次打开仍需要消耗一定积分，请确认是否继续操作?");
        Ui.until(() -> !hidden.isChecked());
        // turning hidden visits off stores hideVisitor "1" and gives no points back.
        assertEquals("1", setting(server, user).get("hideVisitor"));

        // 10 is below the 30 points that turning it on costs, so this attempt is refused, and the
        // balance and setting both stay as they were.
        user.put("integral", 10);
        settings.findViewById(R.id.ll_stealth_access).performClick();
        confirm("开启隐身访问需要消耗30积分，是否继续？");
        Ui.until(() -> "积分不足，开启隐身访问需要30积分".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(hidden.isChecked());
        assertEquals(10, user.get("integral"));
        assertEquals("1", setting(server, user).get("hideVisitor"));
    }

    /**
     * returns null if the user has no userSetting row yet.
     */
    private static Map<String, Object> setting(StandInServer server, Map<String, Object> user) {
        return server.store.find("userSetting", "userId", user.get("userId"));
    }

    /** taps the positive button of the two-button dialog showing text */
    private static void confirm(String text) {
        // the dialog is found through a one-slot array for the same lambda reason as above.
        Dialog[] dialog = new Dialog[1];
        Ui.until(() -> (dialog[0] = ShadowDialog.getLatestDialog()) != null && text.equals(message(dialog[0])));
        dialog[0].findViewById(R.id.positiveButton).performClick();
    }

    /**
     * clearing the cache empties the app's cache folders and shows the size as empty; the update check finds
     * the installed version the newest, and offers a newer one
     */
    @Test
    public void clearsTheCacheAndChecksForUpdates() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // 4096 bytes in a subfolder of the cache dir make the shown cache size non-zero before the
        // clear.
        File cached = new File(app.getCacheDir(), "video-cache/clip.mp4");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[4096]);
        SettingListActivity settings = openSettings(app);
        TextView size = settings.findViewById(R.id.tv_cache_size);
        // the size is formatted so that an empty cache reads "0.0".
        assertNotEquals("0.0", size.getText().toString());

        settings.findViewById(R.id.ll_clear_cache).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();

        assertFalse(cached.exists());
        // the clear runs when the dialog is confirmed, so the file and the size can be checked
        // straight after the click.
        assertEquals("0.0", size.getText().toString());

        settings.findViewById(R.id.ll_check_update).performClick();
        Ui.until(() -> "已经是最新版".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // Backend.start hands back the running server, so its first appUpdate row can be edited.
        Map<String, Object> newest = Backend.start().store.all("appUpdate").get(0);
        // put returns the old version, which is kept so that it can be restored.
        Object version = newest.put("version", 2);
        try {
            settings.findViewById(R.id.ll_check_update).performClick();
            Dialog[] offer = new Dialog[1];
            Ui.until(() -> (offer[0] = ShadowDialog.getLatestDialog()) != null
                    && message(offer[0]).equals(newest.get("appContent")));
        } finally {
            // the finally block restores the version even when the wait fails, so other tests
            // still see the installed version as the newest.
            newest.put("version", version);
        }
    }
}
