/*
 * An event with no fields, so its type alone carries the signal that dubbing has finished.
 */
package com.melnelix.peiyinkuangjapanese.base.event;

public class DubFinishEvent {
    //配音完成的通知
    public DubFinishEvent(){}
}
