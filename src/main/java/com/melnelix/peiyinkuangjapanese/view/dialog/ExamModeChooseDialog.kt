/*
 * Shows a dialog fragment that lets the user pick one of two answering modes and reports the
 * choice to an OnItemClickListener as index 0 or 1. The cancel flag passes from getInstance
 * through the arguments bundle and is read back in onCreate. setData then applies it and wires the
 * two choice views, once the view exists. onStart widens the window to the screen width minus a
 * margin on each side.
 */
package com.melnelix.peiyinkuangjapanese.view.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.fragment.app.DialogFragment

import com.blankj.utilcode.util.ScreenUtils
import com.telriro.commonlib.base.listener.OnItemClickListener
import com.melnelix.peiyinkuangjapanese.R

/**
 * Description: 答题模式弹窗
 */
class ExamModeChooseDialog : DialogFragment() {
    /**
     * Gets 0 from the focus-mode view and 1 from the exercise-mode view. It lives only in this
     * field, not in the arguments bundle, so it must be set with setClickListener on the instance
     * being shown.
     */
    private var clickListener: OnItemClickListener? = null
    private var cancelAble: Boolean = true//是否可取消（按返回键和取消）

    /**
     * 初始化控件
     */
    private fun setData() {
        // Runs from onActivityCreated, after onCreateView, so the view is already inflated and
        // findViewById can find both choice views.
        isCancelable = cancelAble
        view?.apply {
            findViewById<View>(R.id.rtv_focus_mode)?.setOnClickListener {
                // Dismisses before calling the listener, so the callback runs with the dialog
                // already closing.
                dismiss()
                clickListener?.onClick(0)
            }
        }
        view?.apply {
            findViewById<View>(R.id.rtv_exercise_mode)?.setOnClickListener {
                dismiss()
                clickListener?.onClick(1)
            }
        }
    }

    fun setClickListener(clickListener: OnItemClickListener) {
        this.clickListener = clickListener
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        //设置布局
        setData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //接受初始化参数
        arguments?.apply {
            // If the key is absent, the value stays true, the same as the field default.
            cancelAble = getBoolean("cancelAble", true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        //这行代码让系统不再为DialogFragment创建标题栏
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)

        return inflater.inflate(R.layout.dialog_do_question_mode, container)
    }


    override fun onStart() {
        //大小
        if (dialog != null && dialog!!.window != null) {
            dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // For example, a 1080 px wide screen with the dimension resolving to 60 px gives 1080
            // - 60 * 2 = 960 px.
            val width: Int =
                ScreenUtils.getScreenWidth() - resources.getDimensionPixelSize(R.dimen.space_dp_20) * 2
            dialog!!.window!!.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        super.onStart()
    }


    companion object {
        /**
         * Puts the flag in the arguments bundle so that onCreate can read it back.
         */
        fun getInstance(cancelAble: Boolean): ExamModeChooseDialog {
            return ExamModeChooseDialog().apply {
                arguments = Bundle().apply {
                    putBoolean("cancelAble", cancelAble)
                }
            }
        }
    }
}
