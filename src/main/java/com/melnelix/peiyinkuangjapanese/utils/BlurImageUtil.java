/*
 * Blurs a bitmap in software by shrinking it and then averaging each pixel with its neighbours,
 * row by row and column by column. fastBlur does the scaling, reads the pixels into one int array
 * of ARGB values, runs three horizontal-then-vertical pairs of boxBlur on it and writes the result
 * back once at the end.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 图片模糊（缩小后做几遍盒式模糊）
 */
public class BlurImageUtil {

    /** 背景用的模糊图 */
    public static Bitmap getBlurImage(Context context, Bitmap bitmap) {
        // For an 800x600 image this blurs a 200x150 copy with radius 20, so the result stays a
        // quarter of the size.
        return fastBlur(bitmap, 0.25f, 20, false);
    }

    /**
     * @param scale     先按此比例缩小（越小越快、越糊）
     * @param radius    模糊半径（像素，缩小之后）
     * @param canReuse  为 true 且不缩放时直接改写原图
     */
    public static Bitmap fastBlur(Bitmap source, float scale, int radius, boolean canReuse) {
        if (source == null) {
            return null;
        }
        int width = Math.max(1, Math.round(source.getWidth() * scale));
        int height = Math.max(1, Math.round(source.getHeight() * scale));
        // The source is changed in place only when no scaling happens, canReuse is set and it is
        // mutable; otherwise a mutable ARGB_8888 copy is made so setPixels works.
        Bitmap bitmap = (width == source.getWidth() && height == source.getHeight() && canReuse && source.isMutable())
                ? source
                : Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // three box passes in each direction come close to a gaussian blur
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, width, height, radius, true);
            boxBlur(pixels, width, height, radius, false);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static void boxBlur(int[] pixels, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int[] line = new int[length];
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < length; i++) {
                // The line is copied first so each average reads values from before this pass, not
                // pixels already rewritten.
                line[i] = pixels[horizontal ? l * width + i : i * width + l];
            }
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                // Near the edges the window is cut off and n counts only the pixels inside, so
                // edge pixels average fewer neighbours.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int c = line[k];
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                pixels[horizontal ? l * width + i : i * width + l] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
