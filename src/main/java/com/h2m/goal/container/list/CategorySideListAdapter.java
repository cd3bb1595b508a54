/*
 * Feeds a RecyclerView from its own list of CategoryData, inflating listview_side_category_select
 * per row and creating a CategorySideListViewHolder that shares this adapter's
 * MainListClickListener. Its mutators edit only the list and never notify the RecyclerView, so
 * callers must call a notify method themselves once they change the data.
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

public class CategorySideListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<CategoryData> categoryDataList = new ArrayList<>();
    public MainListClickListener clickListener;
    Context mContext;

    public CategorySideListAdapter(Context mContext, MainListClickListener listener){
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
        // Removes the first element that equals thisData; an item that is not in the list is
        // ignored.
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
        // Swaps in thisData at the same index: with [A, B, C] and position 2, remove gives [A, B]
        // and add gives [A, B, X]. The position must be in 0..size-1, or remove throws.
        categoryDataList.remove(position);
        categoryDataList.add(position,thisData);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The size check skips binding when the list is empty; the cast relies on
        // onCreateViewHolder always returning a CategorySideListViewHolder.
        if(categoryDataList.size() > 0) ((CategorySideListViewHolder)holder).setData(categoryDataList.get(position),mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_side_category_select,parent,false);
        return new CategorySideListViewHolder(v, clickListener);
    }
}
