/*
 * Declares a list adapter that inflates item_question_level_theme_detail for each map row it is
 * given.
 */
package com.melnelix.peiyinkuangjapanese.ui.question.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnelix.peiyinkuangjapanese.R

class QuestionLevelThemeDetailAdapter(data: MutableList<Map<String, Any?>>)
    : BaseQuickAdapter<Map<String, Any?>, BaseViewHolder>(R.layout.item_question_level_theme_detail, data) {
    override fun convert(holder: BaseViewHolder, item: Map<String, Any?>) {

    }

}
