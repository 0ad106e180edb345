/*
 * Lays out only the last MAX_SHOW_COUNT items, each at the top and centred horizontally, as a
 * stack. Later positions are added later and are therefore drawn on top, and each card below is
 * scaled down and moved down by one step per level.
 */
package com.talvotia.mtx.transformer;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 层叠卡片布局：最后一项在最上层，下面最多 MAX_SHOW_COUNT - 1 张逐层缩小、下移。
 */
public class OverLayCardLayoutManager extends RecyclerView.LayoutManager {

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Every pass scraps all attached views first, so the stack is rebuilt from scratch each
        // time.
        detachAndScrapAttachedViews(recycler);
        int itemCount = getItemCount();
        // With 10 items and MAX_SHOW_COUNT 4, positions 6 to 9 are laid out; with 2 items, both
        // are.
        for (int position = Math.max(0, itemCount - CardConfig.MAX_SHOW_COUNT); position < itemCount; position++) {
            View view = recycler.getViewForPosition(position);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int width = getDecoratedMeasuredWidth(view);
            int left = (getWidth() - width) / 2;
            layoutDecoratedWithMargins(view, left, 0, left + width, getDecoratedMeasuredHeight(view));
            // The last item is level 0; level 2 gives scale 0.9 and a downward shift of 2 ×
            // TRANS_Y_GAP.
            int level = itemCount - position - 1;
            view.setScaleX(1 - CardConfig.SCALE_GAP * level);
            view.setScaleY(1 - CardConfig.SCALE_GAP * level);
            view.setTranslationY(CardConfig.TRANS_Y_GAP * level);
        }
    }
}
