/*
 * Shows a list of exam papers, each held as a map of string keys, and marks with a points price
 * the papers that still have to be unlocked. getState turns a paper's integralCount, gratisIden
 * and unlock values into a state from 0 to 3, and convert shows the price badge only for state 3.
 * updateItemLockState writes unlock = 0 into one paper and redraws only that row. The type value
 * selects every row's parent frame when it is 0.
 */
package com.melnelix.peiyinkuangjapanese.ui.exam.adapter

import android.view.View
import app.extensions.getTypedValue
import app.extensions.putValue
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.commonlib.base.extension.setVisible
import com.telriro.commonlib.view.customView.RTextView
import com.melnelix.peiyinkuangjapanese.R
import java.util.Locale

class QuestionsListRcvAdapter(data: MutableList<MutableMap<String, Any>>?, var type: Int) :
    BaseQuickAdapter<Map<String, Any>, BaseViewHolder>(R.layout.layout_questions_list, data as MutableList<Map<String, Any>>?) {
    /**
     * Linear scan on "paperId" that returns the first match; a null id or no match gives a new
     * empty map, so callers never get null.
     */
    public fun getItemById(id: String?): Map<String, Any> {
        if (id == null) return HashMap()
        data.forEach {
            if (id == it.getTypedValue("paperId", "")) return it
        }
        return HashMap<String, Any>()
    }

    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        super.onItemViewHolderCreated(viewHolder, viewType)
        // This runs when a holder is created, not on each bind, so changing type later leaves rows
        // that already exist as they were.
        viewHolder.getViewOrNull<View>(R.id.fl_parent)?.isSelected = type == 0
    }

    /**
     * Only the first paper with that id changes, because the loop returns right after it; putValue
     * writes into the item map itself, so the maps in data must be mutable.
     */
    fun updateItemLockState(id: String?) {
        if (id == null) return
        data.forEachIndexed { index, item ->
            if (id == item.getTypedValue("paperId", "")) {
                item.putValue("unlock", 0)
                notifyItemChanged(index)
                return
            }
        }
    }

    override fun convert(holder: BaseViewHolder, item: Map<String, Any>) {
        holder.setText(R.id.tv_content, item.getTypedValue("paperName", ""))
        val rtvFree = holder.getViewOrNull<RTextView>(R.id.rtv_free)
        // A missing unlock counts as 1, so a priced paper with no unlock key shows its price; the
        // Int casts throw if either value is present with another type.
        when (
            getState(
                item["integralCount"] as Int?,
                item["gratisIden"] as Int?,
                item.getTypedValue("unlock", 1)
            )
        ) {
            0, 1, 2 -> {
                rtvFree?.setVisible(false)
            }
            3 -> {
                rtvFree?.setText(String.format(Locale.CHINESE, "%s积分", item.getTypedValue("integralCount", "0")))
                rtvFree?.setVisible(true)
            }
        }
    }

    companion object {
        /** Only state 3 shows the points price. */
        fun getState(
            integralCount: Int?,
            gratisIden: Int?,
            unlock: Int
        ): Int = when {
            integralCount == null && gratisIden == null -> 0
            gratisIden == 0 -> 1
            unlock == 0 -> 2
            else -> 3
        }
    }
}
