package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.show.activity.DubActivityTest;
import com.melnelix.peiyinkuangjapanese.ui.show.model.DubEntity;
import com.melnelix.peiyinkuangjapanese.utils.AudioManager;
import com.melnelix.peiyinkuangjapanese.utils.DubbingPlayerUtil2;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import testsupport.Ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CtrListAdapterTest {
    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    /** Dubbing a line: the take recorded on the line's record button lands in the dub track at the line's time. */
    @Test
    public void recordedLineIsMixedIntoTheDubTrackAtItsTime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        DubActivityTest.microphone();
        String videoId = "clip1";
        File folder = new File(GlobalUtil.DUB_FILE_PATH + videoId);
        folder.mkdirs();
        // The clip's sound decoded and muted: 4 s, 705600 bytes; the track the takes go into starts as a copy.
        byte[] silence = new byte[705600];
        Files.write(new File(folder, "bgm_mute.pcm").toPath(), silence);
        File track = new File(folder, "bgm_copy.pcm");
        Files.write(track.toPath(), silence);
        List<DubEntity> lines = new ArrayList<>();
        lines.add(new DubEntity(1000, 1300, "こんにちは<br>你好"));
        ListView listView = new ListView(app);
        CtrListAdapter adapter = new CtrListAdapter(app, lines, videoId, new DubbingPlayerUtil2(),
                AudioManager.getInstance(), 4000, silence.length, listView, 1);
        listView.setAdapter(adapter);

        View row = adapter.getView(0, null, listView);
        Ui.tapShown(row.findViewById(R.id.iv_talk));

        // The line is 300 ms long: recording stops by itself, then the take is mixed off the main thread.
        Ui.until(() -> DubActivityTest.sampleAt(track, 176400) != 0);
        // 1 s into 4 s of track is byte 176400: silence up to there, the voice from there on.
        assertEquals(0, DubActivityTest.sampleAt(track, 176396));
        assertEquals(DubActivityTest.VOICE, DubActivityTest.sampleAt(track, 176400));
        assertEquals(silence.length, track.length());
    }

    /** A line written with blank lines after its text (saved as "…<br><br>") shows that text and no second part. */
    @Test
    public void lineEndingInBlankLinesShowsItsText() {
        Application app = RuntimeEnvironment.getApplication();
        List<DubEntity> lines = new ArrayList<>();
        lines.add(new DubEntity(0, 2500, "雨、止まないね。<br><br>"));
        ListView listView = new ListView(app);
        CtrListAdapter adapter = new CtrListAdapter(app, lines, "clip1", new DubbingPlayerUtil2(),
                AudioManager.getInstance(), 4000, 705600, listView, 1);

        View row = adapter.getView(0, null, listView);

        assertEquals("雨、止まないね。", ((TextView) row.findViewById(R.id.tv_content_1)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.tv_content_2).getVisibility());
    }
}
