/*
 * Shows one reading-comprehension page of an exam as a RecyclerView, with the shared behaviour
 * coming from ExamBaseFragment. newInstance packs the element string, module type, resource key
 * and item index into the fragment's arguments. initView finds the list, hands it to the base
 * class, transforms the data and posts the answer data. Setting the adapter waits until lazyLoad.
 */
package com.melnelix.peiyinkuangjapanese.ui.exam.fragment

import android.os.Bundle

import androidx.recyclerview.widget.RecyclerView

import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.base.event.AnswerDataEvent
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils

/**
 * Description: 阅读理解Fragment
 */
class ReadingComprehensionFragment : ExamBaseFragment() {
    private var rcv: RecyclerView? = null


    companion object {
        /**
         * currItemIndex is -1 when the caller leaves it out.
         */
        fun newInstance(
            elementStr: String,
            moduleType: Int,
            resourceKey: String,
            currItemIndex: Int = -1,
        ): ReadingComprehensionFragment {
            val args = Bundle()
            args.putString("elementStr", elementStr)
            args.putString("resourceKey", resourceKey)
            args.putInt("moduleType", moduleType)
            args.putInt("currItemIndex", currItemIndex)

            val newCourseReadingFragment = ReadingComprehensionFragment()
            newCourseReadingFragment.arguments = args
            return newCourseReadingFragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_reading_comprehension2
    }


    private fun callBackAnswerData() {
        // Wraps whatever dealWithAnswerData returns in an AnswerDataEvent tagged 2 and sends it at
        // once.
        AnswerDataEvent(2, dealWithAnswerData()).sendEvent()
    }

    /**
     * ============================================     初始化 start     ============================================
     **/
    override fun initView() {
        rcv = rtView?.findViewById(R.id.rcv)
        // Shares the list with the base class through its currRcv field.
        currRcv = rcv
        GeneralUtils.setRcvDefaultAnim(rcv, false)
        transformData()
        // Runs after transformData, so the posted answer data is built after the transform.
        callBackAnswerData()
        initRefreshLayout()
        setScrollListener(rcv)
    }

    override fun lazyLoad() {
        // The adapter is attached here, not in initView, so the list stays empty until lazyLoad
        // runs.
        setAdapter(rcv)
    }
}
