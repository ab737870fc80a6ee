/*
 * Drives an exam screen: getExamPaper loads the paper and submitExam submits data, both through
 * ExamModel with parameters converted by toFormBody. Each call checks that the view is attached
 * and shows loading. Loading is dismissed on both success and failure. Then the result, or an
 * error mapped through ErrorHandler, goes to the view.
 */
package com.melnelix.peiyinkuangjapanese.mvp.exam.presenter

import app.extensions.toFormBody
import com.telriro.commonlib.base.BasePresenter
import com.telriro.commonlib.base.bean.LoadStatus
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.mvp.exam.contract.ExamContract
import com.melnelix.peiyinkuangjapanese.mvp.exam.model.ExamModel
import com.telriro.commonlib.base.exception.ExceptionHandle as ErrorHandler

class ExamPresenter : BasePresenter<ExamContract.View>(),
    ExamContract.Presenter {

    private val examModel by lazy { ExamModel() }

    override fun getExamPaper(data: DataFormatUtil) {
        checkViewAttached()
        mRootView?.showLoading("请求中...", LoadStatus.LAYOUT)
        addSubscription(
            examModel.getExamPaper(data.toFormBody())
                .subscribe(
                    {
                        mRootView?.dismissLoading(LoadStatus.LAYOUT)
                        // The loaded paper is delivered through setExamDetail rather than a
                        // paper-specific callback.
                        mRootView?.setExamDetail(it)
                    },
                    {
                        mRootView?.dismissLoading(LoadStatus.LAYOUT)
                        mRootView?.showError(
                            ErrorHandler.handleException(it),
                            ErrorHandler.errorCode(),
                            LoadStatus.LAYOUT
                        )
                    }
                ))
    }

    override fun submitExam(data: DataFormatUtil) {
        checkViewAttached()
        // Submission uses OPERATE instead of LAYOUT, and that same status is passed to
        // showLoading, dismissLoading and showError, so all three must change together.
        mRootView?.showLoading("正在提交试卷...", LoadStatus.OPERATE)
        addSubscription(
            examModel.submitExam(data.toFormBody())
                .subscribe(
                    {
                        mRootView?.dismissLoading(LoadStatus.OPERATE)
                        mRootView?.setSubmitResult(it)
                    },
                    {
                        mRootView?.dismissLoading(LoadStatus.OPERATE)
                        mRootView?.showError(
                            ErrorHandler.handleException(it),
                            ErrorHandler.errorCode(),
                            LoadStatus.OPERATE
                        )
                    }
                ))
    }

}
