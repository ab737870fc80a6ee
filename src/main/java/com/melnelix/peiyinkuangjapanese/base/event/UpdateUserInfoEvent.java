/*
 * Carries an int event type and a refresh-all flag. The private no-argument constructor means
 * callers must always give an event type.
 */
package com.melnelix.peiyinkuangjapanese.base.event;

public class UpdateUserInfoEvent {
    /**
     * Private, so outside code cannot build an event without an eventType.
     */
    private UpdateUserInfoEvent(){}

    private int eventType = 0;
    private boolean isRefreshAll;

    public UpdateUserInfoEvent(int eventType, boolean isRefreshAll) {
        this.eventType = eventType;
        this.isRefreshAll=isRefreshAll;

    }
    /**
     * Leaves isRefreshAll false.
     */
    public UpdateUserInfoEvent(int eventType) {
        this.eventType = eventType;

    }

    public int getEventType() {
        return eventType;
    }

    public boolean isRefreshAll() {
        return isRefreshAll;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setRefreshAll(boolean refreshAll) {
        isRefreshAll = refreshAll;
    }
}
