/*
 * Sends the given DataFormatUtil as a form body through SakuraAdvModel. It forwards the response,
 * or the handled error, to the attached view and registers each subscription with the base
 * presenter.
 */
package com.melnelix.peiyinkuangjapanese.mvp.adv.presenter

import com.telriro.commonlib.base.BasePresenter
import com.telriro.commonlib.base.exception.ExceptionHandle
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.mvp.adv.contract.SakuraAdvContract
import com.melnelix.peiyinkuangjapanese.mvp.adv.model.SakuraAdvModel

import app.extensions.toFormBody

class SakuraAdvPresenter : BasePresenter<SakuraAdvContract.View>(), SakuraAdvContract.Presenter {
    private val sakuraAdvModel by lazy {
        SakuraAdvModel()
    }

    override fun getAdvData(data: DataFormatUtil) {
        // The callbacks still null-check mRootView, since the view may detach before the response
        // arrives.
        checkViewAttached()
        val disposable = sakuraAdvModel.getSadv(data.toFormBody()).subscribe({
            mRootView?.setAdvData(it)
        }, {
            mRootView?.showError(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
        })
        addSubscription(disposable)
    }
}
