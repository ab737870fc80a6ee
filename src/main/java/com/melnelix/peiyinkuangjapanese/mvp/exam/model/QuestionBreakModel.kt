/*
 * Thin, stateless model over four RetrofitClient.service endpoints: two fetch questions by block
 * id or by level id, and two send a question log or an exam record. Each passes the prebuilt
 * RequestBody through unchanged and only adds the SchedulerUtils.ioToMain transformer to the
 * returned DataFormatUtil Observable.
 */
package com.melnelix.peiyinkuangjapanese.mvp.exam.model

import com.telriro.commonlib.scheduler.SchedulerUtils
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.net.RetrofitClient
import io.reactivex.Observable
import okhttp3.RequestBody

class QuestionBreakModel {

    fun selectQuestionsByBlockId(requestBody: RequestBody): Observable<DataFormatUtil> =
        RetrofitClient.service.selectQuestionsByBlockId(requestBody)
            .compose(SchedulerUtils.ioToMain())

    fun selectQuestionsByLevelId(requestBody: RequestBody): Observable<DataFormatUtil> =
        RetrofitClient.service.selectQuestionsByLevelId(requestBody)
            .compose(SchedulerUtils.ioToMain())

    fun saveQuestionLog(requestBody: RequestBody): Observable<DataFormatUtil> =
        RetrofitClient.service.saveQuestionLog(requestBody)
            .compose(SchedulerUtils.ioToMain())

    fun saveQuestionExam(requestBody: RequestBody): Observable<DataFormatUtil> =
        RetrofitClient.service.saveQuestionExam(requestBody)
            .compose(SchedulerUtils.ioToMain())

}
