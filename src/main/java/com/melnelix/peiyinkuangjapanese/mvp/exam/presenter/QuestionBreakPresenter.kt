/*
 * Sends the exam screen's quiz requests through QuestionBreakModel and reports each result to the
 * attached view. Each method turns its DataFormatUtil into a form body, subscribes to the model
 * call and passes the disposable to addSubscription. Where a loading indicator is shown, it is
 * dismissed in both the success and error branches. The mRootView?. safe calls drop any reply that
 * arrives while there is no view. Question loads use the layout-level loading status, while saving
 * an exam uses the default one.
 */
package com.melnelix.peiyinkuangjapanese.mvp.exam.presenter

import com.telriro.commonlib.base.BasePresenter
import com.telriro.commonlib.base.bean.LoadStatus
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.mvp.exam.contract.QuestionBreakContract
import com.melnelix.peiyinkuangjapanese.mvp.exam.model.QuestionBreakModel
import com.telriro.commonlib.base.exception.ExceptionHandle as ErrorHelper
import app.extensions.toFormBody

class QuestionBreakPresenter : BasePresenter<QuestionBreakContract.View>(),
    QuestionBreakContract.Presenter {

    /**
     * Built by lazy on the first request, so creating the presenter does not create the model.
     */
    private val questionBreakModel: QuestionBreakModel by lazy { QuestionBreakModel() }

    //保存挑战对错情况
    override fun saveQuestionExam(data: DataFormatUtil) {
        checkViewAttached()
        mRootView?.showLoading("答题完毕,正在保存挑战结果...")
        val disposable = questionBreakModel.saveQuestionExam(data.toFormBody())
            .subscribe({
                mRootView?.apply {
                    dismissLoading()
                    setSaveQuestionExam(it)
                }
            }, {
                mRootView?.apply {
                    dismissLoading()
                    // A failure becomes a DataFormatUtil carrying code_fail and the error message,
                    // so the view gets setSaveQuestionExam on both paths and must check the code.
                    setSaveQuestionExam(DataFormatUtil().apply {
                        rtcode(DataFormatUtil.code_fail)
                        rtnote(ErrorHelper.message(it) )
                    })
                }
            })
        addSubscription(disposable)
    }

    /**
     * Shows no loading indicator and its error callback is empty, so the view hears only about
     * successful saves.
     */
    override fun saveQuestionLog(data: DataFormatUtil) {
        checkViewAttached()
        val disposable = questionBreakModel.saveQuestionLog(data.toFormBody())
            .subscribe({
                mRootView?.setSaveQuestionLog(it)
            }, {
            })
        addSubscription(disposable)
    }

    /**
     * Shares setQuestions and error handling with selectQuestionsByLevelId, so the view cannot
     * tell which query produced the list.
     */
    fun selectQuestionsByBlockId(data: DataFormatUtil){
        checkViewAttached()
        mRootView?.showLoading("加载数据中...", LoadStatus.LAYOUT)
        val disposable = questionBreakModel.selectQuestionsByBlockId(data.toFormBody())
            .subscribe({
                mRootView?.apply {
                    dismissLoading(LoadStatus.LAYOUT)
                    setQuestions(it)
                }
            }, {
                mRootView?.apply {
                    dismissLoading(LoadStatus.LAYOUT)
                    showError(ErrorHelper.message(it), ErrorHelper.code(), LoadStatus.LAYOUT)
                }
            })
        addSubscription(disposable)
    }

    override fun selectQuestionsByLevelId(data: DataFormatUtil) {
        checkViewAttached()
        mRootView?.showLoading("加载数据中...", LoadStatus.LAYOUT)
        val disposable = questionBreakModel.selectQuestionsByLevelId(data.toFormBody())
            .subscribe({
                mRootView?.apply {
                    dismissLoading(LoadStatus.LAYOUT)
                    setQuestions(it)
                }
            }, {
                mRootView?.apply {
                    dismissLoading(LoadStatus.LAYOUT)
                    showError(ErrorHelper.message(it), ErrorHelper.code(), LoadStatus.LAYOUT)
                }
            })
        addSubscription(disposable)
    }
}
