/*
 * Shows one list of exam content rows, each a string-keyed map whose "type" entry picks one of
 * five layouts: an outline line with a badge, an HTML example, a choice question with a nested
 * option list, a combined question with text and an image, and a fill-in passage with tappable
 * answer slots. The delegate set up in init maps each row to a layout, and convert then fills the
 * views from that row's map keys. Choosing a nested option sends an AnswerChooseEvent. Tapping a
 * fill-in slot calls the listener given to setAnswerClickListener, and updateAnswerInfo writes an
 * answer back into the row's nested map and rebinds that row, so the caller's own maps hold the
 * user's answers.
 */
package com.melnelix.peiyinkuangjapanese.ui.exam.adapter

import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.extensions.dpToPx
import app.extensions.getDimensionPixelSize2
import app.extensions.getTypedValue
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.commonlib.base.extension.setVisible
import com.telriro.commonlib.utils.ImageLoader
import com.telriro.commonlib.view.customView.RTextView
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.base.event.AnswerChooseEvent
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils
import com.melnelix.peiyinkuangjapanese.utils.RadiusBackgroundSpan
import com.melnelix.peiyinkuangjapanese.view.LinearItemDecoration
import com.melnelix.peiyinkuangjapanese.view.customView.HtmlTextView2
import html.HtmlSpanConverter
import org.sufficientlysecure.htmltextview.HtmlTextView

/**
 * The constructor list is only cast to the read-only map type the base adapter wants, not copied,
 * so rows stay the caller's mutable maps and updateAnswerInfo can write into them.
 */
class NormalKnowledgeRcvAdapter(var resourceKey: String?, data: MutableList<MutableMap<String, Any>>) :
    BaseDelegateMultiAdapter<Map<String, Any>, BaseViewHolder>(data as MutableList<Map<String, Any>>) {

    init {
        // The delegate must be registered before addItemType is chained on getMultiTypeDelegate,
        // otherwise the safe-call chain below would register nothing.
        setMultiTypeDelegate(object : BaseMultiTypeDelegate<Map<String, Any>>() {
            override fun getItemType(data: List<Map<String, Any>>, position: Int): Int {
                // A row with no "type" key falls back to TYPE_OUTLINE.
                return data[position].getTypedValue("type", TYPE_OUTLINE)
            }

        })
        // Each of the five type constants gets its own layout here; a "type" value outside 0 to 4
        // has no layout registered.
        getMultiTypeDelegate()
            ?.addItemType(TYPE_OUTLINE, R.layout.item_exam_type_outline)
            ?.addItemType(TYPE_EXAMPLE, R.layout.item_exam_type_example)
            ?.addItemType(TYPE_QUESTIONS, R.layout.item_exam_type_questions)
            ?.addItemType(
                TYPE_COMBINATION_QUESTIONS,
                R.layout.item_exam_type_combination_questions
            )?.addItemType(
                TYPE_PERFORMANCE,
                R.layout.item_exam_type_performance
            )

    }

    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        super.onItemViewHolderCreated(viewHolder, viewType)
        // The tag is true only for outline rows.
        viewHolder.itemView.tag = viewType == TYPE_OUTLINE
        // Done once when the holder is created rather than on every bind: the nested answer list
        // of question rows is passed to GeneralUtils.setRcvDefaultAnim with false.
        if (viewType == TYPE_QUESTIONS) {
            GeneralUtils.setRcvDefaultAnim(viewHolder.getViewOrNull<RecyclerView>(R.id.rcv_answer), false)
        }
    }

    /**
     * 局部刷新填空题答案
     */
    fun updateAnswerInfo(position: Int, index: Int, answerContent: String) {
        // 获取对应子项数据
        ((getItem(position)["questions"] as ArrayList<HashMap<String, Any>>)[index]["answer"] as HashMap<String, Any>).let {
            // The row must hold a "questions" list of maps, each with an "answer" map, or the
            // casts throw. For example, updateAnswerInfo(3, 1, "abc") sets
            // questions[1].answer.userAnswer to "abc" in row 3, and the rebind shows "abc" in
            // place of the placeholder.
            it["userAnswer"] = answerContent
        }

        // 更新对应子项数据
        notifyItemChanged(position)
    }

    override fun convert(holder: BaseViewHolder, item: Map<String, Any>) {
        // Uses the same key and default as getItemType, so the branch taken always matches the
        // layout that was inflated.
        when (item.getTypedValue("type", TYPE_OUTLINE)) {
            //答题思路
            TYPE_OUTLINE -> {
                val tvHtml = holder.getViewOrNull<TextView>(R.id.htv_html)

                tvHtml?.run {
                    // Cleared first because holders are reused and the appends below would
                    // otherwise add to the previous row's text.
                    text = ""
                    "no".let { noObj ->
                        SpanUtils.with(this)
                            .append(item.getTypedValue<String>(noObj, "问题"))
                            .setVerticalAlign(2)
                            .setFontSize(10, true)
                            .setSpans(
                                RadiusBackgroundSpan(
                                    GeneralUtils.getColors(R.color.red_ffe0ee), // 背景颜色
                                    GeneralUtils.getColors(R.color.mainRed), // 文字颜色
                                    this@NormalKnowledgeRcvAdapter.context.getDimensionPixelSize2(R.dimen.space_dp_5)
                                )
                            ).create()
                    }
                    // SpanUtils built with this view puts the badge into it on create(), so these
                    // appends follow the badge. The badge shows "no", or "问题" when that key is
                    // missing, at 10sp on a rounded red background.
                    append("  ")
                    append(HtmlSpanConverter().convert(item.getTypedValue("content", "")))
                }
            }

            //知识要点
            TYPE_EXAMPLE -> {
                // Sets the row's "example" HTML, or an empty string if the key is absent.
                holder.getViewOrNull<HtmlTextView2>(R.id.htv_example)?.setHtml(
                    item.getTypedValue("example", "")
                )
            }

            // 基础信息
            TYPE_QUESTIONS -> {
                holder.getViewOrNull<HtmlTextView2>(R.id.htv_title)?.setHtml(
                    item.getTypedValue("content", "")
                )
                // The id badge is shown only when "id" is non-empty, and is hidden again on rebind
                // so a recycled holder does not keep an old id.
                val id = item.getTypedValue("id", "")
                val questionId = holder.getViewOrNull<RTextView>(R.id.rtv_question_id)

                if (id.isNotEmpty()) {
                    questionId?.text = id
                    questionId?.setVisible(true)
                } else {
                    questionId?.setVisible(false)
                }
                //答案
                val optionData = item["answers"]
                // When "answers" is not a list, the nested option list is left as it was.
                if (optionData is List<*>) {
                    val rcvAnswer = holder.getViewOrNull<RecyclerView>(R.id.rcv_answer)
                    val rcvAnswerAdapter = rcvAnswer?.adapter
                    // The nested adapter is built only on a holder's first bind; later binds reuse
                    // it and swap in the new option list with setNewInstance.
                    if (rcvAnswerAdapter == null) {
                        rcvAnswer?.layoutManager = LinearLayoutManager(context)
                        // Added only in the first-bind branch, so rebinding never stacks a second
                        // 16dp spacing decoration.
                        rcvAnswer?.addItemDecoration(LinearItemDecoration(dpToPx(16)))
                        val examAnswerOptionAdapter =
                            ExamAnswerOptionAdapter(optionData as MutableList<MutableMap<String, Any>>)
                        rcvAnswer?.adapter = examAnswerOptionAdapter
                        examAnswerOptionAdapter.setOnItemClickListener { adapter, _, position ->
                            if (adapter is ExamAnswerOptionAdapter) {
                                adapter.toChoose(position)
                                // 当前的子题id
                                val curId = data[holder.adapterPosition].getTypedValue("id", -1)
                                // 当前选择的答案信息
                                val answerInfo = adapter.data[position]
                                // The event carries the chosen option's id and its rightIden,
                                // which defaults to 1 when absent. In
                                // QuestionsAnswerOptionAdapter, only 0 is drawn as a correct
                                // answer.
                                AnswerChooseEvent(
                                    type = -1,
                                    questionId = curId,
                                    currDataMap = hashMapOf(
                                        "answerSubId" to answerInfo.getTypedValue("id", ""),
                                        "rightIden" to answerInfo.getTypedValue("rightIden", 1),
                                        "isChoose" to true
                                    )
                                ).sendEvent()
                            }

                        }
                    } else {
                        (rcvAnswerAdapter as ExamAnswerOptionAdapter).setNewInstance(optionData as MutableList<MutableMap<String, Any>>)
                    }
                }

            }

            // 综合题
            TYPE_COMBINATION_QUESTIONS -> {
                val combinationContent =
                    holder.getViewOrNull<HtmlTextView>(R.id.htv_combination_content)
                val contentValue = item.getTypedValue("content", "")
                // Text and image are hidden on their own terms, so a row may show only text, only
                // an image, both, or neither.
                if (contentValue.isNotEmpty()) {
                    combinationContent?.setHtml(contentValue)
                    combinationContent?.setVisible(true)
                } else {
                    combinationContent?.setVisible(false)
                }
                val iv_content = holder.getViewOrNull<ImageView>(R.id.iv_content)
                val pathValue = item.getTypedValue("path", "")
                if (pathValue.isNotEmpty()) {
                    // Loads "path" with 5dp rounded corners; an empty path hides the view without
                    // loading anything.
                    ImageLoader.showRoundImg(context, pathValue, dpToPx(5), iv_content)
                    iv_content?.setVisible(true)
                } else {
                    iv_content?.setVisible(false)
                }
            }

            TYPE_PERFORMANCE -> {
                val content = item.getTypedValue("content", "")
                // The title is set as plain text, not HTML, and its frame is gone when the text is
                // empty.
                holder.setText(R.id.htv_html,content)
                holder.setGone(R.id.fl_title,content.isEmpty())
                val id = item.getTypedValue("id", "")
                val questionId = holder.getViewOrNull<RTextView>(R.id.rtv_question_id)
                if (id.isNotEmpty()) {
                    questionId?.text = id
                    questionId?.setVisible(true)
                } else {
                    questionId?.setVisible(false)
                }
                // Both lists are cast without checks, so a performance row without "contents" or
                // "questions" throws here.
                val valueList = item["contents"] as List<String>
                val subValueList = item["questions"] as ArrayList<HashMap<String, Any>>
                // 连续填空/多选
                val tvContent = holder.getViewOrNull<TextView>(R.id.htv_content)
                tvContent?.run {
                    text = ""
                    // Without LinkMovementMethod the ClickableSpan answer slots would never get
                    // taps.
                    movementMethod = LinkMovementMethod.getInstance()
                    // Text pieces and blanks alternate. With contents [A, B, C] and two questions,
                    // the result is A, label 0, answer 0, B, label 1, answer 1, C. Any pieces past
                    // the last question get no blank after them.
                    valueList.forEachIndexed { index, value ->
                        append(HtmlSpanConverter().convert(value))
                        if (index < subValueList.size) {
                            val content =
                                subValueList[index].getTypedValue("content", "")
                            append(
                                SpanUtils().append(content)
                                    .setBold()
                                    .setFontSize(GeneralUtils.getDimens(R.dimen.sp_15), false)
                                    .setUnderline()
                                    .setForegroundColor(GeneralUtils.getColors(R.color.black_383C50))
                                    .create()
                            )
                            val answerContent =
                                (subValueList[index]["answer"] as Map<*, *>).getTypedValue("userAnswer", "（填写答案）")
                            append(
                                SpanUtils().append(answerContent)
                                    .setBold()
                                    .setFontSize(GeneralUtils.getDimens(R.dimen.sp_15), false)
                                    .setUnderline()
                                    .setForegroundColor(GeneralUtils.getColors(R.color.red_ff2f90))
                                    .setClickSpan(object : ClickableSpan() {
                                        override fun onClick(widget: View) {
                                            // Passes holder.layoutPosition at tap time, the blank
                                            // index, the question label as no, and the shown
                                            // answer text, which may be the placeholder. With no
                                            // listener set, the tap does nothing.
                                            answerClickListener?.answerClick(
                                                holder.layoutPosition,
                                                index,
                                                content,
                                                answerContent
                                            )
                                        }
                                    })
                                    .create()
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Set by setAnswerClickListener and read only inside the fill-in slot click spans.
     */
    private var answerClickListener: AnswerClickListener? = null

    fun setAnswerClickListener(answerClickListener: AnswerClickListener) {
        this.answerClickListener = answerClickListener
    }

    /**
     * Implemented by the host to open answer input for one blank; the host can then call
     * updateAnswerInfo with the same position and index.
     */
    interface AnswerClickListener {
        fun answerClick(
            layoutPosition: Int,
            index: Int,
            no: String,
            answerContent: String?
        )
    }

    /**
     * These are the values read from each row's "type" key by both getItemType and convert.
     */
    companion object {
        const val TYPE_OUTLINE = 0
        const val TYPE_EXAMPLE = 1
        const val TYPE_QUESTIONS = 2
        const val TYPE_COMBINATION_QUESTIONS = 3
        const val TYPE_PERFORMANCE = 4
    }
}
