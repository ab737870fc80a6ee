/*
 * Supplies home page data in two ways. Two network requests come from RetrofitClient.service and
 * are returned as Observables, each composed with SchedulerUtils.ioToMain. A fixed local list of
 * user operate items is built in code.
 */
package com.melnelix.peiyinkuangjapanese.mvp.question.model

import com.telriro.commonlib.scheduler.SchedulerUtils
import com.zenbemex.dataprotocol.DataFormatUtil
import com.melnelix.peiyinkuangjapanese.R
import com.melnelix.peiyinkuangjapanese.base.model.UserOperateItemBean
import com.melnelix.peiyinkuangjapanese.net.RetrofitClient

import okhttp3.RequestBody

import io.reactivex.Observable

class HomePageModel {
    fun getIndex(requestBody: RequestBody): Observable<DataFormatUtil> {
        return RetrofitClient.service.getIndex(requestBody).compose(SchedulerUtils.ioToMain())
    }

    fun todayData(requestBody: RequestBody): Observable<DataFormatUtil> {
        return RetrofitClient.service.getTodayData(requestBody).compose(SchedulerUtils.ioToMain())
    }

    //本地数据
    fun getUserOperateData(): MutableList<UserOperateItemBean> {
        // A new list is built on every call, so a caller may change the returned list without
        // affecting later calls.
        val data = ArrayList<UserOperateItemBean>()

        data.add(UserOperateItemBean(238,"七年级","学习日语 0-4个月", R.mipmap.sk_ic_study_seventh_grade))
        data.add(UserOperateItemBean(239,"八年级","学习日语 4-7个",R.mipmap.sk_ic_study_eighth_grade))
        data.add(UserOperateItemBean(240,"九年级","学习日语 7-11个月",R.mipmap.sk_ic_study_ninth_grade))
        // The last three items carry null as their third argument, unlike the first three, and the
        // list keeps this insertion order.
        data.add(UserOperateItemBean(1,"必修(一)",null,R.mipmap.sk_ic_compulsory_course_one))
        data.add(UserOperateItemBean(2,"必修(二)",null,R.mipmap.sk_ic_compulsory_course_two))
        data.add(UserOperateItemBean(3,"必修(三)",null,R.mipmap.sk_ic_compulsory_course_three))
        return data
    }
}
