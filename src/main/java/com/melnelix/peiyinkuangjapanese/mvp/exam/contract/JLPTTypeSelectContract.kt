/*
 * Unlike the other contracts here, data arrives as a mutable list of string-keyed maps, requested
 * by a type string.
 */
package com.melnelix.peiyinkuangjapanese.mvp.exam.contract

import com.telriro.commonlib.base.IBaseView

interface JLPTTypeSelectContract {

    interface View : IBaseView {

        fun setMainData(data: MutableList<MutableMap<String, Any>>)
    }

    interface Presenter {

        fun getMainData(type: String)
    }
}
