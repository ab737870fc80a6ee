/*
 * Supplies level data for a course unit, either from the server through selectLevelByCourseId or
 * from JSON cached in MMKV through resolveOfflineResource. The offline path reads the book and
 * course ids from the input, looks up the stored JSON and repackages it: the levels list goes to
 * the out list and the remaining fields go to the out pojo.
 */
package com.melnelix.peiyinkuangjapanese.mvp.exam.model

import com.blankj.utilcode.util.LogUtils
import com.telriro.commonlib.scheduler.SchedulerUtils
import com.zenbemex.dataprotocol.DataFormatUtil
import com.zenbemex.dataprotocol.JsonUtils
import com.melnelix.peiyinkuangjapanese.net.RetrofitClient
import com.melnelix.peiyinkuangjapanese.utils.MMKVUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import okhttp3.RequestBody

class UnitLevelModel {

    //关卡页-关卡信息获取
    fun selectLevelByCourseId(requestBody: RequestBody): Observable<DataFormatUtil> =
        RetrofitClient.service.selectLevelByCourseId(requestBody)
            .compose(SchedulerUtils.ioToMain())

    fun resolveOfflineResource(dfu: DataFormatUtil) = Observable
        .create<DataFormatUtil>({ emitter: ObservableEmitter<DataFormatUtil> ->
            var rDfu = DataFormatUtil()
            rDfu.rtcode(DataFormatUtil.code_success)
            var bookId = dfu.inPojo("bookId")?.toString().orEmpty()
            var courseId = dfu.inPojo("courseId")?.toString().orEmpty()
            LogUtils.i("bookId:${bookId};courseId:$courseId")
            // Missing ids become empty strings, so bookId "12" with courseId "7" reads key "12_7",
            // and two missing ids read "_".
            var levelData = MMKVUtils.getUnitCourseOfflineResource("${bookId}_$courseId")
            if (levelData?.isNotEmpty() == true) {
                LogUtils.i("取出的数据：$levelData")
                var levelDataMap = JsonUtils.jsonStringToMap(levelData)
                levelDataMap.get("levels")?.let {
                    if (it is List<*>) {
                        rDfu.outList(it)
                        // A levels value that is not a List is left in the map and ends up in the
                        // pojo.
                        levelDataMap.remove("levels")
                    }
                }
                rDfu.outPojoWhole(levelDataMap)
            }
            emitter.onNext(rDfu)
            emitter.onComplete()
        })
        .compose(SchedulerUtils.ioToMain())

}
