/*
 * Debounces taps: clickEnable returns false when under 800 ms have passed since its previous call,
 * and every call, even a rejected one, restarts that window.
 */
package com.melnelix.peiyinkuangjapanese.utils

object FastClickUtils {
    private var lastClickTime: Long = 0
    private const val MIN_DELAY_TIME = 800

    fun clickEnable(): Boolean {
        var flag = true
        val currentClickTime = System.currentTimeMillis()
        if ((currentClickTime - lastClickTime) >= MIN_DELAY_TIME) {
            flag = true
        } else {
            flag = false
        }
        lastClickTime = currentClickTime
        return flag
    }
}
