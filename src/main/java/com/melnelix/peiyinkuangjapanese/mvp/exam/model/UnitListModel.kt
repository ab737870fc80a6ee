/*
 * Stateless wrapper over RetrofitClient.service's selectCourses and questionBookActivate calls;
 * each forwards the given RequestBody and applies SchedulerUtils.ioToMain to the DataFormatUtil
 * Observable it gets back.
 */
package com.melnelix.peiyinkuangjapanese.mvp.exam.model

import com.telriro.commonlib.scheduler.SchedulerUtils
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.net.RetrofitClient
import io.reactivex.Observable
import okhttp3.RequestBody

class UnitListModel {

    fun selectCourses(requestBody: RequestBody): Observable<DataFormatUtil> =
        RetrofitClient.service.selectCourses(requestBody)
            .compose(SchedulerUtils.ioToMain())

    fun questionBookActivate(requestBody: RequestBody): Observable<DataFormatUtil> =
        RetrofitClient.service.questionBookActivate(requestBody)
            .compose(SchedulerUtils.ioToMain())

}
