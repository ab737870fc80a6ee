/*
 * Declares the view and presenter for a level list. Both presenter calls take showErrType, which
 * defaults to 0, and the view receives responses as DataFormatUtil.
 */
package com.melnelix.peiyinkuangjapanese.mvp.vocabulary.contract

import com.telriro.commonlib.base.IBaseView
import com.zenbemex.dataprotocol.DataFormatUtil

interface LevelListContract {

    interface View : IBaseView {
        fun setLevelList(data: DataFormatUtil)

        fun setLevelActivate(data: DataFormatUtil)
    }

    interface Presenter {
        fun getLevels(data: DataFormatUtil, showErrType: Int = 0)

        fun levelActivate(data: DataFormatUtil, showErrType: Int = 0)
    }

}
