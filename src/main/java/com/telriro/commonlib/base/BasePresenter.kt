/*
 * Base presenter that holds its view between attachView and detachView. It collects Rx
 * subscriptions so that detachView can dispose all of them. checkViewAttached throws while no view
 * is held.
 */
package com.telriro.commonlib.base

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Presenter 基类：持有 view（attachView 到 detachView 之间），detachView 时取消全部请求
 */
open class BasePresenter<T : IBaseView> : IPresenter<T> {

    var mRootView: T? = null
        private set

    private val compositeDisposable = CompositeDisposable()

    override fun attachView(view: T) {
        this.mRootView = view
    }

    override fun detachView() {
        mRootView = null
        // clear disposes every added subscription yet leaves the container usable, so a presenter
        // attached again can add new ones.
        compositeDisposable.clear()
    }

    private val isViewAttached: Boolean
        get() = mRootView != null

    fun checkViewAttached() {
        if (!isViewAttached) throw MvpViewNotAttachedException()
    }

    fun addSubscription(disposable: Disposable) {
        compositeDisposable.add(disposable)
    }

    private class MvpViewNotAttachedException internal constructor() :
        RuntimeException("Please call IPresenter.attachView(IBaseView) before requesting data to the IPresenter")
}
