package com.melnelix.peiyinkuangjapanese.mvp.adv.model

import com.telriro.commonlib.scheduler.SchedulerUtils
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.net.RetrofitManager

import okhttp3.RequestBody

import x2.k_2

class SakuraAdvModel {

    fun getSadv(requestBody: RequestBody): k_2<DataFormatUtil> {
        // The caller builds the request body and subscribes to the returned k_2.
        return RetrofitManager.service.postSakuraAdv(requestBody).c(SchedulerUtils.ioToMain())
    }

}
