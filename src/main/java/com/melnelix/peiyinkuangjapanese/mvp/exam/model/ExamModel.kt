/*
 * Loads exam papers and submits answers through the HTTP service, and offers offline counterparts
 * that read a cached paper or fake a successful submission. Every observable is composed with
 * SchedulerUtils.ioToMain. The offline resolver keys the cache by paper type, lexicon id and paper
 * id, while the offline save echoes score, time, paperId and examType back so callers can show a
 * result without a server reply.
 */
package com.melnelix.peiyinkuangjapanese.mvp.exam.model

import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.TimeUtils
import com.telriro.commonlib.scheduler.SchedulerUtils
import com.zenbemex.dataprotocol.DataFormatUtil
import com.zenbemex.dataprotocol.JsonUtils
import com.melnelix.peiyinkuangjapanese.net.RetrofitClient
import com.melnelix.peiyinkuangjapanese.utils.MMKVUtils
import okhttp3.RequestBody
import io.reactivex.Observable

class ExamModel {

    /**
     * 获取试卷
     */
    fun getExamPaper(requestBody: RequestBody): Observable<DataFormatUtil> =
        RetrofitClient.getHttpService()
            .getExamPaper(requestBody)
            .compose(SchedulerUtils.ioToMain())

    /**
     * 离线成绩记录拼接
     */
    fun saveOfflineQuestionLog(dfu: DataFormatUtil): Observable<DataFormatUtil> =
        Observable.create<DataFormatUtil> {

            //拼接时间
            dfu.inPojo("createTime", TimeUtils.getNowString())
            // createTime is stamped before the map is taken, so it is part of the serialized data,
            // and token is removed from that map first.
            val paramsMap: Map<String, Any?> = (dfu
                .inPojoWhole() as MutableMap<String, Any?>)
                .apply {
                    //移除包含的token
                    remove("token")
                }

            JsonUtils.mapToJsonString(paramsMap)

            val dataFormatUtil = DataFormatUtil()

            // These four fields are copied straight from the input, null if absent, so the caller
            // gets back what it sent; success is set after them.
            dataFormatUtil.outPojo("score", dfu.inPojo("score"))
            dataFormatUtil.outPojo("time", dfu.inPojo("time"))
            dataFormatUtil.outPojo("paperId", dfu.inPojo("paperId"))
            dataFormatUtil.outPojo("examType", dfu.inPojo("examType"))
            dataFormatUtil.rtcode(DataFormatUtil.code_success)

            it.onNext(dataFormatUtil)
            it.onComplete()
        }.compose(SchedulerUtils.ioToMain())

    /**
     * 解析离线资源返回值
     */
    fun resolveOfflineResource(dfu: DataFormatUtil): Observable<DataFormatUtil> =
        Observable.create<DataFormatUtil> {

            val dataFormatUtil = DataFormatUtil()
            // Success is set up front, so a cache miss still reports success with an empty output
            // map.
            dataFormatUtil.rtcode(DataFormatUtil.code_success)

            //拼接结构：paperType_lexiconId_paperId
            val paperType = dfu.inPojo("paperType")?.toString() ?: ""
            val lexiconId = dfu.inPojo("lexiconId")?.toString() ?: ""
            val paperId = dfu.inPojo("paperId")?.toString() ?: ""
            // Absent values become empty strings, so a paper with type 2, no lexiconId and id 9 is
            // looked up as 2__9.
            val targetStr =
                MMKVUtils.getPaperOfflineResource("${paperType}_${lexiconId}_${paperId}")
            if (!targetStr.isNullOrEmpty()) {
                LogUtils.i("取出的数据：${targetStr}")
                // Unlike the question list caches, a cached paper is parsed as a JSON object and
                // stored as the whole output map.
                dataFormatUtil.outPojoWhole(JsonUtils.jsonStringToMap(targetStr))
            }

            it.onNext(dataFormatUtil)
            it.onComplete()
        }.compose(SchedulerUtils.ioToMain())

    /**
     * 提交答案
     */
    fun submitExam(requestBody: RequestBody): Observable<DataFormatUtil> =
        RetrofitClient.getHttpService()
            .submitExam(requestBody)
            .compose(SchedulerUtils.ioToMain())
}
