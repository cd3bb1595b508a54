/*
 * Supplies a RecyclerView with one row per GoalData held in an in-memory list. Each row is
 * inflated from the restore layout and wrapped in a RestoreListViewHolder that receives the
 * adapter's click listener. None of the mutators below calls a notify method, so after changing
 * the list a caller must notify the RecyclerView itself before the display updates.
 */
package com.h2m.goal.container.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.h2m.goal.R;
import com.h2m.goal.container.listener.MainListClickListener;
import com.h2m.goal.model.Common.GoalData;

import java.util.ArrayList;
import java.util.List;

public class RestoreListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Passed unchanged to every holder created below, so all rows report clicks to this one
     * listener.
     */
    public MainListClickListener clickListener;
    Context                      mContext;

    List<GoalData> goalDataList = new ArrayList<>();

    public RestoreListAdapter (Context context, MainListClickListener clickListener) {
        this.clickListener = clickListener;
        this.mContext      = context;
    }

    public void addData (GoalData goalData) {
        goalDataList.add(goalData);
    }

    public void addList (List<GoalData> goalData) {
        goalDataList.addAll(goalData);
    }

    public void addListAtFirst (List<GoalData> goalData) {
        goalDataList.addAll(0, goalData);
    }

    public void clear () {
        goalDataList.clear();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_restore, parent, false);

        return new RestoreListViewHolder(v, clickListener);
    }

    @Override
    public void onBindViewHolder (RecyclerView.ViewHolder holder, int position) {

        // Skips binding when the list is empty; otherwise position comes from getItemCount and
        // indexes a valid element.
        if (goalDataList.size() > 0) {

            ((RestoreListViewHolder) holder).setData(goalDataList.get(position), mContext);
        }
    }

    @Override
    public int getItemCount () {
        return goalDataList.size();
    }

    public void delData (GoalData goalData) {
        goalDataList.remove(goalData);
    }

    /**
     * Removing and then inserting at the same index keeps the size and order, so replacing index 2
     * of five items leaves the new item third. Any index outside 0..size-1 throws.
     */
    public void modifiedData (int index, GoalData goalData) {
        goalDataList.remove(index);
        goalDataList.add(index, goalData);
    }

    public GoalData getItem (int index) {
        return goalDataList.get(index);
    }
}
