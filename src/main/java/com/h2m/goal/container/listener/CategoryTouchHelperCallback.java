package com.h2m.goal.container.listener;

/**
 * Up/down reordering of the category edit list, as for the goal lists. The adapter only moves its
 * rows; the new order is written when the manage screen is confirmed.
 */
public class CategoryTouchHelperCallback extends GoalTouchHelperCallback {

    public CategoryTouchHelperCallback(OnItemMoveListener listener) {
        super(listener);
    }
}
