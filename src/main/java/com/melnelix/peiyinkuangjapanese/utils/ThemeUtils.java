/*
 * Renders a view in grayscale when the static isBlack flag is on. It draws the view on a hardware
 * layer whose paint has a zero-saturation colour filter. With the flag off or a null view, it does
 * nothing.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.View;

/**
 * 灰色主题（如哀悼日）：isBlack 打开时页面以黑白显示，默认关闭
 */
public class ThemeUtils {

    public static boolean isBlack;

    public static void setBlackForFragment(View view) {
        if (!isBlack || view == null) {
            return;
        }
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        view.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }
}
