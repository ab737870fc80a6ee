/*
 * Loads four sound effects into one SoundPool when constructed, each keyed by a string name, and
 * plays them on demand through playSound. The lifecycle callbacks auto-pause active streams on
 * stop and release the pool on destroy.
 */
package com.melnelix.peiyinkuangjapanese.base.lifecycle

import android.app.Activity
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.melnelix.peiyinkuangjapanese.R

/**
 * 在活动停止和销毁时分别对SoundPool暂停播放和
 * 释放资源，在需要播放音效的地方手动调用playSound
 */
class SoundPlayLifecycleObserver(activity: Activity) : LifecycleObserver {
    private val idMap = hashMapOf<String, Int>()

    /**
     * API 21 and above use the builder with music-stream attributes, while older versions use the
     * constructor. Both allow at most four simultaneous streams.
     */
    private val soundPool = if (Build.VERSION.SDK_INT >= 21) {
        SoundPool.Builder().setAudioAttributes(
            AudioAttributes.Builder().setLegacyStreamType(
                AudioManager.STREAM_MUSIC
            ).build()
        ).setMaxStreams(4).build()
    } else {
        SoundPool(4, AudioManager.STREAM_MUSIC, 0)
    }

    init {
        // load returns a sample ID at once while decoding continues asynchronously, so play can
        // silently fail if called before loading finishes.
        idMap["right_sound"] = soundPool.load(activity, R.raw.right_sound, 1)
        idMap["wrong_sound"] = soundPool.load(activity, R.raw.wrong_sound, 1)
        idMap["break_through_success_sound"] =
            soundPool.load(activity, R.raw.break_through_success_sound, 1)
        idMap["break_through_fail_sound"] =
            soundPool.load(activity, R.raw.break_through_success_fail, 1)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun stop() {
        soundPool.autoPause()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun destroy() {
        soundPool.release()
    }

    fun playSound(soundType: String) {
        // Unknown keys are ignored. Both channels play at 0.7 volume, with priority 100, no loop
        // and normal rate.
        if (idMap.containsKey(soundType)) {
            val soundId = idMap[soundType]!!
            soundPool.play(soundId, 0.7f, 0.7f, 100, 0, 1f)
        }
    }

}
