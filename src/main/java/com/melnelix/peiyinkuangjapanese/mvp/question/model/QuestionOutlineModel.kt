package com.melnelix.peiyinkuangjapanese.mvp.question.model

import com.telriro.commonlib.scheduler.SchedulerUtils
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.net.RetrofitManager

import okhttp3.RequestBody

import x2.k_2

/**
 * Each method passes the request body unchanged to the service call of the same name, with
 * SchedulerUtils.ioToMain() applied.
 */
class QuestionOutlineModel {

    fun getMainData(requestBody: RequestBody) : k_2<DataFormatUtil> {
        return RetrofitManager.service.getMainData(requestBody).c(SchedulerUtils.ioToMain())
    }

    fun getThemeData(requestBody: RequestBody) : k_2<DataFormatUtil>{
        return RetrofitManager.service.getThemeData(requestBody).c(SchedulerUtils.ioToMain())
    }

    fun getThemeDetail(requestBody: RequestBody) : k_2<DataFormatUtil>{
        return RetrofitManager.service.getThemeDetail(requestBody).c(SchedulerUtils.ioToMain())
    }
}
