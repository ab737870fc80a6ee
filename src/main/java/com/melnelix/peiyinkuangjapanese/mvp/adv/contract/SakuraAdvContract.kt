package com.melnelix.peiyinkuangjapanese.mvp.adv.contract

import com.telriro.commonlib.base.IBaseView
import com.zenbemex.dataprotocol.DataFormatUtil

/**
 * Pairs the view that receives a DataFormatUtil result with the presenter that requests one, also
 * passing a DataFormatUtil.
 */
interface SakuraAdvContract {

    interface View : IBaseView {
        fun setAdvData(data: DataFormatUtil)
    }

    interface Presenter {
        fun getAdvData(data: DataFormatUtil)
    }
}
