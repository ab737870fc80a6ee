/*
 * Has the same fields as WordWrongLogDeleteEvent: an integer type plus a required position.
 */
package com.melnelix.peiyinkuangjapanese.base.event

data class WrongLogDeleteEvent(
    var type: Int = 0,
    var position: Int
) : BaseEvent()
