package com.melnelix.peiyinkuangjapanese.ui.show.activity;

import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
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
import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OtherPeopleHomePageActivityTest {

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Before
    public void media() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
    }

    /** job 24: on another user's page I follow them and give them a remark name that the page keeps; my visit is recorded */
    @Test
    public void followAndRemarkAUser() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> me = Backend.loginTestUser();
        SettingUtil.saveUserInfo(app, me);
        StandInServer server = Backend.start();
        Object taro = server.store.find("users", "userName", "太郎").get("userId");
        if (server.store.has("focus", me.get("userId"), taro)) {
            server.store.toggle("focus", me.get("userId"), taro); // another job's test may have followed him
        }

        OtherPeopleHomePageActivity page = Robolectric.buildActivity(OtherPeopleHomePageActivity.class,
                OtherPeopleHomePageActivity.getJumpIntent(app, taro.toString(), me.get("userId").toString())).setup().get();
        TextView name = page.findViewById(R.id.tv_user_nickName);
        Ui.until(() -> "太郎".equals(name.getText().toString()));
        assertEquals(true, server.store.has("visited", me.get("userId"), taro));

        page.findViewById(R.id.rl_title_bar).findViewById(R.id.tv_follow).performClick();
        Ui.until(() -> server.store.has("focus", me.get("userId"), taro));
        TextView follow = page.findViewById(R.id.tv_add_follow);
        Ui.until(() -> "已关注".equals(follow.getText().toString()));

        page.findViewById(R.id.rl_title_bar).findViewById(R.id.iv_more).performClick(); // the pages below have rows with the same ids
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll6).performClick(); // 设置备注名
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et)).setText("阿太");
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_send).performClick();
        Ui.until(() -> "阿太".equals(name.getText().toString()));
        Map<String, Object> remark = server.store.find("remarkName", "userId", taro);
        assertEquals("阿太", remark.get("remarkName"));
        assertNotEquals(taro.toString(), String.valueOf(remark.get("createId")));

        OtherPeopleHomePageActivity again = Robolectric.buildActivity(OtherPeopleHomePageActivity.class,
                OtherPeopleHomePageActivity.getJumpIntent(app, taro.toString(), me.get("userId").toString())).setup().get();
        TextView nameAgain = again.findViewById(R.id.tv_user_nickName);
        Ui.until(() -> "阿太".equals(nameAgain.getText().toString())); // the remark stays mine on his page
    }
}
