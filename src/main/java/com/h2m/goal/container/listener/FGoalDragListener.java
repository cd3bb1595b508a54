package com.h2m.goal.container.listener;

import com.h2m.goal.container.list.FGoalListViewHolder;

/**
 * Asks the screen's ItemTouchHelper to start dragging the given row.
 */
public interface FGoalDragListener {
    void onStartDrag(FGoalListViewHolder holder);
}
