package com.melnelix.peiyinkuangjapanese.ui.music.activity;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.music.service.MusicPlayService;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;

import backend.StandInServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import testsupport.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicMainActivityTest {
    private static StandInServer server;
    private Application app;
    private Map<String, Object> user;

    @BeforeClass
    public static void backend() {
        server = Backend.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        user = Backend.loginTestUser();
        SettingUtil.saveUserInfo(app, user);
    }

    private static String text(MusicMainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** job 53: a song with its comments, a like that reaches the server, and playback through the music service */
    @Test
    public void listenAndLikeASong() {
        if (server.store.has("musicPraise", user.get("userId"), 811)) {
            server.store.toggle("musicPraise", user.get("userId"), 811);
        }
        MusicMainActivity song = Robolectric.buildActivity(MusicMainActivity.class,
                MusicMainActivity.getJumpIntent(app, "811")).setup().get();
        Backend.idleUntil(() -> "マリーゴールド".equals(text(song, R.id.tv_title)));
        RecyclerView comments = song.findViewById(R.id.rcv);
        assertTrue(comments.getAdapter().getItemCount() >= 1);
        int praises = (Integer) server.store.find("music", "musicId", 811).get("praiseCount");

        song.findViewById(R.id.ll_music_praise).performClick();
        Backend.idleUntil(() -> server.store.has("musicPraise", user.get("userId"), 811));
        Backend.idleUntil(() -> ("喜欢 (" + (praises + 1) + ")").equals(text(song, R.id.tv_music_praise)));

        song.findViewById(R.id.iv_music_play).performClick();
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals(MusicPlayService.class.getName(), play.getComponent().getClassName());
        assertEquals("MusicPlayService.INIT_PLAY", play.getAction());
    }
}
