/*
 * Carries the id of the removed entry as a String, fixed at construction.
 */
package com.melnelix.peiyinkuangjapanese.base.event;

/**
 * 合配已移除
 */
public class RemoveCombineEvent {
    private String id;

    public RemoveCombineEvent(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
