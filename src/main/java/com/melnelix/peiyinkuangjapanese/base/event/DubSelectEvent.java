/*
 * Immutable bundle of userId, typeId, position and eventType, all fixed by the single constructor
 * and read only through getters. Nothing checks eventType, so values outside 0 to 2 pass through
 * unchanged.
 */
package com.melnelix.peiyinkuangjapanese.base.event;

/**
 * 作品列表的筛选：eventType 0 类型，1 typeId，2 排序
 */
public class DubSelectEvent {
    private String userId;
    private String typeId;
    private int position;
    private int eventType;

    public DubSelectEvent(String userId, String typeId, int position, int eventType) {
        this.userId = userId;
        this.typeId = typeId;
        this.position = position;
        this.eventType = eventType;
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
}
