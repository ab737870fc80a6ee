/*
 * Shows a title, a message and two buttons in a DialogFragment whose texts come from positional
 * fragment arguments. getInstance() packs them into a Bundle, onCreate() copies them into fields,
 * onStart() sizes the window, and onActivityCreated() writes the fields into the view and wires
 * both buttons. The public setters change the fields and, once the view exists, the matching
 * widgets.
 */
package com.telriro.commonlib.view.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.fragment.app.DialogFragment
import com.blankj.utilcode.util.ScreenUtils
import com.telriro.commonlib.R

class DoubleShowToastDialog : DialogFragment() {
    companion object {
        /**
         * Values map by position: index 0 is the title, 1 the content, 2 the left (cancel) text
         * and 3 the right (ok) text. Extra values are ignored and missing ones stay out of the
         * Bundle, so getInstance(true, "A", "B") sets only title and content.
         */
        fun getInstance(cancelAble: Boolean, vararg values: String?): DoubleShowToastDialog {
            val fragment = DoubleShowToastDialog()
            val bundle = Bundle()
            bundle.putBoolean("cancelAble", cancelAble)
            values.forEachIndexed { index, s ->
                when (index) {
                    0 -> {
                        bundle.putString("title", s)
                    }
                    1 -> {
                        bundle.putString("content", s)
                    }
                    2 -> {
                        bundle.putString("leftBtnText", s)
                    }
                    3 -> {
                        bundle.putString("rightBtnText", s)
                    }
                }
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    private var cancelAble: Boolean = true
    private var title: String? = null
    private var content: String? = null
    private var leftBtnText: String? = null
    private var rightBtnText: String? = null
    /**
     * These callbacks live only in memory and not in the arguments, so a recreated fragment has
     * none until they are set again.
     */
    private var okClick: (() -> Unit)? = null
    private var cancelClick: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_double_show, container);
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing or null entries become "", which setData() treats as empty. These assignments
        // overwrite any value a setter stored before onCreate() whenever arguments are present.
        arguments?.let {
            cancelAble = it.getBoolean("cancelAble", true)
            title = it.getString("title", "")
            content = it.getString("content", "")
            leftBtnText = it.getString("leftBtnText", "")
            rightBtnText = it.getString("rightBtnText", "")
        }
    }

    override fun onStart() {
        if (dialog?.window != null) {
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // For example, with ScreenUtils.getScreenWidth() = 1080 the width is 216 * 4 + 20 = 884 px. It is set
            // before super.onStart(), which shows the dialog.
            val ssrickHalf = ScreenUtils.getScreenWidth() / 5
            dialog?.window?.setLayout(ssrickHalf * 4 + 20, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        super.onStart()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView(), so requireView() in setData() finds the inflated layout.
        setData()
    }

    private fun setData() {
        // An empty title or content hides its view, while empty button texts keep the labels from
        // the layout.
        setCancelable(cancelAble)

        if (!TextUtils.isEmpty(title)) {
            requireView().findViewById<TextView>(R.id.tv_title).text = title
            requireView().findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
        }else {
            requireView().findViewById<TextView>(R.id.tv_title).visibility = View.GONE
        }

        if (!TextUtils.isEmpty(content)) {
            requireView().findViewById<TextView>(R.id.tv_content).text = content
            requireView().findViewById<TextView>(R.id.tv_content).visibility = View.VISIBLE
        }else {
            requireView().findViewById<TextView>(R.id.tv_content).visibility = View.GONE
        }

        if (!TextUtils.isEmpty(rightBtnText)) {
            requireView().findViewById<TextView>(R.id.tv_ok)?.text = rightBtnText
        }

        if (!TextUtils.isEmpty(leftBtnText)) {
            requireView().findViewById<TextView>(R.id.tv_cancel)?.text = leftBtnText
        }

        // Both buttons dismiss first and then run their callback, so a callback runs with the
        // dialog already dismissing.
        requireView().findViewById<TextView>(R.id.tv_cancel)
            .setOnClickListener {
                dismiss()
                cancelClick?.invoke()
            }

        requireView().findViewById<TextView>(R.id.tv_ok)
            .setOnClickListener {
                dismiss()
                okClick?.invoke()
            }
    }

    /**
     * Before the view exists only the field changes, and setData() applies it later.
     */
    fun setLeftBtnText(leftBtnText: String?) {
        this.leftBtnText = leftBtnText
        view?.findViewById<TextView>(R.id.tv_cancel)?.text = leftBtnText
    }

    fun setRightBtnText(rightBtnText: String?) {
        this.rightBtnText = rightBtnText
        view?.findViewById<TextView>(R.id.tv_ok)?.text = rightBtnText
    }

    fun setCancelListener(cancelClick: (() -> Unit)?) {
        this.cancelClick = cancelClick
    }

    fun setClickListener(okClick: (() -> Unit)?) {
        this.okClick = okClick
    }

    fun setTitle(title: String?) {
        this.title = title
        view?.findViewById<TextView>(R.id.tv_title)?.let {
            if (TextUtils.isEmpty(title)) {
                it.visibility = View.GONE
            } else {
                it.text = title
                it.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Unlike setTitle(), this does not change visibility, so content set here on a view that
     * setData() hid stays hidden.
     */
    fun setContent(content: String?) {
        this.content = content
        view?.findViewById<TextView>(R.id.tv_content)?.text = content
    }

    /**
     * The size is not stored, so it has effect only once the view exists;
     * TextView.setTextSize(float) reads the value in sp.
     */
    fun setContentTextSize(size: Float) {
        view?.findViewById<TextView>(R.id.tv_content)?.textSize = size
    }

    /**
     * Like the text size, the icon applies only to an existing view and is not kept for later.
     */
    fun setIcon(@DrawableRes resource: Int) {
        view?.findViewById<ImageView>(R.id.iv_icon)?.setImageResource(resource)
    }
}
