/*
 * Wraps one Android MediaPlayer for a single audio source at a time and reports its lifecycle
 * through four optional callback interfaces. The three-argument initMediaPlayer prepares
 * asynchronously and starts playback by itself. When playback completes, it releases the player,
 * clears the reference and reports a finish. The one-argument form only prepares the source and
 * leaves start() to the caller after playPrepared fires. stop() and release() tear the player
 * down, so each new source needs another initMediaPlayer call. The isPlaying field is this class's
 * own flag: it is set at setup rather than when sound begins, and it gates the three-argument
 * setup.
 */
package com.melnelix.peiyinkuangjapanese.utils

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Build
import com.blankj.utilcode.util.LogUtils
import com.melnelix.peiyinkuangjapanese.base.MyApplication
import java.io.IOException

/**
 * 自定义音频播放器
 */
class MediaPlayerUtils {
    /**
     * Null whenever no source is loaded; either initMediaPlayer sets it, and completion or stop()
     * clears it, which is why every accessor checks it for null first.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var url: String? = null//资源
    /**
     * Index the caller ties to the current source; -1 means a finish was already reported, which
     * keeps stop() from reporting it again.
     */
    private var playIndex = 0//播放资源下标
    private var isPlaying: Boolean = false//是否正在播放
    /**
     * Copy of the index given to the three-argument init; unlike playIndex it is never reset to
     * -1, so it still names the last item played after a finish.
     */
    private var tempIndex = 0//缓存音频播放下标
    private var onPlayError: OnPlayError? = null
    private var onPlayPrepared: OnMediaPlayPrepared? = null
    private var onPlayFinish: OnPlayFinish? = null
    private var onPlayStart: OnPlayStart? = null

    interface OnPlayError {
        fun playError()
    }

    interface OnMediaPlayPrepared {
        fun playPrepared()
    }

    interface OnPlayFinish {
        fun playFinish(index: Int)
    }

    interface OnPlayStart {
        fun playStart(index: Int)
    }

    fun setOnPlayError(onPlayError: OnPlayError?) {
        this.onPlayError = onPlayError
    }

    fun setOnPlayPrepared(onPlayPrepared: OnMediaPlayPrepared?) {
        this.onPlayPrepared = onPlayPrepared
    }

    fun setOnPlayStartListener(onPlayStart: OnPlayStart?) {
        this.onPlayStart = onPlayStart
    }

    fun setOnPlayFinishListener(onPlayFinish: OnPlayFinish?) {
        this.onPlayFinish = onPlayFinish
    }

    fun getUrl(): String {
        return url ?: ""
    }

    fun getTempIndex(): Int {
        return tempIndex
    }

    companion object {
        /**
         * Builds a new instance on every call; nothing is cached, so callers must keep the
         * instance they got.
         */
        fun getInstance(): MediaPlayerUtils {
            return MediaPlayerUtils()
        }
    }

    fun isPlaying(): Boolean {
        return isPlaying
    }

    fun setPlayIndex(index: Int) {
        playIndex = index
    }

    fun getPlayIndex(): Int {
        return playIndex
    }

    private constructor()

    /**
     * Duration in milliseconds from MediaPlayer, or 0 when no player is loaded.
     */
    fun getMax(): Int {
        return if (null != mediaPlayer) {
            mediaPlayer!!.duration
        } else 0
    }

    fun isOk(): Boolean {
        return null != mediaPlayer
    }

    fun getCurrentPosition(): Int {
        return if (null != mediaPlayer) {
            mediaPlayer!!.currentPosition
        } else 0
    }

    /**
     * 设置音量
     * @param value Float
     */
    fun setVolume(value: Float) {
        mediaPlayer?.let {
            it.setVolume(value, value)
        }
    }


    /**
     * 设置循环播放
     */
    fun setPlayLoop() {
        mediaPlayer?.isLooping = true
    }

    /**
     * 初始化播放器
     * @param url String
     */
    fun initMediaPlayer(url: String?, playIndex: Int, me: Boolean) {
        // The whole call is ignored while the flag is true, so calling again before completion or
        // stop() does not switch sources.
        if (!isPlaying) {
            this.playIndex = playIndex
            tempIndex = playIndex
            this.url = url
            // A player kept from a paused session blocks creation here, so call stop() first when
            // loading a different source.
            if (null == mediaPlayer) {
                LogUtils.i("初始化播放器:$url")
                // The flag is set before preparation, so it reads true while the source is still
                // buffering.
                isPlaying = true
                mediaPlayer = MediaPlayer()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mediaPlayer!!.setAudioAttributes(
                        AudioAttributes.Builder().setContentType(
                            AudioAttributes.CONTENT_TYPE_MUSIC
                        ).setLegacyStreamType(AudioManager.STREAM_MUSIC).build()
                    )
                } else {
                    mediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
                }
                mediaPlayer?.reset()
                mediaPlayer?.let {
                    // The completion listener is attached only after preparation succeeds; then
                    // playback starts at once and playStart receives the current index.
                    it.setOnPreparedListener { player ->
                        mediaPlayer?.let {
                            it.setOnCompletionListener { play ->
                                if (null != mediaPlayer) {
                                    mediaPlayer!!.run {
                                        if (this != null) {
                                            stop()
                                        }
                                        release()
                                    }
                                    // Dropping the reference lets the next initMediaPlayer build a
                                    // fresh player.
                                    mediaPlayer = null
                                }
                                if (null != onPlayFinish) {
                                    // playIndex becomes -1 before the callback, so playFinish here
                                    // always receives -1, and a later stop() sees -1 and stays
                                    // silent; getTempIndex still holds the real index.
                                    this.playIndex = -1
                                    onPlayFinish?.playFinish(playIndex)
                                }
                                isPlaying = false
                            }
                        }
                        mediaPlayer?.start()
                        if (null != onPlayStart) {
                            onPlayStart?.playStart(playIndex)
                        }
                    }
                }
                try {
                    if (me) {
                        // With me true, the url is handed to the proxy obtained from
                        // MyApplication, and the player reads from the address it returns.
                        val proxyUrl = MyApplication.getProxy(MyApplication.getAppContext())
                            .getProxyUrl(url, true)
                        mediaPlayer?.setDataSource(proxyUrl)
                    } else {
                        mediaPlayer?.setDataSource(url)
                    }
                    mediaPlayer?.prepareAsync()
                    // Error code -38 is not reported. Returning false lets MediaPlayer go on to
                    // its completion listener, but that listener exists only once preparation has
                    // succeeded.
                    mediaPlayer?.setOnErrorListener { mp, what, extra ->
                        if (null != onPlayError) {
                            if (what != -38) {
                                onPlayError?.playError()
                                return@setOnErrorListener false
                            }
                        }
                        false
                    }
                } catch (e: IOException) {
                    LogUtils.e("多媒体播放失败:$e")
                    if (null != onPlayError) {
                        onPlayError?.playError()
                    }
                }
            }
        }
    }


    /**
     * 初始化播放器
     * @param url String
     */
    fun initMediaPlayer(url: String?) {
        // Checks only for an existing player, not the flag. It leaves playIndex, tempIndex and the
        // completion listener untouched, so from this path a finish is reported only by stop().
        if (null == mediaPlayer) {
            isPlaying = true
            this.url = url
            mediaPlayer = MediaPlayer()
            mediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
            mediaPlayer?.let {
                // Only notifies; playback waits for the caller to call start().
                it.setOnPreparedListener { player ->
                    LogUtils.i("播放准备完毕:${mediaPlayer?.duration}")
                    if (null != onPlayPrepared) {
                        onPlayPrepared?.playPrepared()
                    }
                }
            }
            try {
                mediaPlayer?.setDataSource(url)
                mediaPlayer?.prepareAsync()
                mediaPlayer?.setOnErrorListener { mp, what, extra ->
                    if (null != onPlayError) {
                        if (what != -38) {
                            onPlayError?.playError()
                            return@setOnErrorListener false
                        }
                    }
                    false
                }
            } catch (e: IOException) {
                e.printStackTrace()
                if (null != onPlayError) {
                    onPlayError?.playError()
                }
            }
        }
    }

    /**
     * seek拖拽
     */
    fun seekTo(current: Int) {
        mediaPlayer?.let {
            it.seekTo(current)
        }
    }

    /**
     * 播放音频
     */
    fun start() {
        mediaPlayer?.let {
            // Resumes only when MediaPlayer reports it is not playing; with no player it does
            // nothing, so it cannot revive a released source.
            if (!it.isPlaying) {
                mediaPlayer?.start()
                isPlaying = true
            }
        }
    }

    /**
     * 暂停音频
     */
    fun pause() {
        if (null != mediaPlayer) {
            mediaPlayer?.pause()
            isPlaying = false
        }
    }

    /**
     * 停止音频
     */
    fun stop() {
        mediaPlayer?.let {
            isPlaying = false
            // The player is stopped and then released, and the reference is cleared afterwards, so
            // later calls do nothing until the next init.
            it.run {
                stop()
                if (this != null) {
                    release()
                }
            }
            mediaPlayer = null
            onPlayFinish?.let {
                // Reports a finish only when the index is not already -1, so a completion that was
                // already reported is not reported twice.
                if (playIndex != -1) {
                    it.playFinish(playIndex)
                    playIndex = -1
                }
            }
        }
    }

    fun release() {
        // Stops first, while the finish listener is still set, so a pending finish is reported
        // before all four listeners are cleared.
        stop()
        setOnPlayError(null)
        setOnPlayFinishListener(null)
        setOnPlayPrepared(null)
        setOnPlayStartListener(null)
        playIndex = -1
        isPlaying = false
    }
}
