/*
 * Wraps two network calls on RetrofitClient.service, one for type lookup by lexicon id and one for
 * grammar activation. Each passes its RequestBody straight through and composes the result with
 * SchedulerUtils.ioToMain().
 */
package com.melnelix.peiyinkuangjapanese.mvp.grammar.model

import com.telriro.commonlib.scheduler.SchedulerUtils
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.net.RetrofitClient

import okhttp3.RequestBody

import io.reactivex.Observable as RxObservable

class GrammarTotalModel {
    fun selectTypesByLexiconId(requestBody: RequestBody): RxObservable<DataFormatUtil> {
        return RetrofitClient.service.selectTypesByLexiconId(requestBody)
            .compose(SchedulerUtils.ioToMain())
    }

    fun grammarActivate(requestBody: RequestBody): RxObservable<DataFormatUtil> {
        return RetrofitClient.service.grammarActivate(requestBody)
            .compose(SchedulerUtils.ioToMain())
    }
}
