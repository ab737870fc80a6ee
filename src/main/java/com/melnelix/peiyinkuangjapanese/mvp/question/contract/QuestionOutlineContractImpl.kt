/*
 * Gives empty default bodies for all three QuestionOutlineContract.View callbacks, so an
 * implementer need override only the callbacks it uses.
 */
package com.melnelix.peiyinkuangjapanese.mvp.question.contract

import com.zenbemex.dataprotocol.DataFormatUtil

interface QuestionOutlineContractImpl : QuestionOutlineContract.View {
    override fun setMainData(data: DataFormatUtil) {

    }

    override fun setThemeData(data: DataFormatUtil) {
    }

    override fun setThemeDetail(data: DataFormatUtil) {
    }
}
