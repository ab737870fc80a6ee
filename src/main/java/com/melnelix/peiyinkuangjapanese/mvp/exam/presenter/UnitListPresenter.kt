/*
 * Serves the unit list screen through UnitListModel: it fetches the course list and activates
 * question books. Both requests send the DataFormatUtil as a form body and show loading. Each
 * clears that loading in both branches before calling the view. The list load uses the
 * layout-level status for loading and errors, while activation uses the default style.
 */
package com.melnelix.peiyinkuangjapanese.mvp.exam.presenter

import com.telriro.commonlib.base.BasePresenter
import com.telriro.commonlib.base.bean.LoadStatus
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.mvp.exam.contract.UnitListContract
import com.melnelix.peiyinkuangjapanese.mvp.exam.model.UnitListModel
import com.telriro.commonlib.base.exception.ExceptionHandle as ErrorHelper
import app.extensions.toFormBody

class UnitListPresenter : BasePresenter<UnitListContract.View>(), UnitListContract.Presenter {

    private val unitListModel by lazy { UnitListModel() }

    //请求单元列表数据
    override fun getUnitList(data: DataFormatUtil) {
        checkViewAttached()
        mRootView?.showLoading("请求中...", LoadStatus.LAYOUT)
        // The unit list comes from selectCourses, and the result is handed to setUnitListResult
        // unchanged.
        val disposable = unitListModel.selectCourses(data.toFormBody())
            .subscribe({
                mRootView?.apply {
                    dismissLoading(LoadStatus.LAYOUT)
                    setUnitListResult(it)
                }
            }, {
                mRootView?.apply {
                    dismissLoading(LoadStatus.LAYOUT)
                    showError(ErrorHelper.message(it), ErrorHelper.code(), LoadStatus.LAYOUT)
                }
            })
        addSubscription(disposable)
    }

    //请求激活试题本
    override fun questionBookActivate(data: DataFormatUtil) {
        checkViewAttached()
        // Unlike getUnitList, this loading call and its dismissal omit LoadStatus, so they use the
        // default status instead of the layout one.
        mRootView?.showLoading("解锁中...")
        val disposable = unitListModel.questionBookActivate(data.toFormBody())
            .subscribe({
                mRootView?.apply {
                    dismissLoading()
                    setActivateResult(it)
                }
            }, {
                mRootView?.apply {
                    dismissLoading()
                    // Errors go to showError and not setActivateResult, so the view receives an
                    // activation result only on success.
                    showError(ErrorHelper.message(it), ErrorHelper.code())
                }
            })
        addSubscription(disposable)
    }

}
