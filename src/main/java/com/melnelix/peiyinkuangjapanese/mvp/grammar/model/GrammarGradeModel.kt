/*
 * Wraps the network lexicon request: it passes the given RequestBody to
 * RetrofitClient.service.selectLexicons and returns the Observable composed with
 * SchedulerUtils.ioToMain().
 */
package com.melnelix.peiyinkuangjapanese.mvp.grammar.model

import com.telriro.commonlib.scheduler.SchedulerUtils
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.net.RetrofitClient

import okhttp3.RequestBody

import io.reactivex.Observable as RxObservable

class GrammarGradeModel {
    fun selectLexicons(requestBody: RequestBody): RxObservable<DataFormatUtil> {
        return RetrofitClient.service.selectLexicons(requestBody)
            .compose(SchedulerUtils.ioToMain())
    }
}
