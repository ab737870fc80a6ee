/*
 * Builds a course list from two kinds of row, unit title rows and course rows, chosen by each
 * map's "type" entry. The delegate picks the layout from that entry, and convert reads the same
 * entry to decide which fields to fill. The permission flag feeds getState, which decides whether
 * a course row shows its free badge.
 */
package com.melnelix.peiyinkuangjapanese.ui.exam.adapter

import android.view.View
import app.extensions.getTypedValue
import com.chad.library.adapter.base.BaseDelegateMultiAdapter
import com.chad.library.adapter.base.delegate.BaseMultiTypeDelegate
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.telriro.commonlib.base.extension.setVisible
import com.melnelix.peiyinkuangjapanese.R

class CourseUnitListAdapter(
    data: MutableList<Map<String, Any?>>,
) :
    BaseDelegateMultiAdapter<Map<String, Any?>, BaseViewHolder>(data) {
    /**
     * Only a view of isHavePermission. Changing it does not redraw anything, so rows already bound
     * keep their badge until they are bound again.
     */
    var permission: Boolean
        set(value) {
            isHavePermission = value
        }
        get() = isHavePermission

    private var isHavePermission = false

    companion object {
        const val TYPE_TITLE = 0
        const val TYPE_CONTENT = 1
    }

    init {
        //绑定不同的type布局
        setMultiTypeDelegate(object : BaseMultiTypeDelegate<Map<String, Any?>>() {
            override fun getItemType(data: List<Map<String, Any?>>, position: Int): Int {
                // Rows without a "type" entry are read as course rows. Only types 0 and 1 have
                // layouts registered below.
                return data[position].getTypedValue("type", TYPE_CONTENT)
            }
        })
        getMultiTypeDelegate()?.addItemType(TYPE_TITLE, R.layout.item_course_unit_title)
            ?.addItemType(TYPE_CONTENT, R.layout.item_course_unit_content)
    }

    /**获取数据状态****0：免费，1：不用解锁，2：需要解锁**/
    fun getState(gratisIden: String): Int {
        // Permission wins over everything: with it, every course gives 1. Without it, only
        // gratisIden "0" gives 0, and any other string gives 2.
        return if (isHavePermission) 1 else if (gratisIden == "0") 0 else 2
    }

    override fun onItemViewHolderCreated(viewHolder: BaseViewHolder, viewType: Int) {
        super.onItemViewHolderCreated(viewHolder, viewType)
        // The tag is true only for title rows.
        viewHolder.itemView.tag = viewType == TYPE_TITLE
    }

    override fun convert(holder: BaseViewHolder, item: Map<String, Any?>) {
        when (item.getTypedValue("type", TYPE_CONTENT)) {
            TYPE_TITLE -> {
                holder.setText(R.id.tv_unit_title, item.getTypedValue("unitName", ""))
            }
            TYPE_CONTENT -> {
                holder.setText(R.id.tv_course_name, item.getTypedValue("courseName", ""))
                holder.setText(R.id.tv_take_care, item.getTypedValue("takeCare", ""))
                // The free badge appears only for state 0, so a free course hides it once
                // permission is granted. A row without gratisIden reads "1", gets state 2 and
                // stays hidden.
                holder.getViewOrNull<View>(R.id.rtv_free)
                    ?.setVisible(getState(item.getTypedValue("gratisIden", "1")) == 0)
            }
        }
    }
}
