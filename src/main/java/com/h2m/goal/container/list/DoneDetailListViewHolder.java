/*
 * Binds one DoneData record into a list row: a date range, a repeat number, a signed progress
 * record, and a colored state label. The constructor looks up the four text views and sends a tap
 * on the whole row to the GoalClickListener with the row's adapter position. setData picks the
 * progress format from the shared DataManager.goalData.goal_type rather than from the record, so
 * that field must be set before rows are bound. For time goals the progress is read as a count of
 * minutes and split into days, hours and minutes.
 */
package com.h2m.goal.container.list;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.h2m.goal.MApp;
import com.h2m.goal.R;
import com.h2m.goal.container.listener.GoalClickListener;
import com.h2m.goal.manager.DataManager;
import com.h2m.goal.manager.Definition;
import com.h2m.goal.manager.UtilManager;
import com.h2m.goal.model.Common.DoneData;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DoneDetailListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    TextView textDate, textRepeat, textRecord, textState;
    public GoalClickListener clickListener;

    public DoneDetailListViewHolder(View itemView, GoalClickListener clickListener) {
        super(itemView);
        this.clickListener = clickListener;
        itemView.setOnClickListener(this);
        initView(itemView);
        setBtnClickListener();
    }

    public void initView(View v) {
        textDate = v.findViewById(R.id.textDate);
        textRepeat = v.findViewById(R.id.textRepeat);
        textRecord = v.findViewById(R.id.textRecord);
        textState = v.findViewById(R.id.textState);

        MApp.getMAppContext().setNormalFontToView(textRepeat, textRecord, textState);
    }

    @Override
    public void onClick(View view) {
        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row has no adapter
        // position, and the listener receives that value unchanged.
        clickListener.onItemClick(getAdapterPosition());
    }

    /**
     * Empty; it is called once from the constructor, after initView.
     */
    public void setBtnClickListener(){ }

    public void setData(DoneData data, Context context){
        //Date
        if(data.start_date != null && data.start_date.length() > 0) {
            // Parsing and then formatting with the same pattern rewrites the stored text as
            // yyyy-MM-dd: single-digit months and days come back zero-padded, and any text after
            // the date, such as a time of day, is dropped because parse(String) need not consume
            // the whole string.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            String start_date = "", end_date = "";
            try {
                // If parsing fails, start_date stays empty and the row shows only " ~ " followed
                // by the end date.
                Date sDate = sdf.parse(data.start_date);
                start_date = sdf.format(sDate);
            } catch (ParseException e) {
            }
            try {
                Date eDate = sdf.parse(data.end_date);
                end_date = sdf.format(eDate);
            } catch (ParseException e) {
            }

            String dates = start_date + " ~ " + end_date;
            textDate.setText(dates);
            textDate.setVisibility(View.VISIBLE);
        }
        else{
            // A null or empty start_date hides the whole date line, even when end_date holds a
            // value.
            textDate.setVisibility(View.GONE);
        }

        //Repeat
        String repeat = data.done_id + " " + context.getString(R.string.goal_details_repeat_unit);
        // In a Vietnamese locale the unit comes before the number: done_id 3 shows as "unit 3"
        // instead of "3 unit".
        String lang = Locale.getDefault().getLanguage();
        if(lang.contentEquals("vi")){
            repeat = context.getString(R.string.goal_details_repeat_unit) + " " + data.done_id;
        }
        textRepeat.setText(repeat);

        if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_NUM){
            // This pattern groups thousands and keeps at most two decimals, so 1234.5 shows as
            // "1,234.5". The sign is written as a separate prefix: -2.5 becomes "- 2.5" followed
            // by the unit, and zero gets no prefix.
            DecimalFormat formatter = new DecimalFormat("###,###.##");

            String prefix = "";
            float pro = data.progress;
            if(pro < 0){
                pro = -1 * pro;
                prefix = "- ";
            }
            else if(pro > 0){
                prefix = "+ ";
            }
            String progress = prefix + formatter.format(pro) + data.goal_unit;
            textRecord.setText(progress);
        }
        else if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_COUNT){
            DecimalFormat formatter = new DecimalFormat("###,###");

            String prefix = "";
            // The cast truncates toward zero, so 2.9 shows as "+ 2", and -0.5 becomes 0 with no
            // prefix.
            int pro = (int)data.progress;
            if(pro < 0){
                pro = -1 * pro;
                prefix = "- ";
            }
            else if(pro > 0){
                prefix = "+ ";
            }
            String progress = prefix + formatter.format(pro) + data.goal_unit;
            textRecord.setText(progress);
        }
        else if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_TIME){
            String prefix = "";
            int time = (int)data.progress;
            // Here the sign comes from the float, not from the truncated int, so -0.5 gives time 0
            // with prefix "- ".
            if(data.progress < 0){
                time = -1 * time;
                prefix = "- ";
            }
            else if(data.progress > 0){
                prefix = "+ ";
            }
            String progress = prefix;
            // With the minute unit the raw minute count is shown. With the hour unit, 135 shows as
            // "2h 15min". An exact 120 shows as "2h " with a trailing space, and 0 leaves only the
            // prefix.
            if(data.goal_unit.contentEquals(context.getString(R.string.goal_add_goal_type_time_unit_min))){
                progress = progress + time + context.getString(R.string.goal_add_goal_type_time_unit_min);
            }
            else if(data.goal_unit.contentEquals(context.getString(R.string.goal_add_goal_type_time_unit_hour))){
                int hour = time/60;
                int min = (time)%60;
                if(hour > 0){
                    progress = progress + hour + context.getString(R.string.goal_add_goal_type_time_unit_hour) + " ";
                }
                if(min > 0){
                    progress = progress + min + context.getString(R.string.goal_add_goal_type_time_unit_min);
                }
            }
            else {
                // Any other unit splits the minutes into days: 1500 gives 1 day, (1500 % 1440) /
                // 60 = 1 hour and 0 minutes, so "1 day 1 hour " is shown with no minute part.
                int day = time/1440;
                int hour = (time%1440)/60;
                int min = (time)%60;
                if(day > 0){
                    progress = progress + day + context.getString(R.string.goal_add_goal_type_time_unit_day) + " ";
                }
                if(hour > 0){
                    progress = progress + hour + context.getString(R.string.goal_add_goal_type_time_unit_hour) + " ";
                }
                if(min > 0){
                    progress = progress + min + context.getString(R.string.goal_add_goal_type_time_unit_min);
                }
            }

            textRecord.setText(progress);
        }
        else if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_CALENDAR){
            DecimalFormat formatter = new DecimalFormat("###,###");

            String prefix = "";
            int pro = (int)data.progress;
            if(pro < 0){
                pro = -1 * pro;
                prefix = "- ";
            }
            else if(pro > 0){
                prefix = "+ ";
            }
            String progress = prefix + formatter.format(pro) + data.goal_unit;
            textRecord.setText(progress);
        }
        else{
            // For the remaining goal types, any positive progress counts as complete; zero or
            // negative counts as failed.
            if(data.progress > 0){
                textRecord.setText(R.string.goal_details_check_complete);
            }
            else{
                textRecord.setText(R.string.goal_details_check_failed);
            }
        }

        // Only states 0, 1 and 2 are handled. Any other value leaves the text and color that a
        // recycled row last had.
        if(data.state == 0){
            textState.setText(R.string.done_details_state_failed);
            textState.setTextColor(UtilManager.getColor(context, R.color.color_category_red_2));
        }
        else if(data.state == 1){
            textState.setText(R.string.done_details_state_complete);
            textState.setTextColor(UtilManager.getColor(context, R.color.color_category_green_2));
        }
        else if(data.state == 2){
            textState.setText(R.string.done_details_state_ing);
            textState.setTextColor(UtilManager.getColor(context, R.color.color_category_blue_2));
        }
    }
}
