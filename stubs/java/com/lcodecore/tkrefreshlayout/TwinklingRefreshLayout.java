// Stand-in for TwinklingRefreshLayout (com.lcodecore:tkrefreshlayout, not served), over androidx SwipeRefreshLayout.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull down to refresh (SwipeRefreshLayout's gesture and spinner); scrolling the list to its end
 * loads more, once, until finishLoadmore.
 */
public class TwinklingRefreshLayout extends SwipeRefreshLayout {
    private RefreshListenerAdapter listener;
    private boolean enableLoadmore = true;
    private boolean loadingMore;
    private View targetView;
    private View watchedView;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnRefreshListener(() -> {
            if (listener != null) {
                listener.onRefresh(this);
            }
        });
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    /** Shows the spinner and refreshes, as a pull does: the listener hears of it after the caller returns. */
    public void startRefresh() {
        if (!isEnabled() || isRefreshing()) {
            return;
        }
        setRefreshing(true);
        post(() -> {
            if (listener != null) {
                listener.onRefresh(this);
            }
        });
    }

    public void finishRefreshing() {
        setRefreshing(false);
    }

    public void finishLoadmore() {
        loadingMore = false;
    }

    public void onFinishLoadMore() {
        finishLoadmore();
    }

    public void setEnableRefresh(boolean enable) {
        setEnabled(enable);
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    /** Reaching the end always loads more here: there is no pull-up gesture to wait for. */
    public void setAutoLoadMore(boolean auto) {
    }

    /** SwipeRefreshLayout's spinner always floats over the list. */
    public void setFloatRefresh(boolean floatRefresh) {
    }

    /** SwipeRefreshLayout has no overscroll effect, so these three options change nothing. */
    public void setEnableOverScroll(boolean enable) {
    }

    public void setOverScrollTopShow(boolean show) {
    }

    public void setOverScrollRefreshShow(boolean show) {
    }

    /** SwipeRefreshLayout draws its own spinner; a custom header is not shown. */
    public void setHeaderView(IHeaderView headerView) {
    }

    /** The scrolling view (possibly nested deeper) that decides when a pull refreshes or loads more. */
    public void setTargetView(View target) {
        targetView = target;
        setOnChildScrollUpCallback((parent, child) -> target.canScrollVertically(-1));
        watch(target);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (targetView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (!(child instanceof ImageView)) { // the spinner is SwipeRefreshLayout's ImageView child
                    watch(child);
                    break;
                }
            }
        }
    }

    private void watch(View view) {
        if (view == watchedView) {
            return;
        }
        watchedView = view;
        if (view instanceof RecyclerView) {
            ((RecyclerView) view).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0 && recyclerView == watchedView) {
                        checkLoadMore(recyclerView);
                    }
                }
            });
        } else {
            view.setOnScrollChangeListener((v, x, y, oldX, oldY) -> checkLoadMore(v));
        }
    }

    private void checkLoadMore(View view) {
        if (enableLoadmore && listener != null && !loadingMore && !isRefreshing()
                && !view.canScrollVertically(1) && view.canScrollVertically(-1)) {
            loadingMore = true;
            listener.onLoadMore(this);
        }
    }
}
