/*
 * Fills each grammar category row with its type name, its description and a count of grammar
 * points, all taken from the item's map.
 */
package com.melnelix.peiyinkuangjapanese.ui.grammar.adapter

import app.extensions.getTypedValue
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnelix.peiyinkuangjapanese.R

/**
 * 描述　: 语法分类适配器
 */
class GrammarTotalRcvAdapter(data: MutableList<Map<String, Any?>>) :
        BaseQuickAdapter<Map<String, Any?>, BaseViewHolder>(R.layout.item_grammar_all_list, data) {

    override fun convert(holder: BaseViewHolder, item: Map<String, Any?>) {
        holder.setText(R.id.tv_total_title, item.getTypedValue("typeName", ""))
        holder.setText(R.id.tv_grammar_desc, item.getTypedValue("grammarContent", ""))
        // The count gets the 个 suffix, so a count of 12 shows as "12个"; 0 is the default passed.
        holder.setText(
                R.id.tv_grammar_count, "${item.getTypedValue("count", 0)}个")
    }
}
