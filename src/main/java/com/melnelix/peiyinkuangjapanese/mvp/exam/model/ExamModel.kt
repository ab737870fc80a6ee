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

class ExamModel {

    /**
     * 获取试卷
     */
    fun getExamPaper(requestBody: RequestBody): k_2<DataFormatUtil> =
        RetrofitClient.getHttpService()
            .getExamPaper(requestBody)
            .c(SchedulerUtils.ioToMain())

    /**
     * 离线成绩记录拼接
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

            // The result echoes score, time, paperId and examType back from the input with a
            // success code; nothing is sent over the network.
            val dataFormatUtil = DataFormatUtil()

            dataFormatUtil.outPojo("score", dfu.inPojo("score"))
            dataFormatUtil.outPojo("time", dfu.inPojo("time"))
            dataFormatUtil.outPojo("paperId", dfu.inPojo("paperId"))
            dataFormatUtil.outPojo("examType", dfu.inPojo("examType"))
            dataFormatUtil.rtcode(DataFormatUtil.code_success)

            it.onNext(dataFormatUtil)
            it.onComplete()
        }.c(SchedulerUtils.ioToMain())

    /**
     * 解析离线资源返回值
     */
    fun resolveOfflineResource(dfu: DataFormatUtil): k_2<DataFormatUtil> =
        k_2.d<DataFormatUtil> {

            val dataFormatUtil = DataFormatUtil()
            dataFormatUtil.rtcode(DataFormatUtil.code_success)

            //拼接结构：paperType_lexiconId_paperId
            val paperType = dfu.inPojo("paperType")?.toString() ?: ""
            val lexiconId = dfu.inPojo("lexiconId")?.toString() ?: ""
            val paperId = dfu.inPojo("paperId")?.toString() ?: ""
            // Key is paperType_lexiconId_paperId, e.g. type 1, lexicon 5 and paper 20 give 1_5_20.
            // Missing values leave empty segments.
            val targetStr =
                MMKVUtils.getPaperOfflineResource("${paperType}_${lexiconId}_${paperId}")
            // Without stored data, an empty success result is still emitted.
            if (!targetStr.isNullOrEmpty()) {
                a0_2.s("取出的数据：${targetStr}")
                // Stored text is parsed as a map here, unlike the list form read by
                // ExamQuestionBankModel.
                dataFormatUtil.outPojoWhole(JsonUtils.jsonStringToMap(targetStr))
            }

            it.onNext(dataFormatUtil)
            it.onComplete()
        }.c(SchedulerUtils.ioToMain())

    /**
     * 提交答案
     */
    fun submitExam(requestBody: RequestBody): k_2<DataFormatUtil> =
        RetrofitClient.getHttpService()
            .submitExam(requestBody)
            .c(SchedulerUtils.ioToMain())
}
