/*
 * Plays one video URL with an IjkMediaPlayer and draws it onto a given SurfaceView. The
 * constructor takes the view's holder, registers a surface callback and then builds the player. If
 * the URL is non-empty, preparation starts at once; when it finishes, the player is bound to the
 * holder, the prepare listener is told and playback starts by itself. The holder is shared by the
 * prepared callback, the redraw callback and reloadSurfaceView. stop releases the player and drops
 * every view reference, so an instance is single-use.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.media.AudioManager;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

//实例化Sufacview、holder和mediaplayer
public class MediaPlayerUtil {

    private String url = null;
    private IMediaPlayer mediaPlayer;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;

    private OnMediaErrorListener onMediaErrorListener;
    private OnMediaPrepareFinish onMediaPrepareFinish;
    /**
     * Kept in a field so stop can unregister this same callback object from the holder.
     */
    private SurfaceHolder.Callback2 surfaceCallback;


    public MediaPlayerUtil(String url, SurfaceView surfaceView) {
        this.url = url;
        this.surfaceView = surfaceView;
        // initSurfaceView sets surfaceHolder and then calls initMediaPlayer, so the holder already
        // exists when the prepared callback binds to it.
        initSurfaceView();
    }

    //初始化mediaplayer
    private void initMediaPlayer() {
        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {

                try {
                    // The display is bound only once preparation is done. If binding throws, the
                    // method returns early: neither the prepare listener nor start runs, and the
                    // video stays unstarted.
                    mediaPlayer.setDisplay(surfaceHolder);
                }catch (IllegalArgumentException | NullPointerException e){
                    e.printStackTrace();
                    LogUtil.e("mediaPlayer绑定Holder出错:"+e.toString());
                    return;
                }

                // Preparation begins inside the constructor, so this listener fires only if it was
                // set before this callback runs. Set it right after constructing.
                if (onMediaPrepareFinish != null) {
                    onMediaPrepareFinish.mediaPrepareFinish();
                }
                LogUtil.e("视频播放器准备完毕:" + mediaPlayer.getDuration());
                start();
            }
        });

        mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                if (onMediaErrorListener != null) {
                    onMediaErrorListener.mediaError(iMediaPlayer, what, extra);
                }
                // The outside listener is only notified; returning false leaves the error
                // unhandled as far as the player is concerned.
                return false;
            }
        });
        // With a null or empty URL the player is created but gets no data source, so it never
        // prepares and never starts.
        if (!TextUtils.isEmpty(url)) {
            LogUtil.e("视频链接:" + url);
            try {
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    private void initSurfaceView() {

        //noinspection deprecation
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceCallback = new SurfaceHolder.Callback2() {

            @Override
            public void surfaceRedrawNeeded(SurfaceHolder surfaceHolder) {
                LogUtil.e("surfaceRedrawNeeded");

                //重新绑定显示，忽略绑定时的异常
                try {
                    // A redraw request rebinds the player to the current holder. Binding
                    // exceptions are printed and ignored so they do not escape the surface
                    // callback.
                    mediaPlayer.setDisplay(surfaceHolder);
                } catch (IllegalArgumentException | NullPointerException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
                LogUtil.e("surfaceChanged");
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                LogUtil.e("surfaceDestroyed");
            }

            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                LogUtil.e("surfaceCreated");
            }
        };
        surfaceHolder.addCallback(surfaceCallback);

        initMediaPlayer();

    }


    //是否正在播放
    public boolean MediaPlayerIsPlay() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();
        }
        return false;
    }

    public IMediaPlayer getMediaPlayer() {
        if (mediaPlayer != null) {
            return mediaPlayer;
        }
        return null;
    }

    public boolean getMediaPlayerAlreadInit() {
        // True from construction until stop, even when the URL was empty and the player never
        // prepared.
        if (mediaPlayer != null) {
            return true;
        }
        return false;
    }

    //暂停播放
    public void pause() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    //重新指定SurfaceHolder
    public void reloadSurfaceView() {
        // Unlike most methods here there is no null check, so this must only be called before
        // stop.
        mediaPlayer.setDisplay(surfaceHolder);
    }

    public void setLooper(boolean isLooper) {
        // Same precondition as reloadSurfaceView: it is valid only while the player exists.
        mediaPlayer.setLooping(isLooper);
    }

    //设置播放器声音大小
    public void setMediaPlayerVolume(int volume_left, int volume_right) {
        if (mediaPlayer != null) {
            // The int volumes are widened to the player's float parameters, so both sides get the
            // same value unchanged.
            mediaPlayer.setVolume(volume_left, volume_right);
        }
    }

    public void setOnMediaErrorListener(OnMediaErrorListener onMediaErrorListener) {
        this.onMediaErrorListener = onMediaErrorListener;
    }

    public void setOnMediaPrepareFinishListener(OnMediaPrepareFinish onMediaPrepareFinish) {
        this.onMediaPrepareFinish = onMediaPrepareFinish;
    }

    public void setVol(float vol) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(vol, vol);
        }
    }

    //开始播放
    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    //释放mediaplayer
    public void stop() {
        if (mediaPlayer != null) {
            // Teardown order is stop, drop the seek, info and prepared listeners, detach the
            // surface, reset, then release. The error listener and onMediaErrorListener are left
            // in place.
            mediaPlayer.stop();
            mediaPlayer.setOnSeekCompleteListener(null);
            mediaPlayer.setOnInfoListener(null);
            mediaPlayer.setOnPreparedListener(null);
            onMediaPrepareFinish = null;
            mediaPlayer.setSurface(null);
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaPlayer = null;
        // Removes the callback registered in initSurfaceView. After this the holder and view
        // references are cleared as well, so nothing here can be reused.
        if (surfaceHolder != null && surfaceCallback != null) {
            surfaceHolder.removeCallback(surfaceCallback);
        }
        surfaceCallback = null;
        surfaceHolder = null;
        surfaceView = null;
    }

    public interface OnMediaErrorListener {
        void mediaError(IMediaPlayer iMediaPlayer, int what, int extra);
    }

    public interface OnMediaPrepareFinish {
        void mediaPrepareFinish();
    }

}
