/*
 * Binds theme map rows to item_question_level_theme_list, reading the blockName, blockDesc and
 * questionCount keys.
 */
package com.melnelix.peiyinkuangjapanese.ui.question.adapter

import android.text.TextUtils
import app.extensions.getTypedValue
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnelix.peiyinkuangjapanese.R

class QuestionLevelThemeListAdapter(data: MutableList<Map<String, Any?>>)
    : BaseQuickAdapter<Map<String, Any?>, BaseViewHolder>(R.layout.item_question_level_theme_list, data) {
    override fun convert(holder: BaseViewHolder, item: Map<String, Any?>) {
        val themeName = item.getTypedValue("blockName", "")
        holder.setText(R.id.tv_theme_name, themeName)
        // The name and description views are hidden when their text is empty, so a row without a
        // description shows only the name and the count.
        holder.setGone(R.id.tv_theme_name, TextUtils.isEmpty(themeName))

        val desc = item.getTypedValue("blockDesc", "")
        holder.setText(R.id.tv_desc, desc)
        holder.setGone(R.id.tv_desc, TextUtils.isEmpty(desc))

        // The count is read as a string with "0" as the fallback and suffixed with 题, so 12 shows
        // as 12题.
        holder.setText(R.id.rtv_question_count, "${item.getTypedValue("questionCount", "0")}题")
    }
}
