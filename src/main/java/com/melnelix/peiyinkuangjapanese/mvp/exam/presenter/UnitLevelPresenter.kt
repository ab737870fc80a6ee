/*
 * Loads the level list for the unit screen through UnitLevelModel and passes it to the view.
 * Layout-level loading is shown during the request and cleared on both paths. On failure,
 * showError gets the message and code from ErrorHelper with the same layout status.
 */
package com.melnelix.peiyinkuangjapanese.mvp.exam.presenter

import com.telriro.commonlib.base.BasePresenter
import com.telriro.commonlib.base.bean.LoadStatus
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.mvp.exam.contract.UnitLevelContract
import com.melnelix.peiyinkuangjapanese.mvp.exam.model.UnitLevelModel
import com.telriro.commonlib.base.exception.ExceptionHandle as ErrorHelper
import app.extensions.toFormBody

class UnitLevelPresenter : BasePresenter<UnitLevelContract.View>(), UnitLevelContract.Presenter {

    /**
     * Created lazily, on the first call to getUnitLevelList.
     */
    private val unitLevelModel by lazy { UnitLevelModel() }

    override fun getUnitLevelList(data: DataFormatUtil) {
        checkViewAttached()
        mRootView?.showLoading("请求中...", LoadStatus.LAYOUT)
        // Backed by selectLevelByCourseId, and the result goes to setUnitLevelResult unchanged.
        val disposable = unitLevelModel.selectLevelByCourseId(data.toFormBody())
            .subscribe({
                mRootView?.apply {
                    dismissLoading(LoadStatus.LAYOUT)
                    setUnitLevelResult(it)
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
