/*
 * Robolectric tests for a user's home page, opened through getJumpIntent with the shown user's id
 * and the viewer's id. The first test views another user: it resets any earlier follow, checks the
 * recorded visit and the header, follows him, and sets a remark name. It then reopens the page to
 * see that the remark is kept. The second opens the user's own page, picks the first timbre and
 * first decoration in a popup, submits, reopens to find the tag, and then removes it from the
 * store.
 */
package com.melnelix.peiyinkuangjapanese.ui.show.activity;

import android.app.Application;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.show.fragment.OtherUserDubListFragment;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Map;

import backend.StandInServer;
import testsupport.Backend;
import testsupport.Pages;
import testsupport.Rows;
import testsupport.Shown;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OtherPeopleHomePageActivityTest {

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Before
    public void media() {
        // Every media source reports a 6000 ms duration with no preparation delay, so players on
        // the page can prepare.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
    }

    /** on another user's page I follow them and give them a remark name that the page keeps; my visit is recorded */
    @Test
    public void followAndRemarkAUser() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> me = Backend.loginTestUser();
        SettingUtil.saveUserInfo(app, me);
        StandInServer server = Backend.start();
        Object taro = server.store.find("users", "userName", "太郎").get("userId");
        // toggle flips the follow link, so it is called only when the link exists; the follow tap
        // below then starts from not-following.
        if (server.store.has("focus", me.get("userId"), taro)) {
            server.store.toggle("focus", me.get("userId"), taro); // another test may have followed him
        }

        // Arguments are the shown user's id, then the viewer's.
        OtherPeopleHomePageActivity page = Robolectric.buildActivity(OtherPeopleHomePageActivity.class,
                OtherPeopleHomePageActivity.getJumpIntent(app, taro.toString(), me.get("userId").toString())).setup().get();
        TextView name = page.findViewById(R.id.tv_user_nickName);
        Ui.until(() -> "太郎".equals(name.getText().toString()));
        // Loading the page is enough to write the visited link from the user to him.
        assertEquals(true, server.store.has("visited", me.get("userId"), taro));
        Shown.on(page.findViewById(R.id.tv_user_mome), page.findViewById(R.id.tv_follow_count), page.findViewById(R.id.tv_fans_count),
                page.findViewById(R.id.tv_praise_count), page.findViewById(R.id.tv_visitor_count_today));
        ((AppBarLayout) page.findViewById(R.id.profile_app_bar_layout)).setExpanded(false, false); // scrolled up: his name in the bar
        Shown.on(name);
        Shown.rows(Pages.listOf(page, OtherUserDubListFragment.class, R.id.rcv), 2); // his two dubs

        // Scoped to rl_title_bar for the same reason as the iv_more tap below. The store is polled
        // first, then the page's label.
        page.findViewById(R.id.rl_title_bar).findViewById(R.id.tv_follow).performClick();
        Ui.until(() -> server.store.has("focus", me.get("userId"), taro));
        TextView follow = page.findViewById(R.id.tv_add_follow);
        Ui.until(() -> "已关注".equals(follow.getText().toString()));

        page.findViewById(R.id.rl_title_bar).findViewById(R.id.iv_more).performClick(); // the pages below have rows with the same ids
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll6).performClick(); // 设置备注名
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et)).setText("阿太");
        // tv_send submits the remark typed into the dialog's field.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_send).performClick();
        Ui.until(() -> "阿太".equals(name.getText().toString()));
        // The remark row is found by the remarked user's id; its createId must not be his, because
        // the remark belongs to the viewer.
        Map<String, Object> remark = server.store.find("remarkName", "userId", taro);
        assertEquals("阿太", remark.get("remarkName"));
        assertNotEquals(taro.toString(), String.valueOf(remark.get("createId")));

        // A fresh activity loads the name from the server again, so the remark must come from the
        // store and not from the first page's views.
        OtherPeopleHomePageActivity again = Robolectric.buildActivity(OtherPeopleHomePageActivity.class,
                OtherPeopleHomePageActivity.getJumpIntent(app, taro.toString(), me.get("userId").toString())).setup().get();
        TextView nameAgain = again.findViewById(R.id.tv_user_nickName);
        Ui.until(() -> "阿太".equals(nameAgain.getText().toString())); // the remark stays mine on his page
    }

    /** on my own page I tag my voice with a timbre and a decoration; the page shows the tag when opened again */
    @Test
    public void tagMyTimbre() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> me = Backend.loginTestUser();
        SettingUtil.saveUserInfo(app, me);
        StandInServer server = Backend.start();
        String myId = me.get("userId").toString();
        // The expected tag is the first decoration's text followed by the first timbre's name,
        // matching the row 0 picks below.
        String tag = server.store.all("bedeck").get(0).get("bedeck") + String.valueOf(server.store.all("timber").get(0).get("timberName"));

        OtherPeopleHomePageActivity page = Robolectric.buildActivity(OtherPeopleHomePageActivity.class,
                OtherPeopleHomePageActivity.getJumpIntent(app, myId, myId)).setup().get();
        TextView name = page.findViewById(R.id.tv_user_nickName);
        Ui.until(() -> String.valueOf(me.get("userName")).equals(name.getText().toString()));
        View add = page.findViewById(R.id.tv_add_timbre);
        Ui.until(add::isShown); // I have no timbre yet
        Shown.on(add);
        add.performClick();
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        RecyclerView timbres = popup.findViewById(R.id.rcv_timbre);
        Ui.until(() -> timbres.getAdapter() != null);
        // Row 0 of each list is picked, which is the same first entry used to build the expected
        // tag.
        Rows.bound(timbres, 0).itemView.performClick();
        Rows.bound(popup.findViewById(R.id.rcv_decorate), 0).itemView.performClick();
        popup.findViewById(R.id.tv_ok).performClick();
        // The popup's tv_ok leads to a dialog, and its submit tap sends the pick.
        Ui.tapInDialog("提交");
        Map<String, Object> user = server.store.find("users", "userId", myId);
        // The submit is confirmed by the stored user gaining a timbers field.
        Ui.until(() -> user.get("timbers") != null);

        OtherPeopleHomePageActivity again = Robolectric.buildActivity(OtherPeopleHomePageActivity.class,
                OtherPeopleHomePageActivity.getJumpIntent(app, myId, myId)).setup().get();
        RecyclerView tags = again.findViewById(R.id.rcv_sound_ray);
        Ui.until(() -> tags.getAdapter() != null);
        assertNotNull(Ui.find(Rows.bound(tags, 0).itemView, tag));
        // Removes the tag so a later run again finds no timbre and waits for tv_add_timbre.
        user.remove("timbers");
    }
}
