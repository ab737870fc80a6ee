package com.telriro.commonlib.scheduler

import u3.a_2

/**
 * 计算线程切换主线程调度器
 */
class ComputationMainScheduler<T> private constructor() : BaseScheduler<T>(a_2.a(), z2.a_2.a())
