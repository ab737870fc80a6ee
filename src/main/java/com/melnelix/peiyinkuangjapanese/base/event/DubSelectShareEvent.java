/*
 * Carries the same four filter values as DubSelectEvent plus an int type for the source. All five
 * are fixed by the single constructor and read only through getters. The class shares no base
 * class with DubSelectEvent, so each one has to be handled on its own.
 */
package com.melnelix.peiyinkuangjapanese.base.event;

/**
 * 分享选择作品列表的筛选：eventType 0 类型，1 typeId，2 排序；type 为来源
 */
public class DubSelectShareEvent {
    private String userId;
    private String typeId;
    private int position;
    private int eventType;
    private int type;

    public DubSelectShareEvent(String userId, String typeId, int position, int eventType, int type) {
        this.userId = userId;
        this.typeId = typeId;
        this.position = position;
        this.eventType = eventType;
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public String getTypeId() {
        return typeId;
    }

    public int getPosition() {
        return position;
    }

    public int getEventType() {
        return eventType;
    }

    public int getType() {
        return type;
    }
}
