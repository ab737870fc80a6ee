/*
 * Drives the song page and the song upload screen under Robolectric against a backend started once
 * for the class, with a user logged in and saved in settings before each test. Each test opens an
 * activity, clicks its views, waits with Ui.until for asynchronous answers, then checks the
 * server's store or the intents the app started. The upload tests share chooseSongAndCover, which
 * answers the audio picker, the photo picker and the crop screen in the order the upload screen
 * starts them. Seeded records a test changes are put back, or set to a known state before use, so
 * the tests can run in any order.
 */
package com.melnelix.peiyinkuangjapanese.ui.music.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.music.service.MusicPlayService;
import com.melnelix.peiyinkuangjapanese.ui.personalCenter.activity.MyMusicActivity;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;
import com.melnelix.peiyinkuangjapanese.view.customView.EditClearView;

import backend.StandInServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import java.util.Map;

import testsupport.Backend;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
        // The cast throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** a song with its comments, a like that reaches the server, and playback through the music service */
    @Test
    public void listenAndLikeASong() {
        // The click below must add a like, so a like left by an earlier test or run is toggled off
        // first; otherwise the click would remove it and the wait for the like to reach the server
        // would never end.
        if (server.store.has("musicPraise", user.get("userId"), 811)) {
            server.store.toggle("musicPraise", user.get("userId"), 811);
        }
        MusicMainActivity song = Robolectric.buildActivity(MusicMainActivity.class,
                MusicMainActivity.getJumpIntent(app, "811")).setup().get();
        // The title appears only once the song detail has arrived, so the comment list is read
        // after this wait.
        Ui.until(() -> "マリーゴールド".equals(text(song, R.id.tv_title)));
        RecyclerView comments = song.findViewById(R.id.rcv);
        assertTrue(comments.getAdapter().getItemCount() >= 1);
        // Read before the click so the expected label is one more than the stored count: 5 likes
        // means the label must read "喜欢 (6)" after the click.
        int praises = (Integer) server.store.find("music", "musicId", 811).get("praiseCount");

        song.findViewById(R.id.ll_music_praise).performClick();
        Ui.until(() -> server.store.has("musicPraise", user.get("userId"), 811));
        Ui.until(() -> ("喜欢 (" + (praises + 1) + ")").equals(text(song, R.id.tv_music_praise)));

        song.findViewById(R.id.iv_music_play).performClick();
        // Playback is asked of MusicPlayService through a started service intent, whose class and
        // action are checked here.
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals(MusicPlayService.class.getName(), play.getComponent().getClassName());
        assertEquals("MusicPlayService.INIT_PLAY", play.getAction());
    }

    /** a song listened to 12000 times shows the count as 1.2万 */
    @Test
    public void listenCountInTenThousands() {
        Map<String, Object> music = server.store.find("music", "musicId", 811);
        // put returns the old value, which the finally block writes back so other tests see the
        // seeded count.
        Object readCount = music.put("readCount", 12000);
        try {
            MusicMainActivity song = Robolectric.buildActivity(MusicMainActivity.class,
                    MusicMainActivity.getJumpIntent(app, "811")).setup().get();
            Ui.until(() -> "マリーゴールド".equals(text(song, R.id.tv_title)));
            // 12000 is shown in units of ten thousand: 12000 / 10000 = 1.2, giving "1.2万".
            assertEquals("1.2万", text(song, R.id.tv_listen_count));
        } finally {
            music.put("readCount", readCount);
        }
    }

    /** upload my song: my music -> upload, an mp3 and a cropped cover are chosen, the song is sent in three steps */
    @Test
    public void uploadMySong() throws Exception {
        // Starts from the my-music page: clicking tv_todo starts the upload screen, which Ui.next
        // then builds.
        MyMusicActivity mine = Robolectric.buildActivity(MyMusicActivity.class).setup().get();
        mine.findViewById(R.id.tv_todo).performClick();
        MusicUploadActivity up = Ui.next(MusicUploadActivity.class);

        chooseSongAndCover(up, "hanabi.mp3");

        ((EditClearView) up.findViewById(R.id.edtcv_music_name)).setText("花火");
        ((EditClearView) up.findViewById(R.id.edtcv_music_singer)).setText("あいみょん");
        ((EditClearView) up.findViewById(R.id.edtcv_music_country)).setText("日本");
        ((EditText) up.findViewById(R.id.edt_command_dec)).setText("夏の歌");
        View send = up.findViewById(R.id.tv_music_upload);
        // The click is made only after the screen has enabled the send view.
        Ui.until(send::isEnabled);
        send.performClick();
        // The song is sent in steps, so the test waits for the record to exist; non-empty
        // musicPath and coverPath show that both files reached the server.
        Ui.until(() -> !server.store.where("music", Map.of("musicName", "花火")).isEmpty());
        Map<String, Object> song = server.store.where("music", Map.of("musicName", "花火")).get(0);
        assertEquals("あいみょん", song.get("singerName"));
        assertTrue(String.valueOf(song.get("musicPath")).length() > 0);
        assertTrue(String.valueOf(song.get("coverPath")).length() > 0);
    }

    /** upload my song: a singer picked from the suggestions and then typed over is not the song's singer */
    @Test
    public void retypedSingerIsNotThePickedOne() throws Exception {
        // Gives singer 801 a nationality, so its suggestion reads as the name followed by " - 日本",
        // the text tapped below.
        server.store.find("singer", "singerId", 801).put("nationality", "日本");
        MusicUploadActivity up = Robolectric.buildActivity(MusicUploadActivity.class).setup().get();
        chooseSongAndCover(up, "yoru.mp3");

        EditClearView singer = up.findViewById(R.id.edtcv_music_singer);
        // Typing a prefix brings up the singer suggestions, one of which is picked; typing a
        // different name afterwards must drop the picked singer, so the stored song has the typed
        // name and no singerId.
        singer.setText("あい");
        Ui.tapInPopup("あいみょん - 日本");
        singer.setText("ヨルシカ");
        ((EditClearView) up.findViewById(R.id.edtcv_music_name)).setText("ただ君に晴れ");
        ((EditClearView) up.findViewById(R.id.edtcv_music_country)).setText("日本");
        ((EditText) up.findViewById(R.id.edt_command_dec)).setText("雨上がりの歌");
        View send = up.findViewById(R.id.tv_music_upload);
        Ui.until(send::isEnabled);
        send.performClick();
        Ui.until(() -> !server.store.where("music", Map.of("musicName", "ただ君に晴れ")).isEmpty());
        Map<String, Object> song = server.store.where("music", Map.of("musicName", "ただ君に晴れ")).get(0);
        assertEquals("ヨルシカ", song.get("singerName"));
        assertNull(song.get("singerId"));
    }

    /** upload my song: a crop screen that answers with its output Uri still gives the song its cover */
    @Test
    public void uploadMySongWhenTheCropAnswersWithItsUri() throws Exception {
        MusicUploadActivity up = Robolectric.buildActivity(MusicUploadActivity.class).setup().get();
        // true makes the crop screen answer with its output Uri instead of an empty intent.
        chooseSongAndCover(up, "lemon.mp3", true);

        ((EditClearView) up.findViewById(R.id.edtcv_music_name)).setText("レモン");
        ((EditClearView) up.findViewById(R.id.edtcv_music_singer)).setText("米津玄師");
        ((EditClearView) up.findViewById(R.id.edtcv_music_country)).setText("日本");
        ((EditText) up.findViewById(R.id.edt_command_dec)).setText("夢ならばどれほど");
        View send = up.findViewById(R.id.tv_music_upload);
        Ui.until(send::isEnabled);
        send.performClick();
        Ui.until(() -> !server.store.where("music", Map.of("musicName", "レモン")).isEmpty());
        Map<String, Object> song = server.store.where("music", Map.of("musicName", "レモン")).get(0);
        assertTrue(String.valueOf(song.get("coverPath")).length() > 0);
    }

    private void chooseSongAndCover(MusicUploadActivity up, String fileName) throws Exception {
        chooseSongAndCover(up, fileName, false);
    }

    /** picks an mp3 of that name as the song, and a picture that is cropped as its cover (the crop answering with its output Uri, or with none) */
    private void chooseSongAndCover(MusicUploadActivity up, String fileName, boolean cropGivesUri) throws Exception {
        // 2048 zero bytes in the cache dir serve as the song file, and the same file is also
        // returned as the picked picture.
        File mp3 = new File(app.getCacheDir(), fileName);
        Files.write(mp3.toPath(), new byte[2048]);
        up.findViewById(R.id.tv_add_music).performClick();
        // The screen starts each picker for a result; the test takes the started intent and
        // answers it with the file's Uri, first for the audio, then for the photo.
        ShadowActivity.IntentForResult audio = shadowOf(up).getNextStartedActivityForResult();
        shadowOf(up).receiveResult(audio.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(mp3)));
        up.findViewById(R.id.fl_select_pic).performClick();
        ShadowActivity.IntentForResult photo = shadowOf(up).getNextStartedActivityForResult();
        shadowOf(up).receiveResult(photo.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(mp3)));
        // Answering the photo request makes the screen start the crop request, which is taken
        // next.
        ShadowActivity.IntentForResult crop = shadowOf(up).getNextStartedActivityForResult();
        // The crop writes to the Uri the screen passed in EXTRA_OUTPUT, so the test writes 512
        // bytes there to be the cropped cover before answering.
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(out.getPath()).toPath(), new byte[512]);
        // Answering with or without the output Uri covers both ways a crop screen may reply; the
        // cover must be found either way.
        shadowOf(up).receiveResult(crop.intent, Activity.RESULT_OK, cropGivesUri ? new Intent().setData(out) : new Intent());
    }
}
