/*
 * Declares three presenter requests, for loading questions by level id, saving a question log and
 * saving a question exam, each with a matching view callback that takes a DataFormatUtil.
 */
package com.melnelix.peiyinkuangjapanese.mvp.exam.contract

import com.telriro.commonlib.base.IBaseView
import com.zenbemex.dataprotocol.DataFormatUtil

interface QuestionBreakContract {

    interface View : IBaseView {

        fun setQuestions(util: DataFormatUtil)

        fun setSaveQuestionLog(util: DataFormatUtil)

        fun setSaveQuestionExam(util: DataFormatUtil)
    }

    interface Presenter {

        fun selectQuestionsByLevelId(util: DataFormatUtil)

        fun saveQuestionLog(util: DataFormatUtil)

        fun saveQuestionExam(util: DataFormatUtil)
    }
}
