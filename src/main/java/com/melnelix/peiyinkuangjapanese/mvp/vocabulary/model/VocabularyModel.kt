/*
 * Wraps four vocabulary service calls. Each method takes a form RequestBody that the caller has
 * already built, calls the matching RetrofitClient.service method and returns that Observable
 * composed with SchedulerUtils.ioToMain(), so callers only subscribe.
 */
package com.melnelix.peiyinkuangjapanese.mvp.vocabulary.model

import com.telriro.commonlib.scheduler.SchedulerUtils
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.net.RetrofitClient
import okhttp3.RequestBody
import io.reactivex.Observable as ApiObservable

class VocabularyModel {

    fun saveWordExam(requestBody: RequestBody): ApiObservable<DataFormatUtil> {
        return RetrofitClient.service.saveWordExam(requestBody)
            .compose(SchedulerUtils.ioToMain())
    }

    fun saveWordLog(requestBody: RequestBody): ApiObservable<DataFormatUtil> {
        return RetrofitClient.service.saveWordLog(requestBody)
            .compose(SchedulerUtils.ioToMain())
    }

    fun selectWordDetail(requestBody: RequestBody): ApiObservable<DataFormatUtil> {
        return RetrofitClient.service.selectWordDetail(requestBody)
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * The request body goes through unchanged, and the model adds no fields or checks of its own.
     */
    fun selectWordsByLevelId(requestBody: RequestBody): ApiObservable<DataFormatUtil> {
        return RetrofitClient.service.selectWordsByLevelId(requestBody)
            .compose(SchedulerUtils.ioToMain())
    }


}
