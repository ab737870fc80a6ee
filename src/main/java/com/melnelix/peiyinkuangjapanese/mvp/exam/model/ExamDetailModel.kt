package com.melnelix.peiyinkuangjapanese.mvp.exam.model

import com.telriro.commonlib.scheduler.SchedulerUtils
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.net.RetrofitClient
import okhttp3.RequestBody
import x2.k_2

/**
 * One network call composed with SchedulerUtils.ioToMain().
 */
class ExamDetailModel {

    /**
     * 获取模拟考试的详情信息
     */
    fun getExamDetail(requestBody: RequestBody): k_2<DataFormatUtil> =
        RetrofitClient.getHttpService()
            .getExamDetail(requestBody)
            .c(SchedulerUtils.ioToMain())
}
