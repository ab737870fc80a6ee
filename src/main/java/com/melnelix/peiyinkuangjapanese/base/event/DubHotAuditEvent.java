/*
 * Holds a list position fixed at construction and stored with no range check.
 */
package com.melnelix.peiyinkuangjapanese.base.event;

/**
 * 审核完成的作品位置
 */
public class DubHotAuditEvent {
    private int position;

    public DubHotAuditEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
