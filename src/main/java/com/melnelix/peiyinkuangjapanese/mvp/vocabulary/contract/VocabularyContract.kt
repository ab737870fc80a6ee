/*
 * Declares four presenter requests and four view setters whose names line up one for one. Every
 * request and every result is passed as a DataFormatUtil, so no typed model crosses this boundary.
 */
package com.melnelix.peiyinkuangjapanese.mvp.vocabulary.contract

import com.telriro.commonlib.base.IBaseView
import com.zenbemex.dataprotocol.DataFormatUtil

interface VocabularyContract {

    interface View : IBaseView {
        fun setWords(data: DataFormatUtil)

        fun setSaveWordLog(data: DataFormatUtil)

        fun setSaveWordExam(data: DataFormatUtil)

        fun setWordDetail(data: DataFormatUtil)
    }

    interface Presenter {
        fun selectWordsByLevelId(data: DataFormatUtil)

        fun saveWordLog(data: DataFormatUtil)

        fun saveWordExam(data: DataFormatUtil)

        fun selectWordDetail(data: DataFormatUtil)
    }

}
