/*
 * Renders exam-style rows in which each map's "type" value picks one of four layouts. An outline
 * row shows a badge label and an HTML body. An example row shows worked HTML, and a question row
 * shows an optional id badge and a nested list of answer options. A combined row shows optional
 * text and an optional image. The delegate and convert both read the type with the same key and
 * default, so a map without "type" is treated as an outline in both places. Each question row
 * keeps one nested answer adapter and reuses it across binds.
 */
package com.melnelix.peiyinkuangjapanese.ui.question.adapter

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.commonlib.utils.ImageLoader
import com.telriro.commonlib.view.customView.RTextView
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.ui.exam.adapter.ExamAnswerOptionAdapter
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils
import com.melnelix.peiyinkuangjapanese.utils.RadiusBackgroundSpan
import com.melnelix.peiyinkuangjapanese.view.LinearItemDecoration
import com.melnelix.peiyinkuangjapanese.view.customView.HtmlTextView2
import html.HtmlSpanConverter
import app.extensions.dpToPx
import app.extensions.getDimensionPixelSize2
import app.extensions.getTypedValue
import app.extensions.setVisible
import org.sufficientlysecure.htmltextview.HtmlTextView

/**
 * 闯关听力Rcv的adapter
 */
class BreakThoughListenRcvAdapter(data: MutableList<Map<String, Any>>) :
    BaseDelegateMultiAdapter<Map<String, Any>, BaseViewHolder>(data) {

    companion object {
        /**
         * These values must match the "type" stored in each item map and the layouts registered in
         * init.
         */
        const val TYPE_OUTLINE = 0//大纲
        const val TYPE_EXAMPLE = 1//例题
        const val TYPE_QUESTIONS = 2//题目
        const val TYPE_COMBINATION_QUESTIONS = 3//组合题
    }

    init {
        setMultiTypeDelegate(object : BaseMultiTypeDelegate<Map<String, Any>>() {
            // A missing type falls back to 0, so such rows use the outline layout.
            override fun getItemType(data: List<Map<String, Any>>, position: Int): Int {
                return data[position].getTypedValue("type", 0)
            }
        })
        getMultiTypeDelegate()?.addItemType(
            TYPE_OUTLINE, R.layout.item_exam_type_outline
        )?.addItemType(
            TYPE_EXAMPLE, R.layout.item_exam_type_example
        )?.addItemType(
            TYPE_QUESTIONS, R.layout.item_exam_type_questions
        )?.addItemType(
            TYPE_COMBINATION_QUESTIONS, R.layout.item_exam_type_combination_questions
        )
    }

    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        super.onItemViewHolderCreated(viewHolder, viewType)
        // The item view's tag records whether the row is an outline: true for type 0 and false for
        // every other type.
        viewHolder.itemView.setTag(viewType == TYPE_OUTLINE)
        // Question rows set up the answer list's animation once, when the holder is created,
        // rather than on every bind.
        if (viewType == TYPE_QUESTIONS) GeneralUtils.setRcvDefaultAnim(
            viewHolder.getViewOrNull<RecyclerView>(R.id.rcv_answer), false
        )
    }

    override fun convert(holder: BaseViewHolder, item: Map<String, Any>) {
        // Uses the same key and default as the delegate, so the branch matches the layout that was
        // inflated.
        val viewType = item.getTypedValue("type", 0)
        when (viewType) {
            TYPE_OUTLINE -> {
                val htv = holder.getViewOrNull<TextView>(R.id.htv_html)
                if (htv != null) {
                    // Clearing first keeps a recycled holder's old text out of the new row before
                    // the badge, two spaces and the converted HTML are added.
                    htv.text = ""
                    // Without a "no" value the badge shows a fixed fallback label; the size 10 is
                    // in dp because the second argument is true.
                    SpanUtils.with(htv).append(item.getTypedValue("no", "问题")).setVerticalAlign(2).setFontSize(10, true)
                        .setSpans(
                            RadiusBackgroundSpan(
                                GeneralUtils.getColors(R.color.red_ffe0ee),
                                GeneralUtils.getColors(R.color.mainRed),
                                context.getDimensionPixelSize2(R.dimen.space_dp_5)
                            )
                        ).create()
                    htv.append("  ")
                    val span = HtmlSpanConverter().convert(item.getTypedValue("content", ""))
                    htv.append(span)
                }
            }

            TYPE_EXAMPLE -> {
                val htv = holder.getViewOrNull<HtmlTextView2>(R.id.htv_example)
                htv?.setHtml(item.getTypedValue("example", ""))
            }

            TYPE_QUESTIONS -> {
                val htv = holder.getViewOrNull<HtmlTextView2>(R.id.htv_title)
                htv?.setHtml(item.getTypedValue("content", ""))
                val questionId = item.getTypedValue("id", "")
                val rtvQuestionId = holder.getViewOrNull<RTextView>(R.id.rtv_question_id)
                // An empty id hides the badge, so a recycled row does not keep showing the
                // previous question's id.
                if (questionId.isNotEmpty()) {
                    rtvQuestionId?.text = questionId
                    rtvQuestionId?.setVisible(true)
                } else rtvQuestionId?.setVisible(false)
                val list = item["answers"]
                // Answer options are bound only when "answers" is a list, which is handed to the
                // option adapter as a list of mutable maps.
                if (list is List<*>) {
                    val rcv = holder.getViewOrNull<RecyclerView>(R.id.rcv_answer)
                    // A recycled holder already has its nested adapter and decoration, so only the
                    // data is replaced; building them again would add another 16dp decoration on
                    // each bind.
                    if (rcv?.adapter == null) {
                        rcv?.layoutManager = LinearLayoutManager(context)
                        rcv?.addItemDecoration(LinearItemDecoration(16.dpToPx()))
                        val adapter = ExamAnswerOptionAdapter(list as MutableList<MutableMap<String, Any>>)
                        rcv?.adapter = adapter
                        // The listener calls toChoose on whichever adapter reported the click,
                        // which is this nested option adapter.
                        adapter.setOnItemClickListener { clickedAdapter, _, position ->
                            if (clickedAdapter is ExamAnswerOptionAdapter) clickedAdapter.toChoose(position)
                        }
                    } else {
                        (rcv.adapter as ExamAnswerOptionAdapter).setNewInstance(list as MutableList<MutableMap<String, Any>>)
                    }
                }
            }

            TYPE_COMBINATION_QUESTIONS -> {
                val htvCombinationContent =
                    holder.getViewOrNull<HtmlTextView>(R.id.htv_combination_content)
                val content = item.getTypedValue("content", "")
                // The text and the image are each hidden when their value is empty, so a row can
                // show either one, both or neither.
                if (content.isNotEmpty()) {
                    htvCombinationContent?.setHtml(content)
                    htvCombinationContent?.setVisible(true)
                } else htvCombinationContent?.setVisible(false)
                val ivContent = holder.getViewOrNull<ImageView>(R.id.iv_content)
                val path = item.getTypedValue("path", "")
                if (path.isNotEmpty()) {
                    // The image is loaded with a 5dp corner radius, converted to pixels first.
                    ImageLoader.showRoundImg(context, path, 5.dpToPx(), ivContent)
                    ivContent?.setVisible(true)
                } else ivContent?.setVisible(false)
            }
        }
    }
}
