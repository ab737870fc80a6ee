/*
 * Declares the home page's presenter requests and the view callbacks that receive their
 * DataFormatUtil results; getTodayData also takes the LoadStatus to show while loading.
 */
package com.melnelix.peiyinkuangjapanese.mvp.question.contract

import com.telriro.commonlib.base.IBaseView
import com.telriro.commonlib.base.bean.LoadStatus
import com.zenbemex.dataprotocol.DataFormatUtil

interface HomePageContract {
    interface Presenter {
        fun getIndex(data: DataFormatUtil)

        fun getTodayData(data: DataFormatUtil,loadStatus: LoadStatus)
    }

    interface View : IBaseView {
        fun setIndexResult(data: DataFormatUtil)

        fun setTodayData(data: DataFormatUtil)
        }
}
