/*
 * Converts an AppBarLayout's vertical offset into EXPANDED, COLLAPSED or IDLE, calling
 * onStateChanged only when the state changes and onScrollChanged on every offset.
 */
package com.melnelix.peiyinkuangjapanese.base.listener;

import com.google.android.material.appbar.AppBarLayout;

public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    /**
     * Starting at IDLE means a first offset in the middle range reports no state change.
     */
    private State mCurrentState = State.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // Offset 0 is expanded; an absolute offset at or past the scroll range, such as -300 with
        // range 300, is collapsed.
        if (i == 0) {
            if (mCurrentState != State.EXPANDED) {
                onStateChanged(appBarLayout, State.EXPANDED, i);
            }
            mCurrentState = State.EXPANDED;
        } else if (Math.abs(i) >= appBarLayout.getTotalScrollRange()) {
            if (mCurrentState != State.COLLAPSED) {
                onStateChanged(appBarLayout, State.COLLAPSED, i);
            }
            mCurrentState = State.COLLAPSED;
        } else {
            if (mCurrentState != State.IDLE) {
                onStateChanged(appBarLayout, State.IDLE, i);
            }
            mCurrentState = State.IDLE;
        }
        onScrollChanged(appBarLayout.getTotalScrollRange(),Math.abs(i));
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, State state,int i);
    public abstract void onScrollChanged(int maxScroll,int scroll);
}
