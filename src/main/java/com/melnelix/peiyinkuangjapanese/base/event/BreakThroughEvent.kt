/*
 * Event that pairs an integer type with an integer event code; both default to zero.
 */
package com.melnelix.peiyinkuangjapanese.base.event

data class BreakThroughEvent(
    var type: Int = 0,
    var event: Int = 0
) : BaseEvent()
