package com.talvotia.mtx.view;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Implementation of the {@link ItemTouchHelper.Callback} class.
 */
public class MySimpleCallback extends ItemTouchHelper.Callback {

	@Override
	public int getMovementFlags(RecyclerView recyclerView,
			ViewHolder viewHolder) {
		final int dragFlags = 0;
		final int swipeFlags = ItemTouchHelper.LEFT;
		return makeMovementFlags(dragFlags, swipeFlags);
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, ViewHolder viewHolder,
			ViewHolder target) {
		// Drag flags are 0, so this is never used to reorder rows.
		return false;
	}

	@Override
	public void onSwiped(ViewHolder viewHolder, int direction) {
	}

	// 滑动时条目不随手指移动
	@Override
	public void onChildDraw(Canvas c, RecyclerView recyclerView,
			ViewHolder viewHolder, float dX, float dY, int actionState,
			boolean isCurrentlyActive) {
		// Only the swipe state is drawn; for other states super is skipped. The forced dX of 0 and
		// the false active flag keep the row in place.
		if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
			viewHolder.itemView.setTranslationX(0);
			dX = 0;
			super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState,
					false);
		}
	}
}
