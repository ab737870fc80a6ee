/*
 * Requests lexicons for the grade screen: it shows layout loading and posts the DataFormatUtil as
 * a form body through GrammarGradeModel. It then dismisses loading and passes either the result to
 * setLexicons or the handled error to showError.
 */
package com.melnelix.peiyinkuangjapanese.mvp.grammar.presenter

import com.telriro.commonlib.base.BasePresenter
import com.telriro.commonlib.base.bean.LoadStatus
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.mvp.grammar.contract.GrammarGradeContract
import com.melnelix.peiyinkuangjapanese.mvp.grammar.model.GrammarGradeModel

import app.extensions.toFormBody

import com.telriro.commonlib.base.exception.ExceptionHandle as ErrorHandler

class GrammarGradePresenter : BasePresenter<GrammarGradeContract.View>(), GrammarGradeContract.Presenter {

    /**
     * Created lazily on the first selectLexicons call, then reused for later requests.
     */
    private val grammarGradeModel: GrammarGradeModel by lazy {
        GrammarGradeModel()
    }

    override fun selectLexicons(data: DataFormatUtil) {
        checkViewAttached()
        // If mRootView is null at this point, no loading is shown, yet the request below is still
        // made.
        mRootView?.run {
            showLoading(loadStatus = LoadStatus.LAYOUT)
        }
        val disposable = grammarGradeModel.selectLexicons(data.toFormBody())
            .subscribe({
                mRootView?.run {
                    dismissLoading(LoadStatus.LAYOUT)
                    setLexicons(it)
                }
            },{
                mRootView?.run {
                    dismissLoading(LoadStatus.LAYOUT)
                    showError(ErrorHandler.handleException(it), ErrorHandler.errorCode, LoadStatus.LAYOUT)
                }
            })
        addSubscription(disposable)
    }

}
