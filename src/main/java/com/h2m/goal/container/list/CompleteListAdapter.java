/*
 * Supplies CompleteData records to a RecyclerView, inflating listview_record for each row and
 * passing this adapter's MainListClickListener to each new CompleteListViewHolder. The holder does
 * the formatting at bind time. The list methods do not notify the RecyclerView, so callers notify
 * after changing the data.
 */
package com.h2m.goal.container.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.h2m.goal.R;
import com.h2m.goal.container.listener.MainListClickListener;
import com.h2m.goal.model.Common.CompleteData;

import java.util.ArrayList;
import java.util.List;

public class CompleteListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<CompleteData> completeDataList = new ArrayList<>();
    public MainListClickListener clickListener;
    Context mContext;

    public CompleteListAdapter(Context mContext, MainListClickListener listener){
        this.clickListener = listener;
        this.mContext = mContext;
    }

    public void addData(CompleteData thisData){
        completeDataList.add(thisData);
    }

    public void addList(List<CompleteData> thisDataList){
        completeDataList.addAll(thisDataList);
    }

    public void addListAtFirst(List<CompleteData> thisDataList){
        completeDataList.addAll(0,thisDataList);
    }

    public void clear(){
        completeDataList.clear();
    }

    public void delData(CompleteData thisData){
        // Only the first element equal to thisData is removed; a missing item leaves the list as
        // it is.
        completeDataList.remove(thisData);
    }

    public CompleteData getItem(int position){
        return completeDataList.get(position);
    }

    @Override
    public int getItemCount() {
        return completeDataList.size();
    }

    public void modifiedData(int position, CompleteData thisData){
        // Keeps the index: [A, B, C] with modifiedData(1, X) becomes [A, C] after remove and [A,
        // X, C] after add.
        completeDataList.remove(position);
        completeDataList.add(position,thisData);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The empty-list guard and the cast rely on onCreateViewHolder making only
        // CompleteListViewHolder.
        if(completeDataList.size() > 0) ((CompleteListViewHolder)holder).setData(completeDataList.get(position),mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_record,parent,false);
        return new CompleteListViewHolder(v, clickListener);
    }
}
