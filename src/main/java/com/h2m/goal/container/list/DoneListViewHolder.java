/*
 * Binds one GoalData into a row showing its title, completion count, total progress read from the
 * database, and a colored bar. setData adds up getProgressForGoal for repeat indices 1 through
 * goal_repeat and formats the total by goal_type with a sign prefix. It then calls changeColor to
 * paint bgBar from goal_color. A tap on the row goes to the GoalClickListener with the adapter
 * position. The database is queried again on every bind, once per repeat.
 */
package com.h2m.goal.container.list;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.h2m.goal.MApp;
import com.h2m.goal.R;
import com.h2m.goal.container.listener.GoalClickListener;
import com.h2m.goal.manager.Definition;
import com.h2m.goal.manager.UtilManager;
import com.h2m.goal.model.Common.GoalData;

import java.text.DecimalFormat;
import java.util.Locale;

public class DoneListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    TextView textTitle, textRepeat, textProgress;
    View bgBar;
    public GoalClickListener clickListener;

    public DoneListViewHolder(View itemView, GoalClickListener clickListener) {
        super(itemView);
        this.clickListener = clickListener;
        itemView.setOnClickListener(this);
        initView(itemView);
        setBtnClickListener();
    }

    public void initView(View v) {
        textRepeat = v.findViewById(R.id.textRepeat);
        textTitle = v.findViewById(R.id.textTitle);
        textProgress = v.findViewById(R.id.textProgress);
        bgBar = v.findViewById(R.id.bgBar);

        MApp.getMAppContext().setNormalFontToView(textRepeat, textTitle);
        MApp.getMAppContext().setThinFontToView(textProgress);
    }

    @Override
    public void onClick(View view) {
        // getAdapterPosition may be RecyclerView.NO_POSITION (-1) if the row is no longer bound,
        // and that value is passed on unchanged.
        clickListener.onItemClick(getAdapterPosition());
    }

    public void setBtnClickListener(){ }

    public void setData(GoalData data, Context context){
        textTitle.setText(data.title);
        // A completion count of zero or less hides the count line.
        if(data.goal_complete > 0) {
            textRepeat.setVisibility(View.VISIBLE);
            // goal_complete 2 shows as "2 unit", or as "unit 2" when the device language is
            // Vietnamese.
            String repeat = data.goal_complete + " " + context.getString(R.string.goal_details_complete_unit);
            String lang = Locale.getDefault().getLanguage();
            if(lang.contentEquals("vi")){
                repeat = context.getString(R.string.goal_details_complete_unit) + " " + data.goal_complete;
            }
            textRepeat.setText(repeat);
        }
        else{
            textRepeat.setVisibility(View.GONE);
        }

        float progress = 0f;
        // Repeat indices are 1-based: goal_repeat 3 adds the progress of repeats 1, 2 and 3. A
        // goal_repeat of zero or less leaves the total at 0, which shows as "0" plus the unit with
        // no sign.
        for (int i = 0; i < data.goal_repeat; i++) {
            progress = progress + MApp.getMAppContext().getDatabase().getProgressForGoal(data.goal_id, i + 1);
        }

        if(data.goal_type == Definition.GOAL_TYPE_NUM){
            // The pattern keeps up to two decimals, so a total of -1234.567 shows as "- 1,234.57"
            // followed by the unit.
            DecimalFormat formatter = new DecimalFormat("###,###.##");

            String prefix = "";
            if(progress < 0){
                progress = -1 * progress;
                prefix = "- ";
            }
            else if(progress > 0){
                prefix = "+ ";
            }
            String prog = prefix + formatter.format(progress) + data.goal_unit;
            textProgress.setText(prog);
        }
        else if (data.goal_type == Definition.GOAL_TYPE_COUNT){
            DecimalFormat formatter = new DecimalFormat("###,###");

            String prefix = "";
            // The cast truncates toward zero, so a total of 4.8 shows as "+ 4".
            int prog = (int)progress;
            if(prog < 0){
                prog = -1 * prog;
                prefix = "- ";
            }
            else if(prog > 0){
                prefix = "+ ";
            }
            String proString = prefix + formatter.format(prog) + data.goal_unit;
            textProgress.setText(proString);
        }
        else if (data.goal_type == Definition.GOAL_TYPE_TIME){
            String prefix = "";
            int time = (int)progress;
            // The sign comes from the float total, so -0.5 shows "- " even though the truncated
            // time is 0.
            if(progress < 0){
                time = -1 * time;
                prefix = "- ";
            }
            else if(progress > 0){
                prefix = "+ ";
            }
            String prog = prefix;
            // With the hour unit, 90 minutes shows as "+ 1h 30min". With the minute unit the count
            // is shown as it is.
            if(data.goal_unit.contentEquals(context.getString(R.string.goal_add_goal_type_time_unit_min))){
                prog = prog + time + context.getString(R.string.goal_add_goal_type_time_unit_min);
            }
            else if(data.goal_unit.contentEquals(context.getString(R.string.goal_add_goal_type_time_unit_hour))){
                int hour = time/60;
                int min = (time)%60;
                if(hour > 0){
                    prog = prog + hour + context.getString(R.string.goal_add_goal_type_time_unit_hour) + " ";
                }
                if(min > 0){
                    prog = prog + min + context.getString(R.string.goal_add_goal_type_time_unit_min);
                }
            }
            else {
                // 3000 minutes gives 2 days (2880), then (120) / 60 = 2 hours and 0 minutes, so "+
                // 2 day 2 hour " is shown.
                int day = time/1440;
                int hour = (time%1440)/60;
                int min = (time)%60;
                if(day > 0){
                    prog = prog + day + context.getString(R.string.goal_add_goal_type_time_unit_day) + " ";
                }
                if(hour > 0){
                    prog = prog + hour + context.getString(R.string.goal_add_goal_type_time_unit_hour) + " ";
                }
                if(min > 0){
                    prog = prog + min + context.getString(R.string.goal_add_goal_type_time_unit_min);
                }
            }

            textProgress.setText(prog);
        }
        else{
            // Every other goal type is shown as a whole-number count with the unit.
            DecimalFormat formatter = new DecimalFormat("###,###");

            String prefix = "";
            int prog = (int)progress;
            if(prog < 0){
                prog = -1 * prog;
                prefix = "- ";
            }
            else if(prog > 0){
                prefix = "+ ";
            }
            String proString = prefix + formatter.format(prog) + data.goal_unit;
            textProgress.setText(proString);
        }

        changeColor(data.goal_color, context);
    }

    /**
     * Maps a Definition color constant to its color resource and paints bgBar with it. A value
     * that matches no case leaves the background unchanged, which on a recycled row is the
     * previous goal's color.
     */
    private void changeColor(int color, Context context){
        switch (color) {
            case Definition.COLOR_CATEGORY_RED_1:
                bgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_red_1));
                break;
            case Definition.COLOR_CATEGORY_RED_2:
                bgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_red_2));
                break;
            case Definition.COLOR_CATEGORY_RED_3:
                bgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_red_3));
                break;
            case Definition.COLOR_CATEGORY_RED_4:
                bgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_red_4));
                break;
            case Definition.COLOR_CATEGORY_YELLOW_1:
                bgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_yellow_1));
                break;
            case Definition.COLOR_CATEGORY_YELLOW_2:
                bgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_yellow_2));
                break;
            case Definition.COLOR_CATEGORY_YELLOW_3:
                bgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_yellow_3));
                break;
            case Definition.COLOR_CATEGORY_YELLOW_4:
                bgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_yellow_4));
                break;
            case Definition.COLOR_CATEGORY_GREEN_1:
                bgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_green_1));
                break;
            case Definition.COLOR_CATEGORY_GREEN_2:
                bgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_green_2));
                break;
            case Definition.COLOR_CATEGORY_GREEN_3:
                bgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_green_3));
                break;
            case Definition.COLOR_CATEGORY_GREEN_4:
                bgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_green_4));
                break;
            case Definition.COLOR_CATEGORY_BLUE_1:
                bgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_blue_1));
                break;
            case Definition.COLOR_CATEGORY_BLUE_2:
                bgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_blue_2));
                break;
            case Definition.COLOR_CATEGORY_BLUE_3:
                bgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_blue_3));
                break;
            case Definition.COLOR_CATEGORY_BLUE_4:
                bgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_blue_4));
                break;
            case Definition.COLOR_CATEGORY_PURPLE_1:
                bgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_purple_1));
                break;
            case Definition.COLOR_CATEGORY_PURPLE_2:
                bgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_purple_2));
                break;
            case Definition.COLOR_CATEGORY_PURPLE_3:
                bgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_purple_3));
                break;
            case Definition.COLOR_CATEGORY_PURPLE_4:
                bgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_purple_4));
                break;
            case Definition.COLOR_CATEGORY_BLACK_1:
                bgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_black_1));
                break;
            case Definition.COLOR_CATEGORY_BLACK_2:
                bgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_black_2));
                break;
            case Definition.COLOR_CATEGORY_BLACK_3:
                bgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_black_3));
                break;
            case Definition.COLOR_CATEGORY_BLACK_4:
                bgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_black_4));
                break;
        }
    }
}
