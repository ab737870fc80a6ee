/*
 * Shows one exam record section as a question list and posts its answers in an event with code 2.
 * initView finds the list, turns off its default animations, prepares the data through the base
 * class, sends the event and adds the scroll listener. The adapter is attached only in lazyLoad,
 * so the data is ready before the list fills.
 */
package com.melnelix.peiyinkuangjapanese.ui.exam.fragment

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.base.event.DetailAnswerDataEvent
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils

class DetailReadingComprehensionFragment : ExamRecordBaseFragment() {

    private var rcv: RecyclerView? = null

    private fun callBackAnswerData() {
        // Code 2 marks this section's answer data; the listening fragment uses 1, and the other
        // two use 0 and 6.
        DetailAnswerDataEvent(2, dealWithAnswerData()).sendEvent()
    }


    override fun initView() {
        rcv = rtView?.findViewById(R.id.rcv)
        GeneralUtils.setRcvDefaultAnim(rcv,false)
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
         * It builds the same two-key bundle, elementStr and moduleType, as the other detail
         * fragments without audio.
         */
        fun newInstance(
            elementStr: String,
            moduleType: Int,
        ): DetailReadingComprehensionFragment {
            val dataBundle    = Bundle()
            val listenFragment =
                DetailReadingComprehensionFragment()
            dataBundle.putString("elementStr", elementStr)
            dataBundle.putInt("moduleType", moduleType)
            listenFragment.arguments = dataBundle
            return listenFragment
        }
    }
}
