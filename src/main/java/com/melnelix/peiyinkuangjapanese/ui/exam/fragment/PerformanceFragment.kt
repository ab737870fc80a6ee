/*
 * Exam page for performance questions whose answers are typed into a dialog. Setup matches the
 * other exam pages, but the answer summary is tagged 6. lazyLoad binds the adapter and then
 * listens for answer taps. A tap opens a ContentEdtDialog. On submit, the adapter row is updated,
 * and an AnswerChooseEvent reports the typed answer and whether it matches the stored answer.
 */
package com.melnelix.peiyinkuangjapanese.ui.exam.fragment

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.telriro.commonlib.view.dialog.ContentEdtDialog
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.base.event.AnswerChooseEvent
import com.melnelix.peiyinkuangjapanese.base.event.AnswerDataEvent
import com.melnelix.peiyinkuangjapanese.ui.exam.adapter.NormalKnowledgeRcvAdapter
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils
import app.extensions.getTypedValue

/**
 * description : 考试中心 - 表现题
 */
class PerformanceFragment : ExamBaseFragment() {
    private var rcv: RecyclerView? = null

    override fun initView() {
        rcv = rtView?.findViewById(R.id.rcv)
        currRcv = rcv
        GeneralUtils.setRcvDefaultAnim(rcv, false)
        transformData()
        callBackAnswerData()
        initRefreshLayout()
        setScrollListener(rcv)
    }

    /**
     * 总结生成的答案数据 -- 传递一份数据答案给外部
     */
    private fun callBackAnswerData() {
        // The summary is sent as an AnswerDataEvent tagged 6.
        AnswerDataEvent(6, dealWithAnswerData()).sendEvent()
    }

    override fun getLayoutId(): Int = R.layout.fragment_reading_comprehension2

    override fun lazyLoad() {
        setAdapter(rcv)
        // This must follow setAdapter, because the listener is set through adapter?., and no
        // listener is attached while the adapter is null.
        setAnswerClick()
    }

    /**
     * 答案edit填入点击
     */
    private fun setAnswerClick() {
        adapter?.setAnswerClickListener(object :
            NormalKnowledgeRcvAdapter.AnswerClickListener {
            override fun answerClick(
                itemPosition: Int,
                questionIndex: Int,
                questionNo: String,
                answerContent: String?
            ) {
                edtAnswerDialog(itemPosition, questionIndex, questionNo, answerContent ?: "")
            }
        })
    }

    /**
     * 填入
     */
    private fun edtAnswerDialog(
        itemPosition: Int,
        questionIndex: Int,
        questionNo: String,
        currentAnswer: String
    ) {
        // Returns early when the fragment has no context, so requireContext below does not throw.
        context ?: return

        val builder = ContentEdtDialog.Builder(requireContext())
        builder.setTitleContent("填入", questionNo)
        builder.setFilters(100)
        builder.setHintText("输入答案内容")
        // The placeholder text "（填写答案）" is shown as an empty box, so the user does not edit the
        // placeholder.
        builder.setContentText(if (currentAnswer == "（填写答案）") "" else currentAnswer)
        builder.setOnClickListener(object : ContentEdtDialog.OnSubmitListener {
            override fun submit(
                submitDialog: ContentEdtDialog,
                text: String
            ) {
                // Order on submit: close the dialog, write the text into the adapter row, then
                // report it for the answer card.
                submitDialog?.dismiss()
                adapter?.updateAnswerInfo(
                    itemPosition,
                    questionIndex,
                    text ?: ""
                )

                updateAnswerCard(itemPosition, questionIndex, questionNo, text ?: "")
            }

        })
        builder.setBtnText("确定")
        // setCanEmpty(false) is passed to the builder, so this dialog is configured not to accept
        // empty input.
        builder.setCanEmpty(false)
        builder.create()?.show(builder)
    }

    /**
     * 更新答题卡
     */
    private fun updateAnswerCard(
        itemPosition: Int,
        questionIndex: Int,
        questionNo: String,
        answer: String
    ) {
        // Requires the adapter to be bound, the row to hold "questions" as an ArrayList of maps,
        // and that question to carry an "answer" map; otherwise a cast or the !! throws.
        val item = (adapter!!.getItem(itemPosition) as Map<String, Any>)["questions"]
        val question = (item as ArrayList<HashMap<String, Any>>)[questionIndex]
        val questionId = question.getTypedValue("id", -1)
        val answerData = question["answer"] as Map<*, *>

        val setData = HashMap<String, Any?>()
        setData["answerSubId"] = answerData.getTypedValue("id", "")
        setData["userAnswer"] = answer
        // Exact string comparison with no trimming: with a stored answer of "abc", the input "abc"
        // gives 0 and "abc " gives 1.
        setData["rightIden"] =
            if (answer == answerData.getTypedValue("content", "")) 0 else 1
        setData["isChoose"] = true
        // The event carries -1, the question id (-1 when missing) and the answer fields built
        // above.
        AnswerChooseEvent(-1, questionId, setData as Map<String, Any>).sendEvent()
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
        ): PerformanceFragment {
            // The argument keys must match the ones the base fragment reads.
            val args = Bundle().apply {
                putString("elementStr", elementStr)
                putString("resourceKey", resourceKey)
                putInt("moduleType", moduleType)
                putInt("currItemIndex", currItemIndex)
            }
            return PerformanceFragment().apply {
                arguments = args
            }
        }
    }
}
