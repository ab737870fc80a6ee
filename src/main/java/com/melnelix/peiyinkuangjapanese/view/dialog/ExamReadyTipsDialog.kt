/*
 * Shows a countdown dialog before an exam, with optional message text, one button and a number
 * that counts down once per second from displayTime to 0. On attach it waits 500 ms and, if the
 * dialog is still showing, starts an Rx interval whose disposable is kept in mDDisposable. When
 * the countdown completes, or the button is pressed, the dialog dismisses and runs click. Any
 * dismissal disposes the interval through the dismiss listener, and detach also clears the
 * reference. Text setup and window sizing work as in ExamPauseTipsDialog.
 */
package com.melnelix.peiyinkuangjapanese.view.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ThreadUtils
import com.telriro.commonlib.scheduler.SchedulerUtils
import com.melnelix.peiyinkuangjapanese.R

import io.reactivex.disposables.Disposable as RxDisposable

import java.util.concurrent.TimeUnit

import io.reactivex.Observable as RxObservable
import io.reactivex.Observer as RxObserver

/**
 * Description: 考试准备倒计时弹窗
 */
class ExamReadyTipsDialog(
    context: Context, private var cancelAble: Boolean = false,
    private var content: String? = null,
    private var btnText: String? = null,
    private var displayTime: Long = 0
) :
    Dialog(context) {
    private var tv_content: TextView?
    private var rtv_time: TextView?
    private var tv_ok: TextView?
    private var iv_icon: ImageView?
    fun setIcon(@DrawableRes iconRes: Int) {
        iv_icon?.setImageResource(iconRes)
    }

    /**
     * 初始化控件
     */
    private fun setData() {
        setCancelable(cancelAble)
        setCanceledOnTouchOutside(cancelAble)
        if (!TextUtils.isEmpty(content)) {
            tv_content?.text = content
            tv_content?.visibility = View.VISIBLE
        } else {
            tv_content?.visibility = View.GONE
        }

        if (!TextUtils.isEmpty(btnText)) {
            tv_ok?.text = btnText
        }

        tv_ok?.setOnClickListener {
            dismiss()
            click?.invoke()
        }

        // Any dismissal, including back key or outside touch when cancelable, disposes the
        // countdown, so onComplete cannot later run click a second time.
        setOnDismissListener {
            pause()
        }
    }

    fun setContent(content: String?) {
        this.content = content
        tv_content?.text = content
    }

    fun setBtnText(btnText: String?) {
        this.btnText = btnText
        tv_ok?.text = btnText
    }

    fun setContentTextSize(size: Float) {
        tv_content?.textSize = size
    }

    fun setClickListener(unit: () -> Unit) {
        click = unit
    }


    var click: (() -> Unit)? = null
    override fun onStart() {
        //大小
        if (window != null) {
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val width: Int = ScreenUtils.getScreenWidth() * 2 / 3 + 20
            window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        super.onStart()
    }

    /**
     * A countdown is running while this is non-null and not disposed.
     */
    private var mDDisposable: RxDisposable? = null
    private fun start() {
        // Refuses a second subscription while one is active; a disposed or null one lets a new
        // countdown start.
        if (mDDisposable != null) {
            if (!(mDDisposable!!.isDisposed))
                return
        }
        // Emits 0 through displayTime, the first at once and then one per second. For example,
        // displayTime 3 shows 3, 2, 1, 0 and completes about 3 s in; displayTime 0 shows 0 and
        // completes at once.
        RxObservable.intervalRange(
            0,
            displayTime + 1,
            0,
            1,
            TimeUnit.SECONDS
        )
            .compose(SchedulerUtils.ioToMain())
            .subscribe(object : RxObserver<Long> {
                override fun onSubscribe(d: RxDisposable) {
                    // Captured before the first onNext, so pause can cancel even the first tick.
                    mDDisposable = d
                }

                override fun onNext(l: Long) {
                    rtv_time?.text = (displayTime - l).toString()
                }

                override fun onError(e: Throwable) {
                    LogUtils.i("onError:$e")
                }

                override fun onComplete() {
                    LogUtils.i("onComplete")
                    dismiss()
                    click?.invoke()
                }

            })
    }

    /**
     * Disposes but keeps the reference, so the guard in start treats it as finished.
     */
    fun pause() {
        if (mDDisposable != null) {
            mDDisposable?.dispose()
        }
    }

    /**
     * Called on detach; drops the reference after disposing it.
     */
    fun stop() {
        pause()
        if (mDDisposable != null) {
            mDDisposable = null
        }
    }

    /**
     * Makes sure the delayed start is scheduled only once per attach; it goes back to false only
     * if the dialog is no longer showing when the delay ends.
     */
    private var isStart = false
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isStart) {
            isStart = true
            // The 500 ms delay lets the dialog appear before counting starts; the isShowing check
            // skips starting if the dialog was dismissed in the meantime.
            ThreadUtils.runOnUiThreadDelayed({
               if (isShowing) start() else isStart = false
            }, 500)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stop()
    }

    companion object {
        fun getInstance(
            context: Context,
            cancelAble: Boolean,
            displayTime: Long,
            content: String?,
            btnText: String?,
        ): ExamReadyTipsDialog {
            // The argument order differs: displayTime is third in getInstance and last in the
            // constructor.
            return ExamReadyTipsDialog(context, cancelAble, content, btnText, displayTime)
        }
    }

    init {
        setContentView(R.layout.dialog_exam_ready_tips)
        tv_content = findViewById(R.id.tv_content)
        rtv_time = findViewById(R.id.rtv_time)
        tv_ok = findViewById(R.id.tv_ok)
        iv_icon = findViewById(R.id.iv_icon)
        setData()
    }
}
