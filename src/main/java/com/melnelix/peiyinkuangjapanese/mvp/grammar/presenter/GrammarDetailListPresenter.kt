/*
 * Drives the grammar-list screen: it shows layout loading, converts the request DataFormatUtil
 * into a form body, calls the model's network request and hands the result or an error to the
 * view. Loading is dismissed on both outcomes, and the subscription is passed to addSubscription.
 */
package com.melnelix.peiyinkuangjapanese.mvp.grammar.presenter

import com.telriro.commonlib.base.BasePresenter
import com.telriro.commonlib.base.bean.LoadStatus
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.mvp.grammar.contract.GrammarDetailListContract
import com.melnelix.peiyinkuangjapanese.mvp.grammar.model.GrammarDetailListModel

import app.extensions.toFormBody

import com.telriro.commonlib.base.exception.ExceptionHandle as ErrorHandler

class GrammarDetailListPresenter :
    BasePresenter<GrammarDetailListContract.View>(), GrammarDetailListContract.Presenter {

    private val grammarDetailListModel: GrammarDetailListModel by lazy {
        GrammarDetailListModel()
    }

    override fun selectGrammars(data: DataFormatUtil) {
        checkViewAttached()
        mRootView?.run {
            showLoading(loadStatus = LoadStatus.LAYOUT)
        }
        val disposable = grammarDetailListModel.selectLexicons(data.toFormBody())
            .subscribe({
                mRootView?.run {
                    dismissLoading(LoadStatus.LAYOUT)
                    setGrammars(it)
                }
            },{
                mRootView?.run {
                    dismissLoading(LoadStatus.LAYOUT)
                    // The error message and code come from ErrorHandler; errorCode is read after
                    // handleException has run, because Kotlin evaluates arguments left to right.
                    showError(ErrorHandler.handleException(it), ErrorHandler.errorCode, LoadStatus.LAYOUT)
                }
            })
        addSubscription(disposable)
    }
}
