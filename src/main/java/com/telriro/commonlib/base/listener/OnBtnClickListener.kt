/*
 * A single callback that passes a click's type string to its receiver.
 */
package com.telriro.commonlib.base.listener

interface OnBtnClickListener {
    fun onClick(type: String)
}
