/*
 * Pairs a view that receives a study report with a presenter that requests one, passing a
 * LoadStatus so the loading display matches the trigger.
 */
package com.melnelix.peiyinkuangjapanese.mvp.user.contract

import com.telriro.commonlib.base.IBaseView
import com.telriro.commonlib.base.bean.LoadStatus
import com.zenbemex.dataprotocol.DataFormatUtil

/**
 * 学习报告contract
 */
interface StudyReportContract {

    interface View: IBaseView {

        fun setStudyReport(data: DataFormatUtil)

    }

    interface Presenter {

        fun getStudyReport(data: DataFormatUtil, type: LoadStatus)

    }

}
