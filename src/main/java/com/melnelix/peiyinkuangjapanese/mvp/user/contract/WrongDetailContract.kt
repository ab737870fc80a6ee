/*
 * Pairs a view and presenter for the 错句 detail screen, with fetch and delete requests each
 * answered through a separate DataFormatUtil callback.
 */
package com.melnelix.peiyinkuangjapanese.mvp.user.contract

import com.telriro.commonlib.base.IBaseView
import com.zenbemex.dataprotocol.DataFormatUtil

/**
 * 错句详情Contract
 */
interface WrongDetailContract {

    interface View: IBaseView {

        fun setWrongDetail(util: DataFormatUtil)

        fun setDeleteResult(util: DataFormatUtil)

    }

    interface Presenter {

        fun getWrongDetail(data: DataFormatUtil)

        fun deleteLog(data: DataFormatUtil)

    }

}
