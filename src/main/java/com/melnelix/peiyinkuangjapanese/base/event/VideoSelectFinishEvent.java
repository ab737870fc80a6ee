package com.melnelix.peiyinkuangjapanese.base.event;

/**
 * 本地视频选择完毕
 */
public class VideoSelectFinishEvent {
    //空的标识类
    public VideoSelectFinishEvent(){}
}
