/*
 * Fetches transcript data by passing the given request body to the HTTP service's getTranscript
 * call, composed with SchedulerUtils.ioToMain before it is returned.
 */
package com.melnelix.peiyinkuangjapanese.mvp.exam.model

import com.telriro.commonlib.scheduler.SchedulerUtils
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.net.RetrofitClient
import okhttp3.RequestBody
import io.reactivex.Observable

class ExamResultModel {

    /**
     * 获取成绩单的数据
     */
    fun getTranscript(requestBody: RequestBody): Observable<DataFormatUtil> =
        RetrofitClient.getHttpService()
            .getTranscript(requestBody)
            .compose(SchedulerUtils.ioToMain())
}
