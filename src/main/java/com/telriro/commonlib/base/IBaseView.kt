package com.telriro.commonlib.base

import com.telriro.commonlib.base.bean.LoadStatus

/**
 * type (loadStatus) chooses the indicator: a status layout, the refresh layout or the dialog. OPERATE, the
 * dialog, is the default.
 */
interface IBaseView {

    /**
     * 显示错误
     */
    fun showError(errorMsg: String, code: Int, type: LoadStatus = LoadStatus.OPERATE)

    /**
     * 显示加载
     */
    fun showLoading(content: String? = null, loadStatus: LoadStatus = LoadStatus.OPERATE)

    /**
     * 隐藏加载
     */
    fun dismissLoading(loadStatus: LoadStatus = LoadStatus.OPERATE)

}
