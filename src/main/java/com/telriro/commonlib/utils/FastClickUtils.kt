/*
 * Rate-limits clicks app-wide through one shared timestamp, which every clickEnable call compares
 * against and then overwrites.
 */
package com.telriro.commonlib.utils

object FastClickUtils {
    private var lastClickTime: Long = 0
    private const val MIN_DELAY_TIME = 800

    /**
     * 是否允许点击（距上次点击不少于 MIN_DELAY_TIME 毫秒）
     *
     * @return `true`: 允许<br></br>`false`: 点击过快
     */
    fun clickEnable(): Boolean {
        var flag = false
        val currentClickTime = System.currentTimeMillis()
        if (currentClickTime - lastClickTime >= MIN_DELAY_TIME) {
            flag = true
        }
        // The timestamp is updated on rejected calls too, so taps spaced under 800 ms stay
        // blocked. Calls at T, T+500, T+1200 and T+2000 give true, false, false and true. The
        // first call compares against 0 and always passes.
        lastClickTime = currentClickTime
        return flag
    }
}
