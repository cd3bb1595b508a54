/*
 * Holds an in-memory list of GoalData and feeds it to a RecyclerView. Rows are inflated from
 * listview_done as DoneListViewHolder, and each one gets its item plus the stored Context through
 * setData. The mutators change only the list and send no change notification, so the caller has to
 * notify the adapter afterwards. getAllData returns the live list itself, not a copy.
 */
package com.h2m.goal.container.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.h2m.goal.R;
import com.h2m.goal.container.listener.GoalClickListener;
import com.h2m.goal.model.Common.GoalData;

import java.util.ArrayList;
import java.util.List;

public class DoneListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    List<GoalData> goalDataList = new ArrayList<>();
    public GoalClickListener clickListener;
    Context mContext;

    public DoneListAdapter(Context context, GoalClickListener cListener) {
        clickListener = cListener;
        mContext = context;
    }

    public void addData(GoalData data){
        goalDataList.add(data);
    }

    public void addDataReplace(GoalData data, int position){
        // The item at position is replaced in place. A position outside 0..size-1 throws
        // IndexOutOfBoundsException from remove.
        goalDataList.remove(position);
        goalDataList.add(position, data);
    }

    public void addList(List<GoalData> dataList){
        goalDataList.addAll(dataList);
    }

    public void addListAtFirst(List<GoalData> dataList){
        goalDataList.addAll(0, dataList);
    }

    public void clear(){
        goalDataList.clear();
    }

    public void delData(GoalData data){
        // Removes only the first element that equals data, and does nothing if there is no match.
        goalDataList.remove(data);
    }

    public List<GoalData> getAllData(){
        return goalDataList;
    }

    public GoalData getItem(int position){
        return goalDataList.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_done, parent, false);
        return new DoneListViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // This guard skips binding when the list is empty.
        if(goalDataList.size() > 0) {
            GoalData data = goalDataList.get(position);

            ((DoneListViewHolder) holder).setData(data, mContext);
        }
    }

    @Override
    public int getItemCount() {
        return goalDataList.size();
    }

    @Override
    public long getItemId(int position) {
        // Returns goal_id as the row id. RecyclerView uses it only when setHasStableIds(true) has
        // been set on the adapter.
        return goalDataList.get(position).goal_id;
    }
}
