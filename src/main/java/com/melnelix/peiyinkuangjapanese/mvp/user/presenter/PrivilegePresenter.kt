/*
 * Answers a privilege check at once, with no request: it requires an attached view, then closes
 * any loading display and reports a failed check.
 */
package com.melnelix.peiyinkuangjapanese.mvp.user.presenter

import com.telriro.commonlib.base.BasePresenter
import com.melnelix.peiyinkuangjapanese.mvp.user.contract.PrivilegeContract

import java.util.HashMap

/**
 * 校验权限Presenter
 */
class PrivilegePresenter: BasePresenter<PrivilegeContract.View>(), PrivilegeContract.Presenter {

    override fun checkPrivilege(type: Int, map: HashMap<String, Any>) {
        // 检查视图是否已绑定
        checkViewAttached()
        mRootView?.apply {
            dismissLoading()
            // Passes false and hands back the same map object it received, so the view still sees
            // the caller's entries beside the result.
            setPrivilegeResult(false, map)
        }
    }

}
