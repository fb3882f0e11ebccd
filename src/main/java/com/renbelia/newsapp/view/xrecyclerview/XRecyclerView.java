/*
 * RecyclerView that puts a list of header views before the rows of the adapter passed to
 * setAdapter. That adapter is wrapped in WrapAdapter, which maps each position past the headers
 * back to an inner position, and DataObserver relays the inner adapter's change events to the
 * wrapper with the header count added. Header i uses view type 100000 + i and is handed out as an
 * existing view, not inflated. The pull-refresh and load-more flags are only stored by their
 * setters; this class never reads them.
 */
package com.renbelia.newsapp.view.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView with header views shown before the adapter's rows. The adapter given to
 * setAdapter is wrapped; its change notifications are passed on to the wrapper, shifted by the
 * number of headers.
 */
public class XRecyclerView extends RecyclerView {

    // Header i gets the view type HEADER_TYPE_BASE + i, far from the types of the inner adapter
    private static final int HEADER_TYPE_BASE = 100000;

    /**
     * Order here is display order, with header 0 at position 0.
     */
    private final List<View> mHeaderViews = new ArrayList<>();
    private WrapAdapter mWrapAdapter;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    /**
     * A single observer instance, so setAdapter can unregister it from the old inner adapter.
     */
    private final AdapterDataObserver mDataObserver = new DataObserver();

    public XRecyclerView(Context context) {
        super(context);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View view) {
        mHeaderViews.add(view);
        // A full refresh, since adding a header shifts every inner row's position by one.
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Without this, the old adapter's changes would still reach the new wrapper, because
        // DataObserver always notifies the current mWrapAdapter.
        if (mWrapAdapter != null) {
            mWrapAdapter.adapter.unregisterAdapterDataObserver(mDataObserver);
        }
        mWrapAdapter = new WrapAdapter(adapter);
        super.setAdapter(mWrapAdapter);
        // Registered on the inner adapter, not the wrapper, so its notifications arrive in inner
        // positions and get shifted.
        adapter.registerAdapterDataObserver(mDataObserver);
    }

    private class DataObserver extends AdapterDataObserver {
        @Override
        public void onChanged() {
            mWrapAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // With 2 headers, a change at inner position 3 is reported at wrapper position 5.
            mWrapAdapter.notifyItemRangeChanged(positionStart + mHeaderViews.size(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            mWrapAdapter.notifyItemRangeChanged(positionStart + mHeaderViews.size(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            mWrapAdapter.notifyItemRangeInserted(positionStart + mHeaderViews.size(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            mWrapAdapter.notifyItemRangeRemoved(positionStart + mHeaderViews.size(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // RecyclerView's own notifyItemMoved reaches observers with an itemCount of 1, so
            // moving one shifted item covers it.
            mWrapAdapter.notifyItemMoved(fromPosition + mHeaderViews.size(), toPosition + mHeaderViews.size());
        }
    }

    private class WrapAdapter extends Adapter<ViewHolder> {

        private final Adapter adapter;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
        }

        /**
         * With 2 headers, positions 0 and 1 are headers and position 2 is inner row 0.
         */
        private boolean isHeader(int position) {
            return position < mHeaderViews.size();
        }

        @Override
        public int getItemCount() {
            return mHeaderViews.size() + adapter.getItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            if (isHeader(position)) {
                // The type encodes the header's index, so onCreateViewHolder can tell which header
                // view to return.
                return HEADER_TYPE_BASE + position;
            }
            return adapter.getItemViewType(position - mHeaderViews.size());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inner view types from 100000 to 100000 + header count - 1 would be taken for headers
            // here; all other types go to the inner adapter.
            int headerIndex = viewType - HEADER_TYPE_BASE;
            if (headerIndex >= 0 && headerIndex < mHeaderViews.size()) {
                View header = mHeaderViews.get(headerIndex);
                // Headers without params get full width and wrapped height.
                if (header.getLayoutParams() == null) {
                    header.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                // The same view object is returned each time its type is created, so each header
                // is shown once.
                return new HeaderViewHolder(header);
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Header holders need no binding, since their views are already built.
            if (!isHeader(position)) {
                adapter.onBindViewHolder(holder, position - mHeaderViews.size());
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (!isHeader(position)) {
                // The payload form, used for partial rebinds after notifyItemRangeChanged with a
                // payload.
                adapter.onBindViewHolder(holder, position - mHeaderViews.size(), payloads);
            }
        }
    }

    /**
     * A plain holder whose itemView is the header view.
     */
    private static class HeaderViewHolder extends ViewHolder {
        HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
