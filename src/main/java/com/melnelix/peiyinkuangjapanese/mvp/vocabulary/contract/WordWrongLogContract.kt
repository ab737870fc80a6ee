/*
 * Declares loading and deleting of wrong-word records. Loading defaults to LoadStatus.LAYOUT when
 * no status is given.
 */
package com.melnelix.peiyinkuangjapanese.mvp.vocabulary.contract

import com.telriro.commonlib.base.IBaseView
import com.telriro.commonlib.base.bean.LoadStatus
import com.zenbemex.dataprotocol.DataFormatUtil

interface WordWrongLogContract {

    interface View : IBaseView {
        fun setWrongLogResult(data: DataFormatUtil)

        /**
         * position defaults to -1, so a caller that gives no position passes -1 instead of a list
         * index.
         */
        fun setDeleteResult(data: DataFormatUtil, position: Int = -1)
    }

    interface Presenter {
        fun getWrongLogData(data: DataFormatUtil, loadStatus: LoadStatus = LoadStatus.LAYOUT)

        fun deleteLog(data: DataFormatUtil, position: Int)
    }

}
