/*
 * Feeds GoalData to a reorderable RecyclerView of listview_goal_first rows and saves drag
 * reordering to the database. A long press on a row's layoutGoalList asks FGoalDragListener to
 * start a drag. GoalTouchHelperCallback then calls onItemMove for each step, which swaps the two
 * entries, writes both goals' new goal_order to the database and swaps the in-memory goal_order
 * values. One BaseCalendar, set up in the constructor, is shared by every bound row. Apart from
 * onItemMove, the list mutators send no change notifications.
 */
package com.h2m.goal.container.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.h2m.goal.MApp;
import com.h2m.goal.R;
import com.h2m.goal.container.listener.FGoalDragListener;
import com.h2m.goal.container.listener.GoalClickListener;
import com.h2m.goal.container.listener.GoalTouchHelperCallback;
import com.h2m.goal.manager.BaseCalendar;
import com.h2m.goal.model.Common.GoalData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FGoalListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements GoalTouchHelperCallback.OnItemMoveListener {
    BaseCalendar baseCalendar;

    List<GoalData> goalDataList = new ArrayList<>();
    public GoalClickListener clickListener;
    private final FGoalDragListener dragListener;
    Context mContext;

    public FGoalListAdapter(Context context, GoalClickListener cListener, FGoalDragListener fListener) {
        clickListener = cListener;
        dragListener = fListener;
        baseCalendar = new BaseCalendar();
        baseCalendar.initBaseCalendar();
        mContext = context;
    }

    public void addData(GoalData data){
        goalDataList.add(data);
    }

    public void addDataReplace(GoalData data, int position){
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_goal_first, parent, false);
        return new FGoalListViewHolder(view, clickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final FGoalListViewHolder goalListViewHolder = (FGoalListViewHolder) holder;
        // The listener is replaced on every bind, so it always refers to the holder being bound.
        // It returns false, which reports the long click as not consumed.
        goalListViewHolder.layoutGoalList.setOnLongClickListener(new View.OnLongClickListener(){
            @Override
            public boolean onLongClick(View view) {
                dragListener.onStartDrag(goalListViewHolder);
                return false;
            }
        });

        if(goalDataList.size() > 0){
            goalListViewHolder.setData(goalDataList.get(position), baseCalendar, mContext);
        }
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
    public void onItemDismiss(int position) {

    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        // After the swap, fromData is the goal that was at toPosition. For example, with A (order
        // 10) at 0 and B (order 20) at 1, moving 0 to 1 gives the list [B, A], fromData B and
        // toData A. B is written with order 10 and A with order 20.
        Collections.swap(goalDataList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);

        GoalData fromData = goalDataList.get(fromPosition);
        GoalData toData = goalDataList.get(toPosition);

        // Persist the swapped order of both goals; -1 / null leave the other columns unchanged
        MApp.getMAppContext().getDatabase().updateGoal(
                fromData.goal_id,
                -1, -1, -1,
                null, -1,
                -1, -1,
                -1, -1,
                null, null, null,
                null, -1,
                null, toData.goal_order,
                null, null);

        MApp.getMAppContext().getDatabase().updateGoal(
                toData.goal_id,
                -1, -1, -1,
                null, -1,
                -1, -1,
                -1, -1,
                null, null, null,
                null, -1,
                null, fromData.goal_order,
                null, null);

        // The in-memory swap comes after both database writes so that each write uses the orders
        // from before the swap. Swapping first would write each goal's unchanged order back.
        int order = fromData.goal_order;
        fromData.goal_order = toData.goal_order;
        toData.goal_order = order;

        // When the move involves the last row, both positions are also rebound. Other moves rely
        // on notifyItemMoved alone.
        if(toPosition == goalDataList.size() - 1 || fromPosition == goalDataList.size() - 1) {
            notifyItemChanged(fromPosition);
            notifyItemChanged(toPosition);
        }

        // Returning true tells the touch callback that the move was applied.
        return true;
    }
}
