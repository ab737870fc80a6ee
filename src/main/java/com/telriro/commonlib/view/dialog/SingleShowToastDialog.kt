/*
 * Shows a message dialog with an optional title, scrolling content and a single button.
 * getInstance puts the values in the arguments bundle, onCreate reads them back into fields, and
 * onActivityCreated writes the fields into the views. It also wires the button to dismiss the
 * dialog and then run the click callback. The setters update a field and, when the view exists,
 * the view too. setContentTextSize and setIcon only touch the view, so before it exists they do
 * nothing. onStart makes the window background transparent and sizes the width from the screen
 * width.
 */
package com.telriro.commonlib.view.dialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.fragment.app.DialogFragment

import com.blankj.utilcode.util.ScreenUtils
import com.telriro.commonlib.R

class SingleShowToastDialog : DialogFragment() {

    private var title: String? = null

    private var content: String? = null

    private var btnText: String? = null

    private var click: (() -> Unit)? = null

    /**
     * This is applied in setData, so it takes effect only after the view has been set up.
     */
    private var cancelAble: Boolean = true

    private fun setData() {
        isCancelable = cancelAble
        // A null or empty title hides the title view. Empty content likewise hides the whole
        // scroll container, not just the text.
        if (!TextUtils.isEmpty(title)) {
            this.requireView().findViewById<TextView>(R.id.tv_title)?.apply {
                text = title
                this.visibility = View.VISIBLE
            }
        } else {
            this.requireView().findViewById<TextView>(R.id.tv_title)?.apply {
                this.visibility = View.GONE
            }
        }

        if (!TextUtils.isEmpty(content)) {
            this.requireView().findViewById<TextView>(R.id.tv_content)?.text = content
            this.requireView().findViewById<ScrollView>(R.id.scroll_content)?.apply {
                this.visibility = View.VISIBLE
            }
        } else {
            this.requireView().findViewById<ScrollView>(R.id.scroll_content)?.apply {
                this.visibility = View.GONE
            }
        }

        // Empty button text keeps the label from the layout.
        if (!TextUtils.isEmpty(btnText)) {
            this.requireView().findViewById<TextView>(R.id.tv_ok)?.text = btnText
        }

        // dismiss runs before the callback, so the dialog closes even if the callback throws.
        this.requireView().findViewById<TextView>(R.id.tv_ok)?.setOnClickListener {
            dismiss()
            click?.invoke()
        }
    }

    fun getClick(): (() -> Unit)? {
        return click
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, the fields keep whatever the setters stored. With arguments, every
        // field is replaced, and a missing or null value becomes "". For example, a title set
        // through setTitle before showing is overwritten with "" when getInstance received no
        // title.
        arguments?.let {
            cancelAble = it.getBoolean("cancelAble", true)
            title = it.getString("title", "")
            content = it.getString("content", "")
            btnText = it.getString("btnText", "")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // 取消标题
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_single_show, container)
    }

    override fun onStart() {
        if (dialog?.window != null) {
            //让背景全透明
            dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
            // The width is ScreenUtils.getScreenWidth() integer-divided by 3, doubled, plus 20. For 1080 that is 360 *
            // 2 + 20 = 740. The height wraps the content.
            dialog?.window?.setLayout(((ScreenUtils.getScreenWidth() / 3 * 2) + 20), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        super.onStart()
    }

    fun setBtnText(btnText: String?) {
        this.btnText = btnText
        this.view?.findViewById<TextView>(R.id.tv_ok)?.apply {
            this.text = btnText
        }
    }

    fun setClick(click: (() -> Unit)?) {
        this.click = click
    }

    /**
     * Same as setClick, but it takes a non-null function.
     */
    fun setClickListener(unit: () -> Unit) {
        this.click = unit
    }

    fun setContent(content: String?) {
        this.content = content
        this.view?.findViewById<TextView>(R.id.tv_content)?.apply {
            this.text = content
        }
    }

    /**
     * The size is not kept in a field, so it reaches only a view that already exists. The same
     * holds for setIcon.
     */
    fun setContentTextSize(size:Float) {
        this.view?.findViewById<TextView>(R.id.tv_content)?.apply {
            this.textSize=size
        }
    }


    fun setIcon(@DrawableRes id: Int) {
        this.view?.findViewById<ImageView>(R.id.iv_icon)?.apply {
            this.setImageResource(id)
        }
    }

    /**
     * Unlike setContent, this also hides the view when the title is empty.
     */
    fun setTitle(title: String?) {
        this.title = title
        this.view?.findViewById<TextView>(R.id.tv_title)?.apply {
            if (TextUtils.isEmpty(title)) {
                this.visibility = View.GONE
            } else {
                this.text = title
                this.visibility = View.VISIBLE
            }
        }
    }

    companion object {
        //创建实例，参数依次为标题、内容、按钮文字
        fun getInstance(cancelAble:Boolean, vararg values: String?): SingleShowToastDialog {

            val singleShowToastDialog = SingleShowToastDialog()
            val bundle = Bundle()
            bundle.putBoolean("cancelAble",cancelAble)
            for (i in values.indices) {
                when (i) {
                    0 -> bundle.putString("title", values[0])
                    1 -> bundle.putString("content", values[1])
                    2 -> bundle.putString("btnText", values[2])
                }
            }
            singleShowToastDialog.arguments = bundle
            return singleShowToastDialog
        }
    }


}
