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
 * Day cells of the calendar screen's month grid, drawn with the goal calendar's cell. Here state 1
 * means "this day has records", so it gets the complete mark instead of the failed one. The
 * mutators do not notify, so callers must notify after changing the list.
 */
public class CalendarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    List<DayData> dayDataList = new ArrayList<>();
    public MainListClickListener clickListener;
    Context mContext;

    public CalendarAdapter(Context context, MainListClickListener mainClickListener) {
        this.clickListener = mainClickListener;
        this.mContext = context;
    }

    public void addData(DayData data) {
        dayDataList.add(data);
    }

    public void clear() {
        dayDataList.clear();
    }

    public DayData getItem(int position) {
        return dayDataList.get(position);
    }

    @Override
    public int getItemCount() {
        return dayDataList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_calendar, parent, false);
        return new GoalCalendarViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GoalCalendarViewHolder viewHolderData = (GoalCalendarViewHolder) holder;
        DayData item = dayDataList.get(position);
        viewHolderData.setData(item, mContext);

        if (item.state == 1) {
            viewHolderData.imgCheck.setImageResource(R.drawable.complete);
        }
    }
}
