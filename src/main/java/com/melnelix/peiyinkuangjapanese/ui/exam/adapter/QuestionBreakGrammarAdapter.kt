/*
 * Binds grammar option rows in the wrong-question breakthrough view, showing each map's "content".
 * All rows are marked selected whenever the single adapter-wide isRight flag is false.
 */
package com.melnelix.peiyinkuangjapanese.ui.exam.adapter

import app.extensions.getTypedValue
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnelix.peiyinkuangjapanese.R

/**
 * 错题突破语法题型中 选项适配器
 */
class QuestionBreakGrammarAdapter(data: MutableList<MutableMap<String, Any>>) :
    BaseQuickAdapter<Map<String, Any>, BaseViewHolder>(R.layout.item_wrong_question_grammar, data as MutableList<Map<String, Any>>) {
    override fun convert(holder: BaseViewHolder, item: Map<String, Any>) {
        holder.setText(R.id.tv_content, item.getTypedValue("content", ""))

        holder.itemView.isSelected = !isRight
    }

    //是否回答正确
    private var isRight =false

    /**
     * Stores the flag without refreshing; rows show the change only when they are next bound.
     */
    fun setIsRight(isRight: Boolean) {
        this.isRight = isRight
    }

}
