/*
 * Builds a bottom-anchored text-input dialog with a send button, an optional clear button, an
 * optional character counter and title/target labels. The Builder stores settings, and create()
 * inflates the layout, applies those settings and wires the listeners. It then attaches the view
 * to a ContentEdtDialog and stretches the window to the display width. Some setters also update
 * the views directly once create() has run, while others only take effect on the next create().
 * show(builder) displays the dialog and opens the keyboard after a delay, and pressing send hands
 * the trimmed text to OnSubmitListener.
 */
package com.telriro.commonlib.view.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.telriro.commonlib.R
import com.telriro.commonlib.base.extension.setSelectionToEnd
import com.telriro.commonlib.base.extension.setVisible
import java.util.Locale

/**
 * 统一的输入框弹窗
 */
@SuppressLint("WrongConstant")
class ContentEdtDialog : Dialog {

    constructor(context: Context) : super(context)

    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    class Builder(private val context: Context) {
        private var layoutId: Int = R.layout.dialog_edt_text_show
        private var hintText: String? = null
        private var text: CharSequence? = null
        private var descText:String? = null // 弹窗标题
        private var replayTarget:String? = null // 目标提示语
        private var contentMaxCount : Int = 0 // 最大字数
        private var cancelAble = true // 是否可以外部点击取消
        private var isShowClearView = true // 是否有清除按钮
        private var isCanEmpty = false // 文本内容可以为空
        private var btnText: String? = null // 提交按钮文本
        // The field from the inflated layout; it is null until create() runs, and callers can read
        // it but not replace it.
        var et: EditText? = null
            private set
        private var rtvClear: TextView? = null
        private var tvSend: TextView? = null
        private var tv_text_count: TextView? = null
        private var tv_target : TextView? = null // 目标提示语
        private var tv_desc : TextView? = null // 弹窗标题
        private var onClickListener: OnSubmitListener? = null
        private var contentView: View? = null
        private var watcher:TextWatcher? =null// 字数限制监听器
        private var commentShowDialog: ContentEdtDialog? = null


        fun getText():String{
            return et?.text.toString()
        }

        // Must be called before create() to matter. The layout is searched for the ids et,
        // rtv_text_count, tv_send, rtv_clear, tv_target and tv_desc, and any view that is absent
        // stays null and its steps are skipped.
        fun setContentView( @LayoutRes layoutRes:Int):Builder{
            this.layoutId = layoutRes
            return this
        }

        // Each call builds a new dialog and inflates fresh views, replacing the ones held from any
        // earlier call.
        fun create(): ContentEdtDialog? {
            commentShowDialog = ContentEdtDialog(context, R.style.Comment_Dialog)
            commentShowDialog?.setCanceledOnTouchOutside(cancelAble)
            commentShowDialog?.setCancelable(cancelAble)
            contentView = View.inflate(context, layoutId, null)
            et = contentView?.findViewById(R.id.et)
            tv_text_count = contentView?.findViewById(R.id.rtv_text_count)
            tvSend = contentView?.findViewById(R.id.tv_send)
            rtvClear = contentView?.findViewById(R.id.rtv_clear)
            tv_target = contentView?.findViewById(R.id.tv_target)
            tv_desc = contentView?.findViewById(R.id.tv_desc)

            // Empty hint or preset text leaves the layout's own values in place. Preset text puts
            // the cursor after its last character.
            if (!hintText.isNullOrEmpty()) {
                et?.hint = hintText
            }
            if (!TextUtils.isEmpty(text)) {
                et?.setText(text)
                et?.setSelectionToEnd()
            }
            if (!TextUtils.isEmpty(btnText)) {
                tvSend?.text = btnText
            }

            // When a title is given, the target label takes replayTarget as-is, even when it is
            // null. With no title, the labels fall back to "编辑" and "内容", unless replayTarget is
            // non-empty.
            if (!TextUtils.isEmpty(descText)){
                tv_desc?.text = descText
                tv_target?.text = replayTarget
            } else {
                tv_desc?.text = "编辑"
                if (TextUtils.isEmpty(replayTarget)){
                    tv_target?.text = "内容"
                } else {
                    tv_target?.text = replayTarget
                }
            }


            rtvClear?.setVisible(isShowClearView)

            // Zero means no length limit. A setFilters call made before create() only stored the
            // value, because et was still null, so the filter and counter are applied here.
            if (contentMaxCount!=0) {
                setFilters(contentMaxCount)
            }
            // Runs after the preset text is set, so the initial enabled states of the send and
            // clear buttons reflect that text.
            setListener()
            commentShowDialog?.addContentView(
                contentView!!,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            )
            // Detaches the counter watcher, hides the keyboard, and moves focus to the content
            // view so the field no longer holds it.
            commentShowDialog?.setOnDismissListener {
                et?.removeTextChangedListener(watcher)
                KeyboardUtils.hideSoftInput(et!!)
                contentView?.isFocusable = true
                contentView?.run {
                    requestFocus()
                }

            }

            // 没有窗口时不返回弹窗
            val window = commentShowDialog?.window ?: return null
            val attributes =window.attributes
            window.setGravity(Gravity.BOTTOM)
            // The context must be an Activity, or this cast throws.
            attributes.width = (context as Activity).windowManager.defaultDisplay.width
            window.attributes = attributes
            return commentShowDialog
        }

        /**
         * 打开键盘
         */
        fun openInputMethod() {
            // Toggles the soft input, asks the manager to show it for this field, and then gives
            // the field focus. Does nothing before create().
            et?.run {
                val inputMethodManager = this@Builder.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
                inputMethodManager.showSoftInput(this, 4)
                et?.requestFocus()
            }
        }

        /**
         * 获取焦点,不会弹出输入框
         */
        fun requestFocus() {
            et?.run {
                et?.requestFocus()
            }
        }

        private fun setListener() {
            et?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                // For example, typing "a" enables send and makes clear opaque and clickable.
                // Deleting back to "" dims clear to half alpha, disables it, and leaves send
                // enabled only if isCanEmpty is set.
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    if (s.isNotEmpty()) {
                        tvSend?.isEnabled = true
                        rtvClear?.alpha = 1f
                        rtvClear?.isEnabled = true
                    } else {
                        rtvClear?.alpha = 0.5f
                        rtvClear?.isEnabled = false
                        tvSend?.isEnabled = isCanEmpty
                    }
                }

                override fun afterTextChanged(s: Editable) {}
            })

            // Nothing happens without a listener. The dialog stays open here, so dismissing it is
            // left to the listener, which receives the text with surrounding whitespace removed.
            tvSend?.setOnClickListener {
               commentShowDialog?.let {dialog ->
                   if (onClickListener!=null){
                       KeyboardUtils.hideSoftInput(et!!)
                       onClickListener?.submit(dialog, et?.text.toString().trim())
                   }
               }
            }

            rtvClear?.setOnClickListener{
                // Clearing triggers onTextChanged, which then applies the empty-text button
                // states.
                et?.setText("")
            }

            rtvClear?.isEnabled = et?.text?.isNotEmpty()?:false

            // The send button starts out enabled when the field has text, otherwise following
            // isCanEmpty. It changes on the first text change.
            tvSend?.isEnabled = isCanEmpty || (et?.text?.isNotEmpty() ?: false)
        }

        /**
         * 设置文本框是否可以外部点击取消
         */
        fun setCancelAble(cancelAble: Boolean) {
            // Read only inside create(), so this takes effect only when set before that call.
            this.cancelAble = cancelAble
        }



        /**
         * 设置文本框默认文本
         */
        fun setContentText(text: String?) {
            if (text == null) return
            this.text = text
            et?.setText(text)
            et?.setSelectionToEnd()
        }

        /**
         * 设置提交按钮的文本
         */
        fun setBtnText(btnText: String?) {
            // Applied only during create(), unlike the hint and content setters.
            this.btnText = btnText
        }

        /**
         * 设置文本框提示文本
         */
        fun setHintText(hintText: String?) {
            this.hintText = hintText
            if(et != null && !hintText.isNullOrEmpty()){
                et?.hint = hintText
            }
        }

        /**
         * 设置是否有清除文本按钮
         */
        fun setCanClear(isShowClearView: Boolean) {
            this.isShowClearView = isShowClearView
            rtvClear?.setVisible(isShowClearView)
        }

        /**
         * 设置等于空是否可提交按钮
         * @param isCanEmpty 当内容为空的时候是否可提交
         */
        fun setCanEmpty(isCanEmpty: Boolean) {
            // Read both when create() sets the initial send state and on every later text change.
            this.isCanEmpty = isCanEmpty
        }

        // LengthFilter stops input beyond the limit. The counter shows current/max, for example
        // "5/50" for "hello" with a limit of 50, and the watcher refreshes it on every change. The
        // watcher is removed when the dialog is dismissed.
        fun setFilters(contentMaxCount :Int){
            this.contentMaxCount = contentMaxCount
            et?:return
            et?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(contentMaxCount))
            val initCount = et?.text.toString().length
            tv_text_count?.text = String.format(Locale.CHINESE, "%d/%d",initCount, contentMaxCount)
            tv_text_count?.visibility = View.VISIBLE
            watcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    tv_text_count?.text = String.format(Locale.CHINESE, "%d/%d",s.length, this@Builder.contentMaxCount)

                }
                override fun afterTextChanged(s: Editable) {}
            }
            et!!.addTextChangedListener(watcher)
        }
        fun setTitleContent(descText:String?, replayTarget:String?){
            this.descText = descText
            this.replayTarget = replayTarget
            // The labels are updated only when both views exist; otherwise the values wait for
            // create().
            if (tv_desc!=null && tv_target != null){
                tv_desc?.text = descText
                tv_target?.text = replayTarget
            }
        }




        fun setOnClickListener(onClickListener: OnSubmitListener?): Builder {
            this.onClickListener = onClickListener
            return this
        }
    }

    /**
     * The 200 ms delay gives the dialog time to show before the keyboard is requested through the
     * builder's field.
     */
    fun show(builder:Builder) {
        super.show()
        ThreadUtils.runOnUiThreadDelayed(Runnable {
            builder.openInputMethod()
        }, 200)
    }
    /**
     * 提交监听事件
     */
    interface OnSubmitListener {
        /**
         * Called only from the send button, with the trimmed field text and the dialog so the
         * listener can dismiss it.
         */
        fun submit(dialog: ContentEdtDialog, content: String)
    }
}
