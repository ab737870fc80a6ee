/*
 * Drives a screen for one wrong-question record. It loads the record and deletes it through
 * WrongDetailModel, sending each DataFormatUtil as a form body. Each request shows a loading
 * indicator first and dismisses it on both success and error.
 */
package com.melnelix.peiyinkuangjapanese.mvp.user.presenter

import app.extensions.toFormBody
import com.telriro.commonlib.base.BasePresenter
import com.telriro.commonlib.base.bean.LoadStatus
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.mvp.user.contract.WrongDetailContract
import com.melnelix.peiyinkuangjapanese.mvp.user.model.WrongDetailModel
import com.telriro.commonlib.base.exception.ExceptionHandle as ErrorHandler

class WrongDetailPresenter constructor() : BasePresenter<WrongDetailContract.View>(),
    WrongDetailContract.Presenter {

    /**
     * The model is created on first use, so no WrongDetailModel exists until one of the two
     * requests runs.
     */
    private val wrongDetailModel by lazy {
        WrongDetailModel()
    }

    override fun getWrongDetail(data: DataFormatUtil) {
        checkViewAttached()
        // The LAYOUT status given here is also passed to dismissLoading and showError below, so
        // the indicator shown is the one cleared.
        mRootView?.showLoading(null, LoadStatus.LAYOUT)

        addSubscription(
            wrongDetailModel.selectErrorQuestionByLogId(data.toFormBody()).subscribe({
                mRootView?.apply {
                    dismissLoading(LoadStatus.LAYOUT)
                    setWrongDetail(it)
                }
            }, {
                // mRootView is read when the callback fires; if it is null by then, the error and
                // the result are dropped without notice.
                mRootView?.apply {
                    dismissLoading(LoadStatus.LAYOUT)
                    showError(ErrorHandler.helper.message(it), ErrorHandler.helper.code(), LoadStatus.LAYOUT)
                }
            })
        )
    }

    override fun deleteLog(data: DataFormatUtil) {
        checkViewAttached()
        // Deletion uses OPERATE with its own message instead of LAYOUT, and both of its outcome
        // branches dismiss and report with OPERATE.
        mRootView?.showLoading("删除中...", LoadStatus.OPERATE)

        addSubscription(
            wrongDetailModel.delErrorQuestion(data.toFormBody()).subscribe({
                mRootView?.apply {
                    dismissLoading(LoadStatus.OPERATE)
                    setDeleteResult(it)
                }
            }, {
                mRootView?.apply {
                    dismissLoading(LoadStatus.OPERATE)
                    showError(ErrorHandler.helper.message(it), ErrorHandler.helper.code(), LoadStatus.OPERATE)
                }
            })
        )
    }

}
