package com.melnelix.peiyinkuangjapanese.mvp.vocabulary.model

import com.telriro.commonlib.scheduler.SchedulerUtils
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.net.RetrofitClient
import okhttp3.RequestBody
import io.reactivex.Observable as ApiObservable

/**
 * Both methods must agree on the type rule below, so a new type value needs a branch in each.
 * Callers receive streams already composed with SchedulerUtils.ioToMain().
 */
class LevelListModel {

    fun getLevels(requestBody: RequestBody,type:Int): ApiObservable<DataFormatUtil> {
        // type 0 uses the primary level endpoint, any other value the secondary one
        return if (type == 0) {
            RetrofitClient.service.getLevels(requestBody)
                .compose(SchedulerUtils.ioToMain())
        } else {
            RetrofitClient.service.getSecondaryLevels(requestBody)
                .compose(SchedulerUtils.ioToMain())
        }
    }

    fun levelActivate(requestBody: RequestBody,type:Int): ApiObservable<DataFormatUtil> {
        // type 0 uses the primary activation endpoint, any other value the secondary one
        return if (type == 0) {
            RetrofitClient.service.activateLevel(requestBody)
                .compose(SchedulerUtils.ioToMain())
        } else {
            RetrofitClient.service.activateSecondaryLevel(requestBody)
                .compose(SchedulerUtils.ioToMain())
        }
    }


}
