/*
 * Shows a loading dialog whose image animation starts in onStart and is cleared in onStop. The
 * cancel flag becomes isCancelable in onCreate, and isNoContent chooses between a bare image and
 * text on a dark rounded background. setContent and setNoContent store their values and also
 * update the view if it already exists. When they are called before the view exists,
 * onActivityCreated applies the stored values. onStart also dims the screen behind the dialog,
 * fully when there is no content and lightly otherwise.
 */
package com.telriro.commonlib.view.dialog

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.telriro.commonlib.R

/**
 * Both parameters have defaults, so a no-argument constructor also exists, with cancel true and
 * isNoContent false.
 */
class LoadingNormalDialogFragment(private var cancel: Boolean = true, private var isNoContent: Boolean = false) :
    DialogFragment() {

    /**
     * A null or empty value leaves the layout's own text in place, because setData skips it.
     */
    private var content: String? = null

    /**
     * Switches between a transparent parent with hidden text and the rounded black background with
     * visible text. It does nothing before the view exists, because every lookup is null-safe.
     */
    private fun setContentStyle() {
        if (isNoContent) {
            this.view?.findViewById<LinearLayout>(R.id.ll_parent)?.setBackgroundColor(Color.parseColor("#00000000"))
            this.view?.findViewById<TextView>(R.id.tv)?.visibility = View.GONE
        } else {
            this.view?.findViewById<LinearLayout>(R.id.ll_parent)
                ?.setBackgroundResource(R.drawable.bg_radius10_black_trans80)
            this.view?.findViewById<TextView>(R.id.tv)?.visibility = View.VISIBLE
        }
    }

    @SuppressLint("WrongConstant")
    private fun setData() {
        if (!TextUtils.isEmpty(content)) {
            this.view?.findViewById<TextView>(R.id.tv)?.text = content
        }
    }

    /**
     * onStop calls this, and callers may also call it to stop the animation while the dialog stays
     * shown.
     */
    fun clearLoadingAnimation() {
        this.view?.findViewById<ImageView>(R.id.iv)?.clearAnimation()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Applies content and style stored by setContent and setNoContent before the view existed.
        setContentStyle()
        setData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only back presses follow this flag, because onCreateView turns off cancelling on outside
        // touches whatever its value.
        this.isCancelable = cancel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // 取消标题
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // 弹窗背景透明
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // 触摸dialog之外的内容不取消dialog
        dialog?.setCanceledOnTouchOutside(false)
        return inflater.inflate(R.layout.fragment_loading_normal, container)
    }

    override fun onStart() {
        // 设置dialog的宽高
        dialog?.window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // With no text and no background of its own, the dialog gets a dim of 1, which fully
        // darkens what is behind it. With content, 0.3 leaves that area visible.
        dialog?.window?.let {
            val lp = it.attributes
            // 背景的遮罩度
            lp.dimAmount = if (isNoContent) 1F else 0.3F
            // 使设置的背景遮罩生效
            lp.flags = lp.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            it.attributes = lp
        }


        // The animation starts after super.onStart on the inflated ImageView. Each onStart
        // restarts it and each onStop clears it.
        super.onStart()
        showLoadingAnimation()
    }

    override fun onStop() {
        super.onStop()
        clearLoadingAnimation()
    }

    /**
     * A null argument still clears the stored content but leaves the shown text untouched. An
     * empty string is shown now but skipped by setData later.
     */
    fun setContent(content: String?) {
        this.content = content
        content?.let {
            this.view?.findViewById<TextView>(R.id.tv)?.text = it
        }
    }

    fun setNoContent(isNoContent: Boolean) {
        // An unchanged value returns early, so the views are not looked up again.
        if (this.isNoContent == isNoContent) {
            return
        } else {
            this.isNoContent = isNoContent
            setContentStyle()
        }
    }

    fun showLoadingAnimation() {
        // 1、加载动画，参1：上下文context，参2：所要加载的动画资源
        val animation: Animation? = AnimationUtils.loadAnimation(
            context,
            R.anim.video_loading
        )
        // The linear interpolator keeps the animation's rate constant through each cycle.
        animation?.interpolator = LinearInterpolator()
        // 2、给view添加动画效果
        this.view?.findViewById<ImageView>(R.id.iv)?.startAnimation(animation)
    }


}
