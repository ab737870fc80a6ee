/*
 * A base for activities with a white screen background. After the translucent status bar, on API
 * 23 and above it makes the status bar transparent and the navigation bar white, and switches
 * status bar icons to dark. A subclass may also register a TwinklingRefreshLayout whose refresh
 * and load-more animations are stopped in onDestroy.
 */
package com.melnelix.peiyinkuangjapanese.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.peiyinkuangjapanese.utils.StatusBarUtil;

/** 状态栏为白色的activity基类 */
public abstract class BaseWhiteStatusActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTranslucentStatus(this, true);//为白色底时使用
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(Color.WHITE);
            // The dark-icon methods are tried in turn, each only when the one before returns
            // false: setStatusBarDarkMode, then the Flyme variant, then the standard Android M
            // flag.
            if (!StatusBarUtil.setStatusBarDarkMode(true, this)) {
                if (!StatusBarUtil.FlymeSetStatusBarLightMode(getWindow(), true)) {
                    StatusBarUtil.setAndroidMStatusDarkMode(true, this);
                }
            }
        }
    }

    private TwinklingRefreshLayout refreshLayout;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (refreshLayout != null) {
            refreshLayout.finishRefreshing();
            refreshLayout.finishLoadmore();
        }
    }

    public void setRefreshLayout(TwinklingRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }
}
