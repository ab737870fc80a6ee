/*
 * Loads one grammar's detail, either from the network through RetrofitClient or from the offline
 * cache in MMKVUtils. The offline path reads the grammar list stored under the lexicon and type
 * ids and finds the entry whose grammarId matches. It then reads that grammar's detail from a
 * second key and adds the entry's sort value. Unless showTypeDialog is set, it also returns the
 * list without the matched entry as otherGrammars.
 */
package com.melnelix.peiyinkuangjapanese.mvp.grammar.model

import com.blankj.utilcode.util.LogUtils
import com.telriro.commonlib.scheduler.SchedulerUtils
import com.zenbemex.dataprotocol.DataFormatUtil
import com.zenbemex.dataprotocol.JsonUtils
import com.melnelix.peiyinkuangjapanese.net.RetrofitClient
import com.melnelix.peiyinkuangjapanese.utils.MMKVUtils

import app.extensions.getTypedValue

import okhttp3.RequestBody

import io.reactivex.Observable as RxObservable

class GrammarDetailModel {
    fun selectGrammarById(requestBody: RequestBody): RxObservable<DataFormatUtil> {
        return RetrofitClient.service.selectGrammarById(requestBody)
            .compose(SchedulerUtils.ioToMain())
    }

    /**
     * 解析离线资源
     */
    fun resolveOfflineResource(
        dfu: DataFormatUtil,
        showTypeDialog: Boolean,
    ): RxObservable<DataFormatUtil> {
        return RxObservable.create<DataFormatUtil> { emitter ->
            val dataFormatUtil = DataFormatUtil()
            dataFormatUtil.rtcode(DataFormatUtil.code_success)
            val lexiconId = dfu.inPojo("lexiconId")?.toString() ?: ""
            val typeId = dfu.inPojo("typeId")?.toString() ?: ""
            val grammarId = dfu.inPojo("grammarId")?.toString() ?: ""
            // The list key is "lexiconId_typeId", for example "3_7"; at a match, the detail key
            // adds the grammar id, for example "3_7_12".
            val grammarListData =
                MMKVUtils.getGrammarOfflineResource("${lexiconId}_${typeId}")
            if (!grammarListData.isNullOrEmpty()) {
                LogUtils.i("取出的数据：$grammarListData")
                val jsonStringToList = JsonUtils.jsonStringToList(grammarListData)
                //当前语法在列表中的条目
                var currentGrammarData: Any? = null
                jsonStringToList?.forEach { item ->
                    if (item is HashMap<*, *>) {
                        if (grammarId == item.getTypedValue("grammarId", "")) {
                            //利用语法id去另一个单独存储的键值对里取详情
                            val grammarDetailData = MMKVUtils.getGrammarOfflineResource("${lexiconId}_${typeId}_${grammarId}")
                            if (!grammarDetailData.isNullOrEmpty()) {
                                val grammarDetailMap = JsonUtils.jsonStringToMap(grammarDetailData)
                                // Copies sort from the list entry into the detail map, using 0 as
                                // the default.
                                grammarDetailMap.put("sort",item.getTypedValue("sort",0))
                                dataFormatUtil.outPojoWhole(grammarDetailMap)
                            }
                            currentGrammarData = item
                            // return@forEach only ends this element's lambda, so scanning
                            // continues; with duplicate ids, the last match is the one kept in
                            // currentGrammarData.
                            return@forEach
                        }
                    }
                }
                if (!showTypeDialog) {
                    currentGrammarData?.let {
                        jsonStringToList.remove(it)
                    }
                    dataFormatUtil.outPojo("otherGrammars", jsonStringToList)
                }
            }
            emitter.onNext(dataFormatUtil)
            emitter.onComplete()
        }.compose(SchedulerUtils.ioToMain())
    }
}
