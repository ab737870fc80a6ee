/*
 * Holds one flag saying whether a push is made (true) or withdrawn (false), on top of whatever
 * BaseEvent supplies.
 */
package com.melnelix.peiyinkuangjapanese.base.event;

public class CustomPushEvent extends BaseEvent {
    private boolean isPush; //true为push,false为撤销push

    public CustomPushEvent(boolean isPush) {
        this.isPush = isPush;
    }

    public boolean isPush() {
        return isPush;
    }

    public void setPush(boolean push) {
        isPush = push;
    }
}
