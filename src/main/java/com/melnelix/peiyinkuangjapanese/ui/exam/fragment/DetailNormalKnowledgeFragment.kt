/*
 * Shows one exam record section as a plain question list with no audio. initView finds the list
 * and turns off its default animations. It then prepares the data through the base class and posts
 * the answers in an event with code 0. The adapter is attached only later, in lazyLoad, and
 * newInstance passes elementStr and moduleType in the arguments bundle.
 */
package com.melnelix.peiyinkuangjapanese.ui.exam.fragment

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.base.event.DetailAnswerDataEvent
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils

class DetailNormalKnowledgeFragment : ExamRecordBaseFragment() {

    private var rcv: RecyclerView? = null

    private fun callBackAnswerData() {
        DetailAnswerDataEvent(0, dealWithAnswerData()).sendEvent()
    }

    override fun initView() {
        rcv = rtView?.findViewById(R.id.rcv)
        // The animations are switched off before any data is bound, so the first fill of the list
        // is not animated.
        GeneralUtils.setRcvDefaultAnim(rcv, false)
        transformData()
        callBackAnswerData()
        setScrollListener(rcv)
    }

    override fun getLayoutId(): Int = R.layout.fragment_normal_knowledge

    override fun lazyLoad() {
        setAdapter(rcv)
    }


    companion object {
        /**
         * No auditPath is passed, because this section has no player.
         */
        fun newInstance(
            elementStr: String,
            moduleType: Int,
        ): DetailNormalKnowledgeFragment {
            val dataBundle    = Bundle()
            val listenFragment = DetailNormalKnowledgeFragment()
            dataBundle.putString("elementStr", elementStr)
            dataBundle.putInt("moduleType", moduleType)
            listenFragment.arguments = dataBundle
            return listenFragment
        }
    }
}
