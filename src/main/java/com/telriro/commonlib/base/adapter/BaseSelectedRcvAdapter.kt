/*
 * Tracks which rows of a map-backed list are checked by storing an "isCheck" flag in each row's
 * map, and lets single rows change only while check mode is on. setOpenCheckMode clears every flag
 * when the mode is switched on and redraws all rows. convert then shows the check icon only in
 * that mode and selects it from the flag. The bulk methods and the two summary properties scan the
 * whole list, and rows are written through a HashMap cast.
 */
package com.telriro.commonlib.base.adapter

import android.view.View
import androidx.annotation.LayoutRes
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.telriro.commonlib.R
import com.telriro.commonlib.base.extension.getV
import com.telriro.commonlib.base.extension.setLayoutWidth

/**
 * 列表多选适配器基类
 */
abstract class BaseSelectedRcvAdapter<T : com.chad.library.adapter.base.viewholder.BaseViewHolder>
    (@LayoutRes private val layoutResId: Int,data: List<Map<String,Any>>,private var isOpenCheckMode: Boolean = false) : BaseQuickAdapter<Map<String, Any>, T>(layoutResId,data as MutableList<Map<String, Any>>) {

    /**
     * -1 means no width was set; onItemViewHolderCreated then falls back to ScreenUtils.getScreenWidth().
     */
    private var contentWidth = -1

    fun setContentWidth(width: Int) {
        contentWidth = width
    }

    /**
     * 切换单条item选择状态
     * @param position 当前位置
     */
    open fun toggleCheckItem(position: Int) {
        if (!isOpenCheckMode) {
            return
        }
        // Positions at or past the end of the list are ignored.
        if (position < data.size) {
            val isCheck = data[position].getV("isCheck", false)
            (data[position] as HashMap<String,Any>).apply {
                // Flips the stored flag, so a row read as false becomes true, and only that row is
                // redrawn.
                put("isCheck",!isCheck)
            }
            notifyItemChanged(position)
        }
    }


    /**
     * 设置多选状态
     */
    fun setOpenCheckMode(checkMode: Boolean) {
        isOpenCheckMode = checkMode
        // Only switching the mode on clears the flags, so each check session starts with nothing
        // selected, while switching it off keeps them.
        if (isOpenCheckMode) {
            for (value in data){
                val map = (value as HashMap<String,Any>)
                map["isCheck"] = false
            }
        }
        // Every row is redrawn in both cases, because convert shows or hides the check icon by
        // mode.
        notifyItemRangeChanged(0, itemCount)
    }

    /**
     * 设置当前item选中状态
     * @param position 当前位置
     * @param isCheck  条目选中状态
     */
    fun checkOneItem(position: Int, isCheck: Boolean) {
        if (!isOpenCheckMode) {
            return
        }
        if (position < data.size) {
            (data[position] as HashMap<String, Any>)["isCheck"] = isCheck
            notifyItemChanged(position)
        }
    }

    fun getCurrMode(): Boolean {
        return isOpenCheckMode
    }

    fun allCheckOrNot() {
        // When only some rows are checked, allCheckState is false, so this checks all rows rather
        // than clearing them.
        if (allCheckState) {
            toCancelAllCheck()
        } else {
            toAllCheck()
        }
    }

    /**
     * Unlike the single-row methods, the bulk methods do not require check mode to be on.
     */
    fun toAllCheck() {
        for (value in data){
            (value as HashMap<String,Any>)["isCheck"] = true
        }
        notifyItemRangeChanged(0, itemCount)
    }

    fun toCancelAllCheck() {
        for (value in data){
            (value as HashMap<String,Any>)["isCheck"] = false
        }
        notifyItemRangeChanged(0, itemCount)
    }

    val allCheckState: Boolean
        get() {
            for (value in data){
                // This returns false at the first unchecked row. An empty list yields true, so
                // allCheckOrNot on an empty list takes the cancel path.
                if (!value.getV("isCheck", false) ){
                    return false
                }
            }
            return true
        }

    /**
     * 是否有选中的数据
     */
    val isHasCheckItem: Boolean
        get() {
            for (value in data){
                // This is true as soon as one row is checked, and false for an empty list.
                if (value.getV("isCheck", false)){
                    return true
                }
            }
            return false
        }

    override fun convert(holder: T, item: Map<String, Any>) {
        // Passing true hides the icon, so it is gone whenever check mode is off.
        holder.setGone(R.id.iv_check,!isOpenCheckMode)
        holder.getViewOrNull<View>(R.id.iv_check)?.isSelected = item.getV("isCheck", false)
    }

    override fun onItemViewHolderCreated(viewHolder: T, viewType: Int) {
        super.onItemViewHolderCreated(viewHolder, viewType)
        viewHolder.getViewOrNull<View>(R.id.ll_parent)?.let {
            // The row's ll_parent gets the stored width, or the screen width while none is set.
            // Rows without that view are left as they are.
            it.setLayoutWidth(if (contentWidth == -1) ScreenUtils.getScreenWidth() else contentWidth)
        }
    }
}
