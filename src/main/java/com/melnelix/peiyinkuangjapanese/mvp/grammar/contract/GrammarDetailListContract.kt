/*
 * Pairs a presenter that requests a grammar list with the view that receives the resulting
 * DataFormatUtil.
 */
package com.melnelix.peiyinkuangjapanese.mvp.grammar.contract

import com.telriro.commonlib.base.IBaseView
import com.zenbemex.dataprotocol.DataFormatUtil

interface GrammarDetailListContract {

    interface View : IBaseView {
        fun setGrammars(data: DataFormatUtil)
    }

    interface Presenter {
        fun selectGrammars(data: DataFormatUtil)
    }
}
