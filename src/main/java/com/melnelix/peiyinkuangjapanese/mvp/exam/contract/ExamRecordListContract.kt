/*
 * Declares the record list exchange between presenter and view, where both sides also carry a
 * LoadStatus with the DataFormatUtil.
 */
package com.melnelix.peiyinkuangjapanese.mvp.exam.contract

import com.telriro.commonlib.base.IBaseView
import com.telriro.commonlib.base.bean.LoadStatus
import com.zenbemex.dataprotocol.DataFormatUtil

interface ExamRecordListContract {

    interface View : IBaseView {

        fun setRecordList(util: DataFormatUtil, status: LoadStatus)
    }

    interface Presenter {

        /**
         * Callers that omit status get LoadStatus.LAYOUT.
         */
        fun getRecordList(util: DataFormatUtil, status: LoadStatus = LoadStatus.LAYOUT)
    }
}
