/*
 * Activates papers and loads the mock exam paper list through the HTTP service, or resolves a
 * cached paper list offline. All three observables go through SchedulerUtils.ioToMain. The offline
 * resolver keys its cache by paper type and lexicon id only, one level above the per-paper keys
 * used when a single paper is loaded.
 */
package com.melnelix.peiyinkuangjapanese.mvp.exam.model

import com.blankj.utilcode.util.LogUtils
import com.telriro.commonlib.scheduler.SchedulerUtils
import com.zenbemex.dataprotocol.DataFormatUtil
import com.zenbemex.dataprotocol.JsonUtils
import com.melnelix.peiyinkuangjapanese.net.RetrofitClient
import com.melnelix.peiyinkuangjapanese.utils.MMKVUtils
import okhttp3.RequestBody
import io.reactivex.Observable

class ExamQuestionBankModel {

    /**
     * 激活
     */
    fun paperActivate(requestBody: RequestBody): Observable<DataFormatUtil> =
        RetrofitClient.getHttpService()
            .paperActivate(requestBody)
            .compose(SchedulerUtils.ioToMain())

    /**
     * 模拟考数据的获取
     */
    fun selectPaperList(requestBody: RequestBody): Observable<DataFormatUtil> =
        RetrofitClient.getHttpService()
            .selectPaperList(requestBody)
            .compose(SchedulerUtils.ioToMain())

    /**
     * 解析离线资源返回值
     */
    fun resolveOfflineResource(dfu: DataFormatUtil): Observable<DataFormatUtil> =
        Observable.create<DataFormatUtil> {

            val dataFormatUtil = DataFormatUtil()
            // Success is marked before the lookup, so an absent cache entry gives a success result
            // without a list.
            dataFormatUtil.rtcode(DataFormatUtil.code_success)

            //拼接结构：paperType_lexiconId
            val lexiconId = dfu.inPojo("lexiconId")?.toString() ?: ""
            val paperType = dfu.inPojo("paperType")?.toString() ?: ""
            // Paper type comes first in the key even though lexiconId is read first; e.g. type 1
            // and lexicon 5 look up 1_5, and missing values leave 1_ or _5.
            val targetStr =
                MMKVUtils.getPaperOfflineResource("${paperType}_${lexiconId}")
            if (!targetStr.isNullOrEmpty()) {
                LogUtils.i("取出的数据：${targetStr}")
                // The cached text is parsed as a JSON list of papers and set as the output list.
                dataFormatUtil.outList(JsonUtils.jsonStringToList(targetStr))
            }

            it.onNext(dataFormatUtil)
            it.onComplete()
        }.compose(SchedulerUtils.ioToMain())
}
