/*
 * Binds home page rows whose "type" picks a title header (99, also used when the key is missing)
 * or one of three book layouts. The public getItemType repeats the delegate's lookup with the same
 * default, so callers get the type that the layout actually used.
 */
package com.melnelix.peiyinkuangjapanese.ui.question.adapter

import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.commonlib.base.extension.getV
import com.melnelix.peiyinkuangjapanese.R
import app.extensions.loadIcon

class HomePagerQuestionUserOperateAdapter(data: MutableList<Map<String, Any>>) :
    BaseDelegateMultiAdapter<Map<String, Any>, BaseViewHolder>(data) {
    init {
        setMultiTypeDelegate(object : BaseMultiTypeDelegate<Map<String, Any>>() {
            override fun getItemType(data: List<Map<String, Any>>, position: Int): Int {
                return data[position].getV("type", 99)
            }
        })
        getMultiTypeDelegate()
            ?.addItemType(1, R.layout.item_home_pager_user_operate1)
            ?.addItemType(2, R.layout.item_home_pager_user_operate2)
            ?.addItemType(3, R.layout.item_home_pager_user_operate3)
            ?.addItemType(99, R.layout.item_home_pager_user_operate_title)
    }

    fun getItemType(position: Int): Int {
        return data[position].getV("type", 99)
    }

    override fun convert(holder: BaseViewHolder, item: Map<String, Any>) {
        val type = item.getV("type", 99)
        // Header rows show the library name and description; the name falls back to a fixed label.
        if (type == 99) {
            holder.setText(R.id.rtv_title, item.getV("libName", "标题"))
            holder.setText(R.id.tv_title, item.getV("libDesc", ""))
        } else {
            holder.setText(R.id.tv_name, item.getV("bookName", "书名"))
            holder.loadIcon(context, item.getV("icon", ""), R.id.iv_icon)
            // Only types 1 and 2 have a subtitle, which is hidden when the description is empty;
            // type 3 binds only the name and icon.
            if (type in 1..2) {
                val desc = item.getV("bookDesc", "")
                holder.setGone(R.id.tv_sub_title, desc.isEmpty())
                holder.setText(R.id.tv_sub_title, desc)
            }
        }
    }
}
