/*
 * Shows exam answer options as selectable rows. The choice is kept in each row's own map under
 * "isChoose" and drives the row's selected state.
 */
package com.melnelix.peiyinkuangjapanese.ui.exam.adapter

import html.HtmlSpanConverter
import android.view.View
import app.extensions.getTypedValue
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnelix.peiyinkuangjapanese.R

class ExamAnswerOptionAdapter(data: MutableList<MutableMap<String, Any>>) :
    BaseQuickAdapter<MutableMap<String, Any>, BaseViewHolder>(R.layout.item_exam_answer_options,
        data) {
    /**
     * Marks exactly the row at index and clears every other row. An index outside 0 until size
     * clears them all. Example: toChoose(2) on four rows leaves only row 2 true.
     */
    fun toChoose(index: Int) {
        for (j in 0 until data.size) {
            data[j]["isChoose"] = index == j
        }
        notifyDataSetChanged()
    }

    override fun convert(holder: BaseViewHolder, item: MutableMap<String, Any>) {
        holder.setText(R.id.rtv_number, item.getTypedValue("no", ""))
        holder.setText(R.id.rtv_options,
            HtmlSpanConverter().toSpanned(item.getTypedValue("content", "")))
        // Setting isSelected on ll_parent lets its state-based drawables show the choice.
        holder.getView<View>(R.id.ll_parent).isSelected = item.getTypedValue("isChoose", false)
    }
}
