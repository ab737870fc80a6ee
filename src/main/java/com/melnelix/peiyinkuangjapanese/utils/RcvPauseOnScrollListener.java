/*
 * Pauses an ImageLoader while a RecyclerView moves and resumes it when the list stops, so image
 * loading does not compete with scrolling. The two flags choose whether finger drags, flings or
 * both cause the pause.
 */
package com.melnelix.peiyinkuangjapanese.utils;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 列表滑动（pauseOnScroll）或快速滑动（pauseOnFling）时暂停加载图片，停下后恢复
 */
public class RcvPauseOnScrollListener extends RecyclerView.OnScrollListener {

    private final ImageLoader imageLoader;
    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;

    public RcvPauseOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
        this.imageLoader = imageLoader;
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        switch (newState) {
            // Idle resumes no matter which flags are set, so a pause from either kind of motion
            // ends once scrolling stops.
            case RecyclerView.SCROLL_STATE_IDLE:
                imageLoader.resume();
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
                if (pauseOnScroll) {
                    imageLoader.pause();
                }
                break;
            // SETTLING is the coasting after a fling, or a smooth scroll started by code.
            case RecyclerView.SCROLL_STATE_SETTLING:
                if (pauseOnFling) {
                    imageLoader.pause();
                }
                break;
        }
    }
}
