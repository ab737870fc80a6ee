/*
 * Wraps reactive streams so work subscribes on one scheduler and results arrive on another.
 * Subclasses choose the pair of schedulers through the protected constructor.
 */
package com.telriro.commonlib.scheduler

import org.reactivestreams.Publisher
import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.Flowable
import io.reactivex.Maybe
import io.reactivex.MaybeSource
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.SingleSource

/**
 * 基础调度器基类
 */
abstract class BaseScheduler<T> protected constructor(
        private val subscribeOnScheduler: Scheduler,
        private val observeOnScheduler: Scheduler
) : ObservableTransformer<T, T> {

    /**
     * Each overload applies subscribeOnScheduler first, then observeOnScheduler. Only the Observable
     * overload implements ObservableTransformer; the others must be called directly.
     */
    override fun apply(upstream: Observable<T>): ObservableSource<T> {
        // Holds no state for any one stream, so one instance can be applied to many streams.
        return upstream.subscribeOn(subscribeOnScheduler)
                .observeOn(observeOnScheduler)
    }

    /**
     * Completable has no type parameter, so this overload ignores T and works for any instance.
     */
    fun apply(upstream: Completable): CompletableSource {
        return upstream.subscribeOn(subscribeOnScheduler)
                .observeOn(observeOnScheduler)
    }

    fun apply(upstream: Maybe<T>): MaybeSource<T> {
        return upstream.subscribeOn(subscribeOnScheduler)
                .observeOn(observeOnScheduler)
    }

    /**
     * The result is typed only as Publisher, so Flowable operators can't be used on it without
     * converting back.
     */
    fun apply(upstream: Flowable<T>): Publisher<T> {
        return upstream.subscribeOn(subscribeOnScheduler)
                .observeOn(observeOnScheduler)
    }

    fun apply(upstream: Single<T>): SingleSource<T> {
        return upstream.subscribeOn(subscribeOnScheduler)
                .observeOn(observeOnScheduler)
    }
}
