/*
 * Holds BackgroundData rows in insertion order and binds each to a BackgroundListViewHolder
 * inflated from listview_background. A tap goes from the holder straight to the shared
 * clickListener with its adapter position, and the caller turns that position back into data
 * through getItem, so the list must not change between binding and the tap.
 */
package com.h2m.goal.container.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.h2m.goal.R;
import com.h2m.goal.container.listener.MainListClickListener;
import com.h2m.goal.model.Common.BackgroundData;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the bundled backgrounds; item ids are the bg_id, so stable ids can be turned on. The
 * mutators do not notify, so callers must notify after changing the list.
 */
public class BackgroundListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<BackgroundData> bgDataList = new ArrayList<>();
    public MainListClickListener clickListener;
    Context mContext;

    public BackgroundListAdapter(Context context, MainListClickListener clickListener) {
        this.clickListener = clickListener;
        this.mContext = context;
    }

    public void addData(BackgroundData data) {
        bgDataList.add(data);
    }

    public void clear() {
        bgDataList.clear();
    }

    public BackgroundData getItem(int position) {
        // Throws IndexOutOfBoundsException for any position outside 0..size-1, including the -1
        // that getAdapterPosition reports for a row being removed.
        return bgDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The int bg_id widens to long; two rows with the same bg_id would share one item id.
        return bgDataList.get(position).bg_id;
    }

    @Override
    public int getItemCount() {
        return bgDataList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_background, parent, false);
        return new BackgroundListViewHolder(v, clickListener);
    }

    /**
     * The cast holds because onCreateViewHolder builds only BackgroundListViewHolder, whatever the
     * viewType.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BackgroundListViewHolder) holder).setData(bgDataList.get(position), mContext);
    }
}
