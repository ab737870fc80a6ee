/*
 * Reports a failed network request as a side effect of construction: it marks the given loading
 * view as errored when present, then picks a toast by code. Codes 0, 404 and 500 each have a
 * message, and any other code shows none.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import com.melnelix.peiyinkuangjapanese.base.MyApplication;
import com.melnelix.peiyinkuangjapanese.view.customView.PageLoadingView;

public class NetRequestFailManager {

    public NetRequestFailManager(PageLoadingView loading, int code) {
        if (null!=loading){
            loading.setNetLoadError();
        }
        if (code==0){
            ToastUtil.show(MyApplication.getAppContext(),"网络连接不可用");
        }else if(code==404){
            ToastUtil.show(MyApplication.getAppContext(),"请求失败");
        }else if (code ==500){
            ToastUtil.show(MyApplication.getAppContext(),"请求超时，请重新请求！");
        }

    }
}
