/*
 * Uses a default ProgressBar as a pull-to-refresh header; getView hands the refresh layout the bar
 * itself.
 */
package com.melnelix.peiyinkuangjapanese.view;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.lcodecore.tkrefreshlayout.IHeaderView;

/**
 * 下拉刷新的转圈头部
 */
public class MProgressRefreshView extends ProgressBar implements IHeaderView {

    public MProgressRefreshView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        return this;
    }
}
