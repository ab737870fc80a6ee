package com.melnelix.peiyinkuangjapanese.mvp.exam.model

import com.blankj.utilcode.util.a0_2
import com.blankj.utilcode.util.r0_2
import com.telriro.commonlib.scheduler.SchedulerUtils
import com.zenbemex.dataprotocol.DataFormatUtil
import com.zenbemex.dataprotocol.JsonUtils
import com.melnelix.peiyinkuangjapanese.net.RetrofitClient
import com.melnelix.peiyinkuangjapanese.utils.MMKVUtils
import okhttp3.RequestBody
import x2.k_2

/**
 * Online calls go through the HTTP service; the offline variants read or build their results
 * locally.
 */
class CourseUnitQuestionModel {

    /**
     * 获取课程每单元题目
     */
    fun selectQuestionsByCourseLevelId(requestBody: RequestBody): k_2<DataFormatUtil> =
        RetrofitClient.getHttpService()
            .selectQuestionsByCourseLevelId(requestBody)
            .c(SchedulerUtils.ioToMain())

    /**
     * 离线资源的获取
     */
    fun resolveOfflineResource(dfu: DataFormatUtil): k_2<DataFormatUtil> =
        k_2.d<DataFormatUtil> {

            val dataFormatUtil = DataFormatUtil()
            // The code is set to success whether or not stored data is found.
            dataFormatUtil.rtcode(DataFormatUtil.code_success)
            //拼接结构：课本id_课程id_等级id
            val bookId = dfu.inPojo("bookId")?.toString() ?: ""
            val courseId = dfu.inPojo("courseId")?.toString() ?: ""
            val levelId = dfu.inPojo("levelId")?.toString() ?: ""
            // Key is bookId_courseId_levelId. A missing id becomes an empty segment, e.g. book 3
            // with no course and level 7 gives 3__7.
            val targetStr =
                MMKVUtils.getUnitCourseOfflineResource("${bookId}_${courseId}_${levelId}")
            // When nothing is stored, a success result with no list is still emitted, so callers
            // must handle missing data.
            if (!targetStr.isNullOrEmpty()) {
                a0_2.s("取出的数据：${targetStr}")
                dataFormatUtil.outList(JsonUtils.jsonStringToList(targetStr))
            }

            it.onNext(dataFormatUtil)
            it.onComplete()
        }.c(SchedulerUtils.ioToMain())

    /**
     * 离线提交记录的拼接，返回成功结果
     */
    fun saveOfflineQuestionLog(dfu: DataFormatUtil): k_2<DataFormatUtil> =
        k_2.d<DataFormatUtil> {

            //拼接时间
            dfu.inPojo("createTime", r0_2.d())
            val paramsMap: Map<String, Any?> = dfu
                .inPojoWhole()
                .apply {
                    //移除包含的token
                    remove("token")
                }

            JsonUtils.mapToJsonString(paramsMap)

            val dataFormatUtil = DataFormatUtil()
            dataFormatUtil.rtcode(DataFormatUtil.code_success)
            it.onNext(dataFormatUtil)
            it.onComplete()
        }.c(SchedulerUtils.ioToMain())

    /**
     * 课程每单元题目提交结果
     */
    fun saveQuestionLog(requestBody: RequestBody): k_2<DataFormatUtil> =
        RetrofitClient.getHttpService()
            .saveQuestionLog(requestBody)
            .c(SchedulerUtils.ioToMain())
}
