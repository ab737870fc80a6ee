/*
 * Wraps the default EventBus instance. It offers guarded register and unregister calls, plain and
 * sticky posting, and removal of sticky events either by instance or by class.
 */
package com.telriro.commonlib.utils

import org.greenrobot.eventbus.EventBus

object EventBusUtils {


    /**   EventBus
     * 在需要订阅事件的类中使用下面两个方法去订阅/解除订阅
     * EventBusUtils.register(this)
     * EventBusUtils.unregister(this)
     *
     * @Subscribe(threadMode = ThreadMode.MAIN, priority = 100, sticky = true)
     * public void onEvent(EventBean event) {
     * 在ui线程执行
     * textView.setText(event.str)
     * }
     * 投递事件
     * sendEvent(event)
     * sendStickyEvent(event)
     */
    fun register(event: Any?) {
        // EventBus throws if the same subscriber is registered twice, so the isRegistered check
        // turns a repeat call into a no-op.
        if (!EventBus.getDefault().isRegistered(event)) {
            EventBus.getDefault().register(event)
        }
    }


    fun unregister(event: Any?) {
        // Guarded the same way, so unregistering an object that was never registered does nothing.
        if (EventBus.getDefault().isRegistered(event)) {
            EventBus.getDefault().unregister(event)
        }
    }


    fun sendEvent(event: Any?) {
        EventBus.getDefault().post(event)
    }

    fun sendStickyEvent(event: Any?) {
        // A sticky post also keeps the event as the latest one of its class. Subscribers with
        // sticky = true receive it when they register, until it is removed.
        EventBus.getDefault().postSticky(event)
    }

    /**
     * Returns true only when this exact stored sticky event was found and removed.
     */
    fun removeStickyEvent(event: Any): Boolean {
        return EventBus.getDefault().removeStickyEvent(event)
    }


    /**
     * Removes whatever sticky event of that class is stored; the removed event is discarded.
     */
    fun <T> removeStickyEvent(eventType: Class<T>) {
        EventBus.getDefault().removeStickyEvent(eventType)
    }
}
