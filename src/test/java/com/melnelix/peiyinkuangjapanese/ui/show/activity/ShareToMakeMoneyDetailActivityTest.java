package com.melnelix.peiyinkuangjapanese.ui.show.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Map;

import backend.StandInServer;
import testsupport.Backend;
import testsupport.Pages;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareToMakeMoneyDetailActivityTest {

    @BeforeClass
    public static void backend() {
        Backend.start();
    }

    @Before
    public void media() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
    }

    /** job 22: from the bounty page I pick one of my dubs, keep the first template, write a line and share the page */
    @Test
    public void shareMyDubOnATemplate() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, Object> me = Backend.loginTestUser();
        SettingUtil.saveUserInfo(app, me);
        StandInServer server = Backend.start();

        ShareToMakeMoneyDetailActivity detail = Robolectric.buildActivity(ShareToMakeMoneyDetailActivity.class,
                new Intent(app, ShareToMakeMoneyDetailActivity.class)).setup().get();
        Ui.until(() -> ((RecyclerView) detail.findViewById(R.id.rcv)).getAdapter() != null);
        detail.findViewById(R.id.ll_to_share).performClick();
        View picker = shadowOf(app).getLatestPopupWindow().getContentView();
        RecyclerView myDubs = picker.findViewById(R.id.rcv);
        Ui.until(() -> myDubs.getAdapter() != null);
        Pages.row(myDubs, 0, 0).performClick();
        ShareToMakeMoneyActivity share = Ui.next(ShareToMakeMoneyActivity.class);
        RecyclerView templates = share.findViewById(R.id.rcv);
        Ui.until(() -> templates.getAdapter() != null);
        ((EditText) share.findViewById(R.id.edt_dec)).setText("听听我的日语配音");
        share.findViewById(R.id.ll_share).performClick();
        Ui.until(() -> !server.store.all("shareDub").isEmpty());
        Map<String, Object> page = server.store.all("shareDub").get(0);
        assertEquals("听听我的日语配音", page.get("remark"));
        assertEquals(String.valueOf(server.store.all("shareTemplate").get(0).get("templatePath")), page.get("templatePath"));
        assertEquals(me.get("userId").toString(), String.valueOf(server.store.find("dub", "dubId", page.get("dubId")).get("createId")));
    }
}
