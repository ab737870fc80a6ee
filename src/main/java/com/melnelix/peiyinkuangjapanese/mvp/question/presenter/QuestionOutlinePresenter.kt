/*
 * Loads the question outline's main data, theme data and theme detail through QuestionOutlineModel
 * and passes each reply to the matching setter on the attached view. The three methods share one
 * sequence: show a full-layout loading indicator, turn the DataFormatUtil into a form body, send
 * it, then dismiss the indicator and either deliver the result or report the error. Every call
 * uses LoadStatus.LAYOUT, so callers cannot choose another loading style here.
 */
package com.melnelix.peiyinkuangjapanese.mvp.question.presenter

import app.extensions.toFormBody
import com.telriro.commonlib.base.BasePresenter
import com.telriro.commonlib.base.bean.LoadStatus
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.mvp.question.contract.QuestionOutlineContract
import com.melnelix.peiyinkuangjapanese.mvp.question.model.QuestionOutlineModel
import com.telriro.commonlib.base.exception.ExceptionHandle as ErrorHandler

class QuestionOutlinePresenter : BasePresenter<QuestionOutlineContract.View>(), QuestionOutlineContract.Presenter {
    /**
     * The model is created on first use, so a presenter that never makes a call never builds one.
     */
    private val questionOutlineModel by lazy { QuestionOutlineModel() }

    override fun getMainData(data: DataFormatUtil) {
        checkViewAttached()
        mRootView?.showLoading("加载数据...", LoadStatus.LAYOUT)
        // If the view has detached by the time a reply arrives, the ?.run blocks do nothing, so
        // neither dismissLoading nor the setter runs.
        addSubscription(questionOutlineModel.getMainData(data.toFormBody()).subscribe({ result ->
            mRootView?.run {
                dismissLoading(LoadStatus.LAYOUT)
                setMainData(result)
            }
        }, { error ->
            mRootView?.run {
                dismissLoading(LoadStatus.LAYOUT)
                // ErrorHandler is ExceptionHandle under an import alias. The message and code
                // reach the view with the same LAYOUT status used to show the loader.
                showError(ErrorHandler.handleException(error), ErrorHandler.getErrorCode(), LoadStatus.LAYOUT)
            }
        }))
    }

    override fun getThemeData(data: DataFormatUtil) {
        checkViewAttached()
        mRootView?.showLoading("加载数据...", LoadStatus.LAYOUT)
        // Same sequence as getMainData; only the model call and the setThemeData target differ.
        addSubscription(questionOutlineModel.getThemeData(data.toFormBody()).subscribe({ result ->
            mRootView?.run {
                dismissLoading(LoadStatus.LAYOUT)
                setThemeData(result)
            }
        }, { error ->
            mRootView?.run {
                dismissLoading(LoadStatus.LAYOUT)
                showError(ErrorHandler.handleException(error), ErrorHandler.getErrorCode(), LoadStatus.LAYOUT)
            }
        }))
    }

    override fun getThemeDetail(data: DataFormatUtil) {
        checkViewAttached()
        mRootView?.showLoading("加载数据...", LoadStatus.LAYOUT)
        // Same sequence again, ending in setThemeDetail on success.
        addSubscription(questionOutlineModel.getThemeDetail(data.toFormBody()).subscribe({ result ->
            mRootView?.run {
                dismissLoading(LoadStatus.LAYOUT)
                setThemeDetail(result)
            }
        }, { error ->
            mRootView?.run {
                dismissLoading(LoadStatus.LAYOUT)
                showError(ErrorHandler.handleException(error), ErrorHandler.getErrorCode(), LoadStatus.LAYOUT)
            }
        }))
    }

}
