/*
 * Pairs two presenter requests, type lookup by lexicon id and grammar activation, with the view
 * callbacks that receive each result.
 */
package com.melnelix.peiyinkuangjapanese.mvp.grammar.contract

import com.telriro.commonlib.base.IBaseView
import com.zenbemex.dataprotocol.DataFormatUtil

interface GrammarTotalContract {

    interface View : IBaseView {
        fun setTypesLexicon(data: DataFormatUtil)

        fun setActivateResult(result: DataFormatUtil)
    }

    interface Presenter {
        fun selectTypesByLexiconId(data: DataFormatUtil)

        fun grammarActivate(data: DataFormatUtil)
    }
}
