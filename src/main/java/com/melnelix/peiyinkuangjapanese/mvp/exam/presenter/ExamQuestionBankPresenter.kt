/*
 * Drives the exam paper list screen: selectPaperList loads papers under a full-layout loading
 * state, and convertPaper sends an unlock request under a text prompt. Each method checks that the
 * view is attached, shows loading, turns the DataFormatUtil into a form body for the lazily built
 * model, and registers the subscription with addSubscription. Both outcomes dismiss loading first,
 * then hand the data, or the error text and code, to the view. The null-safe mRootView access
 * skips delivery when no view is held.
 */
package com.melnelix.peiyinkuangjapanese.mvp.exam.presenter

import com.telriro.commonlib.base.BasePresenter
import com.telriro.commonlib.base.bean.LoadStatus
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.mvp.exam.contract.ExamQuestionBankContract
import com.melnelix.peiyinkuangjapanese.mvp.exam.model.ExamQuestionBankModel
import com.telriro.commonlib.base.exception.ExceptionHandle as ErrorHelper
import app.extensions.toFormBody

class ExamQuestionBankPresenter : BasePresenter<ExamQuestionBankContract.View>(), ExamQuestionBankContract.Presenter {

    private val questionsModel by lazy {
        ExamQuestionBankModel()
    }

    override fun selectPaperList(data: DataFormatUtil) {
        checkViewAttached()
        mRootView?.showLoading(loadStatus = LoadStatus.LAYOUT)
        addSubscription(
            questionsModel.selectPaperList(data.toFormBody())
                .subscribe({
                    mRootView?.apply {
                        dismissLoading(LoadStatus.LAYOUT)
                        setMainData(it)
                    }
                }, {
                    mRootView?.apply {
                        dismissLoading(LoadStatus.LAYOUT)
                        showError(ErrorHelper.getErrorMessage(it), ErrorHelper.getErrorCode(), LoadStatus.LAYOUT)
                    }
                })
        )
    }

    override fun convertPaper(data: DataFormatUtil, paperId: String) {
        checkViewAttached()
        mRootView?.showLoading("解锁中...")
        addSubscription(
            questionsModel.paperActivate(data.toFormBody())
                .subscribe({
                    mRootView?.apply {
                        dismissLoading()
                        // paperId is not sent to the model call; it is only passed back here so
                        // the view can tell which paper this unlock result belongs to.
                        setConvertPaperResult(it, paperId)
                    }
                }, {
                    mRootView?.apply {
                        dismissLoading()
                        showError(ErrorHelper.getErrorMessage(it), ErrorHelper.getErrorCode())
                    }
                })
        )
    }
}
