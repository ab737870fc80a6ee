/*
 * Pairs a presenter that requests lexicons with the view that receives them as a DataFormatUtil.
 */
package com.melnelix.peiyinkuangjapanese.mvp.grammar.contract

import com.telriro.commonlib.base.IBaseView
import com.zenbemex.dataprotocol.DataFormatUtil

interface GrammarGradeContract {

    interface View : IBaseView {
        fun setLexicons(data: DataFormatUtil)
    }

    interface Presenter {
        fun selectLexicons(data: DataFormatUtil)
    }
}
