/*
 * Provides a course-page ad carousel that adds nothing to DubAdvCustomView beyond its two
 * constructors.
 */
package com.melnelix.peiyinkuangjapanese.view.customView;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 课程页的广告轮播：与配音页的 DubAdvCustomView 相同
 */
public class CourseAdvCustomView extends DubAdvCustomView {

    public CourseAdvCustomView(Context context) {
        super(context);
    }

    public CourseAdvCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
