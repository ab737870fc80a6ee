/*
 * Declares one presenter request for exam details and one view callback that receives that
 * DataFormatUtil result.
 */
package com.melnelix.peiyinkuangjapanese.mvp.exam.contract

import com.telriro.commonlib.base.IBaseView
import com.zenbemex.dataprotocol.DataFormatUtil

interface ExamDetailContract {

    interface View : IBaseView {

        fun setExamDetail(util: DataFormatUtil)
    }

    interface Presenter {

        fun getExamDetail(util: DataFormatUtil)
    }
}
