/*
 * Wraps the study report request, taking a prepared request body and returning the service
 * response as an Observable of DataFormatUtil.
 */
package com.melnelix.peiyinkuangjapanese.mvp.user.model

import com.telriro.commonlib.scheduler.SchedulerUtils
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.net.RetrofitClient

import io.reactivex.Observable

import okhttp3.RequestBody

/**
 * 学习报告model
 */
class StudyReportModel {

    fun studyReport(requestBody: RequestBody): Observable<DataFormatUtil> {
        // Composes the call with SchedulerUtils.ioToMain(), so each presenter that subscribes gets
        // the transformed stream and does not set schedulers itself.
        return RetrofitClient.service.studyReport(requestBody)
            .compose(SchedulerUtils.ioToMain())
    }

}
