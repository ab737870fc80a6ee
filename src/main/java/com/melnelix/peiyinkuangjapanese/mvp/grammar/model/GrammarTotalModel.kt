package com.melnelix.peiyinkuangjapanese.mvp.grammar.model

import com.telriro.commonlib.scheduler.SchedulerUtils
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.net.RetrofitManager

import okhttp3.RequestBody

import rx.RxObservable

class GrammarTotalModel {
    fun selectTypesByLexiconId(requestBody: RequestBody): RxObservable<DataFormatUtil> {
        return RetrofitManager.service.selectTypesByLexiconId(requestBody)
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * Activation goes through its own endpoint; the response is returned unchanged.
     */
    fun grammarActivate(requestBody: RequestBody): RxObservable<DataFormatUtil> {
        return RetrofitManager.service.grammarActivate(requestBody)
            .compose(SchedulerUtils.ioToMain())
    }
}
