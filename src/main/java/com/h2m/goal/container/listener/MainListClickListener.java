package com.h2m.goal.container.listener;

import android.view.View;

/**
 * Row tap in the plain lists; the position is the adapter position of the tapped row.
 */
public interface MainListClickListener {
    void onItemClick(int position, View v);
}
