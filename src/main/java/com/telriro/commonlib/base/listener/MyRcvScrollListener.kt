/*
 * Reports scroll direction to the callback from RecyclerView deltas. It reports true whenever a
 * linear layout shows its last item, and otherwise ignores movements smaller than five pixels.
 */
package com.telriro.commonlib.base.listener

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 *RecycleView上拉下拉监听
 */
open class MyRcvScrollListener(private val onScrolled: OnScrolled) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val layoutManager = recyclerView.layoutManager
        val lastVisibleItem: Int
        if (layoutManager is LinearLayoutManager) {
            lastVisibleItem = layoutManager.findLastVisibleItemPosition()
            // An empty list also matches: with no visible item this gives -1, and itemCount - 1 is
            // also -1, so true is reported.
            if (lastVisibleItem == layoutManager.itemCount - 1) {
                onScrolled.scrolled(true)
                return
            }
        }
        if (dy <= -5) {
            onScrolled.scrolled(true)
        } else if (dy >= 5) {
            onScrolled.scrolled(false)
        }
    }

    interface OnScrolled {
        fun scrolled(isDown: Boolean)
    }
}
