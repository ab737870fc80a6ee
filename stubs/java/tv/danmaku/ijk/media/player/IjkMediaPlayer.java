// Stand-in for ijkplayer's IjkMediaPlayer (a native FFmpeg player, not served): plays through android.media.MediaPlayer.
package tv.danmaku.ijk.media.player;

import android.media.PlaybackParams;

public class IjkMediaPlayer extends AndroidMediaPlayer {
    public static final int IJK_LOG_ERROR = 6;
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private float speed = 1.0f;

    /** FFmpeg's log level has no counterpart in android.media. */
    public static void native_setLogLevel(int level) {
    }

    /** FFmpeg demuxer/decoder options have no counterpart in android.media; they are not applied. */
    public void setOption(int category, String name, long value) {
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        if (isPlaying()) {
            applySpeed();
        }
    }

    @Override
    public void start() {
        super.start();
        if (speed != 1.0f) {
            applySpeed();
        }
    }

    private void applySpeed() {
        try {
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        } catch (IllegalStateException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
