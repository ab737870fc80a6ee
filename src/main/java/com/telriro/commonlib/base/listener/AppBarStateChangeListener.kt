/*
 * Sorts each AppBarLayout offset into expanded, collapsed or in between. It reports a state only
 * when it differs from the last stored one, then always passes the scroll range and absolute
 * offset to the subclass.
 */
package com.telriro.commonlib.base.listener

import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

/**
 * AppBarLayout 状态监听
 *
 *
 */
abstract class AppBarStateChangeListener : AppBarLayout.OnOffsetChangedListener {
    enum class State { EXPANDED, COLLAPSED, IDLE }

    /**
     * Starts as IDLE, so a first offset that is neither zero nor the full range fires no state
     * callback.
     */
    private var mCurrentState = State.IDLE

    override fun onOffsetChanged(appBarLayout: AppBarLayout, i: Int) {
        if (i == 0) {
            if (mCurrentState != State.EXPANDED) {
                onStateChanged(appBarLayout, State.EXPANDED, i)
            }
            mCurrentState = State.EXPANDED
        } else if (abs(i) >= appBarLayout.totalScrollRange) {
            if (mCurrentState != State.COLLAPSED) {
                onStateChanged(appBarLayout, State.COLLAPSED, i)
            }
            mCurrentState = State.COLLAPSED
        } else {
            if (mCurrentState != State.IDLE) {
                onStateChanged(appBarLayout, State.IDLE, i)
            }
            mCurrentState = State.IDLE
        }
        onScrollChanged(appBarLayout.totalScrollRange, abs(i))
    }

    /**
     * 滚动状态变化回调
     */
    abstract fun onScrollChanged(total: Int, offset: Int)

    /**
     * 状态变化回调
     */
    abstract fun onStateChanged(appBarLayout: AppBarLayout, state: State, offset: Int)
}
