/*
 * Loads and deletes entries of the wrong-word log through WordWrongLogModel, sending the caller's
 * DataFormatUtil as a form body. Both requests follow the same order: show a loading indicator on
 * the attached view, subscribe, then on success or failure dismiss that same indicator before
 * passing on the result or error. Each subscription is registered with the base presenter.
 */
package com.melnelix.peiyinkuangjapanese.mvp.vocabulary.presenter

import com.telriro.commonlib.base.BasePresenter
import com.telriro.commonlib.base.bean.LoadStatus
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.mvp.vocabulary.contract.WordWrongLogContract
import com.melnelix.peiyinkuangjapanese.mvp.vocabulary.model.WordWrongLogModel
import com.telriro.commonlib.base.exception.ExceptionHandle as ErrorHelper
import app.extensions.toFormBody

/**
 * 错题日志
 */
class WordWrongLogPresenter : BasePresenter<WordWrongLogContract.View>(),
    WordWrongLogContract.Presenter {
    /**
     * Built on first use and then shared by both requests.
     */
    private val wrongLogModel: WordWrongLogModel by lazy {
        WordWrongLogModel()
    }

    /**
     * position is never sent to the server; it is only passed back to setDeleteResult along with
     * the response.
     */
    override fun deleteLog(data: DataFormatUtil, position: Int) {
        checkViewAttached()
        mRootView?.showLoading("删除中...", LoadStatus.OPERATE)
        val disposable = wrongLogModel.delErrorWord(
            data.toFormBody()
        ).subscribe({
            // The safe call skips all UI work if no view is attached when the response arrives.
            mRootView?.run {
                dismissLoading(LoadStatus.OPERATE)
                setDeleteResult(it, position)
            }
        }, {
            mRootView?.run {
                dismissLoading(LoadStatus.OPERATE)
                // Arguments are evaluated left to right, so getErrorCode runs after
                // handleException has processed this throwable.
                showError(ErrorHelper.handleException(it), ErrorHelper.getErrorCode(), LoadStatus.OPERATE)
            }
        })
        addSubscription(disposable)
    }

    /**
     * type chooses which loading indicator is shown, and the same value is reused for
     * dismissLoading and showError so that they match.
     */
    override fun getWrongLogData(data: DataFormatUtil, type: LoadStatus) {
        checkViewAttached()
        mRootView?.showLoading("请求中...", type)
        val disposable = wrongLogModel.selectErrorWord(
            data.toFormBody()
        ).subscribe({
            mRootView?.run {
                dismissLoading(type)
                setWrongLogResult(it)
            }
        }, {
            mRootView?.run {
                dismissLoading(type)
                showError(ErrorHelper.handleException(it), ErrorHelper.getErrorCode(), type)
            }
        })
        addSubscription(disposable)
    }
}
