/*
 * Keeps one IjkMediaPlayer, reached through getInstance, for streaming audio from a URL.
 * initMediaPlayer builds the player on first use or resets the existing one, then sets the source
 * and prepares asynchronously. Once prepared, it starts playback, applies a speed chosen by type,
 * and notifies the start listener. A completion without looping calls playFinish and releases the
 * player, so the next initMediaPlayer builds a new one. Speed, type and listeners live on the
 * singleton and carry over from one track to the next.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.media.AudioManager;

import com.melnelix.peiyinkuangjapanese.utils.okhttp.OkHttpUtils;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * FMMusic音乐播放工具类
 */
public class FMMusicPlayerUtil {
    /**
     * Created lazily by getInstance on its first call and shared by every caller afterwards.
     */
    private static FMMusicPlayerUtil fmMusicPlayerUtil;
    private IMediaPlayer mediaPlayer;
    private boolean isPlay;
    private OnPlayFinish onPlayFinish;
    private OnPlayStart onPlayStart;
    /**
     * The latest buffering percentage reported by the player, from 0 to 100.
     */
    private int secondaryProgress;
    private float speed = 1.0f;//默认为1.0 调节音乐播放速度
    /**
     * Only stored and returned; this class never reads it to choose a speed.
     */
    private int speedPosition = 1;
    private int type = 0;//type 为0时按设定的速度播放，否则准备完成后以1倍速播放


    private FMMusicPlayerUtil() {}

    public static FMMusicPlayerUtil getInstance() {
        if (fmMusicPlayerUtil == null) {
            fmMusicPlayerUtil = new FMMusicPlayerUtil();
        }
        return fmMusicPlayerUtil;
    }

    public int getCurrentPosition() {
        if(mediaPlayer != null) {
            return (int) mediaPlayer.getCurrentPosition();
        }else {
            return 0;
        }
    }

    public int getMax() {
        if(mediaPlayer != null) {
            return (int) mediaPlayer.getDuration();
        }else {
            return 0;
        }
    }

    public int getSecondaryProgressPosition() {
        return secondaryProgress;
    }

    public int getSpeedPosition() {
        return speedPosition;
    }

    public int getType() {
        return type;
    }

    public void initMediaPlayer(String url) {
        // A null or empty URL returns without creating a player or calling any listener.
        if (url == null || "".equals(url)) {
            return;
        }
        if (mediaPlayer == null) {
            mediaPlayer = new IjkMediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.reset();
            mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    // The completion listener is attached only once preparation succeeds.
                    mediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(IMediaPlayer mp) {
                            // A looping completion does nothing. Otherwise playFinish runs before
                            // release, and the null check covers a listener that already called
                            // stop.
                            if (!mediaPlayer.isLooping()) {
                                if (onPlayFinish != null) {
                                    onPlayFinish.playFinish();
                                }
                                if (mediaPlayer != null) {
                                    mediaPlayer.stop();
                                    mediaPlayer.release();
                                    mediaPlayer = null;
                                }
                            }
                        }
                    });
                    // Speed is applied just after start. With type 0 the stored speed is used, so
                    // setSpeed(1.5f, 2) plays at 1.5; any other type plays at 1.0, while the
                    // stored speed stays unchanged.
                    mediaPlayer.start();
                    ((IjkMediaPlayer) mediaPlayer).setSpeed(type == 0 ?  speed: 1f);
                    isPlay = true;
                    if (onPlayStart != null) {
                        onPlayStart.playStart();
                    }
                }
            });

            mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(IMediaPlayer mp, int what, int extra) {
                    // Returning true marks the error handled. With no listener it returns false,
                    // which by the MediaPlayer convention lets the player go on to its completion
                    // callback.
                    if (onPlayFinish != null) {
                        onPlayFinish.playError();
                        ToastUtil.show("播放失败~");
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            mediaPlayer.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                    secondaryProgress = percent;
                }
            });

            try {
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                postPlayError();
            }
        } else {
            // Resetting returns the existing player to idle so that a new data source can be set.
            mediaPlayer.reset();
            try {
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                postPlayError();
            }
        }
    }

    // Posted, so it reaches the listener that the caller sets after initMediaPlayer.
    private void postPlayError() {
        OkHttpUtils.getInstance().getPostMainThread().post(() -> {
            if (onPlayFinish != null) {
                onPlayFinish.playError();
            }
        });
    }

    /**
     * True only when a prepare has started playback at least once, a player exists, and that
     * player reports that it is playing.
     */
    public boolean isPlaying() {
        return isPlay && mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Pauses only while playing; any exception from the player is printed and swallowed.
     */
    public void pause() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resumes only when not already playing; after a completion or stop the player is null, so
     * initMediaPlayer must run first.
     */
    public void play() {
        try {
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void seekTo(int i) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(i);
        }
    }

    public void setLoop(boolean looping) {
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }

    public void setOnPlayFinishListener(OnPlayFinish onPlayFinish) {
        this.onPlayFinish = onPlayFinish;
    }

    public void setOnPlayStartListener(OnPlayStart onPlayStart) {
        this.onPlayStart = onPlayStart;
    }

    //设置播放速度
    public void setSpeed(float speed, int speedPosition) {
        // The speed is stored even when there is no player, so the next prepare uses it when type
        // is 0.
        this.speed = speed;
        this.speedPosition = speedPosition;
        if (mediaPlayer != null)
            ((IjkMediaPlayer)mediaPlayer).setSpeed(speed);
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Releases and nulls the player; listeners, speed and type stay on the singleton, and the next
     * initMediaPlayer builds a new player.
     */
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * playError comes from the player's error listener or from a failed setDataSource; playFinish
     * comes only from a completion without looping.
     */
    public interface OnPlayFinish {
        void playError();

        void playFinish();
    }

    public interface OnPlayStart {
        void playStart();
    }

}
