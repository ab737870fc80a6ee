/*
 * Declares the view and presenter pair for a privilege check, in which the presenter answers with
 * a success flag plus the caller's map.
 */
package com.melnelix.peiyinkuangjapanese.mvp.user.contract

import com.telriro.commonlib.base.IBaseView

import java.util.HashMap

/**
 * 校验权限Contract
 */
interface PrivilegeContract {

    interface View: IBaseView {

        /**
         * Receives the outcome together with a map, so the caller's own entries can travel through
         * the check and come back with the result.
         */
        fun setPrivilegeResult(success: Boolean, map: HashMap<String, Any>)

    }

    interface Presenter {

        fun checkPrivilege(type: Int, map: HashMap<String, Any>)

    }

}
