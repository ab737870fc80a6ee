/*
 * Loads JLPT type selection data by name under a full-layout loading state with no message. Unlike
 * the other exam presenters, it passes the raw name string to the lazily built model rather than a
 * form body. Loading is dismissed before either setMainData or showError runs, and every loading
 * call uses the same LAYOUT status.
 */
package com.melnelix.peiyinkuangjapanese.mvp.exam.presenter

import com.telriro.commonlib.base.BasePresenter
import com.telriro.commonlib.base.bean.LoadStatus
import com.melnelix.peiyinkuangjapanese.mvp.exam.contract.JLPTTypeSelectContract
import com.melnelix.peiyinkuangjapanese.mvp.exam.model.JLPTTypeSelectModel
import com.telriro.commonlib.base.exception.ExceptionHandle as ErrorHelper

class JLPTTypeSelectPresenter : BasePresenter<JLPTTypeSelectContract.View>(), JLPTTypeSelectContract.Presenter {

    private val jlptTypeSelectModel by lazy {
        JLPTTypeSelectModel()
    }

    override fun getMainData(name: String) {
        checkViewAttached()
        mRootView?.showLoading(null, LoadStatus.LAYOUT)
        addSubscription(jlptTypeSelectModel.getMainData(name)
            .subscribe({
                mRootView?.apply {
                    dismissLoading(LoadStatus.LAYOUT)
                    setMainData(it)
                }
            }, {
                mRootView?.apply {
                    dismissLoading(LoadStatus.LAYOUT)
                    showError(ErrorHelper.getErrorMessage(it), ErrorHelper.getErrorCode(), LoadStatus.LAYOUT)
                }
            })
        )
    }
}
