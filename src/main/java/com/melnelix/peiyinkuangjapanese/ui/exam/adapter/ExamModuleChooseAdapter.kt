/*
 * Shows the exam modules to pick from, each with a name, a tinted background, an icon and a
 * duration label. Row height is fixed once, when each holder is created, from the screen width.
 * getId maps a position back to that row's examType.
 */
package com.melnelix.peiyinkuangjapanese.ui.exam.adapter

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.extensions.getTypedValue
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.DeviceUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.commonlib.base.extension.setLayoutHeight
import com.telriro.commonlib.utils.ImageLoader
import com.telriro.commonlib.view.customView.RTextView
import com.melnelix.peiyinkuangjapanese.R

class ExamModuleChooseAdapter(data: MutableList<Map<String, Any?>>) :
    BaseQuickAdapter<Map<String, Any?>, BaseViewHolder>(R.layout.item_exam_module_choose, data) {
    fun getId(position: Int): Int {
        // Positions at or past the end return 0 instead of throwing.
        if (position >= data.size) {
            return 0
        }
        val any = data[position]
        return any.getTypedValue("examType", 0)
    }

    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        super.onItemViewHolderCreated(viewHolder, viewType)
        val rootView = viewHolder.itemView
        //控制画像大小
        val coverHeight = if (DeviceUtils.isTablet()) (ScreenUtils.getAppScreenWidth() - (context.resources.getDimensionPixelSize(
            R.dimen.space_dp_16) * 2)) / 4 else ((ScreenUtils.getAppScreenWidth()
            - (context.resources.getDimensionPixelSize(R.dimen.space_dp_16) * 2)) * 0.3323f).toInt()
        // This runs per holder at creation, not per bind, so a later change in screen width does
        // not resize existing holders.
        rootView.setLayoutHeight(coverHeight)
        val cover = rootView.findViewById<View>(R.id.iv_icon)
        cover?.setLayoutHeight(coverHeight)
    }

    override fun convert(holder: BaseViewHolder, item: Map<String, Any?>) {
        holder.setText(R.id.tv_content, item.getTypedValue("name", ""))
        holder.getViewOrNull<RTextView>(R.id.rtv_bg)
            ?.setBackgroundColorNormal(Color.parseColor(item.getTypedValue("color", "#FFE0EE")))
        ImageLoader.showImageNoDefault(context, item.getTypedValue("icon", ""),
            holder.getViewOrNull<ImageView>(R.id.iv_icon))
        // The time entry is turned into a string and placed inside the minutes label.
        holder.getViewOrNull<TextView>(R.id.tv_time)
            ?.text = "考试时间：${item.getTypedValue("time", "30").toString()}分钟"
    }
}
