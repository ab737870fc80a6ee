/*
 * Keeps the application Context of the first init call; later calls leave it unchanged.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.content.Context;

/**
 * 模糊处理的入口，在首页启动后初始化一次（保存应用 Context）
 */
public class BlurKit {

    private static Context appContext;

    public static void init(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
    }
}
