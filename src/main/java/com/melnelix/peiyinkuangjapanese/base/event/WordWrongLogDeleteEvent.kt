/*
 * Event that carries a position, required with no default, and an integer type that defaults to
 * zero.
 */
package com.melnelix.peiyinkuangjapanese.base.event

data class WordWrongLogDeleteEvent(
    var type: Int = 0,
    var position: Int
) : BaseEvent()
