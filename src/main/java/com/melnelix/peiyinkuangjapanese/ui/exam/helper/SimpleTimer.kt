/*
 * Counts down from answerTime seconds (600 unless the secondary constructor sets it) and shows the
 * remaining minutes and zero-padded seconds on two text views. Each start subscribes to an
 * interval range that begins at usedTime, so start after pause resumes rather than restarts. While
 * ticking it fires a listening cue at mListenStartTime elapsed seconds with a toast five seconds
 * before, and a toast when two minutes remain. The listener's onComplete runs when the range ends
 * or errors.
 */
package com.melnelix.peiyinkuangjapanese.ui.exam.helper

import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.telriro.commonlib.view.customView.RTextView

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

/**
 * @desc 倒计时计时器
 */
class SimpleTimer(
    private val mMinuteRtv: RTextView,
    private val mSecondRtv: RTextView) {
    /**
     * Elapsed seconds, equal to the last tick value and kept across pause and stop.
     */
    var usedTime: Long = 0
        private set
    private var answerTime: Long = 600
    /**
     * Zero turns off the listening cue and its warning toast.
     */
    private var mListenStartTime: Long = 0
    private var mDDisposable: Disposable? = null
    private var minuteStr = ""
    private var secondStr = ""

    private var mTimerListener: OnTimerListener? = null

    constructor(
        mMinuteRtv: RTextView,
        mSecondRtv: RTextView,
        answerTime: Long,
        mListenStartTime: Long = 0,
        mTimerListener: OnTimerListener? = null
    ) : this(mMinuteRtv, mSecondRtv) {
        this.answerTime = answerTime
        this.mListenStartTime = mListenStartTime
        this.mTimerListener = mTimerListener
    }


    interface OnTimerListener{
        fun onComplete()
        fun onListenStart(isStart:Boolean = false)
    }

    fun start(){
        // Refuses a second subscription while one is live; pause disposes the subscription, so
        // start may subscribe again afterwards.
        if (null != mDDisposable && !mDDisposable!!.isDisposed){
            return
        }

        // Emits answerTime + 1 − usedTime values from usedTime, the first at once and then one per
        // second, so the last value is answerTime: 600 and 0 give 0..600, and resuming at 100
        // gives 100..600.
        Observable.intervalRange(usedTime, answerTime + 1 - usedTime , 0, 1, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object: Observer<Long> {
                override fun onSubscribe(d: Disposable) {
                    mDDisposable = d
                    LogUtils.i("onSubscribe")
                }

                override fun onNext(aLong: Long) {
                    usedTime = aLong
                    // Remaining time split by 60, e.g. 600 − 75 = 525 shows 8 and 45.
                    minuteStr = ((answerTime - usedTime) / 60).toString()
                    if (mMinuteRtv.text.toString() != minuteStr){
                        mMinuteRtv.text = minuteStr
                    }
                    secondStr = ((answerTime - usedTime) % 60).toString()
                    mSecondRtv.text = if (secondStr.length == 1) "0$secondStr" else secondStr

                    if (mListenStartTime != 0L){
                        if (mListenStartTime == usedTime){
                            // The flag is true only when the cue time is exactly 5.
                            mTimerListener?.onListenStart(mListenStartTime == 5L)
                        }
                        // A cue time under 5 makes this a negative number that no tick matches, so
                        // no toast appears.
                        if (usedTime == mListenStartTime - 5){
                            //弹出提示语
                            ToastUtils.showShort("5秒后将开始播放听力音频,请准备!")
                        }
                    }

                    if (answerTime - usedTime == 120L){
                        //弹出提示语
                        ToastUtils.showShort("考试时间还剩余2分钟!")
                    }
                }

                override fun onError(e: Throwable) {
                    LogUtils.i("onError:$e")
                    // An error also ends the countdown for the listener.
                    mTimerListener?.onComplete()
                }

                override fun onComplete() {
                    LogUtils.i("onComplete")
                    mTimerListener?.onComplete()
                }

            })
    }

    fun stop(){
        // Also resets the display after a pause, because pause keeps the disposable; usedTime is
        // not cleared.
        if (null != mDDisposable){
            mMinuteRtv.text = "00"
            mSecondRtv.text = "00"
            mDDisposable?.dispose()
            mDDisposable = null
        }
    }

    fun pause(){
        mDDisposable?.dispose()
    }

    fun setListenTime(mListenStartTime: Long){
        this.mListenStartTime = mListenStartTime
    }
}
