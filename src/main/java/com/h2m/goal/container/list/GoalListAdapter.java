/*
 * Keeps an in-memory list of GoalData for a RecyclerView, inflates R.layout.listview_goal for each
 * row and passes each item, with one shared BaseCalendar and the context, to
 * GoalListViewHolder.setData. A long press on a row hands its holder to the drag listener; the
 * touch helper then calls onItemMove, which swaps two items, writes their exchanged goal_order
 * values to the database and swaps them in memory. The list-editing methods call no notify method,
 * so callers must notify the adapter after using them.
 */
package com.h2m.goal.container.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.h2m.goal.MApp;
import com.h2m.goal.R;
import com.h2m.goal.container.listener.GoalClickListener;
import com.h2m.goal.container.listener.GoalDragListener;
import com.h2m.goal.container.listener.GoalTouchHelperCallback;
import com.h2m.goal.manager.BaseCalendar;
import com.h2m.goal.model.Common.GoalData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoalListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements GoalTouchHelperCallback.OnItemMoveListener {

    public GoalClickListener clickListener = null;
    BaseCalendar baseCalendar;
    Context mContext;
    List<GoalData> goalDataList = new ArrayList<>();

    private final GoalDragListener dragListener;

    public GoalListAdapter(Context mContext, GoalClickListener listener, GoalDragListener dragListener) {
        this.clickListener = listener;
        this.dragListener = dragListener;
        // Built and initialised once here; every bound row reads its calendar and day data, so it
        // must be ready before the first bind.
        baseCalendar = new BaseCalendar();
        baseCalendar.initBaseCalendar();
        this.mContext = mContext;
    }

    public void addData(GoalData data) {
        goalDataList.add(data);
    }

    /**
     * index must be in 0..size-1, or remove throws IndexOutOfBoundsException.
     */
    public void addDataReplace(GoalData data, int index) {
        goalDataList.remove(index);
        goalDataList.add(index, data);
    }

    public void addList(List<GoalData> list) {
        goalDataList.addAll(list);
    }

    public void addListAtFirst(List<GoalData> list) {
        goalDataList.addAll(0, list);
    }

    public void clear() {
        goalDataList.clear();
    }

    public void delData(GoalData data) {
        goalDataList.remove(data);
    }

    /**
     * Returns the live list itself, so changes made through it also change what the adapter shows.
     */
    public List<GoalData> getAllData() {
        return goalDataList;
    }

    public GoalData getItem(int position) {
        return goalDataList.get(position);
    }

    @Override
    public int getItemCount() {
        return goalDataList.size();
    }

    @Override
    public long getItemId(int position) {
        return goalDataList.get(position).goal_id;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        GoalListViewHolder goalListViewHolder = (GoalListViewHolder) holder;

        // Set again on each bind because holders are recycled; returning false leaves the long
        // click unconsumed.
        goalListViewHolder.layoutGoalList.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                dragListener.onStartDrag(goalListViewHolder);
                return false;
            }
        });

        if (goalDataList.size() > 0) {
            goalListViewHolder.setData(goalDataList.get(position), baseCalendar, mContext);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.listview_goal, viewGroup, false);
        return new GoalListViewHolder(view, clickListener);
    }

    @Override
    public boolean onItemMove(int from_position, int to_position) {

        // After the swap, from is the item now at from_position and to is the one now at
        // to_position. E.g. A (order 1) at 0 and B (order 2) at 1, moved 0 to 1: the list becomes
        // B, A; B is written with order 1 and A with order 2, then the fields are swapped to
        // match. The database writes read the orders before that in-memory swap, so it must stay
        // after them.
        Collections.swap(goalDataList, from_position, to_position);
        notifyItemMoved(from_position, to_position);

        GoalData from = goalDataList.get(from_position);
        GoalData to = goalDataList.get(to_position);

        MApp.getMAppContext().getDatabase().updateGoal(from.goal_id, -1, -1, -1, null, -1, -1, -1, -1, -1, null, null, null, null, -1, null, to.goal_order, null, null);
        MApp.getMAppContext().getDatabase().updateGoal(to.goal_id, -1, -1, -1, null, -1, -1, -1, -1, -1, null, null, null, null, -1, null, from.goal_order, null, null);

        int order = from.goal_order;
        from.goal_order = to.goal_order;
        to.goal_order = order;

        if (to_position == goalDataList.size() - 1 || from_position == goalDataList.size() - 1) {
            notifyItemChanged(from_position);
            notifyItemChanged(to_position);
        }
        return true;
    }

    @Override
    public void onItemDismiss(int position) { }

}
