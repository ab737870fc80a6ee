/*
 * Lays out an answer sheet as section title rows and numbered answer cells, with each map's "type"
 * entry choosing the layout. A cell shows its "no" entry as HTML and marks an answered question
 * through the view's selected state, which toChoose sets one cell at a time.
 */
package com.melnelix.peiyinkuangjapanese.ui.exam.adapter

import html.HtmlSpanConverter
import android.view.View
import app.extensions.getTypedValue
import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnelix.peiyinkuangjapanese.R

class ExamAnswerSheetAdapter(list: MutableList<MutableMap<String, Any>>?) :
    BaseDelegateMultiAdapter<MutableMap<String, Any>, BaseViewHolder>(list) {
    companion object {
        /**
         * Here number cells are 0 and title rows are 1, the reverse of CourseUnitListAdapter, so
         * rows without a type become number cells.
         */
        const val TYPE_NO = 0
        const val TYPE_TITLE = 1
    }

    init {
        //绑定不同的type布局
        setMultiTypeDelegate(object : BaseMultiTypeDelegate<MutableMap<String, Any>>() {
            override fun getItemType(data: List<MutableMap<String, Any>>, position: Int): Int {
                return data[position].getTypedValue("type", TYPE_NO)
            }
        })
        getMultiTypeDelegate()?.addItemType(TYPE_TITLE, R.layout.item_exam_answer_sheet_title)
            ?.addItemType(TYPE_NO, R.layout.item_exam_answer_sheet_no)
    }

    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        super.onItemViewHolderCreated(viewHolder, viewType)
        // The tag is true only for title rows.
        viewHolder.itemView.tag = viewType == TYPE_TITLE
    }

    /**
     * Only ever sets the flag to true and rebinds that single cell; it never clears other cells.
     * An index outside data throws from data[index].
     */
    fun toChoose(index: Int) {
        data[index]["isChoose"] = true
        notifyItemChanged(index)
    }

    override fun convert(holder: BaseViewHolder, item: MutableMap<String, Any>) {
        when (item.getTypedValue("type", TYPE_NO)) {
            TYPE_NO -> {
                holder.setText(R.id.rtv_content,
                    HtmlSpanConverter().toSpanned(item.getTypedValue("no", "答题")))
                holder.getView<View>(R.id.rtv_content).isSelected = item.getTypedValue("isChoose", false)
            }
            TYPE_TITLE -> {
                holder.setText(R.id.tv_title, item.getTypedValue("title", ""))
            }
        }
    }
}
