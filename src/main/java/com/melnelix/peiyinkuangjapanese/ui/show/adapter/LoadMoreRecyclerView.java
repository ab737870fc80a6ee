package com.melnelix.peiyinkuangjapanese.ui.show.adapter;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that asks its LoadMoreListener for the next page when it is scrolled to its last
 * item, while auto load-more is on, no load is running and the list has not reached its end.
 */
public class LoadMoreRecyclerView extends RecyclerView {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    private LoadMoreListener loadMoreListener;
    private boolean autoLoadMore;
    private boolean loadingMore;
    private boolean noData;

    public LoadMoreRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public LoadMoreRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (loadMoreListener == null || !autoLoadMore || loadingMore || noData || dy <= 0) return;
                LayoutManager manager = getLayoutManager();
                Adapter<?> adapter = getAdapter();
                if (!(manager instanceof LinearLayoutManager) || adapter == null) return;
                int last = ((LinearLayoutManager) manager).findLastVisibleItemPosition();
                if (last >= adapter.getItemCount() - 1) {
                    loadingMore = true;
                    loadMoreListener.onLoadMore();
                }
            }
        });
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setAutoLoadMoreEnable(boolean enable) {
        autoLoadMore = enable;
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    public void setIsNoData(boolean noData) {
        this.noData = noData;
    }

    /**
     * Ends a load: the list shows its new items and, with hasMore, may load again.
     */
    public void notifyMoreFinish(boolean hasMore) {
        autoLoadMore = hasMore;
        loadingMore = false;
        if (getAdapter() != null) getAdapter().notifyDataSetChanged();
    }
}
