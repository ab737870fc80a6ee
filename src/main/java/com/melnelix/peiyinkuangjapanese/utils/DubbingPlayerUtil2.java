/*
 * Plays one URL in a loop on a SurfaceView through an AndroidMediaPlayer. create stores the URL
 * and the view's holder, registers a surface callback, then builds the player and starts
 * asynchronous preparation. When preparation completes, the player is bound to the holder, the
 * optional prepare-finish listener fires, and playback starts. The player, holder and callback are
 * shared state that stop tears down together, so after stop every playback method does nothing
 * until create is called again.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.media.AudioManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class DubbingPlayerUtil2 {

    public static final String NETWORK_VIDEO = "NETWORK_VIDEO";

    public String url;
    private IMediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private SurfaceHolder.Callback2 callback2;

    /**
     * Must run before any other method; url is stored first because initMediaPlayer reads it when
     * it sets the data source.
     */
    public void create(String url, SurfaceView surfaceView) {
        this.url = url;
        this.surfaceHolder = surfaceView.getHolder();
        initSurfaceView();
    }

    private void initSurfaceView() {
        callback2 = new SurfaceHolder.Callback2() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                LogUtil.i("surfaceCreated");
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                LogUtil.i("surfaceChanged:"+"width="+width+" height="+height);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                LogUtil.i("surfaceDestroyed");
            }

            @Override
            public void surfaceRedrawNeeded(SurfaceHolder holder) {
                LogUtil.i("surfaceRedrawNeeded");
                try {
                    // Rebinds the player to the holder asking for a redraw; a NullPointerException
                    // when the player is not yet built or has been released is caught and only
                    // printed.
                    mediaPlayer.setDisplay(holder);
                } catch (IllegalArgumentException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        };

        // The callback is registered before the player exists, which is why the redraw handler
        // must tolerate a null player.
        surfaceHolder.addCallback(callback2);
        initMediaPlayer();
    }

    private void initMediaPlayer() {
        mediaPlayer = new AndroidMediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Looping is on, so reaching the end restarts the clip rather than ending playback.
        mediaPlayer.setLooping(true);
        //准备监听
        mediaPlayer.setOnPreparedListener(iMediaPlayer -> {
            try {
                mediaPlayer.setDisplay(surfaceHolder);
            } catch (IllegalArgumentException | NullPointerException e) {
                e.printStackTrace();
                LogUtil.e("mediaPlayer绑定Holder出错:" + e.toString());
                return;
            }
            if (onMediaPrepareFinish != null) {
                onMediaPrepareFinish.mediaPrepareFinish();
            }
            start();
        });

        try {
            mediaPlayer.setDataSource(url);
            // prepareAsync returns at once and the prepared listener runs later; an IOException
            // from setDataSource is only printed, so no prepared callback or listener call
            // follows.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when there is no player or when isPlaying throws, so callers read a failure as
     * not playing.
     */
    public boolean isPlay() {
        boolean playing = false;
        if (mediaPlayer != null) {
            try {
                playing = mediaPlayer.isPlaying();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return playing;
    }

    public IMediaPlayer getMediaPlayer() {
        return mediaPlayer;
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

    public void seekTo(int time) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(time);
        }
    }

    public void setOnMediaPrepareFinishListener(OnMediaPrepareFinish mediaPrepareFinish) {
        this.onMediaPrepareFinish = mediaPrepareFinish;
    }

    /**
     * stop clears this listener, so it must be set again after a new create.
     */
    private OnMediaPrepareFinish onMediaPrepareFinish;

    /**
     * The same level goes to both channels, converted from int to float.
     */
    public void setVolume(int i) {
        if(mediaPlayer != null){
            mediaPlayer.setVolume((float) i, (float)i);
        }
    }

    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    /**
     * Mutes, seeks to the given position, and calls start only when paused, so calling it during
     * playback just jumps to the new position.
     */
    public void startToDub(int time) {
        setVolume(0);
        seekTo(time);
        if (!isPlay()) {
            start();
        }
    }

    /**
     * Runs the same steps as startToDub: mute, seek, then start only if not already playing.
     */
    public void startToPlay(int time) {
        setVolume(0);
        seekTo(time);
        if (!isPlay()) {
            start();
        }
    }

    /**
     * Listeners and the surface are detached before reset and release. The field is then nulled so
     * later calls become no-ops, and the surface callback is removed so redraws no longer reach
     * this player.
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
     * Only mutes; playback and position continue unchanged.
     */
    public void stopToDub() {
        setVolume(0);
    }

    public interface OnMediaPrepareFinish {
        void mediaPrepareFinish();
    }

}
