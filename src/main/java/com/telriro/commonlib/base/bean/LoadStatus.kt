package com.telriro.commonlib.base.bean

/**
 * 通用加载头（自定义loading样式）
 * LAYOUT--初始化布局加载
 * REFRESH--刷新
 * OPERATE--操作（登录、修改等）
 */
enum class LoadStatus {
    LAYOUT, REFRESH, OPERATE
}
