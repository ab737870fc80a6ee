/*
 * Declares one presenter request for a transcript and one view callback receiving that
 * DataFormatUtil result.
 */
package com.melnelix.peiyinkuangjapanese.mvp.exam.contract

import com.telriro.commonlib.base.IBaseView
import com.zenbemex.dataprotocol.DataFormatUtil

interface ExamResultContract {

    interface View : IBaseView {

        fun setTranscriptData(util: DataFormatUtil)
    }

    interface Presenter {

        fun getTranscript(util: DataFormatUtil)
    }
}
