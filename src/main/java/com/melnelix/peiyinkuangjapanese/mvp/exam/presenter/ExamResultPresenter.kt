/*
 * Fetches exam transcript data for a result screen under a full-layout loading state with a text
 * prompt. getTranscript checks that the view is attached, sends the DataFormatUtil as a form body
 * to the lazily built model, and registers the subscription. On success the data goes to
 * setTranscriptData, and on failure the view shows the error message and code. Both paths dismiss
 * the LAYOUT loading first.
 */
package com.melnelix.peiyinkuangjapanese.mvp.exam.presenter

import com.telriro.commonlib.base.BasePresenter
import com.telriro.commonlib.base.bean.LoadStatus
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.mvp.exam.contract.ExamResultContract
import com.melnelix.peiyinkuangjapanese.mvp.exam.model.ExamResultModel
import com.telriro.commonlib.base.exception.ExceptionHandle as ErrorHelper
import app.extensions.toFormBody

class ExamResultPresenter : BasePresenter<ExamResultContract.View>(), ExamResultContract.Presenter {

    private val examResultModel by lazy { ExamResultModel() }

    override fun getTranscript(data: DataFormatUtil) {
        checkViewAttached()
        mRootView?.showLoading("请求中...", loadStatus = LoadStatus.LAYOUT)
        addSubscription(
            examResultModel.getTranscript(data.toFormBody())
                .subscribe({
                    // The safe call drops a result that arrives when no view is held.
                    mRootView?.apply {
                        dismissLoading(loadStatus = LoadStatus.LAYOUT)
                        setTranscriptData(it)
                    }
                }, {
                    mRootView?.apply {
                        dismissLoading(loadStatus = LoadStatus.LAYOUT)
                        showError(ErrorHelper.getErrorMessage(it), ErrorHelper.getErrorCode(), LoadStatus.LAYOUT)
                    }
                })
        )
    }
}
