/*
 * Makes the status bar translucent, and on API 23 and above sets a transparent status bar and
 * white navigation bar.
 */
package com.melnelix.peiyinkuangjapanese.base

import android.graphics.Color
import android.os.Build
import com.melnelix.peiyinkuangjapanese.utils.StatusBarUtil

abstract class BaseWhiteStatusActivityKt : BaseActivityKt() {

    override fun beforeContentView() {
        super.beforeContentView()
        StatusBarUtil.setTranslucentStatus(this, true)
        if (Build.VERSION.SDK_INT >= 23) {
            window.statusBarColor = Color.TRANSPARENT;
            window.navigationBarColor = Color.WHITE;
            // Dark status icons are attempted through each helper in turn, stopping at the first
            // that succeeds.
            if (!StatusBarUtil.setStatusBarDarkMode(true, this)) {
                if (StatusBarUtil.FlymeSetStatusBarLightMode(window, true) == false) {
                    StatusBarUtil.setAndroidMStatusDarkMode(true, this)
                }
            }
        }
    }
}
