package com.melnelix.peiyinkuangjapanese.base;

import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.melnelix.peiyinkuangjapanese.R;
import com.melnelix.peiyinkuangjapanese.ui.elective.database.CoursePlayHistoryDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerActivityTest {
    private static final String LESSON = "/storage/emulated/0/peiyin/download/N5/第一课.mp4";

    /** A downloaded lesson opened from the download list plays to its end, the bar and clock following it. */
    @Test
    public void downloadedLessonPlaysToItsEndShowingProgress() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LESSON), new ShadowMediaPlayer.MediaInfo(5000, 200));
        Intent intent = MediaPlayerActivity.createIntentWithVideoName(RuntimeEnvironment.getApplication(),
                LESSON, "LOCAL_VIDEO", "第一课", -1);
        ActivityController<MediaPlayerActivity> controller = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup();
        MediaPlayerActivity activity = controller.get();
        SeekBar seekBar = activity.findViewById(R.id.skbProgress);
        TextView title = activity.findViewById(R.id.tv_title);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("第一课", title.getText().toString());
        assertEquals(5000, seekBar.getMax());
        assertTrue(seekBar.getProgress() > 0 && seekBar.getProgress() < 5000);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(5000, seekBar.getProgress());
        controller.pause().stop().destroy();
        // Closing keeps where the lesson stopped.
        assertEquals(5000, CoursePlayHistoryDao.getInstance(activity).getProgress(LESSON));
    }
}
