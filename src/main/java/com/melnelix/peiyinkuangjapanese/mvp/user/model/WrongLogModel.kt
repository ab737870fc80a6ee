/*
 * Wraps the 错句 list query and delete endpoints. Each method passes a prepared RequestBody straight
 * to the service and composes the result with SchedulerUtils.ioToMain().
 */
package com.melnelix.peiyinkuangjapanese.mvp.user.model

import com.telriro.commonlib.scheduler.SchedulerUtils
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.net.RetrofitClient

import io.reactivex.Observable

import okhttp3.RequestBody

/**
 * 错句model
 */
class WrongLogModel {

    /**
     * Returns the whole list response as one DataFormatUtil; any paging must be carried inside the
     * request body.
     */
    fun selectErrorQuestions(requestBody: RequestBody): Observable<DataFormatUtil> {
        return RetrofitClient.service.selectErrorQuestions(requestBody)
            .compose(SchedulerUtils.ioToMain())
    }

    fun delErrorQuestion(requestBody: RequestBody): Observable<DataFormatUtil> {
        return RetrofitClient.service.delErrorQuestion(requestBody)
            .compose(SchedulerUtils.ioToMain())
    }

}
