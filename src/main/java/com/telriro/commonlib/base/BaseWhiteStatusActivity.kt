/*
 * Before the content view is set, makes the status bar translucent; on API 23 and later it also
 * makes it transparent with dark icons and makes the navigation bar white.
 */
package com.telriro.commonlib.base

import android.graphics.Color
import android.os.Build
import com.melnelix.peiyinkuangjapanese.utils.StatusBarUtil

abstract class BaseWhiteStatusActivity : BaseActivity() {

    override fun beforeContentView() {
        super.beforeContentView()
        StatusBarUtil.setTranslucentStatus(this, true)
        //版本不低于 23
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.statusBarColor = Color.TRANSPARENT
            //设置中间虚拟按键的颜色
            window.navigationBarColor = Color.WHITE
            //状态栏字体变色
            //千万不能去掉！！！！！！！！！！
            if (!StatusBarUtil.setStatusBarDarkMode(true, this)) {
                // Each fallback runs only when the method before it returns false.
                if (!StatusBarUtil.FlymeSetStatusBarLightMode(window, true)) {
                    StatusBarUtil.setAndroidMStatusDarkMode(true, this)
                }
            }
        }
    }

}
