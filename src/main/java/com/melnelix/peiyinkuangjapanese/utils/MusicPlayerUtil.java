/*
 * Plays audio URLs with an IjkMediaPlayer and reports start, finish, preparation and errors
 * through optional listeners. The three-argument initMediaPlayer loads a URL tied to a list index,
 * optionally through a caching proxy, and starts it automatically once ready. The one-argument
 * form only prepares and leaves starting to start. The player field, isPlay and playIndex are
 * shared by every method. Completion and stop release the player, set it to null and report the
 * finished index, so each new track needs a new init. getInstance returns a new object on each
 * call.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.media.AudioManager;

import com.blankj.utilcode.util.LogUtils;
import com.melnelix.peiyinkuangjapanese.base.MyApplication;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class MusicPlayerUtil {

    private IMediaPlayer mediaPlayer;
    private String url;
    private int playIndex;

    /**
     * Tracks playback as this class sets it, not as the player reports it. It turns true as soon
     * as a load begins, before any audio plays.
     */
    private boolean isPlay = false;
    private OnPlayStart onPlayStart;
    private OnPlayFinish onPlayFinish;
    private OnPlayError onPlayError;
    private onPlayPrepared onPlayPrepared;

    /**
     * Remembered so that players created later start at the same speed.
     */
    private float playSpeed = 1.0f;

    /**
     * Copy of the index from the last three-argument init. Unlike playIndex, it is never reset to
     * -1.
     */
    private int tempIndex;
    private MusicPlayerUtil() {
    }

    public static MusicPlayerUtil getInstance() {
        return new MusicPlayerUtil();
    }


    public long getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0L;
    }


    public long getMax() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0L;
    }

    public int getPlayIndex() {
        return playIndex;
    }

    public int getTempIndex() {
        return tempIndex;
    }

    public String getUrl() {
        // Null becomes "" so callers can compare the value without a null check.
        if (url == null) {
            return "";
        }
        return url;
    }

    public void initMediaPlayer(String url, int index,boolean isCache) {
        // A new load happens only when isPlay is false and no player exists. If a paused player
        // still exists, the index and URL fields are updated here but the old player is kept and
        // nothing new loads.
        if (isPlay == false) {
            this.playIndex = index;
            this.tempIndex = index;
            this.url = url;
            if (mediaPlayer == null) {
                LogUtils.i("初始化播放器");
                // Set before preparation, so a second call made while loading is ignored.
                isPlay = true;
                mediaPlayer = new IjkMediaPlayer();
                mediaPlayer.reset();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                ((IjkMediaPlayer)mediaPlayer).setSpeed(playSpeed);  //设置音频倍速
                mediaPlayer.setOnPreparedListener(iMediaPlayer -> {

                    // The completion listener is attached only once the track is ready. On
                    // completion the player is released and nulled. If a finish listener is set,
                    // playIndex becomes -1 and the listener receives the index captured at init.
                    // isPlay then drops to false.
                    mediaPlayer.setOnCompletionListener(iMediaPlayer1 -> {
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                        if (onPlayFinish != null) {
                            playIndex = -1;
                            onPlayFinish.playFinish(index);
                        }
                        isPlay = false;
                    });

                    mediaPlayer.start();
                    if (onPlayStart != null) {
                        onPlayStart.playStart(index);
                    }
                });
                try {
                    if (isCache){
                        // With isCache the URL is passed through the application's proxy, and the
                        // player reads the address it returns.
                        String endUrl = MyApplication.getProxy(MyApplication.getContext()).getProxyUrl(url, true);
                        mediaPlayer.setDataSource(endUrl);
                    }else {
                        mediaPlayer.setDataSource(url);
                    }
                    mediaPlayer.prepareAsync();
                    // The error listener is attached after prepareAsync. Errors whose what code is
                    // -38 are not passed on.
                    mediaPlayer.setOnErrorListener((iMediaPlayer, what, extra) -> {
                        if(onPlayError != null){
                            if (what != -38){
                                onPlayError.playError();
                            }

                        }
                        return false;
                    });
                } catch (IOException e) {
                    // After this failure isPlay and the player remain set, so stop must be called
                    // before the next three-argument load.
                    e.printStackTrace();
                    if(onPlayError != null){
                        onPlayError.playError();
                    }
                }
            }
        }
    }

    public boolean isOk() {
        if (mediaPlayer != null) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isPlaying() {
        return isPlay;
    }

    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            // isPlay becomes false while the player is kept, so start can resume it.
            isPlay = false;
        }
    }

    public void seekTo(int i) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(i);
        }
    }

    public void setOnPlayError(OnPlayError onPlayError) {
        this.onPlayError = onPlayError;
    }

    public void setOnPlayFinishListener(OnPlayFinish onPlayFinish) {
        this.onPlayFinish = onPlayFinish;
    }


    public void setOnPlayPrepared(MusicPlayerUtil.onPlayPrepared onPlayPrepared) {
        this.onPlayPrepared = onPlayPrepared;
    }

    public void setOnPlayStartListener(OnPlayStart onPlayStart) {
        this.onPlayStart = onPlayStart;
    }

    public void setPlayIndex(int index) {
        this.playIndex = index;
    }

    public void setPlayLoop() {
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(true);
        }
    }

    //设置音频的播放速度(默认为1.0)
    public void setPlaySpeed(float playSpeed){
        this.playSpeed = playSpeed;
        if (mediaPlayer != null) {
            ((IjkMediaPlayer)mediaPlayer).setSpeed(playSpeed);
        }
    }

    public void setVolume(float vol) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(vol, vol);
        }
    }

    public void start() {
        if (mediaPlayer != null) {
            // Resumes only if the player says it is not already playing, then sets isPlay again.
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
                isPlay = true;
            }
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            // playFinish is reported here only when playIndex is not -1, and playIndex is then set
            // to -1. After a natural completion the player is already null, so this method does
            // nothing and the finish is not reported twice.
            isPlay = false;
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            if (onPlayFinish != null) {
                if (playIndex != -1) {
                    onPlayFinish.playFinish(playIndex);
                    playIndex = -1;
                }
            }
        }
    }


    public void initMediaPlayer(String url) {
        // Runs whenever no player exists, regardless of isPlay. It prepares without starting, so
        // call start once playPrepared fires.
        if (mediaPlayer == null) {
            // isPlay becomes true here even though nothing plays until start is called.
            isPlay = true;
            this.url = url;
            mediaPlayer = new IjkMediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            ((IjkMediaPlayer)mediaPlayer).setSpeed(playSpeed);  //设置音频倍速
            mediaPlayer.setOnPreparedListener(iMediaPlayer -> {
                LogUtils.e("播放准备完毕:" + mediaPlayer.getDuration());

                if (onPlayPrepared != null){
                    onPlayPrepared.playPrepared();
                }
            });
            try {
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnErrorListener((iMediaPlayer, what, extra) -> {
                    if(onPlayError != null){
                        if (what != -38){
                            onPlayError.playError();
                        }

                    }
                    return false;
                });
            } catch (IOException e) {
                e.printStackTrace();
                if(onPlayError != null){
                    onPlayError.playError();
                }
            }
        }
    }


    public interface OnPlayError {
        void playError();
    }

    public interface OnPlayFinish {
        void playFinish(int i);
    }

    public interface OnPlayStart {
        void playStart(int i);
    }

    public interface onPlayPrepared {
        void playPrepared();
    }
}
