/*
 * An event with no fields, so its type alone carries the signal.
 */
package com.melnelix.peiyinkuangjapanese.base.event;

/**
 * 更新群组任务
 */
public class UpdateGroupTaskEvent {

    public UpdateGroupTaskEvent(){}

}
