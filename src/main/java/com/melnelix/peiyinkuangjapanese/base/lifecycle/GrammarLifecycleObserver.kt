/*
 * Accumulates the whole seconds an activity spends resumed once setStart has been called, adding
 * each elapsed interval on pause or stop and submitting the total for lexiconId when the activity
 * stops while finishing. Before setStart, every callback does nothing.
 */
package com.melnelix.peiyinkuangjapanese.base.lifecycle

import android.app.Activity

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.melnelix.peiyinkuangjapanese.base.MyApplication

/**
 * 统计用户在界面的时长（暂停识别）
 * 页面结束时提交时长
 */
class GrammarLifecycleObserver(private val activity: Activity, private var lexiconId: String?) :
    LifecycleObserver {
    private var isPause = false//是否处于跳出页面状态
    private var isStart = false//用做启动标志位
    private var recordTime: Long = 0//开始记录的时间
    private var time = 0//累计统计到的时长（秒）

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun pause() {
        if (isStart && !isPause) {
            isPause = true
            // Each interval is cut to whole seconds separately, so 1500 ms and then 1800 ms add 2,
            // not 3.
            time += (System.currentTimeMillis() - recordTime).toInt() / 1000
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun resume() {
        if (isStart && isPause) {
            recordTime = System.currentTimeMillis()
            isPause = false
        }
    }

    fun setStart() {
        isStart = true
        recordTime = System.currentTimeMillis()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun stop() {
        if (isStart) {
            if (!isPause) {
                time += (System.currentTimeMillis() - recordTime).toInt() / 1000
            }
            // Only a finishing activity submits its total. Otherwise isPause is set so that a
            // later resume restarts recordTime instead of counting the stopped period.
            if (activity.isFinishing) {
                MyApplication.getInstance().submitStudyTime(lexiconId, time)
            } else {
                isPause = true
            }
        }
    }

}
