/*
 * Base for event objects that post themselves through EventBusUtils, either as normal or as sticky
 * events.
 */
package com.telriro.commonlib.base.event

import com.telriro.commonlib.utils.EventBusUtils

abstract class BaseEvent {

    // 发送事件 -- EventBus
    fun sendEvent() {
        EventBusUtils.sendEvent(this)
    }

    // 发送粘性事件 -- EventBus
    fun sendStickyEvent() {
        EventBusUtils.sendStickyEvent(this)
    }
}
