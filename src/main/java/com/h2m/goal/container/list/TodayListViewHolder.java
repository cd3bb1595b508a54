/*
 * Binds one CompleteData to a row showing its title, a signed progress label, the completion time
 * and a coloured bar. The whole row is the click target, and a click reports the holder's current
 * adapter position to the shared GoalClickListener. setData picks the progress format from
 * goal_type: decimal amounts, whole counts, minute totals split into larger units according to
 * goal_unit, and otherwise a complete or failed label. The completion time is parsed from a
 * "yyyy-MM-dd HH:mm:ss" string and shown as hour and minutes, or hidden when parsing fails.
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
import com.h2m.goal.model.Common.CompleteData;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TodayListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public GoalClickListener clickListener;

    TextView textTitle;
    TextView textTime;
    TextView textProgress;
    View     bgBar;

    public TodayListViewHolder (View itemView, GoalClickListener clickListener) {

        super(itemView);

        // RecyclerView itemView is Create and Add in Adapter onCreateViewHolder.
        // That View(itemView) is added in super(itemView);
        // itemView is public from RecyclerView.ViewHolder.

        this.clickListener = clickListener;

        // Makes the whole row clickable with this holder as the handler; onClick below forwards
        // the position.
        this.itemView.setOnClickListener(this);

        // populate the views, register the listeners
        initView(itemView);
        setBtnClickListener();
    }

    /**
     * Maps a Definition colour index to its colour resource and paints bgBar. An unmatched index
     * leaves the background that the row already had.
     */
    private void changeColor(int colorIndex, Context context) {

        switch (colorIndex) {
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

    /**
     * Assigns the view fields used by setData; the constructor calls it before any bind can
     * happen.
     */
    public void initView (View v) {

        textTime     = v.findViewById(R.id.textTime);
        textTitle    = v.findViewById(R.id.textTitle);
        textProgress = v.findViewById(R.id.textProgress);
        bgBar        = v.findViewById(R.id.bgBar);

        // set font
        MApp.getMAppContext().setNormalFontToView(textTitle);
        // The title uses the normal font, while the time and progress texts use the thin font.
        MApp.getMAppContext().setThinFontToView(textTime, textProgress);

    }

    public void setBtnClickListener () {
    }

    @Override
    public void onClick (View v) {
        // The position is read at click time, so it follows moves in the adapter; it can be
        // NO_POSITION during an adapter update.
        clickListener.onItemClick(getAdapterPosition());
    }

    public void setData (CompleteData completeData, Context context) {

        textTitle.setText(completeData.title);

        // The label starts with no sign, so a progress of exactly zero is shown without a "+ " or
        // "- " prefix.
        String progressText = "";

        if (completeData.goal_type == Definition.GOAL_TYPE_NUM) {
            // Formats with thousands grouping and at most two decimals, so 1234.567 becomes
            // "1,234.57". The digits and separators follow the default locale.
            DecimalFormat format         = new DecimalFormat("###,###.##");
            float         progressNumber = completeData.progress;
            // The sign is written as a separate prefix and the number made positive. With a unit
            // of "kg", -2.5 shows as "- 2.5kg" and 3 as "+ 3kg", because the unit is appended with
            // no space.
            if (progressNumber < 0) {
                progressNumber = progressNumber * -1f;
                progressText           = "- ";
            } else if (progressNumber > 0) {
                progressText = "+ ";
            }

            progressText = progressText + format.format(progressNumber) + completeData.goal_unit;

            textProgress.setText(progressText);
        } else if (completeData.goal_type == Definition.GOAL_TYPE_COUNT) {
            // Whole numbers with grouping, so 12000 shows as "12,000".
            DecimalFormat format         = new DecimalFormat("###,###");
            // The cast truncates toward zero, so a progress of -0.5 becomes 0 and is shown with no
            // sign.
            int           progressNumber = (int) completeData.progress;
            if (progressNumber < 0) {
                progressNumber = progressNumber * -1;
                progressText           = "- ";
            } else if (progressNumber > 0) {
                progressText = "+ ";
            }

            progressText = progressText + format.format(progressNumber) + completeData.goal_unit;

            textProgress.setText(progressText);
        } else if (completeData.goal_type == Definition.GOAL_TYPE_TIME) {

            // Progress is treated as a total number of minutes; the cast drops any fraction.
            int time = (int) completeData.progress;

            if (completeData.progress < 0) {
                time = time * -1;
                progressText = "- ";
            } else if (completeData.progress > 0) {
                progressText = "+ ";
            }

            // goal_unit is compared with the localised unit strings, so stored units only match
            // when they equal the current locale's strings. A unit matching neither the minute nor
            // the hour string falls through to the day branch.
            if (completeData.goal_unit.contentEquals(context.getString(R.string.goal_add_goal_type_time_unit_min))) {
                progressText += time + context.getString(R.string.goal_add_goal_type_time_unit_min);
            } else if (completeData.goal_unit.contentEquals(context.getString(R.string.goal_add_goal_type_time_unit_hour))) {

                // Splits the minutes into hours and minutes, so 135 gives hour 2 and min 15. Zero
                // parts are left out, so 120 shows only the hour part.
                int hour = time / 60;
                int min  = time % 60;

                if (hour > 0) {
                    progressText += hour + context.getString(R.string.goal_add_goal_type_time_unit_hour) + " ";
                }
                if (min > 0) {
                    progressText += min + context.getString(R.string.goal_add_goal_type_time_unit_min);
                }
            } else {

                // Uses 1440 minutes per day. For example, 1565 gives day 1, hour (1565 % 1440) /
                // 60 = 125 / 60 = 2, and min 1565 % 60 = 5.
                int day  = time / 1440;
                int hour = (time % 1440) / 60;
                int min  = time % 60;

                if (day > 0) {
                    progressText += day + context.getString(R.string.goal_add_goal_type_time_unit_day) + " ";
                }
                if (hour > 0) {
                    progressText += hour + context.getString(R.string.goal_add_goal_type_time_unit_hour) + " ";
                }
                if (min > 0) {
                    progressText += min + context.getString(R.string.goal_add_goal_type_time_unit_min);
                }
            }

            textProgress.setText(progressText);

        } else {
            // Any other goal_type is shown as pass or fail: a positive progress shows the complete
            // label, and zero or a negative value shows the failed label.
            if (completeData.progress > 0) {
                textProgress.setText(R.string.goal_details_check_complete);
            } else {
                textProgress.setText(R.string.goal_details_check_failed);
            }
        }

        // "H:mm" leaves the hour unpadded, so a stored time of 07:05:00 displays as 7:05.
        SimpleDateFormat completeDateFormat = new SimpleDateFormat("H:mm", Locale.getDefault());
        SimpleDateFormat sdf                = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        try {
            // A string that does not match the pattern throws ParseException, and the catch below
            // then hides the time view.
            Date date = sdf.parse(completeData.complete_date);

            textTime.setText(completeDateFormat.format(date));
            // Visibility is reset on success because a recycled row may still be hidden from an
            // earlier failed parse.
            textTime.setVisibility(View.VISIBLE);
        } catch (ParseException e) {
            e.printStackTrace();
            // Hiding the view keeps a recycled row from showing the previous record's time.
            textTime.setVisibility(View.GONE);
        }

        // view color
        changeColor(completeData.goal_color, context);

    }

}
