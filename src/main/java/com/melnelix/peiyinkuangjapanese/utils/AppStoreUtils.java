/*
 * Builds a market: details Intent for a package; FLAG_ACTIVITY_NEW_TASK lets it be started from a
 * non-Activity Context such as the application.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.content.Intent;
import android.net.Uri;

/**
 * 应用市场
 */
public class AppStoreUtils {

    /** 打开应用市场中 packageName 的详情页 */
    public static Intent getAppStoreIntent(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
