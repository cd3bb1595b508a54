package com.h2m.goal.manager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * Detaches the drawables of a closed screen's views so they can be collected sooner. Bitmaps are
 * not recycled: they may still be shared through the resource or Glide caches.
 */
public class RecycleUtils {

    private RecycleUtils() {}

    public static void recursiveRecycle(View root) {
        if (root == null) {
            return;
        }

        root.setBackground(null);

        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                recursiveRecycle(group.getChildAt(i));
            }

            // AdapterView does not support removeAllViews.
            if (!(root instanceof AdapterView)) {
                group.removeAllViews();
            }
        }

        if (root instanceof ImageView) {
            ((ImageView) root).setImageDrawable(null);
        }
    }
}
