/*
 * Holds DoneData items for a RecyclerView, inflating listview_done_detail for each row and giving
 * every DoneDetailListViewHolder this adapter's GoalClickListener. getItemId maps a position to
 * the item's done_id, and getAllData exposes the backing list itself. Changes to the data are not
 * announced to the RecyclerView here, so the caller notifies after editing.
 */
package com.h2m.goal.container.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.h2m.goal.R;
import com.h2m.goal.container.listener.GoalClickListener;
import com.h2m.goal.model.Common.DoneData;

import java.util.ArrayList;
import java.util.List;

public class DoneDetailListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<DoneData> doneDataList = new ArrayList<>();
    public GoalClickListener clickListener;
    Context mContext;

    public DoneDetailListAdapter(Context mContext, GoalClickListener listener){
        this.clickListener = listener;
        this.mContext = mContext;
    }

    public void addData(DoneData thisData){
        doneDataList.add(thisData);
    }

    /**
     * Puts thisData at position in place of the old item: [A, B, C] with position 0 becomes [B,
     * C], then [X, B, C]. An out-of-range position throws from remove.
     */
    public void addDataReplace(DoneData thisData, int position) {
        doneDataList.remove(position);
        doneDataList.add(position, thisData);
    }

    public void addList(List<DoneData> thisDataList){
        doneDataList.addAll(thisDataList);
    }

    public void addListAtFirst(List<DoneData> thisDataList){
        doneDataList.addAll(0,thisDataList);
    }

    public void clear(){
        doneDataList.clear();
    }

    public void delData(DoneData thisData){
        doneDataList.remove(thisData);
    }

    /**
     * Returns the adapter's own list, not a copy, so a caller that edits it changes what the
     * adapter shows.
     */
    public List<DoneData> getAllData() { return doneDataList; }

    public DoneData getItem(int position){
        return doneDataList.get(position);
    }

    @Override
    public int getItemCount() {
        return doneDataList.size();
    }

    @Override
    public long getItemId(int position) {
        // RecyclerView uses this value as the item's ID when stable IDs are enabled on the
        // adapter.
        return doneDataList.get(position).done_id;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The empty-list guard and the cast rely on onCreateViewHolder always creating a
        // DoneDetailListViewHolder.
        if(doneDataList.size() > 0) ((DoneDetailListViewHolder)holder).setData(doneDataList.get(position), mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_done_detail,parent,false);
        return new DoneDetailListViewHolder(v, clickListener);
    }
}
