/*
 * Builds a modal update prompt that first shows a title, message and two buttons, then can switch
 * in place to a download panel with a progress bar. getInstance packs the cancel flag and up to
 * four strings into arguments, onCreate unpacks them into fields, and setData pushes those fields
 * into the inflated layout once the activity is created. Click callbacks sit in nullable fields
 * and are read only when a view is tapped, so they may be set before or after showing. The setters
 * that touch views call requireView, so they must run only while the view exists.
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
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.fragment.app.DialogFragment

import com.blankj.utilcode.util.ScreenUtils
import com.telriro.commonlib.R
import com.telriro.commonlib.base.extension.setVisible

class AppUpdateTipsDialog : DialogFragment() {
    /**
     * When false, the back key cannot dismiss the dialog, the cancel and no buttons are hidden,
     * and the download panel's cancel row is hidden too.
     */
    private var cancelAble: Boolean = true
    private var title: String? = null
    private var content: String? = null
    private var leftBtnText: String? = null
    private var rightBtnText: String? = null
    /**
     * Each stays null until its setter runs; click handlers invoke them with a safe call, so an
     * unset one makes the tap do nothing.
     */
    private var okClick: (() -> Unit)? = null
    private var noClick: (() -> Unit)? = null
    private var cancelClick: (() -> Unit)? = null
    private var bgDownloadClick: (() -> Unit)? = null

    /**
     * An empty or missing title or content hides its view, while empty button texts leave the
     * layout's own labels in place.
     */
    private fun setData() {
        isCancelable = cancelAble
        if (!TextUtils.isEmpty(title)) {
            requireView().findViewById<TextView>(R.id.tv_title).text = title
            requireView().findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tv_title).visibility = View.GONE
        }
        if (!TextUtils.isEmpty(content)) {
            requireView().findViewById<TextView>(R.id.tv_content).text = content
            requireView().findViewById<TextView>(R.id.tv_content).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.tv_content).visibility = View.GONE
        }

        if (!TextUtils.isEmpty(rightBtnText)) {
            requireView().findViewById<TextView>(R.id.tv_ok)?.text = rightBtnText
        }

        if (!TextUtils.isEmpty(leftBtnText)) {
            requireView().findViewById<TextView>(R.id.tv_cancel)?.text = leftBtnText
        }


        // tv_no gets its listener only here, since in the non-cancellable branch it is hidden
        // anyway.
        if (cancelAble) {
            requireView().findViewById<TextView>(R.id.tv_no)?.setOnClickListener {
                noClick?.invoke()
            }
            requireView().findViewById<TextView>(R.id.tv_cancel)?.setVisible(true)
            requireView().findViewById<TextView>(R.id.tv_no)?.setVisible(true)
        } else {
            requireView().findViewById<TextView>(R.id.tv_cancel)?.setVisible(false)
            requireView().findViewById<TextView>(R.id.tv_no)?.setVisible(false)
        }

        // Unlike tv_no, the ok button is wired in both modes.
        requireView().findViewById<TextView>(R.id.tv_ok).setOnClickListener {
            okClick?.invoke()
        }
    }

    override fun onStart() {
        if (dialog != null && dialog?.window != null) {
            dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Integer division runs first: a 1080-pixel-wide screen gives 1080 / 3 * 2 + 20 = 740,
            // and a 1000-pixel one gives 333 * 2 + 20 = 686.
            val width = ScreenUtils.getScreenWidth() / 3 * 2 + 20
            dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        super.onStart()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The no-title feature is requested before any content is inflated, as Android requires;
        // touches outside never dismiss, even when cancelAble is true.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog?.setCanceledOnTouchOutside(false)
        return inflater.inflate(R.layout.dialog_update_tips, container)
    }

    /**
     * 取得本類實例
     */
    companion object {
        /**
         * Strings map by position to title, content, left and right button text, and entries past
         * the fourth are ignored; getInstance(false, "New", "Fixes") leaves both buttons with
         * their layout labels.
         */
        fun getInstance(cancelAble: Boolean, vararg strings: String?): AppUpdateTipsDialog {
            val dialog = AppUpdateTipsDialog()
            val bundle = Bundle()
            bundle.putBoolean("cancelAble", cancelAble)
            for ((index, str) in (strings.withIndex())) {
                when (index) {
                    0 -> bundle.putString("title", str)
                    1 -> bundle.putString("content", str)
                    2 -> bundle.putString("leftBtnText", str)
                    3 -> bundle.putString("rightBtnText", str)
                }
            }
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing keys fall back to true and "", and getString with a default also returns "" for
        // a stored null, so such values hide their view in setData.
        if (arguments != null) {
            cancelAble = requireArguments().getBoolean("cancelAble", true)
            title = requireArguments().getString("title", "")
            content = requireArguments().getString("content", "")
            leftBtnText = requireArguments().getString("leftBtnText", "")
            rightBtnText = requireArguments().getString("rightBtnText", "")
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs here because setData reads views through requireView, and the view already exists
        // by this callback.
        setData()
    }

    fun setClickListener(okClick: (() -> Unit)?) {
        this.okClick = okClick
    }

    fun setNoListener(noClick: (() -> Unit)?) {
        this.noClick = noClick
    }

    /**
     * cancelClick and bgDownloadClick are attached to views only inside showDownload, so they fire
     * only after that switch and only when cancelAble is true.
     */
    fun setCancelListener(cancelClick: (() -> Unit)?) {
        this.cancelClick = cancelClick
    }

    fun setbgDownloadListener(bgDownloadClick: (() -> Unit)?) {
        this.bgDownloadClick = bgDownloadClick
    }

    fun setIcon(@DrawableRes resId: Int) {
        requireView().findViewById<ImageView>(R.id.iv_icon)?.setImageResource(resId)
    }

    /**
     * The bar's max becomes 100 in showDownload, so progress is read as a percentage from then on;
     * ProgressBar clamps values outside its range.
     */
    fun setProgressBar(progress: Int) {
        requireView().findViewById<ProgressBar>(R.id.load_progress_bar)?.progress = progress
    }

    /**
     * Each of these setters updates the live view, and the text setters also update the field;
     * calling any before the view exists makes requireView throw IllegalStateException.
     */
    fun setContent(content: String?) {
        this.content = content
        requireView().findViewById<TextView>(R.id.tv_content)?.text = content
    }

    fun setContentTextSize(size: Float) {
        requireView().findViewById<TextView>(R.id.tv_content)?.textSize = size
    }

    fun setRightBtnText(str: String?) {
        this.rightBtnText = str
        requireView().findViewById<TextView>(R.id.tv_ok)?.text = str
    }

    fun setLeftBtnText(str: String?) {
        this.leftBtnText = str
        requireView().findViewById<TextView>(R.id.tv_cancel)?.text = str
    }

    /**
     * Keeps setData's rule: a null or empty title hides the view instead of leaving a blank line.
     */
    fun setTitle(str: String?) {
        this.title = str
        if (requireView().findViewById<TextView>(R.id.tv_title) != null) {
            if (TextUtils.isEmpty(str)) {
                requireView().findViewById<TextView>(R.id.tv_title).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.tv_title).text = str
                requireView().findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
            }
        }
    }

    /**
     * In cancellable mode, tv_cancel, which carries leftBtnText, gets its first click listener
     * here, and so does tv_download_bg; otherwise the cancel row is hidden and neither is wired.
     */
    fun showDownload() {
        requireView().findViewById<LinearLayout>(R.id.ll_tips)?.setVisible(false)
        requireView().findViewById<LinearLayout>(R.id.ll_download)?.setVisible(true)
        requireView().findViewById<LinearLayout>(R.id.ll_cancel)?.setVisible(cancelAble)
        requireView().findViewById<ProgressBar>(R.id.load_progress_bar)?.max = 100
        if (cancelAble) {
            requireView().findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener {
                cancelClick?.invoke()
            }
            requireView().findViewById<TextView>(R.id.tv_download_bg)?.setOnClickListener {
                bgDownloadClick?.invoke()
            }
        }
    }

    private fun showContent() {
        requireView().findViewById<LinearLayout>(R.id.ll_tips)?.setVisible(true)
        requireView().findViewById<LinearLayout>(R.id.ll_download)?.setVisible(false)
    }
}
