/*
 * Adapts an in-memory list of CategoryData to a RecyclerView, inflating listview_category_select
 * for each row and handing the same MainListClickListener to every CategorySelectListViewHolder it
 * creates. The add, clear, delete and replace methods change only the backing list and call no
 * notify method, so the caller has to notify the adapter afterwards for the rows on screen to
 * change.
 */
package com.h2m.goal.container.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.h2m.goal.R;
import com.h2m.goal.container.listener.MainListClickListener;
import com.h2m.goal.model.Common.CategoryData;

import java.util.ArrayList;
import java.util.List;

public class CategorySelectListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<CategoryData> categoryDataList = new ArrayList<>();
    public MainListClickListener clickListener;
    Context mContext;

    public CategorySelectListAdapter(Context mContext, MainListClickListener listener){
        this.clickListener = listener;
        this.mContext = mContext;
    }

    public void addData(CategoryData thisData){
        categoryDataList.add(thisData);
    }

    public void addList(List<CategoryData> thisDataList){
        categoryDataList.addAll(thisDataList);
    }

    public void addListAtFirst(List<CategoryData> thisDataList){
        categoryDataList.addAll(0,thisDataList);
    }

    public void clear(){
        categoryDataList.clear();
    }

    public void delData(CategoryData thisData){
        // List.remove(Object) drops only the first element that equals the argument and leaves the
        // list unchanged if none does.
        categoryDataList.remove(thisData);
    }

    public CategoryData getItem(int position){
        return categoryDataList.get(position);
    }

    @Override
    public int getItemCount() {
        return categoryDataList.size();
    }

    public void modifiedData(int position, CategoryData thisData){
        // Replaces the item at position: for [A, B, C], modifiedData(1, X) removes B to give [A,
        // C], then inserts X to give [A, X, C]. A position outside 0..size-1 throws from remove.
        categoryDataList.remove(position);
        categoryDataList.add(position,thisData);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder always builds a CategorySelectListViewHolder.
        if(categoryDataList.size() > 0) ((CategorySelectListViewHolder)holder).setData(categoryDataList.get(position),mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_category_select,parent,false);
        return new CategorySelectListViewHolder(v, clickListener);
    }
}
