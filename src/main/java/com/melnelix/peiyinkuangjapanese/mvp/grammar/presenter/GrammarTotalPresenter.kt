/*
 * Sends grammar requests for the attached view and routes their outcome back to it. Each method
 * converts its DataFormatUtil into a form body, passes it to GrammarTotalModel, and subscribes to
 * the result. On success it dismisses loading and hands the returned DataFormatUtil to the view.
 * On failure it dismisses loading and shows the ErrorHandler message with its default code. Every
 * subscription is handed to addSubscription from BasePresenter.
 */
package com.melnelix.peiyinkuangjapanese.mvp.grammar.presenter

import com.telriro.commonlib.base.BasePresenter
import com.telriro.commonlib.base.bean.LoadStatus
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.mvp.grammar.contract.GrammarTotalContract
import com.melnelix.peiyinkuangjapanese.mvp.grammar.model.GrammarTotalModel

import app.extensions.toFormBody

import com.telriro.commonlib.base.exception.ExceptionHandle as ErrorHandler

class GrammarTotalPresenter : BasePresenter<GrammarTotalContract.View>(), GrammarTotalContract.Presenter {
    /**
     * Built on first use; both requests share this one instance.
     */
    private val grammarTotalModel: GrammarTotalModel by lazy { GrammarTotalModel()}

    /**
     * 语法解锁
     */
    override fun grammarActivate(data: DataFormatUtil) {
        checkViewAttached()
        mRootView?.showLoading("解锁中...")
        val disposable = grammarTotalModel.grammarActivate(data.toFormBody())
            .subscribe({ dfu ->
                mRootView?.let {
                    it.dismissLoading()
                    it.setActivateResult(dfu)
                }
            },{ throwable ->
                mRootView?.let {
                    it.dismissLoading()
                    it.showError(ErrorHandler.errorMessage(throwable),ErrorHandler.defaultErrorCode)
                }
            })
        addSubscription(disposable)
    }

    /**
     * 查询类型列表
     */
    override fun selectTypesByLexiconId(data: DataFormatUtil) {
        checkViewAttached()
        // LAYOUT is passed here and to both dismissLoading and showError below, keeping this
        // call's loading state separate from the default one used by grammarActivate.
        mRootView?.let { it.showLoading(loadStatus = LoadStatus.LAYOUT) }
        val disposable = grammarTotalModel.selectTypesByLexiconId(data.toFormBody())
            .subscribe({ dfu ->
                mRootView?.let {
                    it.dismissLoading(LoadStatus.LAYOUT)
                    it.setTypesLexicon(dfu)
                }
            },{ throwable ->
                mRootView?.let {
                    it.dismissLoading(LoadStatus.LAYOUT)
                    it.showError(ErrorHandler.errorMessage(throwable),ErrorHandler.defaultErrorCode,LoadStatus.LAYOUT)
                }
            })
        addSubscription(disposable)
    }


}
