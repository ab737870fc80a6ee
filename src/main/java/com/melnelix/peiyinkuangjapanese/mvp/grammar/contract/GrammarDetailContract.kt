/*
 * Pairs a view that receives one grammar's details with a presenter that requests them by id.
 */
package com.melnelix.peiyinkuangjapanese.mvp.grammar.contract

import com.telriro.commonlib.base.IBaseView
import com.zenbemex.dataprotocol.DataFormatUtil

interface GrammarDetailContract {

    interface View : IBaseView {
        fun setGrammarDetail(data: DataFormatUtil)
    }

    interface Presenter {
        /**
         * offline defaults to false, so callers may omit it.
         */
        fun selectGrammarById(data: DataFormatUtil,offline:Boolean=false)
    }
}
