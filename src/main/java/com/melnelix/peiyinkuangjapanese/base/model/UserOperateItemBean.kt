package com.melnelix.peiyinkuangjapanese.base.model

/**
 * Holds one user operation item: id, name, optional subtitle and icon.
 */
data class UserOperateItemBean(
    var id: Int,
    var name: String,
    var subTitle: String?,
    var icon: Int
)
