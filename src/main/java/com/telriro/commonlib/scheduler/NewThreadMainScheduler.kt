package com.telriro.commonlib.scheduler

import u3.a_2

/**
 * 新线程切换主线程调度
 *
 */
class NewThreadMainScheduler<T> private constructor() : BaseScheduler<T>(a_2.c(), z2.a_2.a())
