/*
 * Wraps an IjkMediaPlayer that loops a video from a URL onto a SurfaceView and is muted for
 * dubbing. create must come first: it stores the URL and the view's holder, registers a holder
 * callback and starts asynchronous preparation. When preparation finishes the player is bound to
 * the holder, the listener is notified and playback starts. The control methods check the shared
 * player field for null and do nothing before create or after stop, which releases the player and
 * unregisters the callback.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.media.AudioManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class DubbingPlayerUtil {

    public static final String NETWORK_VIDEO = "NETWORK_VIDEO";

    public String url;
    private IMediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private SurfaceHolder.Callback2 callback2;
    private OnMediaPrepareFinish onMediaPrepareFinish;

    /**
     * Accurate seek makes seekTo land on the requested position rather than a nearby keyframe; the
     * format options limit how much of the stream is probed before playback.
     */
    private void initMediaPlayer() {
        mediaPlayer = new IjkMediaPlayer();
        ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1L);
        ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "analyzemaxduration", 100L);
        ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 10240L);
        ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1L);
        ((IjkMediaPlayer) mediaPlayer).setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", 1L);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setLooping(true);
        // Runs when prepareAsync completes; the display is bound here, so the holder must already
        // exist. If binding throws, the listener is not called and playback does not start.
        mediaPlayer.setOnPreparedListener(iMediaPlayer -> {
            try {
                mediaPlayer.setDisplay(surfaceHolder);
            } catch (IllegalArgumentException | NullPointerException e) {
                e.printStackTrace();
                LogUtil.e("mediaPlayer绑定Holder出错:"+e.toString());
                return;
            }
            if (onMediaPrepareFinish != null) {
                onMediaPrepareFinish.mediaPrepareFinish();
            }
            start();
        });
        // Only IOException is caught; in that case preparation never starts and the prepared
        // listener never fires.
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires surfaceHolder to be set; the callback only logs, except on redraw, where it rebinds
     * the player to the holder.
     */
    private void initSurfaceView() {
        callback2 = new SurfaceHolder.Callback2() {
            @Override
            public void surfaceRedrawNeeded(SurfaceHolder holder) {
                LogUtil.e("surfaceRedrawNeeded");
                try {
                    mediaPlayer.setDisplay(holder);
                } catch (IllegalArgumentException | NullPointerException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                LogUtil.e("surfaceCreated");
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                LogUtil.e("surfaceChanged:width=" + width + " height=" + height);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                LogUtil.e("surfaceDestroyed");
            }
        };
        surfaceHolder.addCallback(callback2);
        initMediaPlayer();
    }

    /**
     * surfaceView must be non-null since getHolder is called on it; preparation begins
     * immediately.
     */
    public void create(String url, SurfaceView surfaceView) {
        this.url = url;
        surfaceHolder = surfaceView.getHolder();
        initSurfaceView();
    }

    /**
     * Null before create or after stop.
     */
    public IMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * Exceptions from the player are printed and reported as not playing.
     */
    public boolean isPlay() {
        if (mediaPlayer != null) {
            try {
                return mediaPlayer.isPlaying();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void pause() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void reset() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
    }

    public void seekTo(int ms) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(ms);
        }
    }

    public void setOnMediaPrepareFinishListener(OnMediaPrepareFinish onMediaPrepareFinish) {
        this.onMediaPrepareFinish = onMediaPrepareFinish;
    }

    /**
     * 0 mutes both channels.
     */
    public void setVolume(int volume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * Mutes, seeks, and starts only if not already playing, so repeated calls just move the
     * position.
     */
    public void startToDub(int ms) {
        setVolume(0);
        seekTo(ms);
        if (!isPlay()) {
            start();
        }
    }

    /**
     * Performs the same steps as startToDub, including muting.
     */
    public void startToPlay(int ms) {
        setVolume(0);
        seekTo(ms);
        if (!isPlay()) {
            start();
        }
    }

    /**
     * Listeners and surface are detached before reset and release so no callback reaches a
     * released player; nulling the field turns later calls into no-ops, and surfaceHolder is
     * non-null here because a player exists only after create. A new create is needed to play
     * again.
     */
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.setOnSeekCompleteListener(null);
            mediaPlayer.setOnInfoListener(null);
            mediaPlayer.setOnPreparedListener(null);
            onMediaPrepareFinish = null;
            mediaPlayer.setSurface(null);
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            surfaceHolder.removeCallback(callback2);
            callback2 = null;
        }
    }

    /**
     * Only mutes; looping playback continues.
     */
    public void stopToDub() {
        setVolume(0);
    }

    /**
     * Called from the prepared listener after the display is bound and just before start.
     */
    public interface OnMediaPrepareFinish {
        void mediaPrepareFinish();
    }

}
