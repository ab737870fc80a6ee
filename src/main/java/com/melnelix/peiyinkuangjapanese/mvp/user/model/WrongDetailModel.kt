/*
 * Wraps the 错句 detail query and delete endpoints, returning each service Observable of
 * DataFormatUtil after composing it with SchedulerUtils.ioToMain().
 */
package com.melnelix.peiyinkuangjapanese.mvp.user.model

import com.telriro.commonlib.scheduler.SchedulerUtils
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.net.RetrofitClient

import io.reactivex.Observable

import okhttp3.RequestBody

/**
 * 错句/错句详情model
 */
class WrongDetailModel {

    fun selectErrorQuestionByLogId(requestBody: RequestBody): Observable<DataFormatUtil> {
        return RetrofitClient.service.selectErrorQuestionByLogId(requestBody)
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Hits the same service.delErrorQuestion endpoint as WrongLogModel.delErrorQuestion, so a
     * change to that endpoint affects both screens.
     */
    fun delErrorQuestion(requestBody: RequestBody): Observable<DataFormatUtil> {
        return RetrofitClient.service.delErrorQuestion(requestBody)
            .compose(SchedulerUtils.ioToMain())
    }

}
