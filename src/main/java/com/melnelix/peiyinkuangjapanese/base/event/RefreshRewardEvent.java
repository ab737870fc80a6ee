/*
 * An event with no fields, so its type alone carries the signal.
 */
package com.melnelix.peiyinkuangjapanese.base.event;

public class RefreshRewardEvent {

    //空的标识实现类
    public RefreshRewardEvent(){}

}
