/*
 * Loads the list of wrong-question records and deletes single entries through the lazily created
 * WrongLogModel. Each DataFormatUtil is converted to a form body, and each request is wrapped in
 * the view's show and dismiss loading calls.
 */
package com.melnelix.peiyinkuangjapanese.mvp.user.presenter

import app.extensions.toFormBody
import com.telriro.commonlib.base.BasePresenter
import com.telriro.commonlib.base.bean.LoadStatus
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.mvp.user.contract.WrongLogContract
import com.melnelix.peiyinkuangjapanese.mvp.user.model.WrongLogModel
import com.telriro.commonlib.base.exception.ExceptionHandle as ErrorHandler

class WrongLogPresenter constructor() : BasePresenter<WrongLogContract.View>(),
    WrongLogContract.Presenter {

    private val wrongLogModel by lazy {
        WrongLogModel()
    }

    /**
     * The caller's LoadStatus is reused for showLoading, dismissLoading and showError. For
     * example, passing LAYOUT makes all three calls use LAYOUT, so one method serves different
     * kinds of load.
     */
    override fun getWrongLogData(data: DataFormatUtil, type: LoadStatus) {
        checkViewAttached()
        mRootView?.showLoading("请求中...", type)

        addSubscription(
            wrongLogModel.selectErrorQuestions(data.toFormBody()).subscribe({
                mRootView?.apply {
                    dismissLoading(type)
                    setWrongLogResult(it)
                }
            }, {
                mRootView?.apply {
                    dismissLoading(type)
                    showError(ErrorHandler.helper.message(it), ErrorHandler.helper.code(), type)
                }
            })
        )
    }

    /**
     * position is not sent with the request. It is only handed back to setDeleteResult on success,
     * and the error path does not report it.
     */
    override fun deleteLog(data: DataFormatUtil, position: Int) {
        checkViewAttached()
        mRootView?.showLoading("删除中...", LoadStatus.OPERATE)

        addSubscription(
            wrongLogModel.delErrorQuestion(data.toFormBody()).subscribe({
                mRootView?.apply {
                    dismissLoading(LoadStatus.OPERATE)
                    setDeleteResult(it, position)
                }
            }, {
                mRootView?.apply {
                    dismissLoading()
                    showError(ErrorHandler.helper.message(it), ErrorHandler.helper.code(), LoadStatus.OPERATE)
                }
            })
        )
    }

}
