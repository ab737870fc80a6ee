/*
 * Shows one exam record section as a question list. It uses the same layout as the reading
 * comprehension fragment but posts its answers with event code 6. The order is the same as in the
 * other detail fragments: initView prepares and sends the data, and lazyLoad attaches the adapter
 * later. newInstance passes elementStr and moduleType as arguments.
 */
package com.melnelix.peiyinkuangjapanese.ui.exam.fragment

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.base.event.DetailAnswerDataEvent
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils

class DetailPerformanceFragment : ExamRecordBaseFragment() {

    private var rcv: RecyclerView? = null

    private fun callBackAnswerData() {
        // Code 6 is what tells this section's answers apart from the other sections', because the
        // layout and the data steps are otherwise the same.
        DetailAnswerDataEvent(6, dealWithAnswerData()).sendEvent()
    }

    override fun initView() {
        rcv = rtView?.findViewById(R.id.rcv)
        GeneralUtils.setRcvDefaultAnim(rcv, false)
        transformData()
        callBackAnswerData()
        setScrollListener(rcv)
    }

    override fun getLayoutId(): Int = R.layout.fragment_reading_comprehension2

    override fun lazyLoad() {
        setAdapter(rcv)
    }

    companion object {
        /**
         * Only elementStr and moduleType are stored; the base class is expected to read them by
         * these keys.
         */
        fun newInstance(
            elementStr: String,
            moduleType: Int,
        ): DetailPerformanceFragment {
            val dataBundle         = Bundle()
            val listenFragment = DetailPerformanceFragment()
            dataBundle.putString("elementStr", elementStr)
            dataBundle.putInt("moduleType", moduleType)
            listenFragment.arguments = dataBundle
            return listenFragment
        }
    }
}
