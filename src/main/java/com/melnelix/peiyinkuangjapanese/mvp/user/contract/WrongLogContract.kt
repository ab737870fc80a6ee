/*
 * Pairs the 错句 list view with its presenter, which loads the list under a chosen LoadStatus and
 * deletes one entry by its position.
 */
package com.melnelix.peiyinkuangjapanese.mvp.user.contract

import com.telriro.commonlib.base.IBaseView
import com.telriro.commonlib.base.bean.LoadStatus
import com.zenbemex.dataprotocol.DataFormatUtil

/**
 * 错句Contract
 */
interface WrongLogContract {

    interface View: IBaseView {

        fun setWrongLogResult(util: DataFormatUtil)

        /**
         * Defaults position to -1 when it is omitted; the presenter's deleteLog has no default, so
         * its callers must always give an index.
         */
        fun setDeleteResult(util: DataFormatUtil, position: Int = -1)

    }

    interface Presenter {

        fun getWrongLogData(util: DataFormatUtil, status: LoadStatus = LoadStatus.LAYOUT)

        fun deleteLog(util: DataFormatUtil, position: Int)

    }

}
