package com.telriro.commonlib.scheduler

import u3.a_2

/**
 * IO线程切换主线程调度
 *
 */
class IoMainScheduler<T> : BaseScheduler<T>(a_2.b(), z2.a_2.a())
