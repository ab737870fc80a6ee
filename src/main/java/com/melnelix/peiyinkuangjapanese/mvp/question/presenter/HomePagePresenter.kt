/*
 * Sends home screen requests built from a DataFormatUtil to HomePageModel as form bodies and hands
 * the replies to the attached view. getIndex delivers its result and then writes it to the disk
 * cache as JSON. getTodayData wraps its request in a loading indicator and reports failures
 * through showError. getUserOperateData reads from the model directly, with no request or view
 * involved.
 */
package com.melnelix.peiyinkuangjapanese.mvp.question.presenter

import app.extensions.toFormBody
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.CacheDiskUtils
import com.telriro.commonlib.base.BasePresenter
import com.telriro.commonlib.base.bean.LoadStatus
import com.telriro.commonlib.base.exception.ExceptionHandle
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.base.model.UserOperateItemBean
import com.melnelix.peiyinkuangjapanese.mvp.question.contract.HomePageContract
import com.melnelix.peiyinkuangjapanese.mvp.question.model.HomePageModel

class  HomePagePresenter : BasePresenter<HomePageContract.View>(), HomePageContract.Presenter {
    /**
     * The model is created on first use, so a presenter that never makes a call never builds one.
     */
    private val homePageModel by lazy { HomePageModel() }

    override fun getIndex(data: DataFormatUtil) {
        checkViewAttached()
        addSubscription(
                homePageModel.getIndex(data.toFormBody()).subscribe({ result ->
                    mRootView?.run {
                        // The cache write sits inside the run block, so it is skipped when no view
                        // is attached; when it does run, the view gets the result before it is
                        // stored under key_home_pager_cache_data.
                        setIndexResult(result)

                        //缓存
                        CacheDiskUtils.getInstance().put("key_home_pager_cache_data", result.toJson())
                    }
                }, { error ->
                    mRootView?.run {
                        // A failed index request is only logged: the view gets no loading change
                        // and no showError call.
                        LogUtils.e(ExceptionHandle.handleException(error))
                    }
                })
        )
    }

    override fun getTodayData(data: DataFormatUtil, type: LoadStatus) {
        checkViewAttached()
        // Both callbacks pass this same type to dismissLoading, so the indicator closed is the
        // kind opened here.
        mRootView?.showLoading("请求中...",type)
        addSubscription(
                homePageModel.todayData(data.toFormBody()).subscribe({ result ->
                    mRootView?.run {
                        dismissLoading(type)
                        setTodayData(result)
                    }
                }, { error ->
                    mRootView?.run {
                        dismissLoading(type)
                        showError(ExceptionHandle.handleException(error),ExceptionHandle.getErrorCode(),type)
                    }
                })
        )
    }

    /**
     * 获取用户操作数据
     */
    fun getUserOperateData(): MutableList<UserOperateItemBean> = homePageModel.getUserOperateData()

}
