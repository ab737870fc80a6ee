/*
 * Plays one audio URL at a time through a single MediaPlayer owned by a lazily created shared
 * instance. initMusicPlayer releases any previous player, then prepares the new one asynchronously
 * and starts it once it is prepared. The listener hears onPlayStart before playback, and
 * onPlayFinish on completion, on a load error, or when stopMusicPlayer tears the player down.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class LocalMusicPlayer {
    private static LocalMusicPlayer localMusicPlayer;
    private LocalMusicPlayer.OnPlayListener listener;
    private MediaPlayer mediaPlayer;

    public static LocalMusicPlayer getInstance(){
        if (localMusicPlayer == null) {
            localMusicPlayer = new LocalMusicPlayer();
        }
        return localMusicPlayer;
    }

    /**
     * If setDataSource throws an IOException, it is caught: the new player is released and
     * onPlayFinish is reported, so a waiting UI is released. Other runtime exceptions propagate to
     * the caller.
     */
    public void initMusicPlayer(String url) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            // 创建一个音频媒体
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(
                    AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // The listener field is read when the callback fires, so a listener set after
                    // initMusicPlayer is still notified.
                    if (listener != null) {
                        listener.onPlayStart();
                    }
                    mediaPlayer.start();
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (listener != null) {
                        listener.onPlayFinish();
                    }
                }
            });
            mediaPlayer.reset();// 把各项参数恢复到初始状态
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();// 进行缓冲
        } catch (IOException e) {
            e.printStackTrace();
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
            if (listener != null) {
                listener.onPlayFinish();
            }
        }
    }

    public boolean isPlay() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    public void setOnPlayListener(OnPlayListener listener) {
        this.listener = listener;
    }

    /**
     * After playback completes naturally, the player is kept until this call or the next init. A
     * stop at that point delivers onPlayFinish a second time.
     */
    public void stopMusicPlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer != null) {
                if (listener != null) {
                    listener.onPlayFinish();
                }
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

    }

    public interface OnPlayListener{
        void onPlayStart();
        void onPlayFinish();
    }
}
