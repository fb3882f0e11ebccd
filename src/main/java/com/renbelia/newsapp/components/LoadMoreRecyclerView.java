/*
 * Extends RecyclerView so that scrolling down to the last adapter row calls the listener once; the
 * owner must call notifyMoreFinish when the load ends before another load can start.
 */
package com.renbelia.newsapp.components;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * RecyclerView that asks its listener for more rows when scrolled to the last row.
 */
public class LoadMoreRecyclerView extends RecyclerView {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    private LoadMoreListener mLoadMoreListener;
    /**
     * Off until setAutoLoadMoreEnable(true) is called, so no load fires by default.
     */
    private boolean mAutoLoadMore = false;
    /**
     * Set when a load is triggered and cleared only by notifyMoreFinish, which keeps repeated
     * scroll events from firing again.
     */
    private boolean mLoadingMore = false;
    private boolean mHasMore = true;

    public LoadMoreRecyclerView(Context context) {
        super(context);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setAutoLoadMoreEnable(boolean enable) {
        mAutoLoadMore = enable;
    }

    /**
     * Ends the running load; hasMore false stops further loads.
     */
    public void notifyMoreFinish(boolean hasMore) {
        mLoadingMore = false;
        mHasMore = hasMore;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (dy <= 0 || mLoadMoreListener == null || !mAutoLoadMore || mLoadingMore || !mHasMore
                || getAdapter() == null || getChildCount() == 0) {
            return;
        }
        View last = getChildAt(getChildCount() - 1);
        // The last attached child is the bottom visible row; with 20 items, a load fires when that
        // row sits at position 19.
        if (getChildAdapterPosition(last) == getAdapter().getItemCount() - 1) {
            mLoadingMore = true;
            mLoadMoreListener.onLoadMore();
        }
    }
}
