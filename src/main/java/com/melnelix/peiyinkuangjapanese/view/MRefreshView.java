/*
 * Uses a centred text view as the pull-to-refresh header. Its text is set once in the constructor
 * and this class never changes it. getView returns the view itself.
 */
package com.melnelix.peiyinkuangjapanese.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.lcodecore.tkrefreshlayout.IHeaderView;

/**
 * 下拉刷新的文字头部
 */
public class MRefreshView extends AppCompatTextView implements IHeaderView {

    public MRefreshView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText("下拉刷新");
    }

    @Override
    public View getView() {
        return this;
    }
}
