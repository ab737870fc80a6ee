/*
 * Pairs unit list loading and question book activation between presenter and view, each side
 * exchanging a DataFormatUtil.
 */
package com.melnelix.peiyinkuangjapanese.mvp.exam.contract

import com.telriro.commonlib.base.IBaseView
import com.zenbemex.dataprotocol.DataFormatUtil

interface UnitListContract {

    interface View : IBaseView {

        fun setUnitListResult(util: DataFormatUtil)

        fun setActivateResult(util: DataFormatUtil)
    }

    interface Presenter {

        fun getUnitList(util: DataFormatUtil)

        fun questionBookActivate(util: DataFormatUtil)
    }
}
