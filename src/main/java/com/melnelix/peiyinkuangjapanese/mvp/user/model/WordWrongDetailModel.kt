/*
 * Wraps the two 错词 detail endpoints, one query by log id and one delete. Each takes a prepared
 * RequestBody and returns an Observable of DataFormatUtil composed with SchedulerUtils.ioToMain().
 */
package com.melnelix.peiyinkuangjapanese.mvp.user.model

import com.telriro.commonlib.scheduler.SchedulerUtils
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.net.RetrofitClient

import io.reactivex.Observable

import okhttp3.RequestBody

/**
 * 错词详情model
 */
class WordWrongDetailModel {

    /**
     * Calls the word-specific selectWordErrorQuestionByLogId endpoint, not the
     * selectErrorQuestionByLogId endpoint that WrongDetailModel uses.
     */
    fun selectErrorQuestionByLogId(requestBody: RequestBody): Observable<DataFormatUtil> {
        return RetrofitClient.service.selectWordErrorQuestionByLogId(requestBody)
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Uses delWordErrorQuestion, which is separate from the delErrorQuestion endpoint used by both
     * WrongDetailModel and WrongLogModel.
     */
    fun delErrorQuestion(requestBody: RequestBody): Observable<DataFormatUtil> {
        return RetrofitClient.service.delWordErrorQuestion(requestBody)
            .compose(SchedulerUtils.ioToMain())
    }

}
