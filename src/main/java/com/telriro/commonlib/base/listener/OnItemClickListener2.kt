/*
 * A callback carrying both a type string and an item position for each click.
 */
package com.telriro.commonlib.base.listener

interface OnItemClickListener2 {
    fun onClick(type: String, position: Int)
}
