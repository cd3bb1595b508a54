/*
 * Supplies a RecyclerView with rows for CompleteData records kept in an in-memory list. Each row
 * comes from the today layout as a TodayListViewHolder sharing one GoalClickListener. Row ids come
 * from each record's complete_id. The mutators change only the list and never notify the
 * RecyclerView, so callers must issue a notify call afterwards. getAllData returns the live list
 * itself, so edits made through it change the adapter's contents directly.
 */
package com.h2m.goal.container.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.h2m.goal.R;
import com.h2m.goal.container.listener.GoalClickListener;
import com.h2m.goal.model.Common.CompleteData;

import java.util.ArrayList;
import java.util.List;

public class TodayListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public GoalClickListener clickListener;
    Context                  mContext;

    List<CompleteData> completeDataList = new ArrayList<>();

    public TodayListAdapter (Context context, GoalClickListener clickListener) {
        this.clickListener = clickListener;
        this.mContext      = context;
    }

    public void addData (CompleteData completeData) {
        completeDataList.add(completeData);
    }

    /**
     * The parameter shadows the field, so this. selects the adapter's own list as the target.
     */
    public void addList (List<CompleteData> completeDataList) {
        this.completeDataList.addAll(completeDataList);
    }

    public void addListAtFirst (List<CompleteData> completeDataList) {
        this.completeDataList.addAll(0, completeDataList);
    }

    public void clear () {
        this.completeDataList.clear();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_today, parent, false);

        return new TodayListViewHolder(v, clickListener);
    }

    @Override
    public void onBindViewHolder (RecyclerView.ViewHolder holder, int position) {

        // Skips binding when the list is empty; otherwise position indexes a valid element.
        if (completeDataList.size() > 0) {
            ((TodayListViewHolder) holder).setData(completeDataList.get(position), mContext);
        }
    }

    @Override
    public int getItemCount () {
        return completeDataList.size();
    }

    /**
     * Gives each row its complete_id as an id. RecyclerView uses this as a stable id only after
     * setHasStableIds(true) is called on the adapter, and in that case complete_id values must be
     * unique within the list.
     */
    @Override
    public long getItemId (int position) {
        return completeDataList.get(position).complete_id;
    }

    public void delData (CompleteData completeData) {
        completeDataList.remove(completeData);
    }

    /**
     * Replaces the item at position while keeping the list's size and order; position must lie
     * within 0..size-1 or the remove throws.
     */
    public void addDataReplace (CompleteData completeData, int position) {
        completeDataList.remove(position);
        completeDataList.add(position, completeData);
    }

    public CompleteData getItem (int position) {
        return completeDataList.get(position);
    }

    /**
     * Returns the adapter's own list, not a copy, so callers share its state.
     */
    public List<CompleteData> getAllData () {
        return completeDataList;
    }
}
