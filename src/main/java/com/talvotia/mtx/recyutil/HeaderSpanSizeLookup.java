/*
 * Gives each position its grid width: a header position takes spanSize cells and every other
 * position takes one, so passing the grid's span count makes each header fill a whole row.
 */
package com.talvotia.mtx.recyutil;

import android.support.v7.widget.GridLayoutManager;

/**
 * 网格布局中头部行占满一整行，其余每项占一格
 */
public class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private HeaderAndFooterRecyclerViewAdapter adapter;
    private int mSpanSize;

    public HeaderSpanSizeLookup(HeaderAndFooterRecyclerViewAdapter adapter, int spanSize) {
        this.adapter = adapter;
        this.mSpanSize = spanSize;
    }

    @Override
    public int getSpanSize(int position) {
        return adapter.isHeader(position) ? mSpanSize : 1;
    }
}
