/*
 * Declares the view and presenter pair for loading a course unit's questions and saving an answer
 * log, each exchanging a DataFormatUtil.
 */
package com.melnelix.peiyinkuangjapanese.mvp.exam.contract

import com.telriro.commonlib.base.IBaseView
import com.zenbemex.dataprotocol.DataFormatUtil

interface CourseUnitQuestionContract {

    interface View : IBaseView {

        fun setQuestionResult(util: DataFormatUtil)

        fun setSaveLogResult(util: DataFormatUtil)
    }

    interface Presenter {

        fun getCourseUnitQuestions(util: DataFormatUtil)

        fun saveQuestionLog(util: DataFormatUtil)
    }
}
