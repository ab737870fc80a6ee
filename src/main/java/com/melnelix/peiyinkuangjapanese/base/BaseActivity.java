/*
 * Base activity that tags each page's network requests with its creation time and cancels them
 * through OkHttpUtils in onDestroy. Subclasses annotated with BindEventBus are registered with the
 * event bus in onCreate and unregistered in onDestroy.
 */
package com.melnelix.peiyinkuangjapanese.base;

import android.os.Bundle;

import com.mirageengine.mobile.parallaxback.BaseParallaxActivity;
import com.melnelix.peiyinkuangjapanese.base.listener.BindEventBus;
import com.melnelix.peiyinkuangjapanese.utils.EventBusUtils;
import com.melnelix.peiyinkuangjapanese.utils.okhttp.OkHttpUtils;

/**
 * activity基类：子类自己设置布局；getTag() 是本页网络请求的Tag，页面销毁时取消
 */
public abstract class BaseActivity extends BaseParallaxActivity {
    /**
     * 用于从该界面取消网络请求的Tag，使用的是Activity创建时间
     */
    private long currTag;

    public long getTag() {
        return currTag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tag is set before super.onCreate, so getTag() already holds it during any code that
        // the superclass onCreate runs.
        currTag = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        if (getClass().isAnnotationPresent(BindEventBus.class)) {
            EventBusUtils.register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(currTag);
        if (getClass().isAnnotationPresent(BindEventBus.class)) {
            EventBusUtils.unregister(this);
        }
    }
}
