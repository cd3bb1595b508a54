package com.h2m.goal.container.listener;

import com.h2m.goal.container.list.CategoryEditListViewHolder;

/**
 * Asks the screen's ItemTouchHelper to start dragging the given row.
 */
public interface CategoryDragListener {
    void onStartDrag(CategoryEditListViewHolder viewHolder);
}
