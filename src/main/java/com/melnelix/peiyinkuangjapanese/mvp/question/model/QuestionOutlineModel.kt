/*
 * Wraps three question outline requests from RetrofitClient.service. Each takes a prepared
 * RequestBody and returns the service's Observable of DataFormatUtil after composing it with
 * SchedulerUtils.ioToMain, leaving subscription to the caller.
 */
package com.melnelix.peiyinkuangjapanese.mvp.question.model

import com.telriro.commonlib.scheduler.SchedulerUtils
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.net.RetrofitClient

import okhttp3.RequestBody

import io.reactivex.Observable

class QuestionOutlineModel {

    fun getMainData(requestBody: RequestBody) : Observable<DataFormatUtil> {
        return RetrofitClient.service.getMainData(requestBody).compose(SchedulerUtils.ioToMain())
    }

    fun getThemeData(requestBody: RequestBody) : Observable<DataFormatUtil>{
        return RetrofitClient.service.getThemeData(requestBody).compose(SchedulerUtils.ioToMain())
    }

    fun getThemeDetail(requestBody: RequestBody) : Observable<DataFormatUtil>{
        return RetrofitClient.service.getThemeDetail(requestBody).compose(SchedulerUtils.ioToMain())
    }
}
