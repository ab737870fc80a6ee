package com.melnelix.peiyinkuangjapanese.mvp.adv.model

import com.telriro.commonlib.scheduler.SchedulerUtils
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.net.RetrofitClient

import okhttp3.RequestBody

import io.reactivex.Observable

class SakuraAdvModel {

    fun getSadv(requestBody: RequestBody): Observable<DataFormatUtil> {
        // The caller builds the request body and subscribes to the returned Observable.
        return RetrofitClient.service.postSakuraAdv(requestBody).compose(SchedulerUtils.ioToMain())
    }

}
