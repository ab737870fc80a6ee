package com.telriro.commonlib.scheduler

import u3.a_2

/**
 * 单一线程切换主线程调度
 */
class SingleMainScheduler<T> private constructor() : BaseScheduler<T>(a_2.d(), z2.a_2.a())
