/*
 * Plays downloaded lessons in MediaPlayerActivity against Robolectric's ShadowMediaPlayer, whose
 * clock moves only when the test idles the main looper. It checks the seek bar, the title and the
 * place CoursePlayHistoryDao stores.
 */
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
        // MediaInfo(5000, 200): the file lasts 5000 ms and takes 200 ms to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(LESSON), new ShadowMediaPlayer.MediaInfo(5000, 200));
        Intent intent = MediaPlayerActivity.createIntentWithVideoName(RuntimeEnvironment.getApplication(),
                LESSON, "LOCAL_VIDEO", "第一课", -1);
        ActivityController<MediaPlayerActivity> controller = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup();
        MediaPlayerActivity activity = controller.get();
        SeekBar seekBar = activity.findViewById(R.id.skbProgress);
        TextView title = activity.findViewById(R.id.tv_title);

        // After 2500 ms, less the 200 ms of preparation, about 2300 ms have played, so the bar
        // stands strictly between 0 and its max.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("第一课", title.getText().toString());
        assertEquals(5000, seekBar.getMax());
        assertTrue(seekBar.getProgress() > 0 && seekBar.getProgress() < 5000);

        // Four more seconds run past the 5000 ms end, so the bar must sit exactly at max.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(5000, seekBar.getProgress());
        // Pause, stop and destroy run in order, as when the user leaves the screen.
        controller.pause().stop().destroy();
        // Closing keeps where the lesson stopped.
        assertEquals(5000, CoursePlayHistoryDao.getInstance(activity).getProgress(LESSON));
    }

    /** A lesson reopened at its saved place, then paused and played again, carries on from where it was paused. */
    @Test
    public void pausedLessonCarriesOnWhereItWasPaused() {
        String lesson = "/storage/emulated/0/peiyin/download/N5/第二课.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(lesson), new ShadowMediaPlayer.MediaInfo(20000, 200));
        CoursePlayHistoryDao history = CoursePlayHistoryDao.getInstance(RuntimeEnvironment.getApplication());
        // A history row at 2000 ms makes the activity open the lesson there instead of at 0.
        history.insertNew(lesson);
        history.updateProgress(lesson, 2000);
        Intent intent = MediaPlayerActivity.createIntentWithVideoName(RuntimeEnvironment.getApplication(),
                lesson, "LOCAL_VIDEO", "第二课", -1);
        MediaPlayerActivity activity = Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup().get();
        SeekBar seekBar = activity.findViewById(R.id.skbProgress);
        // 5 s later, playback stands near 2000 + 5000 - 200 = 6800 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // The first click pauses and the second plays again.
        activity.findViewById(R.id.image_pause).performClick();
        activity.findViewById(R.id.image_pause).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        // A restart from the saved 2000 ms would reach only about 3200 ms after 1.2 s, so a value
        // above 6000 means playback carried on from about 6800.
        assertTrue(seekBar.getProgress() > 6000);
    }
}
