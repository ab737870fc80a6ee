/*
 * Walks the speaking practice path from SpeakFragment through scenes, themes and a sentence list,
 * and checks what each action leaves in the backend's store or on screen. Every test starts with a
 * logged-in test user and a media player that reports 3 s for any source. host() attaches a
 * fragment to a bare FragmentActivity. rows() reads the item count of the R.id.rcv list, and
 * list() returns that list laid out so that view holders exist for
 * findViewHolderForAdapterPosition().
 */
package com.melnelix.peiyinkuangjapanese.ui.fragment;

import android.Manifest;
import android.app.Application;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.speak.activity.SpeakCollectFragment;
import com.melnelix.peiyinkuangjapanese.ui.speak.activity.ThemeTypeActivity;
import com.melnelix.peiyinkuangjapanese.ui.speak.activity.TopicTypeActivity;
import com.melnelix.peiyinkuangjapanese.ui.speak.adapter.TopicTypeAdapter;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;

import backend.StandInServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Map;

import testsupport.Backend;
import testsupport.Rows;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SpeakFragmentTest {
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
        // 3000 ms with no preparation delay lets a sentence start playing straight away.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        user = Backend.loginTestUser();
        SettingUtil.saveUserInfo(app, user);
    }

    private static FragmentActivity host(Fragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so requireView() works as soon as host()
        // returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    /** the list, laid out so that its rows exist */
    private static RecyclerView list(View root) {
        return Rows.loaded(root.findViewById(R.id.rcv));
    }

    private static int rows(View root) {
        RecyclerView.Adapter<?> a = ((RecyclerView) root.findViewById(R.id.rcv)).getAdapter();
        // Returning 0 until an adapter is set lets the polls below keep waiting instead of
        // failing.
        return a == null ? 0 : a.getItemCount();
    }

    /** scene, topic, listen to a sentence, collect it, record my own to compare, and find it among the collected sentences */
    @Test
    public void pickSceneAndTopicListenAndCollect() {
        SpeakFragment speak = new SpeakFragment();
        FragmentActivity host = host(speak);
        // Two scenes must load. Row 0 opens ThemeTypeActivity, whose two themes lead from row 0 to
        // TopicTypeActivity.
        Ui.until(() -> rows(speak.requireView()) == 2);
        list(speak.requireView()).findViewHolderForAdapterPosition(0).itemView.performClick();
        ThemeTypeActivity themes = Ui.next(ThemeTypeActivity.class);
        View themesRoot = themes.getWindow().getDecorView();
        Ui.until(() -> rows(themesRoot) == 2);
        list(themesRoot).findViewHolderForAdapterPosition(0).itemView.performClick();
        TopicTypeActivity sentences = Ui.next(TopicTypeActivity.class);
        View root = sentences.getWindow().getDecorView();
        Ui.until(() -> rows(root) == 2);
        TopicTypeAdapter.ViewHolder first = (TopicTypeAdapter.ViewHolder) list(root).findViewHolderForAdapterPosition(0);
        assertEquals("はじめまして。", first.tv_english.getText().toString());

        // This user's play records are counted before the tap, so the poll waits for exactly one
        // more.
        int plays = server.store.where("speakPlay", Map.of("createId", user.get("userId"))).size();
        first.iv_play.performClick();
        Ui.until(() -> server.store.where("speakPlay", Map.of("createId", user.get("userId"))).size() == plays + 1);

        // The ll2 entry of the more menu collects the sentence. The store must then hold a
        // statementCollect entry for this user with id 631.
        first.iv_more.performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.ll2).performClick();
        Ui.until(() -> server.store.has("statementCollect", user.get("userId"), 631));

        // The record permission is granted before the voice popup opens, because its record button
        // is pressed straight after.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        first.iv_more.performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll1).performClick();
        View voice = shadowOf(app).getLatestPopupWindow().getContentView();
        View record = voice.findViewById(R.id.iv_record);
        // The press is held from event time 0 to 1000 ms. After the release, the button that plays
        // the recording back must be visible.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        record.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(View.VISIBLE, voice.findViewById(R.id.iv_record_play).getVisibility());

        // The collected list is hosted on its own activity and must show at least one sentence.
        SpeakCollectFragment collected = new SpeakCollectFragment();
        host(collected);
        Ui.until(() -> rows(collected.requireView()) >= 1);
        assertTrue(rows(collected.requireView()) >= 1);
    }
}
