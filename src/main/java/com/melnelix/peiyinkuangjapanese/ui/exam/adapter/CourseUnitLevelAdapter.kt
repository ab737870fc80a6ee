/*
 * Binds each level row's name text and tints its rtv_bg background with the color string from the
 * row's "color" entry, with "#FF2F90" passed as the fallback.
 */
package com.melnelix.peiyinkuangjapanese.ui.exam.adapter

import android.graphics.Color
import app.extensions.getTypedValue
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.commonlib.view.customView.RTextView
import com.melnelix.peiyinkuangjapanese.R

class CourseUnitLevelAdapter(data: MutableList<Map<String, Any?>>) :
    BaseQuickAdapter<Map<String, Any?>, BaseViewHolder>(R.layout.item_course_unit_level,
        data) {
    override fun convert(holder: BaseViewHolder, item: Map<String, Any?>) {
        holder.setText(R.id.tv_name, item.getTypedValue("name", ""))
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so a
        // malformed "color" value makes binding fail.
        holder.getViewOrNull<RTextView>(R.id.rtv_bg)
            ?.setBackgroundColorNormal(Color.parseColor(item.getTypedValue("color", "#FF2F90")))
    }
}
