/*
 * A base fragment that ties network requests and event bus registration to its lifecycle and runs
 * a one-time load on first resume. onCreate stores the current time in currTag, and onDestroy
 * cancels OkHttp calls tagged with it; subclasses must tag their requests with getCurrTag() for
 * this to apply. Classes annotated with BindEventBus are registered in onCreate and unregistered
 * in onDestroy.
 */
package com.melnelix.peiyinkuangjapanese.base;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.melnelix.peiyinkuangjapanese.base.listener.BindEventBus;
import com.melnelix.peiyinkuangjapanese.utils.EventBusUtils;
import com.melnelix.peiyinkuangjapanese.utils.GlobalUtil;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.OkHttpUtils;

@SuppressWarnings("ALL")
public abstract class BaseFragment extends Fragment {
    private boolean isLoad;
    private long currTag;

    public long getCurrTag() {
        return currTag;
    }

    /**
     * 标志位，数据是否加载
     */
    protected boolean isLoad() {
        return isLoad;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currTag = GlobalUtil.getCurrentTime();
        if (getClass().isAnnotationPresent(BindEventBus.class)) {
            EventBusUtils.register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(currTag);
        if (getClass().isAnnotationPresent(BindEventBus.class)) {
            EventBusUtils.unregister(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //让第一页fragment第一次可见时加载数据
        if (!isLoad) {
            isLoad = firstLoadPager();
        }
    }

    /**
     * 第一次可见后需要加载的内容在这个负责
     */
    protected boolean firstLoadPager() {
        return true;
    }
}
