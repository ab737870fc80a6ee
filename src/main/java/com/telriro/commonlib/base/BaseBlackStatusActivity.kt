/*
 * Base activity that, before the content view is set, makes the status bar translucent and
 * transparent and turns the navigation bar black instead of the white set in
 * BaseActivity.onCreate.
 */
package com.telriro.commonlib.base

import android.graphics.Color
import android.os.Build
import com.melnelix.peiyinkuangjapanese.utils.StatusBarUtil

abstract class BaseBlackStatusActivity : BaseActivity() {

    override fun beforeContentView() {
        super.beforeContentView()
        StatusBarUtil.setTranslucentStatus(this, true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.statusBarColor = Color.TRANSPARENT
            window.navigationBarColor = Color.BLACK
            // Each status-bar helper is tried only when the previous one returns false.
            if (!StatusBarUtil.setStatusBarDarkMode(false,this)) {
                if (!StatusBarUtil.FlymeSetStatusBarLightMode(window, false)) {
                    StatusBarUtil.setAndroidMStatusDarkMode(false, this)
                }
            }

        }
    }


}
