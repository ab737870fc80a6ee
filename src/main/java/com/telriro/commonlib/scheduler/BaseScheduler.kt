package com.telriro.commonlib.scheduler

import g4.a_2
import x2.b_2
import x2.d_2
import x2.f_2
import x2.h_2
import x2.j_2
import x2.k_2
import x2.n_2
import x2.o_2
import x2.q_2
import x2.r_2
import x2.t_2

/**
 * 基础调度器基类
 */
abstract class BaseScheduler<T> protected constructor(
        private val subscribeOnScheduler: q_2,
        private val observeOnScheduler: q_2
) : o_2<T, T> {

    /**
     * Each overload applies subscribeOnScheduler first, then observeOnScheduler. Only the k_2
     * overload implements o_2; the others must be called directly.
     */
    override fun apply(upstream: k_2<T>): n_2<T> {
        return upstream.D(subscribeOnScheduler)
                .t(observeOnScheduler)
    }

    fun apply(upstream: b_2): d_2 {
        return upstream.b(subscribeOnScheduler)
                .a(observeOnScheduler)
    }

    fun apply(upstream: h_2<T>): j_2<T> {
        return upstream.b(subscribeOnScheduler)
                .a(observeOnScheduler)
    }

    fun apply(upstream: f_2<T>): a_2<T> {
        return upstream.j(subscribeOnScheduler)
                .b(observeOnScheduler)
    }

    fun apply(upstream: r_2<T>): t_2<T> {
        return upstream.b(subscribeOnScheduler)
                .a(observeOnScheduler)
    }
}
