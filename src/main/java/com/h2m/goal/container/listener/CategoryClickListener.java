package com.h2m.goal.container.listener;

import android.view.View;

/**
 * Row tap and delete button of the category edit list.
 */
public interface CategoryClickListener {
    void onItemClick(int position, View v);

    void onItemDelete(int position);
}
