/*
 * Builds a two-button confirmation dialog with an optional icon, title, message and extra view,
 * plus an optional countdown that keeps the positive button disabled for a number of seconds.
 * Callers chain setters on the nested Builder, then call show(), showCountDown() or create().
 * create() inflates a fresh layout, binds its views into Builder fields and applies the stored
 * values. Some setters also update those views once bound; the rest take effect only on the next
 * create().
 */
package com.telriro.commonlib.view.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ScreenUtils
import com.telriro.commonlib.R
import com.telriro.commonlib.base.extension.getDp
import com.telriro.commonlib.base.extension.setVisible
import com.telriro.commonlib.base.extension.updatePadding
import com.telriro.commonlib.scheduler.SchedulerUtils
import com.telriro.commonlib.view.customView.RTextView
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import io.reactivex.Observable

@SuppressLint("WrongConstant")
class DoubleChoiceDialog : Dialog {
    constructor(context: Context) : super(context)
    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    /**
     * The view fields stay null until create() runs and then point at the most recently created
     * dialog, so a Builder reused for several dialogs only drives the last one.
     */
    class Builder(private var context: Context?) {
        private var positiveButtonClickListener: DialogInterface.OnClickListener? =
            null
        private var positiveButtonText: String? = null
        private var negativeButtonClickListener: DialogInterface.OnClickListener? =
            null
        private var negativeButtonText: String? = null
        private var title: String? = null
        private var message: String? = null
        private var messageView: TextView? = null
        private var tv_title: TextView? = null
        private var iv_icon: ImageView? = null
        private var positiveButton: RTextView? = null
        private var negativeButton: TextView? = null
        private var extendView: View? = null
        private var isCancel = true
        private var isLeftOk = false
        private var timer: Disposable? = null
        private var onDismissListener: DialogInterface.OnClickListener? = null
        private var icon = -1
        private var bgRes = -1

        // Acts only once create() has bound messageView, and then colors both the message and the
        // positive button; the color is not stored, so calling this before create() has no effect.
        fun setTextColor(@ColorInt color: Int): Builder {
            if (messageView != null) {
                messageView?.setTextColor(color)
                positiveButton?.setTextColor(color)
            }
            return this
        }

        // Stores both ids for create() and, if the icon view is already bound, applies each one
        // that is not -1 at once; -1 means nothing was chosen. Unlike the other setters it does
        // not return the Builder.
        fun setIconRes(@DrawableRes icon: Int = -1, @DrawableRes bgRes: Int = -1) {
            this.icon = icon
            this.bgRes = bgRes
            iv_icon?.let {
                if (icon != -1) {
                    it.setImageResource(icon)
                }
                if (bgRes != -1) {
                    it.setBackgroundResource(bgRes)
                }
            }
        }

        // Once views are bound, an empty or null message hides the view. create() itself shows the
        // view for any non-null message, so an empty string set beforehand leaves a visible empty
        // view.
        fun setMessage(message: String?): Builder {
            this.message = message
            if (messageView != null) {
                if (TextUtils.isEmpty(message)) {
                    messageView?.visibility = View.GONE
                } else {
                    messageView?.text = message
                    messageView?.visibility = View.VISIBLE
                }
            }
            return this
        }

        // Only stores the text for create(), without touching a bound view; with a null context
        // the message becomes null.
        fun setMessage(resId: Int): Builder {
            this.message = context?.getText(resId)?.toString()
            return this
        }

        fun setTitle(title: String?): Builder {
            this.title = title
            if (tv_title != null) {
                if (TextUtils.isEmpty(title)) {
                    tv_title?.visibility = View.GONE
                } else {
                    tv_title?.text = title
                    tv_title?.visibility = View.VISIBLE
                }
            }
            return this
        }

        fun setExtendView(extendView: View?): Builder {
            this.extendView = extendView
            return this
        }

        // Controls both back-key cancelation and whether a tap on the ll_bg background dismisses
        // the dialog.
        fun setIsCancelable(isCancel: Boolean): Builder {
            this.isCancel = isCancel
            return this
        }

        fun setLeftOk(leftOk: Boolean?): Builder {
            this.isLeftOk = leftOk ?: false
            return this
        }

        fun setNegativeButton(
            negativeButtonText: String?,
            listener: DialogInterface.OnClickListener?,
        ): Builder {
            this.negativeButtonText = negativeButtonText
            this.negativeButtonClickListener = listener
            return this
        }

        fun setNegativeButton(negativeButtonText: String?): Builder {
            this.negativeButtonText = negativeButtonText
            negativeButton?.text = negativeButtonText
            return this
        }

        fun setPositiveButton(
            positiveButtonText: String?,
            listener: DialogInterface.OnClickListener?,
        ): Builder {
            this.positiveButtonText = positiveButtonText
            this.positiveButtonClickListener = listener
            return this
        }

        // Called from the dialog's dismiss listener with the dismissed dialog and 0 as the button
        // value.
        fun setDismissListener(listener: DialogInterface.OnClickListener?): Builder {
            this.onDismissListener = listener
            return this
        }

        fun setPositiveButton(positiveButtonText: String?): Builder {
            this.positiveButtonText = positiveButtonText
            positiveButton?.text = positiveButtonText
            return this
        }

        // Shows the remaining seconds as a prefix of the positive text while the button is
        // disabled. For result 3 the text starts as "3" + text; ticks t = 0, 1, 2 arrive a second
        // apart and write "2", "1" and "0"; at t = 2 the plain text returns and the button is
        // enabled, and take(result) ends the stream after those three ticks.
        private fun countDownTime(result: Long) {
            stopCountDown()
            positiveButton?.isEnabled = false
            positiveButton?.text = result.toString() + positiveButtonText
            timer = Observable.interval(1, TimeUnit.SECONDS).take(result).compose(SchedulerUtils.ioToMain()).subscribe { t ->
                if (timer == null) return@subscribe
                if (timer?.isDisposed == false) {
                    positiveButton?.text = (result - t - 1).toString() + positiveButtonText
                }
                if (t >= result - 1) {
                    //啟用按鈕
                    positiveButton?.isEnabled = true
                    positiveButton?.text = positiveButtonText
                }
            }
        }

        private fun stopCountDown() {
            if (timer?.isDisposed == false) {
                timer?.dispose()
                timer = null
            }
        }

        fun show() {
            val dialog = create()
            dialog.show()
        }

        // create() must run first because it binds positiveButton, which the color calls and
        // countDownTime() write to. The countdown starts before show(), so the button is already
        // disabled when the dialog appears.
        fun showCountDown(result: Long, normalColor: Int, unableColor: Int) {
            val dialog = create()
            positiveButton?.setTextColorNormal(normalColor)
            positiveButton?.setTextColorUnable(unableColor)
            countDownTime(result)
            dialog.show()
        }

        fun create(): DoubleChoiceDialog {
            // Falls back to ActivityUtils.getTopActivity() when the Builder was given a null context.
            if (context == null) context = ActivityUtils.getTopActivity()
            val inflater =
                context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // instantiate the dialog with the custom Theme
            val dialog = DoubleChoiceDialog(context!!, R.style.Dialog_Fullscreen)
            val layout: View
            layout = inflater.inflate(R.layout.cl_dialog_double_choice_layout, null)
            val ll_bg = layout.findViewById<View>(R.id.ll_bg)

            val activityWidth = ScreenUtils.getScreenWidth()
            val pFourWidth = 30
            // The padding leaves the content two thirds of the screen wide plus 30 px. For a 1080
            // px screen, 1080 / 3 * 2 = 720, so each side gets (1080 - 720 - 30) / 2 = 165 px;
            // integer division rounds each step down.
            val paddingStart = (activityWidth - activityWidth / 3 * 2 - pFourWidth) / 2
            ll_bg.updatePadding(paddingStart, 38.getDp(), paddingStart, 0)

            messageView = layout.findViewById<View>(R.id.tv_content) as TextView?
            tv_title = layout.findViewById<View>(R.id.tv_title) as TextView?
            iv_icon = layout.findViewById<View>(R.id.iv_icon) as ImageView?
            dialog.setContentView(layout, ViewGroup.LayoutParams(-1, -1))
            // Text and listener are applied only when a text was set. Neither button dismisses the
            // dialog by itself, so a listener has to call dismiss() if it should close.
            positiveButton = layout.findViewById<View>(R.id.tv_ok) as RTextView?
            if (positiveButtonText != null) {
                positiveButton?.text = positiveButtonText
                if (positiveButtonClickListener != null) {
                    positiveButton?.setOnClickListener(
                        View.OnClickListener {
                            positiveButtonClickListener?.onClick(dialog, DialogInterface.BUTTON_POSITIVE)
                        },
                    )
                }
            }
            negativeButton = layout.findViewById<View>(R.id.tv_cancel) as TextView?
            if (negativeButtonText != null) {
                negativeButton?.text = negativeButtonText
                if (negativeButtonClickListener != null) {
                    negativeButton?.setOnClickListener(
                        View.OnClickListener {
                            negativeButtonClickListener?.onClick(
                                dialog,
                                DialogInterface.BUTTON_NEGATIVE,
                            )
                        },
                    )
                }
            }
            if (message != null) {
                messageView?.text = message
                messageView?.setVisible(true)
            }
            if (!TextUtils.isEmpty(title)) {
                tv_title?.text = title
                tv_title?.visibility = View.VISIBLE
            }
            if (icon != -1) {
                iv_icon?.setImageResource(icon)
            }
            if (bgRes != -1) {
                iv_icon?.setBackgroundResource(bgRes)
            }
            // When cancelable, a tap on ll_bg dismisses the dialog, while the empty listener makes
            // fl_content consume its own taps so they do not dismiss it.
            if (isCancel) {
                layout.findViewById<View>(R.id.ll_bg).setOnClickListener {
                    dialog.dismiss()
                }
                layout.findViewById<View>(R.id.fl_content).setOnClickListener {
                }
            }
            // Stops the countdown on every dismissal, whether from a button listener, a background
            // tap or the back key, so the timer stops writing to a closed dialog.
            dialog.setOnDismissListener {
                stopCountDown()
                onDismissListener?.onClick(it, 0)
            }
            if (extendView != null) {
                // An Android view can have only one parent, so a second create() with the same
                // extend view fails while it is still attached to an earlier layout.
                val flExtend = layout.findViewById<FrameLayout>(R.id.fl_extend)
                flExtend.addView(extendView)
                flExtend.visibility = View.VISIBLE
            }
            dialog.setCancelable(isCancel)
            return dialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setStatusBarColor exists only from API 21, hence the check. The soft-input flags resize
        // the window for the keyboard and keep it hidden when the dialog opens.
        if (Build.VERSION.SDK_INT >= 21) {
            window?.setStatusBarColor(Color.TRANSPARENT)
        }
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
    }
}
