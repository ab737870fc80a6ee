/*
 * Pairs presenter requests for loading an exam paper and submitting answers with view callbacks
 * that each receive a DataFormatUtil.
 */
package com.melnelix.peiyinkuangjapanese.mvp.exam.contract

import com.telriro.commonlib.base.IBaseView
import com.zenbemex.dataprotocol.DataFormatUtil

interface ExamContract {

    interface View : IBaseView {

        fun setExamDetail(util: DataFormatUtil)

        fun setSubmitResult(util: DataFormatUtil)
    }

    interface Presenter {

        fun getExamPaper(util: DataFormatUtil)

        fun submitExam(util: DataFormatUtil)
    }
}
