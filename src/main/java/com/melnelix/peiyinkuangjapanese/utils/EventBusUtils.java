/*
 * Static wrappers that forward to the default greenrobot EventBus instance, so every register,
 * post and sticky removal here acts on that one shared bus.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import org.greenrobot.eventbus.EventBus;

public class EventBusUtils {
    public static void register(Object object) {
        EventBus.getDefault().register(object);
    }

    public static void unregister(Object object) {
        EventBus.getDefault().unregister(object);
    }

    public static void sendEvent(Object object) {
        EventBus.getDefault().post(object);
    }

    public static void sendStickyEvent(Object object) {
        EventBus.getDefault().postSticky(object);
    }

    public static <T> void removeStickyEvent(Class<T> eventType) {
        EventBus.getDefault().removeStickyEvent(eventType);
    }

    /**
     * Returns true only when this exact event was the stored sticky event and got removed.
     */
    public static boolean removeStickyEvent(Object event) {
        return EventBus.getDefault().removeStickyEvent(event);
    }
}
