/*
 * Loads the exam record list, passing one caller-chosen LoadStatus through showLoading,
 * dismissLoading, setRecordList and showError so the same request path can serve different loading
 * styles. The request body comes from the DataFormatUtil, and the model is built lazily on the
 * first call. Loading is dismissed before either the data or the error reaches the view.
 */
package com.melnelix.peiyinkuangjapanese.mvp.exam.presenter

import com.telriro.commonlib.base.BasePresenter
import com.telriro.commonlib.base.bean.LoadStatus
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.mvp.exam.contract.ExamRecordListContract
import com.melnelix.peiyinkuangjapanese.mvp.exam.model.ExamRecordListModel
import com.telriro.commonlib.base.exception.ExceptionHandle as ErrorHelper
import app.extensions.toFormBody

class ExamRecordListPresenter : BasePresenter<ExamRecordListContract.View>(), ExamRecordListContract.Presenter {

    private val examRecordListModel by lazy {
        ExamRecordListModel()
    }

    override fun getRecordList(data: DataFormatUtil, type: LoadStatus) {
        checkViewAttached()
        mRootView?.showLoading("加载数据...", loadStatus = type)
        addSubscription(
            examRecordListModel.requestRecordData(data.toFormBody())
                .subscribe({
                    mRootView?.apply {
                        dismissLoading(type)
                        setRecordList(it, type)
                    }
                }, {
                    mRootView?.apply {
                        dismissLoading(type)
                        // Arguments are evaluated left to right, so getErrorMessage(it) runs
                        // before getErrorCode(), which takes no argument.
                        showError(ErrorHelper.getErrorMessage(it), ErrorHelper.getErrorCode(), type)
                    }
                })
        )
    }
}
