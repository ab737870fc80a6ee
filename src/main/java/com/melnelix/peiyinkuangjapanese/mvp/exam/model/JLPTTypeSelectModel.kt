/*
 * Builds a fixed menu of four exam entry types and emits it once through an RxJava Observable,
 * then completes. Each entry is a string-keyed map holding a title, id, icon resource, isFree
 * flag, smallTitle and hex colour string. Only the fourth title depends on the caller's name
 * argument. The stream goes through SchedulerUtils.ioToMain before the caller subscribes.
 */
package com.melnelix.peiyinkuangjapanese.mvp.exam.model

import com.telriro.commonlib.scheduler.SchedulerUtils
import com.melnelix.peiyinkuangjapanese.R
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class JLPTTypeSelectModel {

    fun getMainData(name: String) = Observable
        .create<MutableList<MutableMap<String, Any>>> { emitter: ObservableEmitter<MutableList<MutableMap<String, Any>>> ->
            val mainData = mutableListOf<MutableMap<String, Any>>()
            //标题，名称
            listOf("闯关题库", "历年真题", "模拟题库", "${name}必考1000词").forEachIndexed { index, s ->
                val item = mutableMapOf<String, Any>()
                item["title"] = s
                when (index) {
                    0 -> {
                        // Ids are the index plus one, as strings, so index 2 gets "3"; every entry
                        // sets isFree to false.
                        item["id"] = "1"
                        item["icon"] = R.mipmap.sk_ic_question_bank
                        item["isFree"] = false
                        item["smallTitle"] = ""
                        item["color"] = "#FFB22F"
                    }
                    1 -> {
                        item["id"] = "2"
                        item["icon"] = R.mipmap.sk_ic_past_real_questions
                        item["isFree"] = false
                        item["smallTitle"] = "（含听力）"
                        item["color"] = "#FF2F90"
                    }
                    2 -> {
                        item["id"] = "3"
                        item["icon"] = R.mipmap.sk_ic_mock_question_bank
                        item["isFree"] = false
                        item["smallTitle"] = "（含听力）"
                        item["color"] = "#00ABFF"
                    }
                    3 -> {
                        item["id"] = "4"
                        item["icon"] = R.mipmap.sk_ic_core_vocabulary
                        item["isFree"] = false
                        item["smallTitle"] = ""
                        item["color"] = "#21D486"
                    }
                }
                mainData.add(item)
            }
            emitter.onNext(mainData)
            emitter.onComplete()
        }
        .compose(SchedulerUtils.ioToMain())
}
