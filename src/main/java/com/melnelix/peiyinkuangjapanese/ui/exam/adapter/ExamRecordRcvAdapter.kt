/*
 * Renders an exam record as a vertical list that mixes five row kinds: numbered outline prompts,
 * HTML examples, single questions with a nested list of answer options, combination passages with
 * an optional image, and fill-in passages whose blanks show the candidate's answers. Each row is a
 * map; the init block maps its "type" entry to a layout, onItemViewHolderCreated does per-view
 * setup once per holder, and convert fills the views on every bind. Question rows hand their
 * "answers" list to a nested ExamAnswerRecordOptionAdapter that is created on the first bind and
 * refilled afterwards. Several branches hide a view when its value is empty, so a recycled holder
 * does not show the previous row's data.
 */
package com.melnelix.peiyinkuangjapanese.ui.exam.adapter

import android.text.method.LinkMovementMethod
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.extensions.dpToPx
import app.extensions.getDimensionPixelSize2
import app.extensions.getTypedValue
import html.HtmlSpanConverter
import com.blankj.utilcode.util.SpanUtils
import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.commonlib.base.extension.setVisible
import com.telriro.commonlib.utils.ImageLoader
import com.telriro.commonlib.view.customView.RTextView
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils
import com.melnelix.peiyinkuangjapanese.utils.RadiusBackgroundSpan
import com.melnelix.peiyinkuangjapanese.utils.RoundedBackgroundSpan
import com.melnelix.peiyinkuangjapanese.view.LinearItemDecoration
import com.melnelix.peiyinkuangjapanese.view.customView.HtmlTextView2
import org.sufficientlysecure.htmltextview.HtmlTextView

/**
 * The cast reuses the caller's list instance rather than copying it, and no element is checked, so
 * later changes to that list are the adapter's data.
 */
class ExamRecordRcvAdapter(data: MutableList<MutableMap<String, Any>>) :
    BaseDelegateMultiAdapter<Map<String, Any>, BaseViewHolder>(data as MutableList<Map<String, Any>>) {

    companion object {
        /**
         * 大纲
         */
        const val TYPE_OUTLINE = 0

        /**
         * 示例
         */
        const val TYPE_EXAMPLE = 1

        /**
         * 题目
         */
        const val TYPE_QUESTIONS = 2

        /**
         * 组合题目
         */
        const val TYPE_COMBINATION_QUESTIONS = 3

        /**
         * 提问回答
         */
        const val TYPE_PERFORMANCE = 4
    }

    init {
        setMultiTypeDelegate(object : BaseMultiTypeDelegate<Map<String, Any>>() {
            // A missing "type" falls back to TYPE_OUTLINE, an outline row.
            override fun getItemType(data: List<Map<String, Any>>, position: Int): Int {
                return data[position].getTypedValue("type", TYPE_OUTLINE)
            }

        })
        getMultiTypeDelegate()
            ?.addItemType(TYPE_OUTLINE, R.layout.item_exam_type_outline)
            ?.addItemType(TYPE_EXAMPLE, R.layout.item_exam_type_example)
            ?.addItemType(TYPE_QUESTIONS, R.layout.item_exam_detail_type_questions)
            ?.addItemType(TYPE_COMBINATION_QUESTIONS, R.layout.item_exam_type_combination_questions)
            ?.addItemType(TYPE_PERFORMANCE, R.layout.item_exam_type_performance)
    }

    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        super.onItemViewHolderCreated(viewHolder, viewType)
        // Only outline rows get a true Boolean tag; it is set when the holder is made and carried
        // through recycling.
        viewHolder.itemView.tag = (viewType == TYPE_OUTLINE)
        if (viewType == TYPE_QUESTIONS) {
            // This runs once per created question holder, before any bind, so the nested answer
            // list's animation setup is not repeated on each convert.
            GeneralUtils.setRcvDefaultAnim(viewHolder.getViewOrNull<RecyclerView>(R.id.rcv_answer), false)
        }
    }

    override fun convert(holder: BaseViewHolder, item: Map<String, Any>) {
        // convert reads "type" with the same key and default as getItemType, so the branch taken
        // always matches the layout that was inflated for the row.
        when (item.getTypedValue("type", TYPE_OUTLINE)) {
            TYPE_OUTLINE -> {
                holder.getViewOrNull<TextView>(R.id.htv_html)?.apply {
                    text = ""
                    // SpanUtils bound to this view writes the number badge as the view's whole
                    // text when create() runs; the two-space gap and the converted "content" must
                    // be appended after that, or create() would overwrite them.
                    SpanUtils.with(this)
                        .append(item.getTypedValue("no", "问题"))
                        .setVerticalAlign(2)
                        .setSpans(
                            RoundedBackgroundSpan(
                                GeneralUtils.getColors(R.color.red_ffe0ee),
                                GeneralUtils.getColors(R.color.mainRed),
                                this@ExamRecordRcvAdapter.context.getDimensionPixelSize2(R.dimen.space_dp_5)
                            )
                        ).create()
                    append("  ")
                    append(
                        HtmlSpanConverter().convert(
                            item.getTypedValue("content", "")
                        )
                    )
                }
            }

            TYPE_EXAMPLE -> {
                holder.getViewOrNull<HtmlTextView2>(R.id.htv_example)
                    ?.setHtml(item.getTypedValue("example", ""))
            }

            TYPE_QUESTIONS -> {
                holder.getViewOrNull<HtmlTextView2>(R.id.htv_title)
                    ?.setHtml(item.getTypedValue("content", ""))
                // The ID badge is shown only for a non-empty "id" and hidden otherwise, which
                // clears a badge left over from a recycled holder.
                item.getTypedValue("id", "").let {
                    holder.getViewOrNull<RTextView>(R.id.rtv_question_id)?.apply {
                        if (it.isNotEmpty()) {
                            text = it
                            setVisible(true)
                        } else {
                            setVisible(false)
                        }
                    }
                }
                item["answers"].let {
                    // Only a List value is bound; if "answers" is missing or of another type, the
                    // nested list keeps whatever options it held from its previous bind.
                    if (it is List<*>) {
                        holder.getViewOrNull<RecyclerView>(R.id.rcv_answer)?.apply {
                            // A null adapter means this nested list has never been bound, so the
                            // layout manager, the 14 dp decoration and the adapter are installed
                            // once; later binds only swap the data, which keeps a new decoration
                            // from being added on every rebind.
                            if (adapter == null) {
                                layoutManager =
                                    LinearLayoutManager(this@ExamRecordRcvAdapter.context)
                                addItemDecoration(
                                    LinearItemDecoration(
                                        14.dpToPx()
                                    )
                                )
                                adapter =
                                    ExamAnswerRecordOptionAdapter(it as MutableList<MutableMap<String, Any>>)
                            } else (adapter as ExamAnswerRecordOptionAdapter).setNewInstance(
                                it as MutableList<MutableMap<String, Any>>
                            )
                        }
                    }
                }

                // Same show-or-hide rule as the ID badge: an empty "paraphrase" hides the view
                // instead of leaving old text visible.
                item.getTypedValue("paraphrase", "").let {
                    if (it.isNotEmpty()) {
                        holder.getViewOrNull<TextView>(R.id.tv_paraphrase)?.apply {
                            text = HtmlSpanConverter().convert(it)
                            setVisible(true)
                        }
                    } else {
                        holder.getViewOrNull<TextView>(R.id.tv_paraphrase)?.apply {
                            setVisible(false)
                        }
                    }
                }
            }

            TYPE_COMBINATION_QUESTIONS -> {
                val htvCombinationContent = holder.getViewOrNull<HtmlTextView>(R.id.htv_combination_content)
                val content = item.getTypedValue("content", "")
                // Passage text and image are each optional: an empty "content" or "path" hides
                // that view, so a row can be text only, image only, both or neither.
                if (content.isNotEmpty()) {
                    htvCombinationContent?.setHtml(content)
                    htvCombinationContent?.setVisible(true)
                } else {
                    htvCombinationContent?.setVisible(false)
                }
                val ivContent = holder.getViewOrNull<ImageView>(R.id.iv_content)
                val path = item.getTypedValue("path", "")
                if (path.isNotEmpty()) {
                    // The image is loaded only for a non-empty path; an empty path hides the view
                    // but leaves the last loaded image in it.
                    ImageLoader.showImage(context,path,ivContent)
                    ivContent?.setVisible(true)
                } else {
                    ivContent?.setVisible(false)
                }
            }

            TYPE_PERFORMANCE -> {
                holder.getViewOrNull<TextView>(R.id.htv_html)?.apply {
                    text = ""
                    // Builds the same badge as outline rows, but uses RadiusBackgroundSpan and a
                    // font size of 10 for the number.
                    SpanUtils.with(this)
                        .append(item.getTypedValue("no", "问题"))
                        .setVerticalAlign(2)
                        .setFontSize(10, true)
                        .setSpans(
                            RadiusBackgroundSpan(
                                GeneralUtils.getColors(R.color.red_ffe0ee),
                                GeneralUtils.getColors(R.color.mainRed),
                                this@ExamRecordRcvAdapter.context.getDimensionPixelSize2(R.dimen.space_dp_5)
                            )
                        ).create()
                    append("  ")
                    append(
                        HtmlSpanConverter().convert(
                            item.getTypedValue("content", "")
                        )
                    )
                }

                item.getTypedValue("id", "").let {
                    holder.getViewOrNull<RTextView>(R.id.rtv_question_id)?.apply {
                        if (it.isNotEmpty()) {
                            text = it
                            setVisible(true)
                        } else {
                            setVisible(false)
                        }
                    }
                }

                // Both casts throw if "contents" or "questions" is missing or has another type, so
                // every performance row must carry a List of strings and an ArrayList of maps.
                val contents = item["contents"] as List<String>
                val questions = item["questions"] as ArrayList<HashMap<String, Any>>
                holder.getViewOrNull<TextView>(R.id.htv_content)?.apply {
                    text = ""
                    // LinkMovementMethod makes any clickable spans in the appended text respond to
                    // taps.
                    movementMethod = LinkMovementMethod.getInstance()
                    // Passage pieces and blanks are interleaved, with piece i followed by blank i
                    // while i < questions.size. With three pieces and two questions the order is
                    // piece 0, blank 0, piece 1, blank 1, piece 2; questions beyond the number of
                    // pieces are never shown.
                    contents.forEachIndexed { index, s ->
                        append(HtmlSpanConverter().convert(s))
                        if (index < questions.size) {
                            append(
                                SpanUtils()
                                    .append(questions[index].getTypedValue("content", ""))
                                    .setBold()
                                    .setFontSize(GeneralUtils.getDimens(R.dimen.sp_15), false)
                                    .setUnderline()
                                    .setForegroundColor(GeneralUtils.getColors(R.color.black_383C50))
                                    .create()
                            )
                            val inputAnswerContent =
                                questions[index].getTypedValue("inputAnswerContent", "")
                            val rightAnswerContent =
                                questions[index].getTypedValue("rightAnswerContent", "")
                            // A missing "rightIden" defaults to 1 here, so an entry without it is
                            // drawn as not correct; only 0 shows the typed answer on its own, in
                            // green.
                            if (questions[index].getTypedValue("rightIden", 1) == 0) {
                                append(
                                    SpanUtils()
                                        .append(inputAnswerContent)
                                        .setBold()
                                        .setFontSize(GeneralUtils.getDimens(R.dimen.sp_15), false)
                                        .setUnderline()
                                        .setForegroundColor(GeneralUtils.getColors(R.color.green_21d486))
                                        .create()
                                )
                            } else {
                                // answer wraps rightAnswerContent. If nothing was typed, only this
                                // green note follows the blank; otherwise the typed answer comes
                                // first in red and the note follows it in green.
                                val answer = "（正确答案：$rightAnswerContent）"
                                append(
                                    if (inputAnswerContent.isEmpty()) {
                                        SpanUtils()
                                            .append(answer)
                                            .setBold()
                                            .setFontSize(GeneralUtils.getDimens(R.dimen.sp_15), false)
                                            .setUnderline()
                                            .setForegroundColor(GeneralUtils.getColors(R.color.green_21d486))
                                            .create()
                                    } else {
                                        SpanUtils()
                                            .append(inputAnswerContent)
                                            .setBold()
                                            .setFontSize(GeneralUtils.getDimens(R.dimen.sp_15), false)
                                            .setUnderline()
                                            .setForegroundColor(GeneralUtils.getColors(R.color.red_ff512f))
                                            .append(answer)
                                            .setBold()
                                            .setFontSize(GeneralUtils.getDimens(R.dimen.sp_15), false)
                                            .setUnderline()
                                            .setForegroundColor(GeneralUtils.getColors(R.color.green_21d486))
                                            .create()
                                    }
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
