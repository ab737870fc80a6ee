/*
 * Binds a list of selectable cards from one layout, each card described by a map with a title, an
 * icon resource, an optional smallTitle and a color string. Each holder is sized once when it is
 * created, so all cards share one height taken from the app screen width, and the icon is as wide
 * as the card is tall. convert then fills the title, icon, description and background color for
 * each item.
 */
package com.melnelix.peiyinkuangjapanese.ui.exam.adapter

import android.graphics.Color
import android.view.View
import android.widget.TextView
import app.extensions.getTypedValue
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.commonlib.base.extension.setLayoutHeight
import com.telriro.commonlib.base.extension.setLayoutWidth
import com.telriro.commonlib.base.extension.setVisible
import com.telriro.commonlib.view.customView.RTextView
import com.melnelix.peiyinkuangjapanese.R

class JLPTTypeSelectRcvAdapter(data: MutableList<MutableMap<String, Any>>) :
    BaseQuickAdapter<Map<String, Any>, BaseViewHolder>(R.layout.layout_jlpt_type_list, data as MutableList<Map<String, Any>>) {
    /**
     * Sizing is done once per created holder, not in convert, because it depends only on the
     * screen width and a dimension, never on the item.
     */
    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        super.onItemViewHolderCreated(viewHolder, viewType)
        viewHolder.itemView.apply {
            // Height and icon width use the same value: ScreenUtils.getAppScreenWidth() minus the pixel size of twice
            // space_dp_16, times 0.3323, truncated. For 984 left after the subtraction, 984 ×
            // 0.3323 = 326.98, which becomes 326.
            setLayoutHeight(
                ((ScreenUtils.getAppScreenWidth() - (this@JLPTTypeSelectRcvAdapter.context.resources.getDimensionPixelSize(R.dimen.space_dp_16) * 2)) * 0.3323f).toInt()
            )
            findViewById<View>(R.id.iv_icon)?.setLayoutWidth(
                ((ScreenUtils.getAppScreenWidth() - (this@JLPTTypeSelectRcvAdapter.context.resources.getDimensionPixelSize(R.dimen.space_dp_16) * 2)) * 0.3323f).toInt()
            )
        }
    }

    override fun convert(holder: BaseViewHolder, item: Map<String, Any>) {
        holder.setText(R.id.tv_title, item.getTypedValue("title", ""))
        // "icon" must be an Int resource ID; a missing or non-Int value throws on the cast.
        holder.setImageResource(R.id.iv_icon, item["icon"] as Int)
        holder.getViewOrNull<TextView>(R.id.tv_description)?.apply {
            item.getTypedValue("smallTitle", "").let {
                if (it.isEmpty()) {
                    setVisible(false)
                } else {
                    text = it
                    setVisible(true)
                }
            }

        }
        // "color" must be a string that Color.parseColor accepts, or it throws
        // IllegalArgumentException; a missing value uses the default color string.
        holder.getViewOrNull<RTextView>(R.id.rtv_bg)?.setBackgroundColorNormal(
            Color.parseColor(item.getTypedValue("color", "#FFE0EE"))
        )
    }
}
