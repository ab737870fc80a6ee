/*
 * Drives the 错词 detail screen through WordWrongDetailModel. A detail fetch uses LoadStatus.LAYOUT
 * and a delete uses LoadStatus.OPERATE. In each request, loading opens with that status and is
 * closed with the same status in both callbacks before the view gets its result or an error. Each
 * Disposable goes to addSubscription.
 */
package com.melnelix.peiyinkuangjapanese.mvp.user.presenter

import com.telriro.commonlib.base.BasePresenter
import com.telriro.commonlib.base.bean.LoadStatus
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.mvp.user.contract.WordWrongDetailContract
import com.melnelix.peiyinkuangjapanese.mvp.user.model.WordWrongDetailModel

import io.reactivex.disposables.Disposable

import app.extensions.toFormBody

import com.telriro.commonlib.base.exception.ExceptionHandle as ExceptionHandler

/**
 * 错词详情Presenter
 */
class WordWrongDetailPresenter: BasePresenter<WordWrongDetailContract.View>(),
    WordWrongDetailContract.Presenter {

    /**
     * One lazily built model serves both the fetch and the delete.
     */
    private val wrongDetailModel: WordWrongDetailModel by lazy { WordWrongDetailModel() }

    override fun getWrongDetail(data: DataFormatUtil) {
        // 检查视图是否已绑定
        checkViewAttached()
        // Passes no message with LoadStatus.LAYOUT, unlike deleteLog, which shows 删除中... under
        // OPERATE.
        mRootView?.showLoading(null, LoadStatus.LAYOUT)
        // The caller's DataFormatUtil is turned into a form body by toFormBody, so any log id must
        // already be inside data.
        val disposable: Disposable = wrongDetailModel.selectErrorQuestionByLogId(data.toFormBody()).subscribe({ util: DataFormatUtil->
            mRootView?.apply {
                dismissLoading(LoadStatus.LAYOUT)
                setWrongDetail(util)
            }
        }, {e: Throwable ->
            mRootView?.apply {
                // Dismisses LAYOUT before showError so the error does not sit beneath a loading
                // layout that is still open.
                dismissLoading(LoadStatus.LAYOUT)
                val errorHandler = ExceptionHandler
                showError(errorHandler.getMessage(e), errorHandler.getCode(), LoadStatus.LAYOUT)
            }
        })
        addSubscription(disposable)
    }

    override fun deleteLog(data: DataFormatUtil) {
        // 检查视图是否已绑定
        checkViewAttached()
        // OPERATE marks this as an action on content already shown, so a failure reports under
        // OPERATE and leaves the loaded detail layout in place.
        mRootView?.showLoading("删除中...", LoadStatus.OPERATE)
        val disposable = wrongDetailModel.delErrorQuestion(data.toFormBody()).subscribe({util: DataFormatUtil->
            mRootView?.apply {
                dismissLoading(LoadStatus.OPERATE)
                // Hands back the raw response; what a successful delete means is left to the view.
                setDeleteResult(util)
            }
        }, {e: Throwable ->
            mRootView?.apply {
                dismissLoading(LoadStatus.OPERATE)
                val errorHandler = ExceptionHandler
                showError(errorHandler.getMessage(e), errorHandler.getCode(), LoadStatus.OPERATE)
            }
        })
        // Registered like the fetch, so a pending delete is disposed together with the presenter.
        addSubscription(disposable)
    }

}
