/*
 * Supplies a course unit's questions and accepts answer logs, either through the HTTP service or
 * offline from locally stored JSON. Every observable, network or local, is composed with
 * SchedulerUtils.ioToMain, so callers treat both paths the same way. The offline methods never
 * call the server; each builds a fresh DataFormatUtil marked code_success and emits it once before
 * completing.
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

class CourseUnitQuestionModel {

    /**
     * 获取课程每单元题目
     */
    fun selectQuestionsByCourseLevelId(requestBody: RequestBody): Observable<DataFormatUtil> =
        RetrofitClient.getHttpService()
            .selectQuestionsByCourseLevelId(requestBody)
            .compose(SchedulerUtils.ioToMain())

    /**
     * 离线资源的获取
     */
    fun resolveOfflineResource(dfu: DataFormatUtil): Observable<DataFormatUtil> =
        Observable.create<DataFormatUtil> {

            val dataFormatUtil = DataFormatUtil()
            // Success is set before the lookup, so a missing or empty cache entry still gives a
            // success result, just with no list attached.
            dataFormatUtil.rtcode(DataFormatUtil.code_success)
            //拼接结构：课本id_课程id_等级id
            val bookId = dfu.inPojo("bookId")?.toString() ?: ""
            val courseId = dfu.inPojo("courseId")?.toString() ?: ""
            val levelId = dfu.inPojo("levelId")?.toString() ?: ""
            // Missing ids become empty strings, so the key always keeps both underscores; for
            // example bookId 3, courseId 7 and no levelId give the key 3_7_.
            val targetStr =
                MMKVUtils.getUnitCourseOfflineResource("${bookId}_${courseId}_${levelId}")
            if (!targetStr.isNullOrEmpty()) {
                LogUtils.i("取出的数据：${targetStr}")
                // The cached string is parsed as a JSON list and becomes the output list.
                dataFormatUtil.outList(JsonUtils.jsonStringToList(targetStr))
            }

            it.onNext(dataFormatUtil)
            it.onComplete()
        }.compose(SchedulerUtils.ioToMain())

    /**
     * 离线提交记录的拼接，返回成功结果
     */
    fun saveOfflineQuestionLog(dfu: DataFormatUtil): Observable<DataFormatUtil> =
        Observable.create<DataFormatUtil> {

            //拼接时间
            dfu.inPojo("createTime", TimeUtils.getNowString())
            // createTime is added first so it is inside the map that is serialized below, and
            // token is removed from that same map before serialization.
            val paramsMap: Map<String, Any?> = (dfu
                .inPojoWhole() as MutableMap<String, Any?>)
                .apply {
                    //移除包含的token
                    remove("token")
                }

            JsonUtils.mapToJsonString(paramsMap)

            // The emitted result carries only the success code and none of the submitted fields.
            val dataFormatUtil = DataFormatUtil()
            dataFormatUtil.rtcode(DataFormatUtil.code_success)
            // One value then completion, so subscribers receive a single result per call.
            it.onNext(dataFormatUtil)
            it.onComplete()
        }.compose(SchedulerUtils.ioToMain())

    /**
     * 课程每单元题目提交结果
     */
    fun saveQuestionLog(requestBody: RequestBody): Observable<DataFormatUtil> =
        RetrofitClient.getHttpService()
            .saveQuestionLog(requestBody)
            .compose(SchedulerUtils.ioToMain())
}
