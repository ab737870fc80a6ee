// Stand-in for ParallaxBack's BaseParallaxActivity (a local module, not served): swipe from the left edge to go back.
package com.mirageengine.mobile.parallaxback;

import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

/**
 * An activity that closes when a finger swipes from its left edge across a third of the screen,
 * unless setBackEnable(false). (The original slides the page below in parallax; that look is left out.)
 */
public class BaseParallaxActivity extends AppCompatActivity {
    private static final float EDGE_DP = 24f;

    private boolean backEnable = true;
    private boolean tracking;
    private float downX;
    private float downY;

    public void setBackEnable(boolean enable) {
        backEnable = enable;
        tracking = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (backEnable) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    tracking = downX < EDGE_DP * getResources().getDisplayMetrics().density;
                    break;
                case MotionEvent.ACTION_UP:
                    int width = getWindow().getDecorView().getWidth();
                    float dx = ev.getX() - downX;
                    if (tracking && width > 0 && dx > width / 3f && dx > 2 * Math.abs(ev.getY() - downY)) {
                        tracking = false;
                        onBackPressed();
                        return true;
                    }
                    tracking = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    tracking = false;
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
