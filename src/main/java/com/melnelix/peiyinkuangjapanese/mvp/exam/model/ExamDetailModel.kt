/*
 * Fetches exam details by passing the given request body to the HTTP service's getExamDetail call
 * and composing the result with SchedulerUtils.ioToMain.
 */
package com.melnelix.peiyinkuangjapanese.mvp.exam.model

import com.telriro.commonlib.scheduler.SchedulerUtils
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.net.RetrofitClient
import okhttp3.RequestBody
import io.reactivex.Observable

class ExamDetailModel {

    /**
     * 获取模拟考试的详情信息
     */
    fun getExamDetail(requestBody: RequestBody): Observable<DataFormatUtil> =
        RetrofitClient.getHttpService()
            .getExamDetail(requestBody)
            .compose(SchedulerUtils.ioToMain())
}
