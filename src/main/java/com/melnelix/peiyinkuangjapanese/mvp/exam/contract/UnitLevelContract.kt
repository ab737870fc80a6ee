/*
 * Declares one presenter request for a unit level list and one view callback receiving that
 * DataFormatUtil result.
 */
package com.melnelix.peiyinkuangjapanese.mvp.exam.contract

import com.telriro.commonlib.base.IBaseView
import com.zenbemex.dataprotocol.DataFormatUtil

interface UnitLevelContract {

    interface View : IBaseView {

        fun setUnitLevelResult(util: DataFormatUtil)
    }

    interface Presenter {

        fun getUnitLevelList(util: DataFormatUtil)
    }
}
