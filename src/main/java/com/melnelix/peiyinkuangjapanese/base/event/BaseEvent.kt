/*
 * Common base for these events: any subclass can post itself through EventBusUtils, either as a
 * plain event or as a sticky one.
 */
package com.melnelix.peiyinkuangjapanese.base.event

import com.melnelix.peiyinkuangjapanese.utils.EventBusUtils

abstract class BaseEvent {
    fun sendEvent() {
        EventBusUtils.sendEvent(this)
    }

    fun sendStickyEvent() {
        EventBusUtils.sendStickyEvent(this)
    }
}
