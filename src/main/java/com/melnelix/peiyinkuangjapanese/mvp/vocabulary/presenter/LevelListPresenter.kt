/*
 * Drives the level list screen. Each call checks that the view is attached, shows a LAYOUT loading
 * state, converts the DataFormatUtil with toFormBody and subscribes to LevelListModel, passing
 * type through so the model can choose its endpoint. On success the result goes to setLevelList or
 * setLevelActivate, and on failure ErrorHandler supplies the message and title for showError. Both
 * paths dismiss the loading state first.
 */
package com.melnelix.peiyinkuangjapanese.mvp.vocabulary.presenter

import app.extensions.toFormBody
import com.telriro.commonlib.base.BasePresenter
import com.telriro.commonlib.base.bean.LoadStatus
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.mvp.vocabulary.contract.LevelListContract
import com.melnelix.peiyinkuangjapanese.mvp.vocabulary.model.LevelListModel
import com.telriro.commonlib.base.exception.ExceptionHandle as ErrorHandler

class LevelListPresenter : BasePresenter<LevelListContract.View>(), LevelListContract.Presenter {

    /**
     * The model is created on first use, so a presenter that never requests data builds no model.
     */
    private val levelListModel by lazy {
        LevelListModel()
    }

    override fun getLevels(data: DataFormatUtil,type:Int) {
        checkViewAttached()
        mRootView?.showLoading("加载数据中...", LoadStatus.LAYOUT)
        addSubscription(levelListModel.getLevels(data.toFormBody(),type)
            .subscribe({
                mRootView?.apply {
                    dismissLoading(LoadStatus.LAYOUT)
                    setLevelList(it)
                }
            }, {
                // mRootView may be null by the time the response arrives, and the safe call then
                // skips every view update.
                mRootView?.apply {
                    dismissLoading(LoadStatus.LAYOUT)
                    showError(ErrorHandler.errorMessage(it), ErrorHandler.defaultErrorTitle())
                }
            })
        )
    }

    override fun levelActivate(data: DataFormatUtil,type:Int) {
        checkViewAttached()
        mRootView?.showLoading("解锁中...", LoadStatus.LAYOUT)
        addSubscription(levelListModel.levelActivate(data.toFormBody(),type)
            .subscribe({
                mRootView?.apply {
                    dismissLoading(LoadStatus.LAYOUT)
                    setLevelActivate(it)
                }
            }, {
                mRootView?.apply {
                    dismissLoading(LoadStatus.LAYOUT)
                    showError(ErrorHandler.errorMessage(it), ErrorHandler.defaultErrorTitle())
                }
            }))
    }



}
