/*
 * Offers error, info, debug and warning logging overloads whose bodies are all empty, so each call
 * returns at once without writing anything.
 */
package com.melnelix.peiyinkuangjapanese.utils;

public class LogUtil {
    private static final String TAG = "japanXiu";
    private static final boolean isRelease = true;

    public static void e(String s) {
    }

    public static void e(String s, int msg) {
    }

    public static void e(String tag, String s) {
    }

    public static void e(String tag, boolean s) {
    }

    public static void i(String s) {
    }

    public static void i(String tag, String s) {
    }

    public static void d(String s) {
    }

    public static void d(String tag, String s) {
    }

    public static void w(String s) {
    }

    public static void w(String tag, String s) {
    }
}
