/*
 * Requests the mock exam record list by passing the given request body to the HTTP service's
 * getExamRecordList call, composed with SchedulerUtils.ioToMain.
 */
package com.melnelix.peiyinkuangjapanese.mvp.exam.model

import com.telriro.commonlib.scheduler.SchedulerUtils
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.net.RetrofitClient
import okhttp3.RequestBody
import io.reactivex.Observable

class ExamRecordListModel {

    /**
     * 模拟考记录的数据请求
     */
    fun requestRecordData(requestBody: RequestBody): Observable<DataFormatUtil> =
        RetrofitClient.getHttpService()
            .getExamRecordList(requestBody)
            .compose(SchedulerUtils.ioToMain())
}
