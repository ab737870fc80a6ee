/*
 * Shows a plain dialog for a paused exam with optional message text, two buttons and an icon. In
 * init the layout is inflated and the views are looked up; then setData applies the constructor
 * values once. It sets cancelability, hides the message when it is empty and wires both buttons to
 * dismiss and then run click or exitClick. Later setters change the text views directly. onStart
 * makes the window two thirds of the screen width plus 20 px.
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

import com.blankj.utilcode.util.ScreenUtils
import com.melnelix.peiyinkuangjapanese.R

/**
 * Description: 考试暂停弹窗弹窗
 */
class ExamPauseTipsDialog(
    context: Context, private var cancelAble: Boolean = false,
    private var content: String? = null,
    private var btnText: String? = null,
    private var btnText2: String? = null
) :
    Dialog(context) {
    /**
     * Assigned in init from the inflated layout; a view is null if the layout lacks its id, and
     * every use here goes through ?. for that reason.
     */
    private var tv_content: TextView?
    private var tv_continue: TextView?
    private var tv_exit: TextView?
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
        // Null or empty content hides the message with GONE, so it takes up no space.
        if (!TextUtils.isEmpty(content)) {
            tv_content?.text = content
            tv_content?.visibility = View.VISIBLE
        } else {
            tv_content?.visibility = View.GONE
        }

        // Null or empty button text keeps whatever label the layout defines.
        if (!TextUtils.isEmpty(btnText)) {
            tv_continue?.text = btnText
        }

        if (!TextUtils.isEmpty(btnText2)) {
            tv_exit?.text = btnText2
        }

        // click is read when the button is pressed, not when it is wired, so setClickListener
        // called after construction still takes effect.
        tv_continue?.setOnClickListener {
            dismiss()
            click?.invoke()
        }

        tv_exit?.setOnClickListener {
            dismiss()
            exitClick?.invoke()
        }
    }

    /**
     * Changes only the text, not the visibility set in setData, so a message set here after an
     * empty one at construction stays GONE.
     */
    fun setContent(content: String?) {
        this.content = content
        tv_content?.text = content
    }

    fun setBtnText(btnText: String?) {
        this.btnText = btnText
        tv_continue?.text = btnText
    }

    fun setContentTextSize(size: Float) {
        tv_content?.textSize = size
    }

    fun setClickListener(unit: () -> Unit) {
        click = unit
    }

    fun setExitClickListener(unit: () -> Unit) {
        exitClick = unit
    }

    var click: (() -> Unit)? = null
    var exitClick: (() -> Unit)? = null

    override fun onStart() {
        //大小
        if (window != null) {
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Integer division happens before the addition; for example, a 1080 px screen gives
            // 1080 * 2 / 3 + 20 = 740 px.
            val width: Int = ScreenUtils.getScreenWidth() * 2 / 3 + 20
            window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        super.onStart()
    }

    companion object {
        fun getInstance(
            context: Context,
            cancelAble: Boolean,
            content: String?,
            btnText: String?,
            btnText2: String?,
        ): ExamPauseTipsDialog {
            return ExamPauseTipsDialog(context, cancelAble, content, btnText, btnText2)
        }
    }

    /**
     * Runs after the property initializers declared above it, so click and exitClick already exist
     * as null when setData wires the buttons.
     */
    init {
        setContentView(R.layout.dialog_exam_pause_tips)
        tv_content = findViewById(R.id.tv_content)
        tv_continue = findViewById(R.id.tv_continue)
        tv_exit = findViewById(R.id.tv_exit)
        iv_icon = findViewById(R.id.iv_icon)
        setData()
    }

}
