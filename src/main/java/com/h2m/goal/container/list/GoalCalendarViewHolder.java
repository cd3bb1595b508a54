/*
 * Binds one day cell of a month grid. setData shows the day text, colors it by weekday, draws a
 * background for the selected and today states, and picks a status icon from the cell's state. A
 * tap reports the adapter position and the tapped view to the MainListClickListener. initView,
 * called from the constructor, must run before setData because setData writes into the views it
 * finds.
 */
package com.h2m.goal.container.list;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.h2m.goal.MApp;
import com.h2m.goal.R;
import com.h2m.goal.container.listener.MainListClickListener;
import com.h2m.goal.manager.UtilManager;
import com.h2m.goal.model.Common.DayData;

public class GoalCalendarViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    /**
     * @param clickListener On click listener
     **/
    public MainListClickListener clickListener;

    RelativeLayout layoutDate;

    TextView textDate;

    ImageView imgCheck;

    /**
     * @param itemView      View
     * @param clickListener On click listener
     **/
    public GoalCalendarViewHolder(View itemView, MainListClickListener clickListener){
        super(itemView);
        //initial variable
        this.clickListener = clickListener;
        itemView.setOnClickListener(this);

        initView(itemView);
        setBtnClickListener();
    }

    /**
     * Initiate views
     *
     * @param view View
     **/
    public void initView(View view){
        layoutDate = view.findViewById(R.id.layoutDate);
        textDate = view.findViewById(R.id.textDate);
        imgCheck = view.findViewById(R.id.imgCheck);
        MApp.getMAppContext().setNormalFontToView(textDate);
    }

    /**
     * Set button click listener
     **/
    public void setBtnClickListener(){
    }

    /**
     * @param item    DayData
     * @param context Context
     **/
    public void setData(DayData item, Context context){
        textDate.setText(item.day);

        // State -1 hides the cell entirely, leaving an empty slot in the grid.
        if(item.state == -1){
            layoutDate.setVisibility(View.GONE);
            textDate.setVisibility(View.GONE);
            imgCheck.setVisibility(View.GONE);
        }else{
            layoutDate.setVisibility(View.VISIBLE);
            textDate.setVisibility(View.VISIBLE);
            imgCheck.setVisibility(View.VISIBLE);
            //Set text color by weekday
            textDate.setTextColor(UtilManager.getColor(context, R.color.color_white));
            // Weekday 0 is drawn in pink, 6 in blue and the rest in black text; since each branch
            // sets a color, a recycled cell never keeps the old one.
            if(item.weekday == 0){
                textDate.setTextColor(UtilManager.getColor(context, R.color.color_pink));
            }else if(item.weekday == 6){
                textDate.setTextColor(UtilManager.getColor(context, R.color.color_blue));
            }else{
                textDate.setTextColor(UtilManager.getColor(context, R.color.color_black_text));
            }
            //Set highlight selection
            if(item.is_selected && item.is_today){
                textDate.setBackgroundResource(R.drawable.today_selected);
            }else if(item.is_selected){
                textDate.setBackgroundResource(R.drawable.only_selected);
            }else if(item.is_today){
                textDate.setBackgroundResource(R.drawable.only_today);
            }else{
                textDate.setBackground(null);
            }
            //Set calendar status
            if(item.state == 0){
                // INVISIBLE keeps the icon's space so the dates stay aligned. State 1 shows the
                // failed icon, or its future variant; 2 shows incomplete and 3 shows complete. Any
                // other state leaves the icon visible with whatever image it already had.
                imgCheck.setVisibility(View.INVISIBLE);
            }else if(item.state == 1){
                imgCheck.setVisibility(View.VISIBLE);
                if(item.is_future){
                    imgCheck.setImageResource(R.drawable.failed_future);
                }else{
                    imgCheck.setImageResource(R.drawable.failed);
                }
            }else if(item.state == 2){
                imgCheck.setVisibility(View.VISIBLE);
                imgCheck.setImageResource(R.drawable.incomplete);
            }else if(item.state == 3){
                imgCheck.setVisibility(View.VISIBLE);
                imgCheck.setImageResource(R.drawable.complete);
            }
        }
    }

    /**
     * @param view View
     */
    @Override
    public void onClick(View view){
        clickListener.onItemClick(getAdapterPosition(), view);
    }
}
