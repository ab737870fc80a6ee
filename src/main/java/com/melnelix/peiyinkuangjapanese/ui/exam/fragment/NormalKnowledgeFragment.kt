/*
 * Exam page for ordinary questions. initView finds the list, registers it as currRcv, passes it to
 * GeneralUtils.setRcvDefaultAnim with false, then converts the element data into rows and posts an
 * answer summary with code 0 before the list is bound. lazyLoad binds the adapter later.
 * newInstance is the way to build it, because the base class reads these argument keys.
 */
package com.melnelix.peiyinkuangjapanese.ui.exam.fragment

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.base.event.AnswerDataEvent
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils

/**
 * description : 考试中心 - 考试 （普通题目）
 */
class NormalKnowledgeFragment : ExamBaseFragment() {
    private var rcv: RecyclerView? = null

    override fun initView() {
        rcv = rtView?.findViewById(R.id.rcv)
        currRcv = rcv
        GeneralUtils.setRcvDefaultAnim(rcv, false)
        // The rows are built before callBackAnswerData, because the answer summary is computed
        // from them.
        transformData()
        callBackAnswerData()
        initRefreshLayout()

        setScrollListener(rcv)
    }

    /**
     * 总结生成的答案数据 -- 传递一份数据答案给外部
     */
    private fun callBackAnswerData() {
        // The summary is sent as an AnswerDataEvent tagged 0.
        AnswerDataEvent(0, dealWithAnswerData()).sendEvent()
    }

    override fun getLayoutId(): Int = R.layout.fragment_normal_knowledge

    override fun lazyLoad() {
        setAdapter(rcv)
    }

    companion object {
        /**
         * @param elementStr    要传进来的数据
         * @param moduleType    模块类型
         * @param resourceKey   资源key
         * @param currItemIndex 传进的当前fragment在viewpager中的位置
         */
        fun newInstance(
            elementStr: String,
            moduleType: Int,
            resourceKey: String,
            currItemIndex: Int = -1
        ): NormalKnowledgeFragment {
            // The argument keys must match the ones the base fragment reads.
            val args = Bundle().apply {
                putString("elementStr", elementStr)
                putString("resourceKey", resourceKey)
                putInt("moduleType", moduleType)
                putInt("currItemIndex", currItemIndex)
            }
            return NormalKnowledgeFragment().apply {
                arguments = args
            }
        }
    }
}
