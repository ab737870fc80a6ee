package com.telriro.commonlib.base.listener

/**
 * 信息点击回调
 *
 */
interface OnItemClickListener {
    /**
     * 选中点击
     *
     */
    fun onClick(position: Int)
}
