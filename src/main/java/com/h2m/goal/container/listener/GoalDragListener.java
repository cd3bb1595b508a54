package com.h2m.goal.container.listener;

import com.h2m.goal.container.list.GoalListViewHolder;

/**
 * Asks the screen's ItemTouchHelper to start dragging the given row.
 */
public interface GoalDragListener {
    void onStartDrag(GoalListViewHolder viewHolder);
}
