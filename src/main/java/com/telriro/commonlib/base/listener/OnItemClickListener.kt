package com.telriro.commonlib.base.listener

/**
 * 信息点击回调
 *
 */
fun interface OnItemClickListener {
    /**
     * 选中点击
     *
     */
    fun onClick(position: Int)
}
