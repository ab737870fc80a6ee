/*
 * Plays a URL on a looping MediaPlayer and shows it in a SurfaceView. create stores the URL and a
 * weak reference to the view's holder. initSurfaceView then registers a Callback2 on the holder
 * and calls initMediaPlayer, which sets the source and prepares asynchronously. When preparation
 * finishes, the player is bound to the holder and the OnMediaPrepareFinish listener is called, so
 * that listener should be set before or soon after create. stop releases the player and sets it to
 * null, after which isPlay, pause, reset, seekTo, setVolume and start do nothing.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class AndroidMediaPlayerUtil {

    private MediaPlayer mediaPlayer;
    public String url;
    /**
     * A weak reference so this helper does not keep the holder alive. Each use checks get() for
     * null.
     */
    private WeakReference<SurfaceHolder> weakReference;
    private SurfaceHolder.Callback2 surfaceCallback;
    private OnMediaPrepareFinish onMediaPrepareFinish;

    /**
     * 初始化MediaPlayer
     */
    private void initMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setLooping(true);// 设置循环播放
        // Runs on prepared. If binding the display throws, the method returns before notifying, so
        // the caller never receives mediaPrepareFinish. If the holder is already gone, binding is
        // skipped but the notification still fires.
        mediaPlayer.setOnPreparedListener(mp -> {
            // 播放器准备完成
            try {

                // 接管播放界面
                if (weakReference != null && weakReference.get() != null) {
                    mediaPlayer.setDisplay(weakReference.get());
                }
            } catch (IllegalArgumentException | NullPointerException e) {
                // 绑定失败时打印日志，不再通知准备完成
                e.printStackTrace();
                LogUtil.e("mediaPlayer绑定Holder出错:" + e.toString());
                return;
            }
            if (onMediaPrepareFinish != null) {
                onMediaPrepareFinish.mediaPrepareFinish();
            }
        });
        // When setDataSource throws IOException, prepareAsync is skipped, so no prepared callback
        // ever arrives.
        try {
            // 设置播放源
            mediaPlayer.setDataSource(url);

            // prepareAsync()在子线程准备，不阻塞UI线程，完成时在 OnPreparedListener 中处理
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化SurfaceView
     */
    private void initSurfaceView() {
        // SurfaceHolder状态监听回调
        surfaceCallback = new SurfaceHolder.Callback2() {

            @Override
            public void surfaceRedrawNeeded(SurfaceHolder holder) {
                // 需要重绘时
                LogUtil.i("surfaceRedrawNeeded");
                try {
                    // Rebinds the player to the holder on every redraw request. Exceptions,
                    // including the one when the player is null, are only printed.
                    mediaPlayer.setDisplay(holder);
                } catch (IllegalArgumentException | NullPointerException e) {
                    // 异常情况不影响任何操作，仅打印出日志即可
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // SurfaceView创建时
                LogUtil.i("surfaceCreated");

            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // surface 尺寸发生更改
                LogUtil.i("surfaceChanged:width=" + width + " height=" + height);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // SurfaceView销毁时
                LogUtil.e("surfaceDestroyed");
            }
        };

        // 判断可用才添加监听回调
        if (weakReference != null && weakReference.get() != null) {
            // 往SurfaceView添加状态监听
            weakReference.get().addCallback(surfaceCallback);
        }
        // 设置初始化MediaPlayer
        initMediaPlayer();
    }

    /**
     * 创建控制器
     *
     * @param url         播放源
     * @param surfaceView 接管播放界面
     */
    public void create(String url, SurfaceView surfaceView) {
        // The URL must be set before initSurfaceView, because initMediaPlayer reads it as the data
        // source.
        this.url = url;
        // 以弱引用的方式保留HolderSurface
        weakReference = new WeakReference<>(surfaceView.getHolder());
        // 初始化SurfaceView
        initSurfaceView();
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * 是否正在播放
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

    public void seekTo(long mesc) {
        if (mediaPlayer != null) {
            // From API 26, SEEK_CLOSEST lands on the frame nearest the requested time. Older
            // versions cast to int, so 5000 ms stays 5000, but values above 2147483647 wrap to
            // negative.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mediaPlayer.seekTo(mesc, MediaPlayer.SEEK_CLOSEST);//SEEK_CLOSEST是帧定位，要不然前后会有黑屏 (会定位到前后帧里面最接近seekTo时间的帧)
            } else {
                mediaPlayer.seekTo((int) mesc);
            }
        }
    }

    public void setOnMediaPrepareFinishListener(OnMediaPrepareFinish onMediaPrepareFinish) {
        this.onMediaPrepareFinish = onMediaPrepareFinish;
    }

    /**
     * MediaPlayer takes gains from 0.0 to 1.0 for each channel, so 0 silences and 1 gives full
     * gain on both channels.
     */
    public void setVolume(int volume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    public void start() {
        if (mediaPlayer != null)
            mediaPlayer.start();
    }

    /**
     * The listeners and the surface are detached before release so that nothing calls back into a
     * released player. Removing the surface callback stops surfaceRedrawNeeded from touching the
     * now-null field. The prepare listener is cleared too, so it has to be set again after the
     * next create.
     */
    public void stop() {
        if (mediaPlayer != null) {
            // 释放MediaPlayer播放器
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.setOnSeekCompleteListener(null);
            mediaPlayer.setOnInfoListener(null);
            mediaPlayer.setOnPreparedListener(null);
            onMediaPrepareFinish = null;
            mediaPlayer.setSurface(null);
            mediaPlayer.release();
            mediaPlayer = null;

            // 判断可用才移除监听回调
            if (weakReference != null && weakReference.get() != null) {
                // 移除监听回调
                weakReference.get().removeCallback(surfaceCallback);
            }
            surfaceCallback = null;
        }
    }

    /**
     * Called once the player has prepared and, where a holder was available, has been bound to it.
     */
    public interface OnMediaPrepareFinish {
        void mediaPrepareFinish();
    }

}
