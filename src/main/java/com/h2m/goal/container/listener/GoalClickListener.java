package com.h2m.goal.container.listener;

/**
 * Row tap in the goal lists.
 */
public interface GoalClickListener {
    void onItemClick(int position);

    void onItemComplete(int position);

    void onItemUndo(int position);
}
