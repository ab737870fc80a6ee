/*
 * A title bar with no behaviour of its own: the constructor only inflates title_simple_index into
 * this frame.
 */
package com.melnelix.peiyinkuangjapanese.view.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.melnelix.peiyinkuangjapanese.R;

/**
 * 简单标题栏
 */

public class TitleSimpleIndexView extends FrameLayout {

    public TitleSimpleIndexView(Context context, AttributeSet attrs) {
        super(context,attrs);
        LayoutInflater.from(context).inflate(R.layout.title_simple_index,this);

    }

}
