/*
 * Lays out grammar level cards, each showing a level name, an optional background image and a
 * tinted background colour read from the item's map. Card height is fixed once per view holder
 * from the screen width, so convert only fills in content.
 */
package com.melnelix.peiyinkuangjapanese.ui.grammar.adapter

import android.graphics.Color
import android.view.View
import app.extensions.dpToPx
import app.extensions.getTypedValue
import app.extensions.toAbsoluteUrl
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.commonlib.base.extension.setLayoutHeight
import com.telriro.commonlib.utils.ImageLoader
import com.telriro.commonlib.view.customView.RTextView
import com.melnelix.peiyinkuangjapanese.R

/**
 * 描述　: 语法等级适配器
 */
class GrammarGradeRcvAdapter(data: MutableList<Map<String, Any?>>) :
        BaseQuickAdapter<Map<String, Any?>, BaseViewHolder>(
                R.layout.item_grammar_grade_list, data) {

    /**
     * Read once when the adapter is built, so a later change in screen width does not reach rows
     * created afterwards.
     */
    private val screenWidth = ScreenUtils.getAppScreenWidth()
    /**
     * Card height is 33.2% of the screen width minus 32dp; for example, 1080 px wide at density 3
     * gives (1080 − 96) × 0.332 ≈ 326 px.
     */
    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        super.onItemViewHolderCreated(viewHolder, viewType)
        //在onCreateViewHolder 中设置item的高度
        viewHolder.getView<View>(R.id.rcl_parent)
                .setLayoutHeight(((screenWidth - 32.dpToPx()) * 0.332f).toInt())
    }

    override fun convert(holder: BaseViewHolder, item: Map<String, Any?>) {
        holder.setText(R.id.tv_name, item.getTypedValue("lexiconName", "等级"))
        // The image load is skipped and the icon is cleared when bgImage is null.
        val bgImage = item["bgImage"]
        if (bgImage != null) {
            ImageLoader.showImageNoDefault(context, bgImage.toString().toAbsoluteUrl(), holder.getView(R.id.iv_icon))
        } else {
            holder.setImageDrawable(R.id.iv_icon, null)
        }

        // Color.parseColor throws IllegalArgumentException on a malformed bgColor string;
        // "#FFB22F" is the default passed for the lookup.
        holder.getView<RTextView>(R.id.rtv_bg)
                .setBackgroundColorNormal(Color.parseColor(
                        item.getTypedValue("bgColor", "#FFB22F")))
    }


}
