/*
 * Lays out question-outline cards from map rows. Each card's height is fixed from the screen width
 * when its holder is created, and its icon is made square to match. convert then fills the title,
 * icon image, question count and tinted background from keys of the row.
 */
package com.melnelix.peiyinkuangjapanese.ui.question.adapter

import android.graphics.Color
import android.view.View
import app.extensions.getTypedValue
import app.extensions.loadImage
import app.extensions.setViewHeight
import app.extensions.setViewWidth
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.commonlib.view.customView.RTextView
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.utils.GeneralUtils
import java.util.Locale

class QuestionOutlineRcvAdapter(data: MutableList<Map<String, Any?>>)
    : BaseQuickAdapter<Map<String, Any?>, BaseViewHolder>(R.layout.item_question_outline_list, data) {
    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        super.onItemViewHolderCreated(viewHolder, viewType)
        val itemView = viewHolder.itemView
        // The height is 0.3323 of the width left after two 16dp margins. For a 1080px screen with
        // the dimension at 48px, (1080 - 96) * 0.3323 = 326.98, truncated to 326. Doing this here
        // runs it once per holder, not on every bind.
        val rawHeight = ((ScreenUtils.getScreenWidth() - GeneralUtils.getDimens(R.dimen.space_dp_16) * 2) * 0.3323f).toInt()
        itemView.setViewHeight(rawHeight)

        val iconImg = itemView.findViewById<View>(R.id.iv_icon)
        // Giving the icon the same width as the card height makes it square.
        iconImg?.setViewWidth(rawHeight)
    }

    override fun convert(holder: BaseViewHolder, item: Map<String, Any?>) {
        holder.setText(R.id.tv_title, item.getTypedValue("typeName", ""))
        loadImage(holder, context, item.getTypedValue("iconPath", ""), R.id.iv_icon)
        holder.setText(R.id.tv_description, String.format(Locale.CHINESE, "%s /题",
                item.getTypedValue<String>("questionCount", "0")))
        val rtvBg = holder.getViewOrNull<RTextView>(R.id.rtv_bg)
        // The color key holds a string for Color.parseColor, with #FFE0EE passed as the fallback.
        rtvBg?.setBackgroundColorNormal(Color.parseColor(item.getTypedValue("color", "#FFE0EE")))
    }
}
