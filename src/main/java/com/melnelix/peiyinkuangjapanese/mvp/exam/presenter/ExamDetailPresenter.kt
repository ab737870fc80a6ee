/*
 * Requests exam details from ExamDetailModel and hands them to the ExamDetailContract view.
 * getExamDetail checks attachment, shows a LAYOUT loading state and then subscribes. A success
 * dismisses loading and calls setExamDetail. A failure dismisses loading and shows the mapped
 * error with the same status.
 */
package com.melnelix.peiyinkuangjapanese.mvp.exam.presenter

import app.extensions.toFormBody
import com.telriro.commonlib.base.BasePresenter
import com.telriro.commonlib.base.bean.LoadStatus
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.mvp.exam.contract.ExamDetailContract
import com.melnelix.peiyinkuangjapanese.mvp.exam.model.ExamDetailModel
import com.telriro.commonlib.base.exception.ExceptionHandle as ErrorHandler

class ExamDetailPresenter : BasePresenter<ExamDetailContract.View>(),
    ExamDetailContract.Presenter {

    /**
     * Created lazily on the first request and then reused for the presenter's lifetime.
     */
    private val examModel by lazy { ExamDetailModel() }

    override fun getExamDetail(data: DataFormatUtil) {
        checkViewAttached()
        mRootView?.showLoading("请求中...", LoadStatus.LAYOUT)
        addSubscription(
            examModel.getExamDetail(data.toFormBody())
                .subscribe(
                    {
                        mRootView?.dismissLoading(LoadStatus.LAYOUT)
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


}
