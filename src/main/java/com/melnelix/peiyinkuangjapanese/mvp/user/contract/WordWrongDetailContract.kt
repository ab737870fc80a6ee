/*
 * Pairs a view and presenter for the 错词 detail screen: the presenter either fetches a detail or
 * deletes a log, and each result returns through its own callback.
 */
package com.melnelix.peiyinkuangjapanese.mvp.user.contract

import com.telriro.commonlib.base.IBaseView
import com.zenbemex.dataprotocol.DataFormatUtil

/**
 * 错词详情Contract
 */
interface WordWrongDetailContract {

    interface View: IBaseView {

        fun setWrongDetail(util: DataFormatUtil)

        /**
         * Kept apart from setWrongDetail so that a delete response never replaces the detail shown
         * on screen.
         */
        fun setDeleteResult(util: DataFormatUtil)

    }

    interface Presenter {

        fun getWrongDetail(data: DataFormatUtil)

        fun deleteLog(data: DataFormatUtil)

    }

}
