/*
 * Fetches one grammar's detail over the network and delivers it to the view. It shows layout
 * loading first and dismisses it on success or error. Every view call goes through mRootView?.run,
 * so a detached view is simply skipped.
 */
package com.melnelix.peiyinkuangjapanese.mvp.grammar.presenter

import com.telriro.commonlib.base.BasePresenter
import com.telriro.commonlib.base.bean.LoadStatus
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.mvp.grammar.contract.GrammarDetailContract
import com.melnelix.peiyinkuangjapanese.mvp.grammar.model.GrammarDetailModel

import app.extensions.toFormBody

import com.telriro.commonlib.base.exception.ExceptionHandle as ErrorHandler

class GrammarDetailPresenter : BasePresenter<GrammarDetailContract.View>(), GrammarDetailContract.Presenter {
    private val grammarDetailModel: GrammarDetailModel by lazy {
        GrammarDetailModel()
    }

    override fun selectGrammarById(data: DataFormatUtil,offline:Boolean) {
        checkViewAttached()
        mRootView?.run {
            showLoading(loadStatus = LoadStatus.LAYOUT)
        }
        val disposable = grammarDetailModel.selectGrammarById(data.toFormBody())
            .subscribe({
                mRootView?.run {
                    dismissLoading(LoadStatus.LAYOUT)
                    setGrammarDetail(it)
                }
            }, {
                mRootView?.run {
                    dismissLoading(LoadStatus.LAYOUT)
                    // handleException runs before errorCode is read, since Kotlin evaluates
                    // arguments left to right.
                    showError(ErrorHandler.handleException(it), ErrorHandler.errorCode, LoadStatus.LAYOUT)
                }
            })
        // Registers the disposable with BasePresenter through addSubscription.
        addSubscription(disposable)
    }

}
