/*
 * Passes screen size and full-screen switching through to the utilcode ScreenUtils and adds a
 * tall-screen test built on the two sizes.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.app.Activity;

/**
 * 屏幕相关（宽高与全屏切换交给 utilcode 的 ScreenUtils）
 */
public class ScreenUtils {

    public static int getScreenWidth() {
        return com.blankj.utilcode.util.ScreenUtils.getScreenWidth();
    }

    public static int getScreenHeight() {
        return com.blankj.utilcode.util.ScreenUtils.getScreenHeight();
    }

    public static void setFullScreen(Activity activity) {
        com.blankj.utilcode.util.ScreenUtils.setFullScreen(activity);
    }

    public static void cancelFullScreen(Activity activity) {
        com.blankj.utilcode.util.ScreenUtils.setNonFullScreen(activity);
    }

    /** 是否全面屏（异形屏）：高宽比不小于 18.5:9 */
    public static boolean isFullScreen() {
        // Taking min and max makes the test independent of orientation: 1080 × 2340 gives about
        // 2.17 and counts as tall, while 1080 × 1920 gives about 1.78. A zero width returns false
        // instead of dividing.
        int width = Math.min(getScreenWidth(), getScreenHeight());
        int height = Math.max(getScreenWidth(), getScreenHeight());
        return width > 0 && (float) height / width >= 2.0f;
    }
}
