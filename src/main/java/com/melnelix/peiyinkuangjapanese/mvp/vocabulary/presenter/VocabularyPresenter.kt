/*
 * Connects the vocabulary screen to VocabularyModel. Every request first checks that the view is
 * attached, converts its DataFormatUtil with toFormBody and registers the subscription through
 * addSubscription. The requests differ in feedback. saveWordExam shows a default loading state and
 * selectWordsByLevelId a LAYOUT one, and each is dismissed on both success and failure.
 * saveWordLog and selectWordDetail show no loading state and drop their failures.
 */
package com.melnelix.peiyinkuangjapanese.mvp.vocabulary.presenter

import app.extensions.toFormBody
import com.telriro.commonlib.base.BasePresenter
import com.telriro.commonlib.base.bean.LoadStatus
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.mvp.vocabulary.contract.VocabularyContract
import com.melnelix.peiyinkuangjapanese.mvp.vocabulary.model.VocabularyModel
import com.telriro.commonlib.base.exception.ExceptionHandle as ErrorHandler

class VocabularyPresenter : BasePresenter<VocabularyContract.View>(),
    VocabularyContract.Presenter {

    private val vocabularyModel by lazy {
        VocabularyModel()
    }


    override fun saveWordExam(data: DataFormatUtil) {
        checkViewAttached()
        // No LoadStatus is passed here, so the dismissLoading() calls below also use the default
        // to close the same indicator.
        mRootView?.showLoading("答题完毕,正在保存挑战结果...")
        addSubscription(vocabularyModel.saveWordExam(data.toFormBody())
            .subscribe({
                mRootView?.apply {
                    dismissLoading()
                    setSaveWordExam(it)
                }
            }, {
                mRootView?.apply {
                    dismissLoading()
                    showError(ErrorHandler.errorMessage(it), ErrorHandler.defaultErrorTitle())
                }
            }))
    }

    override fun saveWordLog(data: DataFormatUtil) {
        checkViewAttached()
        // No loading indicator is shown, so the user sees nothing of this request unless
        // setSaveWordLog reacts to the result.
        addSubscription(
            vocabularyModel.saveWordLog(data.toFormBody())
                .subscribe({
                    mRootView?.apply {
                        setSaveWordLog(it)
                    }
                }, {
                    // errors are ignored
                })
        )
    }

    override fun selectWordDetail(data: DataFormatUtil) {
        checkViewAttached()
        addSubscription(
            vocabularyModel.selectWordDetail(data.toFormBody())
                .subscribe({
                    mRootView?.apply {
                        setWordDetail(it)
                    }
                }, {
                    // errors are ignored
                })
        )
    }

    override fun selectWordsByLevelId(data: DataFormatUtil) {
        checkViewAttached()
        mRootView?.showLoading("加载数据中...", LoadStatus.LAYOUT)
        addSubscription(
            vocabularyModel.selectWordsByLevelId(data.toFormBody())
                .subscribe({
                    mRootView?.apply {
                        dismissLoading(LoadStatus.LAYOUT)
                        setWords(it)
                    }
                }, {
                    mRootView?.apply {
                        dismissLoading(LoadStatus.LAYOUT)
                        // Unlike the other error paths in this file, showError also receives
                        // LoadStatus.LAYOUT, which matches the loading state shown for this
                        // request.
                        showError(ErrorHandler.errorMessage(it), ErrorHandler.defaultErrorTitle(), LoadStatus.LAYOUT)
                    }
                })
        )
    }

}
