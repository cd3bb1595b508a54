package com.h2m.goal.container.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.h2m.goal.R;
import com.h2m.goal.container.listener.MainListClickListener;
import com.h2m.goal.model.Common.DayData;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the day cells of the goal calendar grid. None of the mutation methods call notify*, so
 * callers must notify the adapter after changing the list.
 */
public class GoalCalendarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    List<DayData> dayDataList = new ArrayList<>();
    public MainListClickListener clickListener;
    Context mContext;

    /**
     * @param context          Context
     * @param mainClickListener Main click listener
     **/
    public GoalCalendarAdapter(Context context, MainListClickListener mainClickListener){
        this.clickListener = mainClickListener;
        this.mContext = context;
    }

    /**
     * Add data
     *
     * @param data Day data
     **/
    public void addData(DayData data){
        dayDataList.add(data);
    }

    /**
     * @param data Day data
     * @param pos  Adapter position
     **/
    public void addDataReplace(DayData data, int pos){
        // pos must be an existing index. The item at pos is replaced, and the list size stays the
        // same.
        dayDataList.remove(pos);
        dayDataList.add(pos, data);
    }

    /**
     * Add data list
     *
     * @param data Day data
     **/
    public void addList(List<DayData> data){
        dayDataList.addAll(data);
    }

    /**
     * Add data list at the first of the list
     *
     * @param data Day data
     **/
    public void addListAtFirst(List<DayData> data){
        // Inserted items shift all existing positions up by the size of data.
        dayDataList.addAll(0, data);
    }

    /**
     * Clear data
     **/
    public void clear(){
        dayDataList.clear();
    }

    /**
     * Delete exist data
     *
     * @param data Day data
     **/
    public void delData(DayData data){
        dayDataList.remove(data);
    }

    /**
     * @param position Adapter position
     */
    @Override
    public long getItemId(int position){
        // Item ids come from day_id and take effect only if stable ids are enabled on this
        // adapter.
        return dayDataList.get(position).day_id;
    }

    /**
     * Get item count
     *
     * @return Item count
     */
    @Override
    public int getItemCount(){
        return dayDataList.size();
    }

    /**
     * Get all data
     *
     * @return Day data list
     **/
    public List<DayData> getAllData(){
        // Returns the backing list itself, so changes to it change what the adapter shows.
        return dayDataList;
    }

    /**
     * Get item by position
     *
     * @param position Position
     * @return Day data
     **/
    public DayData getItem(int position){
        return dayDataList.get(position);
    }

    /**
     * @param parent RecyclerView
     * @param viewType View type
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_calendar, parent, false);
        return new GoalCalendarViewHolder(view, clickListener);
    }

    /**
     * On bind view holder
     *
     * @param holder   View holder
     * @param position Adapter position
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
        // Binding is skipped while the list is empty.
        if(dayDataList.size() > 0){
            ((GoalCalendarViewHolder) holder).setData(dayDataList.get(position), mContext);
        }
    }
}
