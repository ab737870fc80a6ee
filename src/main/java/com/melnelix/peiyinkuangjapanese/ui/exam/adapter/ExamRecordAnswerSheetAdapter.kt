/*
 * Draws an exam record's answer sheet as a list of two row kinds, section titles and
 * question-number cells, each row backed by a mutable map. The init block maps the "type" entry to
 * a layout, onItemViewHolderCreated tags each new view with whether it is a title, and convert
 * fills the views from the map on every bind. Number cells are colored from "rightIden", and
 * toChoose writes a flag back into the shared map list before redrawing that one row.
 */
package com.melnelix.peiyinkuangjapanese.ui.exam.adapter

import android.graphics.Color
import app.extensions.getTypedValue
import html.HtmlSpanConverter
import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.commonlib.view.customView.RTextView
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils

/**
 * Rows are keyed by string: "type" picks the layout, "no" and "rightIden" drive number cells, and
 * "title" drives title rows.
 */
class ExamRecordAnswerSheetAdapter(data: MutableList<MutableMap<String, Any>>?) :
    BaseDelegateMultiAdapter<MutableMap<String, Any>, BaseViewHolder>(data) {

    companion object {
        /**
         * 题号
         */
        const val TYPE_NO = 0

        /**
         * 标题
         */
        const val TYPE_TITLE = 1
    }

    init {
        setMultiTypeDelegate(object : BaseMultiTypeDelegate<MutableMap<String, Any>>() {
            override fun getItemType(data: List<MutableMap<String, Any>>, position: Int): Int {
                // A missing "type" falls back to TYPE_NO, so an untyped item is drawn as a
                // question-number cell.
                return data[position].getTypedValue("type", TYPE_NO)
            }

        })
        // Only these two types have a registered layout, so a "type" value other than TYPE_TITLE
        // or TYPE_NO has no view to inflate.
        getMultiTypeDelegate()
            ?.addItemType(TYPE_TITLE, R.layout.item_exam_answer_sheet_title)
            ?.addItemType(TYPE_NO, R.layout.item_exam_detail_answer_sheet_no)
    }

    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        super.onItemViewHolderCreated(viewHolder, viewType)
        // The tag is a Boolean set once per created holder and true only for title rows, so it
        // stays with the view through recycling and convert never has to reset it.
        viewHolder.itemView.tag = (viewType == TYPE_TITLE)
    }

    /**
     * Marks the row at position with "isChoose" = true in its map and rebinds only that row;
     * position must be a valid index into data, and nothing here ever sets the flag back to false.
     */
    fun toChoose(position: Int) {
        data[position]["isChoose"] = true
        notifyItemChanged(position)
    }

    override fun convert(holder: BaseViewHolder, item: MutableMap<String, Any>) {
        when (item.getTypedValue("type", TYPE_NO)) {
            TYPE_NO -> {
                holder.getViewOrNull<RTextView>(R.id.rtv_content)?.apply {
                    text = HtmlSpanConverter().convert(item.getTypedValue("no", "答题"))
                }

                // A missing "rightIden" defaults to -1 and takes the unanswered branch; a value
                // other than 1, 0 or -1 matches no branch, so the cell keeps the colors from its
                // previous bind.
                when (item.getTypedValue("rightIden", -1)) {
                    1 -> {
                        //错误
                        holder.getViewOrNull<RTextView>(R.id.rtv_content)?.apply {
                            GeneralUtils.getColors(R.color.red_ff512f).let { textColor ->
                                setAllNormalColor(
                                    textColor,
                                    Color.parseColor("#FFE9E4"),
                                    GeneralUtils.getColors(R.color.red_ff512f)
                                )
                            }
                        }
                    }

                    0 -> {
                        //正确
                        holder.getViewOrNull<RTextView>(R.id.rtv_content)?.apply {
                            GeneralUtils.getColors(R.color.green_21d486).let { textColor ->
                                setAllNormalColor(
                                    textColor,
                                    Color.parseColor("#DCFFF0"),
                                    GeneralUtils.getColors(R.color.green_21d486)
                                )
                            }
                        }
                    }

                    -1 -> {
                        //未作答
                        holder.getViewOrNull<RTextView>(R.id.rtv_content)?.apply {
                            GeneralUtils.getColors(R.color.gray_d3d5db).let { textColor ->
                                setAllNormalColor(
                                    textColor,
                                    GeneralUtils.getColors(R.color.gray_f5f6fa),
                                    GeneralUtils.getColors(R.color.gray_d3d5db)
                                )
                            }
                        }
                    }
                }
            }

            TYPE_TITLE -> {
                holder.setText(R.id.tv_title, item.getTypedValue("title", ""))
            }
        }
    }
}
