/*
 * A base for activities that adds a translucent status bar on top of BaseActivity's setup, applied
 * after super.onCreate.
 */
package com.melnelix.peiyinkuangjapanese.base;

import android.os.Bundle;

import com.melnelix.peiyinkuangjapanese.utils.StatusBarUtil;

/** 使用半透明状态栏的activity基类 */
public abstract class BaseBlackStatusActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentStatus(this, true);
    }
}
