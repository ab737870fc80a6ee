/*
 * Exposes the Android channel number through a static getter, so getAndroid() always returns 1.
 */
package com.melnelix.peiyinkuangjapanese.base.model;

/**
 * 请求里的渠道号（channelNo）
 */
public class ChannelNo {
    /** 安卓渠道，与开屏广告请求里的 channelNo 相同 */
    private static final int ANDROID = 1;

    public static int getAndroid() {
        return ANDROID;
    }
}
