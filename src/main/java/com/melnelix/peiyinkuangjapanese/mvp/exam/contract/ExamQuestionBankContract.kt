/*
 * Pairs paper list loading and paper conversion between presenter and view; both conversion
 * methods carry a from string alongside the DataFormatUtil.
 */
package com.melnelix.peiyinkuangjapanese.mvp.exam.contract

import com.telriro.commonlib.base.IBaseView
import com.zenbemex.dataprotocol.DataFormatUtil

interface ExamQuestionBankContract {

    interface View : IBaseView {

        fun setMainData(util: DataFormatUtil)

        fun setConvertPaperResult(util: DataFormatUtil, from: String)
    }

    interface Presenter {

        fun selectPaperList(util: DataFormatUtil)

        fun convertPaper(util: DataFormatUtil, from: String)
    }
}
