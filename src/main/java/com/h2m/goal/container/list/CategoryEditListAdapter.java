package com.h2m.goal.container.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.h2m.goal.R;
import com.h2m.goal.container.listener.CategoryClickListener;
import com.h2m.goal.container.listener.CategoryDragListener;
import com.h2m.goal.container.listener.GoalTouchHelperCallback;
import com.h2m.goal.model.Common.CategoryData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Adapter for the category edit list. A touch on a row's sort button starts its drag; moves only
 * reorder this list, and the caller writes the order on confirm. The mutators do not notify
 * RecyclerView, so callers must notify after changing the data.
 */
public class CategoryEditListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements GoalTouchHelperCallback.OnItemMoveListener {
    List<CategoryData> categoryDataList = new ArrayList<>();
    public CategoryClickListener clickListener;
    Context mContext;

    private final CategoryDragListener dragListener;

    public CategoryEditListAdapter(Context mContext, CategoryClickListener listener, CategoryDragListener dragListener){
        this.clickListener = listener;
        this.dragListener = dragListener;
        this.mContext = mContext;
    }

    public void addData(CategoryData thisData){
        categoryDataList.add(thisData);
    }

    public void clear(){
        categoryDataList.clear();
    }

    public void delData(CategoryData thisData){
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
        // Index replace: the size stays the same; an out-of-range position throws.
        categoryDataList.remove(position);
        categoryDataList.add(position,thisData);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CategoryEditListViewHolder categoryHolder = (CategoryEditListViewHolder) holder;

        // The drag starts on touch-down, so the sort button works as a handle without a long
        // press.
        categoryHolder.btnSort.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    dragListener.onStartDrag(categoryHolder);
                }
                return false;
            }
        });

        // No category is a default one, so sort and delete are always shown.
        if(categoryDataList.size() > 0) categoryHolder.setData(categoryDataList.get(position), false, mContext);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_category_edit,parent,false);
        return new CategoryEditListViewHolder(v, clickListener);
    }

    @Override
    public boolean onItemMove(int from_position, int to_position) {
        Collections.swap(categoryDataList, from_position, to_position);
        notifyItemMoved(from_position, to_position);
        return true;
    }

    @Override
    public void onItemDismiss(int position) { }
}
