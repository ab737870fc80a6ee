/*
 * Plays a clip through NiceVideoPlayer with its Tx controller and checks the seek bar and time
 * labels at the midpoint and at the end. The main looper only advances when idleFor is called, so
 * playback and the controller refresh move in set steps.
 */
package com.xiao.nicevideoplayer;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnelix.peiyinkuangjapanese.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NiceVideoPlayerTest {
    /**
     * The URL only serves as the key that the shadow media info is registered under. setUp must
     * get the very same string for the player to find that info.
     */
    private static final String CLIP = "https://media.example/Video/grammar/lesson1.mp4";

    /** A clip set up as the grammar and dub screens do it plays to its end, its progress shown on the controls. */
    @Test
    public void clipPlaysToItsEndReportingProgress() {
        // Robolectric's MediaPlayer plays a source it has media info for: 6 s long, ready after 0.2 s.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(CLIP), new ShadowMediaPlayer.MediaInfo(6000, 200));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NiceVideoPlayer player = new NiceVideoPlayer(activity);
        activity.setContentView(player);
        player.setPlayerType(NiceVideoPlayer.TYPE_IJK);
        player.setUp(CLIP, null);
        TxVideoPlayerController controller = new TxVideoPlayerController(activity);
        controller.setTitle("第一课");
        player.setController(controller);
        // Starting does not advance time yet; the looper stays paused until it is idled.
        player.start();
        SeekBar seek = controller.findViewById(R.id.nice_seek);
        TextView position = controller.findViewById(R.id.nice_position);
        TextView duration = controller.findViewById(R.id.nice_duration);

        // 200 ms of preparing plus 3000 ms of play puts playback at 3000 of 6000 ms. That is near
        // 50 % on the seek bar and 00:02 or 00:03 on the label, depending on when the last refresh
        // ran.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));
        assertTrue(player.isPlaying());
        // Half way through, give or take the quarter-second refresh.
        assertTrue(seek.getProgress() >= 45 && seek.getProgress() <= 52);
        assertTrue(position.getText().toString().matches("00:0[23]"));
        assertEquals("00:06", duration.getText().toString());

        // By now 7200 ms in total have passed, beyond the 6200 ms needed to prepare and play the
        // whole clip. So the player has completed, and the controls are expected to show the full
        // length.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(player.isCompleted());
        assertEquals(100, seek.getProgress());
        assertEquals("00:06", position.getText().toString());
        assertEquals(View.VISIBLE, controller.imageView().getVisibility());
    }
}
