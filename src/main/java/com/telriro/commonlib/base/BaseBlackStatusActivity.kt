package com.telriro.commonlib.base

import android.graphics.Color
import android.os.Build
import com.telriro.commonlib.base.extension.setTranslucentStatus
import com.telriro.commonlib.utils.StatusBarUtils

abstract class BaseBlackStatusActivity : BaseActivity() {

    /**
     * Runs before setContentView. On API 23+ the three dark-mode helpers are tried in turn,
     * stopping at the first that returns true.
     */
    override fun beforeContentView() {
        super.beforeContentView()
        setTranslucentStatus(this,true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.statusBarColor = Color.TRANSPARENT
            window.navigationBarColor = Color.BLACK
            if (!StatusBarUtils.setStatusBarDarkMode(false,this)) {
                if (!StatusBarUtils.FlymeSetStatusBarLightMode(window, false)) {
                    StatusBarUtils.setAndroidMStatusDarkMode(false, this)
                }
            }

        }
    }


}
