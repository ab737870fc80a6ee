/*
 * Converts a time offset to a proportional audio byte count, truncated to a multiple of 4.
 */
package com.melnelix.peiyinkuangjapanese.utils;

public class DubMixTimeUtil {
    //计算毫秒取同比的音频数据
    public static long getDataCount(double ms, double totalMs, long dataLength){
        long mDataCount = (long) ((ms / totalMs) * dataLength);
        return (mDataCount - mDataCount % 4);
    }
}
