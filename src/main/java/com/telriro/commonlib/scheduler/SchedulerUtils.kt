/*
 * Creates a new IO-to-main transformer on each call to ioToMain.
 */
package com.telriro.commonlib.scheduler

/**
 * 线程调度切换工具类
 *
 */
object SchedulerUtils {

    /**
     * IO线程切换主线程调度

     */
    fun <T> ioToMain(): IoMainScheduler<T> {
        return IoMainScheduler<T>()
    }

}
