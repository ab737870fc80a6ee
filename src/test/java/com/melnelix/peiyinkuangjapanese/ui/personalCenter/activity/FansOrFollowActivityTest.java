package com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.view.chartview.draw.data.InputData;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.StandInServer;
import testsupport.Backend;
import testsupport.Pages;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FansOrFollowActivityTest {

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Before
    public void media() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
    }

    /** job 25: from my own page: my fans (a fan opens their page), my visitors newest first, and the likes my works got per day */
    @Test
    public void fansVisitorsAndLikesFromMyPage() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> me = new HashMap<>(Backend.loginTestUser());
        me.put("userLevel", 11); // the daily like chart is a privilege above level 10
        SettingUtil.saveUserInfo(app, me);
        StandInServer server = Backend.start();
        String myId = me.get("userId").toString();

        OtherPeopleHomePageActivity home = Robolectric.buildActivity(OtherPeopleHomePageActivity.class,
                OtherPeopleHomePageActivity.getJumpIntent(app, myId, myId)).setup().get();
        TextView name = home.findViewById(R.id.tv_user_nickName);
        Ui.until(() -> String.valueOf(me.get("userName")).equals(name.getText().toString()));

        home.findViewById(R.id.ll_fans).performClick();
        FansOrFollowActivity fans = Robolectric.buildActivity(FansOrFollowActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView fanList = fans.findViewById(R.id.rcv);
        Ui.until(() -> fanList.getAdapter() != null);
        List<Object> fanIds = server.store.related("focus", myId, true);
        assertEquals(fanIds.size(), ((com.melnelix.peiyinkuangjapanese.base.adapter.RcvBaseAdapter<?>) fanList.getAdapter()).getData().size());
        Pages.row(fanList, 0, 0).performClick();
        Intent fanPage = shadowOf(app).getNextStartedActivity();
        assertEquals(fanIds.get(0).toString(), fanPage.getStringExtra("USER_ID"));

        home.findViewById(R.id.ll_visitor).performClick();
        MyVisitorActivity visitors = Robolectric.buildActivity(MyVisitorActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        RecyclerView visitorList = visitors.findViewById(R.id.rcv);
        Ui.until(() -> visitorList.getAdapter() != null);
        Pages.row(visitorList, 0, 0).performClick();
        assertEquals(server.store.find("users", "userName", "太郎").get("userId").toString(),
                shadowOf(app).getNextStartedActivity().getStringExtra("USER_ID")); // the latest visit comes first

        home.findViewById(R.id.ll_praise).performClick();
        MyPraisedDataDetailActivity likes = Robolectric.buildActivity(MyPraisedDataDetailActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        Ui.until(() -> ReflectionHelpers.getField(likes, "dataList") != null);
        List<InputData> perDay = ReflectionHelpers.getField(likes, "dataList");
        assertEquals(8, perDay.size()); // the 7 days before yesterday's end, day by day
        assertEquals(1, perDay.stream().mapToInt(InputData::getValue).sum());
    }
}
