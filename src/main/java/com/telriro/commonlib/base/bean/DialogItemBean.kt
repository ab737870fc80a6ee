/*
 * Holds one dialog entry: an id, display text and a color resource.
 */
package com.telriro.commonlib.base.bean

import androidx.annotation.ColorRes

data class DialogItemBean(
    var id: String,
    val text: String,
    @ColorRes var textColor: Int
)
