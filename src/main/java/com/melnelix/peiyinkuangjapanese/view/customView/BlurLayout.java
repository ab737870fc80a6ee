/*
 * Gives a layout a frosted background. Each updateFrame() draws the window content behind it into
 * a bitmap one eighth the size, and sets that bitmap as the background with filtering, so
 * stretching it blurs it. startBlur() enables updates and draws one frame; pauseBlur() stops later
 * frames until startBlur() is called again.
 */
package com.melnelix.peiyinkuangjapanese.view.customView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 毛玻璃背景：把身后的画面缩小后再放大作为背景（模糊效果）；startBlur 后每次 updateFrame 刷新一次
 */
public class BlurLayout extends FrameLayout {
    private static final int SCALE = 8;
    private boolean running;

    public BlurLayout(Context context) {
        this(context, null);
    }

    public BlurLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startBlur() {
        running = true;
        updateFrame();
    }

    public void pauseBlur() {
        running = false;
    }

    public void updateFrame() {
        View root = getRootView();
        // Skipped while paused or before layout. It is also skipped when this view is itself the
        // root, since the root is what gets drawn.
        if (!running || root == null || root == this || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        int[] self = new int[2];
        int[] rootPos = new int[2];
        getLocationInWindow(self);
        root.getLocationInWindow(rootPos);
        // The bitmap is one eighth of the view size and at least 1×1; a 400×120 view gives 50×15.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth() / SCALE), Math.max(1, getHeight() / SCALE),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f / SCALE, 1f / SCALE);
        // The translate is applied after the scale, so it is in full-size pixels; it moves the
        // root so the area behind this view lands at the bitmap origin.
        canvas.translate(rootPos[0] - self[0], rootPos[1] - self[1]);
        int visibility = getVisibility();
        // Hides itself while the root draws, so the old blurred background is not captured into
        // the new one, then restores the previous visibility.
        setVisibility(INVISIBLE);
        root.draw(canvas);
        setVisibility(visibility);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        // Filtering smooths the small bitmap when it is stretched to full size, which produces the
        // blur.
        drawable.setFilterBitmap(true);
        setBackground(drawable);
    }
}
