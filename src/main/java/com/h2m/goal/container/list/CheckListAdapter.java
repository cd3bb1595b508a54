/*
 * Backs a RecyclerView with a list of CheckData, inflating listview_check for each row and
 * building a CheckListViewHolder with this adapter's MainListClickListener. The data methods only
 * edit the list, so the owner must notify the adapter after calling them for the display to
 * follow.
 */
package com.h2m.goal.container.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.h2m.goal.R;
import com.h2m.goal.container.listener.MainListClickListener;
import com.h2m.goal.model.Common.CheckData;

import java.util.ArrayList;
import java.util.List;

public class CheckListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<CheckData> checkDataList = new ArrayList<>();
    public MainListClickListener clickListener;
    Context mContext;

    public CheckListAdapter(Context mContext, MainListClickListener listener){
        this.clickListener = listener;
        this.mContext = mContext;
    }

    public void addData(CheckData thisData){
        checkDataList.add(thisData);
    }

    public void addList(List<CheckData> thisDataList){
        checkDataList.addAll(thisDataList);
    }

    public void addListAtFirst(List<CheckData> thisDataList){
        checkDataList.addAll(0,thisDataList);
    }

    public void clear(){
        checkDataList.clear();
    }

    public void delData(CheckData thisData){
        // remove(Object) takes out only the first equal element, so a duplicate entry stays in the
        // list.
        checkDataList.remove(thisData);
    }

    public CheckData getItem(int position){
        return checkDataList.get(position);
    }

    @Override
    public int getItemCount() {
        return checkDataList.size();
    }

    public void modifiedData(int position, CheckData thisData){
        // Replaces in place: [A, B] with modifiedData(0, X) becomes [B], then [X, B]. A position
        // out of range throws IndexOutOfBoundsException.
        checkDataList.remove(position);
        checkDataList.add(position,thisData);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The size guard means an empty list binds nothing; the holder cast matches what
        // onCreateViewHolder returns.
        if(checkDataList.size() > 0) ((CheckListViewHolder)holder).setData(checkDataList.get(position),mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_check,parent,false);
        return new CheckListViewHolder(v, clickListener);
    }
}
