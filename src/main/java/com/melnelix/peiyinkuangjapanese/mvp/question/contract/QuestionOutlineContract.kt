/*
 * Pairs three presenter requests with three view callbacks, one each for main data, theme data and
 * theme detail, all passing DataFormatUtil payloads.
 */
package com.melnelix.peiyinkuangjapanese.mvp.question.contract

import com.telriro.commonlib.base.IBaseView
import com.zenbemex.dataprotocol.DataFormatUtil

interface QuestionOutlineContract {
    interface View : IBaseView{
        fun setMainData(data:DataFormatUtil)

        fun setThemeData(data:DataFormatUtil)

        fun setThemeDetail(data:DataFormatUtil)
    }

    interface Presenter {
        fun getMainData(data: DataFormatUtil)

        fun getThemeData(data: DataFormatUtil)

        fun getThemeDetail(data: DataFormatUtil)
    }

}
