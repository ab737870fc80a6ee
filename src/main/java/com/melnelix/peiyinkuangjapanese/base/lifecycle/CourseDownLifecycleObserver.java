/*
 * Ties a fragment's EventBus subscription to a lifecycle it observes: the fragment is registered
 * on the default bus at ON_CREATE and unregistered at ON_DESTROY.
 */
package com.melnelix.peiyinkuangjapanese.base.lifecycle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import org.greenrobot.eventbus.EventBus;

public class CourseDownLifecycleObserver implements LifecycleObserver {
    private Fragment fragment;

    public CourseDownLifecycleObserver(Fragment fragment) {
        this.fragment = fragment;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void register() {
        // EventBus throws here if the fragment class declares no @Subscribe method.
        EventBus.getDefault().register(fragment);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void unRegister() {
        EventBus.getDefault().unregister(fragment);
    }
}
