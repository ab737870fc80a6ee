/*
 * Sends DataFormatUtil parameters, converted by toFormBody, to CourseUnitQuestionModel and routes
 * the responses to the attached CourseUnitQuestionContract view. Each call first checks that the
 * view is attached, then registers its subscription through addSubscription. View calls use
 * mRootView?., so they are skipped once the view is gone.
 */
package com.melnelix.peiyinkuangjapanese.mvp.exam.presenter

import app.extensions.toFormBody
import com.telriro.commonlib.base.BasePresenter
import com.telriro.commonlib.base.bean.LoadStatus
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.mvp.exam.contract.CourseUnitQuestionContract
import com.melnelix.peiyinkuangjapanese.mvp.exam.model.CourseUnitQuestionModel
import com.telriro.commonlib.base.exception.ExceptionHandle as ErrorHandler

class CourseUnitQuestionPresenter : BasePresenter<CourseUnitQuestionContract.View>(),
    CourseUnitQuestionContract.Presenter {

    private val examModel by lazy { CourseUnitQuestionModel() }

    /**
     * This call shows no loading indicator, and a failure reaches no view callback; only a success
     * calls setSaveLogResult.
     */
    override fun saveQuestionLog(data: DataFormatUtil) {
        checkViewAttached()
        addSubscription(
            examModel.saveQuestionLog(data.toFormBody())
                .subscribe({
                    mRootView?.setSaveLogResult(it)
                }, {
                }))
    }

    override fun getCourseUnitQuestions(data: DataFormatUtil) {
        checkViewAttached()
        mRootView?.showLoading("请求中...", LoadStatus.LAYOUT)
        addSubscription(
            examModel.selectQuestionsByCourseLevelId(data.toFormBody())
                .subscribe(
                    {
                        mRootView?.dismissLoading(LoadStatus.LAYOUT)
                        mRootView?.setQuestionResult(it)
                    },
                    {
                        // Loading is dismissed on both paths with the same LAYOUT status it was
                        // shown with; arguments evaluate left to right, so errorCode() is read
                        // after handleException(it) has run.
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
