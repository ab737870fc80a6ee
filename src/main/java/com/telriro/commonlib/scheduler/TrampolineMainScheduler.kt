package com.telriro.commonlib.scheduler

import u3.a_2

/**
 * 插入线程切换主线程调度器
 */
class TrampolineMainScheduler<T> private constructor() : BaseScheduler<T>(a_2.e(), z2.a_2.a())
