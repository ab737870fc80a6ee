/*
 * Binds each grammar item map to a list row, showing its "content" value as the row name.
 */
package com.melnelix.peiyinkuangjapanese.ui.grammar.adapter

import app.extensions.getTypedValue
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnelix.peiyinkuangjapanese.R

class GrammarDetailListRcvAdapter(data: MutableList<Map<String, Any?>>) : BaseQuickAdapter<Map<String, Any?>, BaseViewHolder>(R.layout.item_grammar_detail_list, data) {
    override fun convert(holder: BaseViewHolder, item: Map<String, Any?>) {
       // An empty string is passed as the default for the "content" lookup.
       holder.setText(R.id.tv_name, item.getTypedValue("content", ""))
    }
}
