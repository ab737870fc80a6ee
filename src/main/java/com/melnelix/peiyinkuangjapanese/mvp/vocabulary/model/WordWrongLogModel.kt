/*
 * Provides two service calls, selectErrorWord to fetch and delErrorWord to delete. Each passes the
 * given RequestBody to RetrofitClient.service and composes the result with
 * SchedulerUtils.ioToMain().
 */
package com.melnelix.peiyinkuangjapanese.mvp.vocabulary.model

import com.telriro.commonlib.scheduler.SchedulerUtils
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.net.RetrofitClient
import okhttp3.RequestBody
import io.reactivex.Observable as ApiObservable

class WordWrongLogModel {

    fun selectErrorWord(requestBody: RequestBody): ApiObservable<DataFormatUtil> {
        return RetrofitClient.service.selectErrorWord(requestBody)
            .compose(SchedulerUtils.ioToMain())
    }

    fun delErrorWord(requestBody: RequestBody): ApiObservable<DataFormatUtil> {
        return RetrofitClient.service.delErrorWord(requestBody)
            .compose(SchedulerUtils.ioToMain())
    }


}
