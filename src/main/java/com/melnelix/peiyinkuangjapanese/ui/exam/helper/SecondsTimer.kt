package com.melnelix.peiyinkuangjapanese.ui.exam.helper

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * @desc 以秒为单位的计时器
 */
class SecondsTimer {

    private var mDDisposable: Disposable? = null
    var playRecordTime: Long = 0
        private set

    private var curRecordTime: Long = 0

    fun pause(){
        mDDisposable?.dispose()
        curRecordTime = playRecordTime
    }

    /**
     * A live subscription makes this a no-op. After pause or stop the handle is disposed, so
     * counting resumes.
     */
    fun start(){
        if (null != mDDisposable && !mDDisposable!!.isDisposed){
                return
            }
        mDDisposable = Observable.interval(1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Ticks start at 0 one second after start, so each counts one more second and is offset
                // by the time saved at the last pause or stop, e.g. saved 30, tick 4 gives 35.
                playRecordTime = it + 1 + curRecordTime
            }
    }

    fun stop(){
        mDDisposable?.dispose()
        mDDisposable = null
        curRecordTime = playRecordTime
    }
}
