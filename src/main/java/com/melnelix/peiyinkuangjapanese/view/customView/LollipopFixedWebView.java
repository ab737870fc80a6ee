/*
 * Makes a WebView act as a nested scrolling child, so that a scrolling parent can share vertical
 * drags with the page. Each NestedScrollingChild method forwards to one
 * NestedScrollingChildHelper, which init creates; every constructor must therefore run init before
 * any touch arrives. onTouchEvent splits each vertical move between the parent and the WebView's
 * own scroll. It also keeps the WebView's drag in step with the parent by cancelling it and then
 * restarting it.
 */
package com.melnelix.peiyinkuangjapanese.view.customView;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.RequiresApi;
import androidx.core.view.MotionEventCompat;
import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

public class LollipopFixedWebView extends WebView implements NestedScrollingChild {

    private NestedScrollingChildHelper mChildHelper;

    /**
     * Output arrays that the helper's dispatch calls fill in. They are reused on every move
     * instead of being allocated, and index 1 holds the vertical value.
     */
    private final int[] mScrollOffset = new int[2];
    private final int[] mScrollConsumed = new int[2];
    /**
     * Total vertical distance the parent has moved this view in its window during the current
     * gesture. It is reset on each ACTION_DOWN and added to the location of each incoming event.
     */
    private int mNestedYOffset;
    /**
     * Finger Y of the previous event, corrected by the parent's shift of this view, so the next
     * delta is measured relative to the content.
     */
    private int mLastMotionY;
    /**
     * True while the WebView holds a synthetic cancel because the parent is taking the drag.
     */
    private boolean mChange;

    // On API 21-22 the WebView is created with a context built from a fresh Configuration
    private static Context getFixedContext(Context context) {
        if (Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT < 23) {
            return context.createConfigurationContext(new Configuration());
        }
        return context;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(getFixedContext(context), attrs, defStyleAttr, defStyleRes);
        init();
    }


    public LollipopFixedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(getFixedContext(context), attrs, defStyleAttr);
        init();
    }

    public LollipopFixedWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LollipopFixedWebView(Context context) {
        this(context, null);
    }

    private void init() {
        mChildHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return mChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return mChildHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return mChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
                                        int[] offsetInWindow) {
        return mChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
                offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return mChildHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return mChildHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        // Copy of the event that the WebView receives during moves, so it can be shifted by the
        // parent's offsets.
        final MotionEvent vtev = MotionEvent.obtain(event);
        final int actionMasked = MotionEventCompat.getActionMasked(event);
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            mNestedYOffset = 0;
        }
        int y = (int) event.getY();
        event.offsetLocation(0, mNestedYOffset);
        switch (actionMasked) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_UP:
                stopNestedScroll();
                result = super.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE: {
                // Positive when the finger moves up. Example: a last Y of 500 and a current Y of
                // 480 give a deltaY of 20; if the parent pre-consumes 15, 5 is left for the page.
                int deltaY = mLastMotionY - y;
                if (dispatchNestedPreScroll(0, deltaY, mScrollConsumed, mScrollOffset)) {
                    deltaY -= mScrollConsumed[1];
                    vtev.offsetLocation(0, mScrollOffset[1]);
                    mNestedYOffset += mScrollOffset[1];
                }
                int oldY = getScrollY();
                mLastMotionY = y - mScrollOffset[1];
                // The page's own scroll is clamped only at zero. Example: at scrollY 0 with a
                // deltaY of -20, newScrollY is 0 and dyConsumed is 0, so the whole -20 goes to the
                // parent as unconsumed.
                int newScrollY = Math.max(0, oldY + deltaY);
                int dyConsumed = newScrollY - oldY;
                int dyUnconsumed = deltaY - dyConsumed;
                if (dispatchNestedScroll(0, dyConsumed, 0, dyUnconsumed, mScrollOffset)) {
                    mLastMotionY -= mScrollOffset[1];
                    vtev.offsetLocation(0, mScrollOffset[1]);
                    mNestedYOffset += mScrollOffset[1];
                }
                // When the parent consumed or moved anything, the WebView gets one synthetic
                // ACTION_CANCEL and stops its own drag. Once the parent stops, the copy is resent
                // as ACTION_DOWN so the WebView begins a fresh drag at the current point.
                if ((mScrollConsumed[1] != 0) || (mScrollOffset[1] != 0)) {
                        if (!mChange) {
                            mChange = true;
                            super.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
                        }
                } else {
                        if (mChange) {
                            mChange = false;
                            vtev.setAction(MotionEvent.ACTION_DOWN);
                            super.onTouchEvent(vtev);
                        } else {
                            result = super.onTouchEvent(vtev);
                        }
                        vtev.recycle();

                }

                // Moves return here, so the result is true only when the WebView handled an
                // ordinary move itself.
                return result;
            }
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = y;
                // The parent found here receives every dispatch until ACTION_UP, ACTION_CANCEL or
                // a second pointer calls stopNestedScroll.
                startNestedScroll(View.SCROLL_AXIS_VERTICAL);
                result = super.onTouchEvent(event);
                mChange = false;
                break;
            default:
                break;
        }

        return result;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        mChildHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return mChildHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        mChildHelper.stopNestedScroll();
    }

}
