/*
 * Converts dp and sp values to pixels with the current display metrics, reads the screen size and
 * status-bar height in pixels, and parses numeric strings to int. The overloads without a Context
 * use the application from Utils.getApp().
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.blankj.utilcode.util.Utils;

/**
 * 尺寸换算
 */
public class DensityUtil {

    /** dp 转 px */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5, so 28 px instead of 27.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dip2px(float dpValue) {
        return dip2px(Utils.getApp(), dpValue);
    }

    /** sp 转 px */
    public static int sp2px(Context context, float spValue) {
        // scaledDensity also includes the user's font-size setting, so the same sp value can give
        // more pixels than dip2px would.
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    public static int getDisplayWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int getScreenWidth() {
        return getDisplayWidth(Utils.getApp());
    }

    /** 状态栏高度 */
    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimen, and the height then falls
        // back to 0.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /** 数字串（可带小数，如 gson 解析出的 "12.0"）转 int，无法解析时为 0 */
    public static int string2int(String s) {
        try {
            // Parsing as a double and then casting truncates toward zero, so "12.0" gives 12 and "
            // 7.9 " gives 7. A null string makes trim throw, and the catch turns that into 0, as
            // it does for any text it cannot parse.
            return (int) Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
