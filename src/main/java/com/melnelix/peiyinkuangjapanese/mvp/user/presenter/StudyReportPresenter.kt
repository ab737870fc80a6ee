/*
 * Loads the study report: it shows loading under the given LoadStatus, sends the data as a form
 * body through StudyReportModel, and on success or error first closes loading with that same
 * status, then gives the view the report or an error. The Disposable is registered with the base
 * presenter.
 */
package com.melnelix.peiyinkuangjapanese.mvp.user.presenter

import com.telriro.commonlib.base.BasePresenter
import com.telriro.commonlib.base.bean.LoadStatus
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.mvp.user.contract.StudyReportContract
import com.melnelix.peiyinkuangjapanese.mvp.user.model.StudyReportModel

import io.reactivex.disposables.Disposable

import app.extensions.toFormBody

import com.telriro.commonlib.base.exception.ExceptionHandle as ExceptionHandler

/**
 * 学习报告Presenter
 */
class StudyReportPresenter: BasePresenter<StudyReportContract.View>(), StudyReportContract.Presenter {

    /**
     * Created lazily on the first request, then reused for every later request from this
     * presenter.
     */
    private val studyReportModel: StudyReportModel by lazy { StudyReportModel() }

    override fun getStudyReport(data: DataFormatUtil, type: LoadStatus) {
        // 检查视图是否已绑定
        checkViewAttached()
        // Uses the caller's LoadStatus; the matching dismissLoading in both callbacks must get the
        // same value, or the indicator it opened stays on.
        mRootView?.showLoading("请求中...", type)
        val disposable: Disposable = studyReportModel.studyReport(data.toFormBody()).subscribe({ util: DataFormatUtil->
            mRootView?.apply {
                dismissLoading(type)
                setStudyReport(util)
            }
        }, {e: Throwable ->
            mRootView?.apply {
                dismissLoading(type)
                // Feeds getMessage(e) and getCode() to showError together with the original
                // LoadStatus, so the view can place the error where loading was shown.
                val errorHandler = ExceptionHandler
                showError(errorHandler.getMessage(e), errorHandler.getCode(), type)
            }
        })
        // Registers the subscription with BasePresenter so it can be disposed along with the
        // presenter, and a late response then does not reach a detached view.
        addSubscription(disposable)
    }

}
