/*
 * Binds each UserOperateItemBean to an item_home_pager_user_operate row with name and icon,
 * showing the subtitle only when it has text.
 */
package com.melnelix.peiyinkuangjapanese.ui.question.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.base.model.UserOperateItemBean

/**
 * <pre>
 * desc: 用户操作 adapter
</pre> *
 */
class HomePagerUserOperateAdapter(data: MutableList<UserOperateItemBean>)
    : BaseQuickAdapter<UserOperateItemBean, BaseViewHolder>(R.layout.item_home_pager_user_operate, data) {

    override fun convert(holder: BaseViewHolder, item: UserOperateItemBean) {
        holder.setText(R.id.tv_name, item.name)
        holder.setImageResource(R.id.iv_icon, item.icon)
        // A null or empty subtitle is hidden completely so it takes no space, and the next line
        // still sets text, using an empty string for null.
        holder.setGone(R.id.tv_sub_title, item.subTitle.isNullOrEmpty())
        holder.setText(R.id.tv_sub_title, item.subTitle ?: "")
    }
}
