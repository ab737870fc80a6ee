/*
 * Has no fields; MyApplication.notifyGroupUpgraded sends a new instance of it as a bare signal.
 */
package com.melnelix.peiyinkuangjapanese.base.event;

/**
 * 群列表需要刷新（创建或解散了群）
 */
public class CreateGroupEvent {
    public CreateGroupEvent() {
    }
}
