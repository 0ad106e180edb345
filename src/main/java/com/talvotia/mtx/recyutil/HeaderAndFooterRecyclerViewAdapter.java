/*
 * Wraps another RecyclerView adapter and places header views in front of its rows: positions 0 to
 * h-1 are headers, and position p ≥ h is inner row p - h. The observer that the constructor
 * registers on the inner adapter shifts every change notice by the header count and replays it on
 * this adapter, so callers keep notifying the inner adapter only. A header's view type is
 * Integer.MIN_VALUE plus its index, and onCreateViewHolder maps such a type back to the stored
 * view. Headers are never bound; only inner rows reach the inner adapter's bind methods.
 */
package com.talvotia.mtx.recyutil;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 给 RecyclerView 的适配器加头部：先是头部行，再是内部适配器的行。
 * 调用方只通知内部适配器，这里把它的变化加上头部数后转发出去。
 */
public class HeaderAndFooterRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //头部的 viewType 从这里起，避开内部适配器的类型
    private static final int TYPE_HEADER_VIEW = Integer.MIN_VALUE;

    /**
     * Creates and binds every row that is not a header.
     */
    private RecyclerView.Adapter<RecyclerView.ViewHolder> mInnerAdapter;
    /**
     * Headers in display order; index i sits at position i and has view type Integer.MIN_VALUE +
     * i.
     */
    private List<View> mHeaderViews = new ArrayList<>();

    /**
     * Each inner position is offset by the header count; with 2 headers, an inner insert at 3
     * becomes an insert at 5.
     */
    private RecyclerView.AdapterDataObserver mDataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart + getHeaderViewsCount(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // A range move is replayed one item at a time; with 1 header, moving 2 items from 0 to
            // 5 sends 1→6 and then 2→7.
            int headerViewsCount = getHeaderViewsCount();
            for (int i = 0; i < itemCount; i++) {
                notifyItemMoved(fromPosition + headerViewsCount + i, toPosition + headerViewsCount + i);
            }
        }
    };

    @SuppressWarnings("unchecked")
    public HeaderAndFooterRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
        mInnerAdapter = innerAdapter;
        mInnerAdapter.registerAdapterDataObserver(mDataObserver);
    }

    public void addHeaderView(View header) {
        mHeaderViews.add(header);
        // A full refresh, because adding a header shifts every inner row down by one position.
        notifyDataSetChanged();
    }

    public int getHeaderViewsCount() {
        return mHeaderViews.size();
    }

    public boolean isHeader(int position) {
        return position < getHeaderViewsCount();
    }

    @Override
    public int getItemCount() {
        return getHeaderViewsCount() + mInnerAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            // Position 1 gives Integer.MIN_VALUE + 1; each header gets its own type, so one
            // header's holder is never reused for another.
            return TYPE_HEADER_VIEW + position;
        }
        // Inner types pass through unchanged, so they must stay outside [MIN_VALUE, MIN_VALUE +
        // header count) or they would be taken for headers.
        return mInnerAdapter.getItemViewType(position - getHeaderViewsCount());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The range test recovers the header index; type MIN_VALUE + 1 selects
        // mHeaderViews.get(1).
        if (viewType >= TYPE_HEADER_VIEW && viewType < TYPE_HEADER_VIEW + getHeaderViewsCount()) {
            View header = mHeaderViews.get(viewType - TYPE_HEADER_VIEW);
            //用 null 作父布局填充的头部没有布局参数，撑满宽度
            if (header.getLayoutParams() == null) {
                header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // The holder wraps the stored header view itself, so each header view backs exactly
            // one holder.
            return new RecyclerView.ViewHolder(header) {
            };
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Header holders get no binding; their content is whatever the view had when it was added.
        if (!isHeader(position)) {
            mInnerAdapter.onBindViewHolder(holder, position - getHeaderViewsCount());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (!isHeader(position)) {
            // The payload variant applies the same skip for headers and the same position shift.
            mInnerAdapter.onBindViewHolder(holder, position - getHeaderViewsCount(), payloads);
        }
    }
}
