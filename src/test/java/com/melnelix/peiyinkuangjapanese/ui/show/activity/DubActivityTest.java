package com.melnelix.peiyinkuangjapanese.ui.show.activity;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.SettingUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Map;

import testsupport.Backend;
import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** the dub screen of a clip records a line, and the take lands in the dub track at the line's time */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp")
public class DubActivityTest {
    public static final short VOICE = 1000;

    @After
    public void quiet() {
        ShadowAudioRecord.clearSource();
    }

    /** a microphone that hears VOICE at the pace of 44.1 kHz stereo 16-bit */
    public static void microphone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean block) {
                for (int i = offset; i + 1 < offset + size; i += 2) {
                    data[i] = (byte) VOICE;
                    data[i + 1] = (byte) (VOICE >> 8);
                }
                try {
                    Thread.sleep(Math.max(1, size * 1000L / (44100 * 4)));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    /** logs in (with a microphone and the device's media layer) and opens clip 101's page */
    public static VideoDetailActivity openClipPage() {
        return openClipPage(Backend.loginTestUser());
    }

    /** the same, logged in with the answer login gave */
    public static VideoDetailActivity openClipPage(Map<String, Object> login) {
        Application app = RuntimeEnvironment.getApplication();
        SettingUtil.saveUserInfo(app, login);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        microphone();
        // the device's media layer: the clip and its sound last 12 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(12000, 0));
        VideoDetailActivity page = Robolectric.buildActivity(VideoDetailActivity.class,
                VideoDetailActivity.getJumpIntent(app, "101")).setup().get();
        TextView title = page.findViewById(R.id.tv_video_name);
        Ui.until(() -> "雨の日の約束".equals(title.getText().toString()));
        return page;
    }

    /** taps 我要配音 on clip 101's page: the dub screen it starts, ready to record every role alone */
    public static DubActivity openDubScreen() {
        return openDubScreen(Backend.loginTestUser(), "全部角色");
    }

    /** the same, logged in with the answer login gave, taking the roles' popups' choices in turn */
    public static DubActivity openDubScreen(Map<String, Object> login, String... choices) {
        VideoDetailActivity page = openClipPage(login);
        page.findViewById(R.id.tv_jump).performClick();
        DubActivity dub = Ui.next(DubActivity.class);
        ListView lines = dub.findViewById(R.id.ctrLsv);
        for (String choice : choices) {
            Ui.tapInPopup(choice);
        }
        Ui.until(() -> lines.getChildCount() > 1 && lines.getChildAt(1).findViewById(R.id.iv_talk).isEnabled()
                && new File(GlobalUtil.DUB_FILE_PATH + "101/bgm_copy.pcm").exists());
        return dub;
    }

    /** records line n (its talk button) and waits until its take is in the track at byte offset at */
    public static void record(DubActivity dub, int n, long at) throws Exception {
        ListView lines = dub.findViewById(R.id.ctrLsv);
        View[] row = new View[1];
        Ui.until(() -> {
            int i = n - lines.getFirstVisiblePosition();
            row[0] = i >= 0 && i < lines.getChildCount() ? lines.getChildAt(i) : null;
            if (row[0] == null) {
                lines.setSelection(n); // scrolls the line into view
            }
            return row[0] != null && row[0].findViewById(R.id.iv_talk).isEnabled();
        });
        Ui.tapShown(row[0].findViewById(R.id.iv_talk));
        File track = new File(GlobalUtil.DUB_FILE_PATH + "101/bgm_copy.pcm");
        Ui.until(() -> sampleAt(track, at) == VOICE);
    }

    /** scrolls down to the 合成预览 button at the foot of the lines (the app may scroll back to a line meanwhile) and taps it */
    public static void preview(DubActivity dub) {
        ListView lines = dub.findViewById(R.id.ctrLsv);
        Ui.until(() -> {
            lines.setSelection(lines.getCount() - 1);
            return Ui.find(lines, "合成预览") != null;
        });
        Ui.tap(dub, "合成预览");
    }

    @Test
    public void recordedLineLandsInTrackAtItsTime() throws Exception {
        DubActivity dub = openDubScreen();
        // line 2 begins at 3 s: 3 * 176400 bytes into the 44.1 kHz stereo track
        record(dub, 1, 529200);
        // and only there: silence at 2.9 s and after the line's end (5.5 s)
        File track = new File(GlobalUtil.DUB_FILE_PATH + "101/bgm_copy.pcm");
        assertEquals(0, sampleAt(track, 511560));
        assertEquals(0, sampleAt(track, 987840));
    }

    /** previewing before every line is recorded goes back to the first unrecorded line instead */
    @Test
    public void previewWaitsForEveryLine() throws Exception {
        DubActivity dub = openDubScreen();
        record(dub, 0, 0);
        preview(dub);
        Ui.until(() -> "请完成所有录音".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** I take 健太 and start inviting someone for 美咲, cancel, and dub at once: 美咲's lines stay the partner's */
    @Test
    public void dubbingAtOnceAfterACancelledInviteKeepsThePartnerRole() {
        VideoDetailActivity page = openClipPage();
        page.findViewById(R.id.tv_jump).performClick();
        DubActivity dub = Ui.next(DubActivity.class);
        Ui.tapInPopup("健太  (女)");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_rule_2).performClick();
        Ui.started(FansSelectActivity.class); // back without choosing anyone
        Ui.tapInPopup("取消");
        Ui.tapInPopup("(男)  美咲");
        ListView lines = dub.findViewById(R.id.ctrLsv);
        Ui.until(() -> lines.getChildCount() > 1 && lines.getChildAt(1).findViewById(R.id.iv_talk).isEnabled()
                && new File(GlobalUtil.DUB_FILE_PATH + "101/bgm_copy.pcm").exists());
        assertEquals(View.INVISIBLE, lines.getChildAt(0).findViewById(R.id.iv_talk).getVisibility());
    }

    public static int sampleAt(File file, long offset) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            if (in.length() < offset + 2) {
                return -1;
            }
            in.seek(offset);
            return (short) (in.read() | in.read() << 8);
        } catch (Exception e) {
            return -1;
        }
    }
}
