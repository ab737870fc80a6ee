/*
 * Supplies grammar-list data in two ways: a network request through RetrofitClient, and a cached
 * list read from MMKVUtils under a key built from the lexicon and type ids. Both return an
 * Observable of DataFormatUtil composed with SchedulerUtils.ioToMain().
 */
package com.melnelix.peiyinkuangjapanese.mvp.grammar.model

import com.blankj.utilcode.util.LogUtils
import com.telriro.commonlib.scheduler.SchedulerUtils
import com.zenbemex.dataprotocol.DataFormatUtil
import com.zenbemex.dataprotocol.JsonUtils
import com.melnelix.peiyinkuangjapanese.net.RetrofitClient
import com.melnelix.peiyinkuangjapanese.utils.MMKVUtils

import okhttp3.RequestBody

import io.reactivex.Observable as RxObservable

class GrammarDetailListModel {
    fun selectLexicons(requestBody: RequestBody): RxObservable<DataFormatUtil> {
        return RetrofitClient.service.selectLexiconsDetail(requestBody)
            .compose(SchedulerUtils.ioToMain())
    }
    /**
     * 解析离线资源
     */
    fun resolveOfflineResource(
        dfu: DataFormatUtil,
    ): RxObservable<DataFormatUtil> {
        // When the cache entry is absent or empty, it still emits one success result, with no
        // list, and then completes.
        return RxObservable.create<DataFormatUtil> { emitter ->
            val dataFormatUtil = DataFormatUtil()
            dataFormatUtil.rtcode(DataFormatUtil.code_success)
            val lexiconId = dfu.inPojo("lexiconId")?.toString() ?: ""
            val typeId = dfu.inPojo("typeId")?.toString() ?: ""
            // The key joins both ids with an underscore, so lexiconId 3 and typeId 7 read key
            // "3_7"; a missing id becomes an empty string in the key.
            val grammarListData =
                MMKVUtils.getGrammarOfflineResource("${lexiconId}_${typeId}")
            if (!grammarListData.isNullOrEmpty()) {
                LogUtils.i("取出的数据：$grammarListData")
                val jsonStringToList = JsonUtils.jsonStringToList(grammarListData)
                dataFormatUtil.outList(jsonStringToList)
            }
            emitter.onNext(dataFormatUtil)
            emitter.onComplete()
        }.compose(SchedulerUtils.ioToMain())
    }
}
