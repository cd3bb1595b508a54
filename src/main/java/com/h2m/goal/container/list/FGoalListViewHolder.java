/*
 * Binds one goal row in a RecyclerView list. setData fills the title, the repeat badge, the
 * days-left label, a progress figure and percentage chosen by goal type, and the color of bgBar,
 * reading progress from the app database through MApp. initView must run before setData, because
 * setData writes into the views it looks up; the constructor handles this. For calendar-type
 * goals, setData also reads the shared BaseCalendar month: getCalendarEvent counts the scheduled
 * days in it, with checkWeekday testing each cell, and getWeekdayText builds the day list shown in
 * textCalendar. A tap anywhere on the row reports its adapter position to the GoalClickListener.
 */
package com.h2m.goal.container.list;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.h2m.goal.MApp;
import com.h2m.goal.R;
import com.h2m.goal.container.listener.GoalClickListener;
import com.h2m.goal.manager.BaseCalendar;
import com.h2m.goal.manager.Definition;
import com.h2m.goal.manager.UtilManager;
import com.h2m.goal.model.Common.GoalData;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FGoalListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
    /**
     * @param clickListener On click listener
     **/
    public GoalClickListener clickListener;

    RelativeLayout layoutGoalList, layoutCalendar;
    TextView textTitle, textComplete, textProgress, textGoal, textRepeat,
            textGoalUnit, textCalendar, textTime;
    /**
     * Strip whose background color changeColor sets from the goal's color index at the end of
     * every setData call.
     */
    View bgBar;

    /**
     * @param itemView      View
     * @param clickListener On click listener
     **/
    public FGoalListViewHolder(View itemView, GoalClickListener clickListener){
        super(itemView);
        this.clickListener = clickListener;
        // The whole row is the click target, and onClick forwards only a position, so the listener
        // has to look the goal up in its own list.
        itemView.setOnClickListener(this);
        initView(itemView);
        setBtnClickListener();
    }

    /**
     * Set button click listener
     **/
    public void setBtnClickListener(){
    }

    /**
     * Initiate views
     *
     * @param view View
     **/
    public void initView(View view){
        layoutGoalList = view.findViewById(R.id.layoutGoalList);
        layoutCalendar = view.findViewById(R.id.layoutCalendar);
        textTime = view.findViewById(R.id.textTime);
        textTitle = view.findViewById(R.id.textTitle);
        textComplete = view.findViewById(R.id.textComplete);
        textProgress = view.findViewById(R.id.textProgress);
        textGoal = view.findViewById(R.id.textGoal);
        textGoalUnit = view.findViewById(R.id.textGoalUnit);
        textCalendar = view.findViewById(R.id.textCalendar);
        textRepeat = view.findViewById(R.id.textRepeat);
        bgBar = view.findViewById(R.id.bgBar);
        // Fonts are applied once per holder rather than on each bind, so recycled rows keep them
        // without extra work.
        MApp.getMAppContext().setNormalFontToView(textTitle, textCalendar);
        MApp.getMAppContext().setThinFontToView(textProgress, textGoal, textGoalUnit, textTime, textRepeat,
                textComplete);
    }

    /**
     * Check if selected date is within weekday setting
     *
     * @param day      Week daty
     * @param weekday  Weekday setting
     * @param context  Context
     * @return Status
     **/
    public boolean checkWeekday(int day, String weekday, Context context){
        // "-" stays the search key when day is outside 0 to 6, so such a day matches only a
        // weekday string that contains "-" or equals "*".
        String strWeek = "-";
        boolean isExist = false;
        switch(day){
            case 0:
                strWeek = context.getString(R.string.home_calendar_sun);
                break;
            case 1:
                strWeek = context.getString(R.string.home_calendar_mon);
                break;
            case 2:
                strWeek = context.getString(R.string.home_calendar_tue);
                break;
            case 3:
                strWeek = context.getString(R.string.home_calendar_wed);
                break;
            case 4:
                strWeek = context.getString(R.string.home_calendar_thi);
                break;
            case 5:
                strWeek = context.getString(R.string.home_calendar_fri);
                break;
            case 6:
                strWeek = context.getString(R.string.home_calendar_sat);
                break;
        }
        // A plain substring test on the localized day name, so separators in weekday play no part
        // here; day 1 matches as soon as the home_calendar_mon string appears anywhere in weekday.
        if(weekday.contains(strWeek)){
            isExist = true;
        }
        // "*" stands for every day and matches any value of day.
        if(weekday.contentEquals("*")){
            isExist = true;
        }
        return isExist;
    }

    /**
     * Get number of events
     *
     * @param calendar Calendar
     * @param item     GoalData
     * @param context  Context
     * @return Number of event
     **/
    public int getCalendarEvent(BaseCalendar calendar, GoalData item, Context context){
        // Get start date and end date
        int startYear = 0, endYear = 9999;
        // The 9999 end values put the end bound past any real date when the goal has no end date;
        // the zero start values remain if start_date fails to parse, so the start bound then lets
        // every cell through.
        int startMonth = 0, endMonth = 9999;
        int startDay = 0, endDay = 9999;

        Calendar cal = Calendar.getInstance();
        Calendar calEnd = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try{
            Date date = df.parse(item.start_date);
            cal.setTime(date);
            startYear = cal.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12, which the numeric encoding
            // below relies on.
            startMonth = cal.get(Calendar.MONTH) + 1;
            startDay = cal.get(Calendar.DAY_OF_MONTH);

            if(item.end_date != null && item.end_date.length() > 0){
                Date endDate = df.parse(item.end_date);
                calEnd.setTime(endDate);
                endYear = calEnd.get(Calendar.YEAR);
                endMonth = calEnd.get(Calendar.MONTH) + 1;
                endDay = calEnd.get(Calendar.DAY_OF_MONTH);
            }
        }catch(ParseException e){
            // A parse failure is only logged; values not yet set keep their defaults, so a bad
            // end_date still leaves the parsed start values in place.
            e.printStackTrace();
        }

        // Get current date
        int initYear = calendar.calendar.get(Calendar.YEAR);
        // Only year and month come from the displayed calendar; the day part is added per cell
        // inside the loop.
        int initMonth = calendar.calendar.get(Calendar.MONTH) + 1;

        // Convert dates to comparable numbers
        int iniDate = initYear * 372 + initMonth * 31;
        int startDate = startYear * 372 + startMonth * 31 + startDay;
        int endDate = endYear * 372 + endMonth * 31 + endDay;

        int sum = 0;
        // Count number of events
        for(int i = 0; i < calendar.data.size(); i++){
            // Only cells of the displayed month are counted: leading cells before
            // prevMonthTailOffset and cells past the month's last date are skipped.
            if(i < calendar.prevMonthTailOffset ||
                    i >= calendar.prevMonthTailOffset + calendar.currentMonthMaxDate){
                //ignore
            }else{
                // Process weekday option
                int dateYMD = iniDate + calendar.data.get(i);
                // The column i % 7 is passed as the weekday, with 0 mapping to the
                // home_calendar_sun string. Both comparisons are strict, so the start and end days
                // themselves are never counted: with a start on day 10, an end on day 20 of the
                // same month and weekday "*", days 11 to 19 give 9.
                if(checkWeekday(i % 7, item.weekday, context) && (startDate < dateYMD) && (dateYMD < endDate)){
                    sum++;
                }
            }
        }

        return sum;
    }

    /**
     * Set progress bar
     *
     * @param context  Context
     * @param progress Progress
     **/
    private void setProgressBar(Context context, final float progress){}

    /**
     * Change colorBar
     *
     * @param index   Index
     * @param context Context
     **/
    private void changeColor(int index, Context context){
        // Each Definition color constant picks its matching color resource. An index matching no
        // case leaves bgBar with whatever background it already had, which on a recycled row is
        // the previous goal's color.
        switch(index){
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
     * Weekday names for the repeat days
     *
     * @param context Context
     * @param week    Week
     * @return Date
     **/
    public String getWeekdayText(Context context, String week){
        String strWeek = "";

        // "*" returns all seven day names in Sunday-to-Saturday order, joined by ", ".
        if(week.contentEquals("*")){
            strWeek += context.getString(R.string.home_calendar_sun) + ", ";
            strWeek += context.getString(R.string.home_calendar_mon) + ", ";
            strWeek += context.getString(R.string.home_calendar_tue) + ", ";
            strWeek += context.getString(R.string.home_calendar_wed) + ", ";
            strWeek += context.getString(R.string.home_calendar_thi) + ", ";
            strWeek += context.getString(R.string.home_calendar_fri) + ", ";
            strWeek += context.getString(R.string.home_calendar_sat);
            return strWeek;
        }

        // Otherwise a day is listed only when its name appears followed by "_". The output always
        // follows Sunday-to-Saturday order whatever the input order, and ", " is placed only
        // between names: input with the Wed and then the Mon name, each followed by "_", gives
        // "Mon, Wed". If no name matches, the result is empty.
        if(week.contains(context.getString(R.string.home_calendar_sun) + "_")){
            strWeek += context.getString(R.string.home_calendar_sun);
        }
        if(week.contains(context.getString(R.string.home_calendar_mon) + "_")){
            if(strWeek.length() > 0){
                strWeek += ", ";
            }
            strWeek += context.getString(R.string.home_calendar_mon);
        }
        if(week.contains(context.getString(R.string.home_calendar_tue) + "_")){
            if(strWeek.length() > 0){
                strWeek += ", ";
            }
            strWeek += context.getString(R.string.home_calendar_tue);
        }
        if(week.contains(context.getString(R.string.home_calendar_wed) + "_")){
            if(strWeek.length() > 0){
                strWeek += ", ";
            }
            strWeek += context.getString(R.string.home_calendar_wed);
        }
        if(week.contains(context.getString(R.string.home_calendar_thi) + "_")){
            if(strWeek.length() > 0){
                strWeek += ", ";
            }
            strWeek += context.getString(R.string.home_calendar_thi);
        }
        if(week.contains(context.getString(R.string.home_calendar_fri) + "_")){
            if(strWeek.length() > 0){
                strWeek += ", ";
            }
            strWeek += context.getString(R.string.home_calendar_fri);
        }
        if(week.contains(context.getString(R.string.home_calendar_sat) + "_")){
            if(strWeek.length() > 0){
                strWeek += ", ";
            }
            strWeek += context.getString(R.string.home_calendar_sat);
        }
        return strWeek;
    }

    /**
     * @param item     Object
     * @param calendar Calender view
     * @param context  Calling context
     **/
    public void setData(GoalData item, BaseCalendar calendar, Context context){
        textTitle.setText(item.title);


        // Set goal_repeat
        if(item.goal_repeat > 1){
            // The repeat badge appears only for goal_repeat above 1; otherwise it is set to GONE
            // so a recycled row does not show a stale count.
            textRepeat.setVisibility(View.VISIBLE);
            String repeatText = item.goal_repeat + " " + context.getString(R.string.goal_details_repeat_unit);
            // For the "vi" language the unit goes before the number, so 3 repeats read "<unit> 3"
            // instead of "3 <unit>".
            if(Locale.getDefault().getLanguage().contentEquals("vi")){
                repeatText = context.getString(R.string.goal_details_repeat_unit) + " " + item.goal_repeat;
            }
            textRepeat.setText(repeatText);
        }else{
            textRepeat.setVisibility(View.GONE);
        }

        // Set remaining days until end date
        if(item.end_date == null || item.end_date.length() == 0){
            // Without an end date there is no countdown, so the label is hidden.
            textTime.setVisibility(View.GONE);
        }else{
            textTime.setVisibility(View.VISIBLE);

            // Get end date
            SimpleDateFormat inputDF = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date endDate;
            try{
                endDate = inputDF.parse(item.end_date);
            }catch(ParseException e){
                // An unparsable end_date falls back to the current time instead of aborting the
                // bind.
                endDate = new Date();
                e.printStackTrace();
            }

            // Get today's date
            String today = inputDF.format(new Date());
            Date currentDate;
            try{
                currentDate = inputDF.parse(today);
            }catch(ParseException e){
                currentDate = new Date();
                e.printStackTrace();
            }

            // A positive result shows as "D-n", for example "D-3". A negative result shows the
            // failed text in pink, and 0 shows the today text; yellow is set first, so a recycled
            // row does not keep the pink.
            int diffDays = UtilManager.getDiffDay(UtilManager.getDiffDate(currentDate, endDate));
            String ddayText = "D-" + String.format("%d", diffDays);
            textTime.setTextColor(UtilManager.getColor(context, R.color.color_yellow));
            if(diffDays < 0){
                ddayText = context.getString(R.string.home_enddate_failed);
                textTime.setTextColor(UtilManager.getColor(context, R.color.color_pink));
            }else if(diffDays == 0){
                ddayText = context.getString(R.string.home_enddate_today);
            }
            textTime.setText(ddayText);
        }

        // Groups thousands and keeps at most two fraction digits, so 1234.567 prints as "1,234.57"
        // where the default locale uses those separators.
        DecimalFormat decimalFormat = new DecimalFormat("###,###.##");

        // Update details view based on type
        if(item.goal_type == Definition.GOAL_TYPE_NUM){
            float progress = MApp.getMAppContext().getDatabase().getProgressForGoal(item.goal_id, item.goal_repeat);
            layoutCalendar.setVisibility(View.GONE);
            textProgress.setVisibility(View.VISIBLE);
            textGoalUnit.setVisibility(View.VISIBLE);
            textGoal.setVisibility(View.VISIBLE);
            textComplete.setVisibility(View.GONE);

            textGoalUnit.setText(item.goal_unit);

            float displayProgress = progress;
            // Only the magnitude is shown; the sign of progress is still used below to decide
            // clamping.
            if(displayProgress < 0){
                displayProgress = displayProgress * -1;
            }
            String strProg = "" + decimalFormat.format(displayProgress);
            textProgress.setText(strProg);

            // Progress in the opposite direction of the goal counts as 0
            float newProgress = progress;
            // Progress in the opposite direction of the goal counts as 0. With start 10 and goal
            // 50, progress -4 counts as 0; with start 80 and goal 60, progress 5 counts as 0.
            if((item.goal_num > item.start_num) && (progress < 0)){
                newProgress = 0;
            }else if((item.start_num > item.goal_num) && (progress > 0)){
                newProgress = 0;
            }
            // The percentage is the progress over the span from start to goal. With start 10, goal
            // 50 and progress 20, this is 20/40 = 0.5, shown as "(50.00%)". With start 80, goal 60
            // and progress -5, it is |-5/-20| = 0.25.
            float progressPercent = Math.abs(newProgress / (item.goal_num - item.start_num));
            String strPercent = "(" + String.format(Locale.getDefault(), "%.2f", progressPercent * 100) + "%)";
            textGoal.setText(strPercent);
            // Set progress bar
            setProgressBar(context, progressPercent);
        }else if(item.goal_type == Definition.GOAL_TYPE_TIME){
            float progress = MApp.getMAppContext().getDatabase().getProgressForGoal(item.goal_id, item.goal_repeat);
            layoutCalendar.setVisibility(View.GONE);
            textProgress.setVisibility(View.VISIBLE);
            textGoalUnit.setVisibility(View.VISIBLE);
            textGoal.setVisibility(View.VISIBLE);
            textComplete.setVisibility(View.GONE);

            textGoalUnit.setText(item.goal_unit);
            String strProg;
            float displayProgress = progress;
            if(displayProgress < 0){
                displayProgress = displayProgress * -1;
            }
            // Time
            float startNum, goalNum;
            // Time progress is handled in minutes: the minute unit shows it as stored, and the
            // hour and day units divide by 60 and 1440. The int cast happens before the division,
            // so the shown number is truncated: 90 minutes under the hour unit shows "1".
            if(item.goal_unit.contentEquals(context.getString(R.string.goal_add_goal_type_time_unit_min))){
                strProg = "" + (int)displayProgress;
                startNum = item.start_num;
                goalNum = item.goal_num;
            }else if(item.goal_unit.contentEquals(context.getString(R.string.goal_add_goal_type_time_unit_hour))){
                strProg = "" + (int)displayProgress / 60;
                // Start and goal are scaled to minutes so the percentage compares like units. Hour
                // unit with start 0, goal 2 and progress 90 gives 90/120 = 0.75, shown as
                // "(75.00%)".
                startNum = item.start_num * 60;
                goalNum = item.goal_num * 60;
            }else{
                strProg = "" + (int)displayProgress / (60 * 24);
                startNum = item.start_num * 60 * 24;
                goalNum = item.goal_num * 60 * 24;
            }
            textProgress.setText(strProg);

            float newProgress = progress;
            if((goalNum > startNum) && (progress < 0)){
                newProgress = 0;
            }else if((startNum > goalNum) && (progress > 0)){
                newProgress = 0;
            }
            float progressPercent = Math.abs(newProgress / (goalNum - startNum));
            // Set progress bar
            String strPercent = "(" + String.format(Locale.getDefault(), "%.2f", progressPercent * 100) + "%)";
            textGoal.setText(strPercent);
            setProgressBar(context, progressPercent);
        }else if(item.goal_type == Definition.GOAL_TYPE_COUNT){
            float progress = MApp.getMAppContext().getDatabase().getProgressForGoal(item.goal_id, item.goal_repeat);
            layoutCalendar.setVisibility(View.GONE);
            textProgress.setVisibility(View.VISIBLE);
            textGoalUnit.setVisibility(View.VISIBLE);
            textGoal.setVisibility(View.VISIBLE);
            textComplete.setVisibility(View.GONE);

            String strProgress, strPercent;
            float progressPercent;
            // indecr 1 counts up toward goal_num and shows "progress / goal". 3 of 10 shows "3",
            // "/ 10" and gives a percentage of 0.3.
            if(item.indecr == 1){
                textGoalUnit.setText(item.goal_unit);
                strPercent = "/ " + decimalFormat.format(item.goal_num);
                textGoal.setText(strPercent);
                strProgress = decimalFormat.format(progress);
                textProgress.setText(strProgress);
                progressPercent = Math.abs((progress) / item.goal_num);
            }else{
                // Otherwise the goal counts down from start_num and shows the remainder, progress
                // + start_num. Start 10 with progress -3 shows "7", and the percentage is |-3/10|
                // = 0.3.
                textGoalUnit.setText(context.getString(R.string.home_goal_remain));
                strProgress = decimalFormat.format(progress + item.start_num);
                textProgress.setText(strProgress);
                strPercent = "(" + decimalFormat.format(item.start_num) + " " + item.goal_unit + ")";
                textGoal.setText(strPercent);
                progressPercent = Math.abs((progress) / item.start_num);
            }
            // Set progress bar
            setProgressBar(context, progressPercent);
        }else if(item.goal_type == Definition.GOAL_TYPE_CALENDAR){
            // Show calendar for current month
            String curMonth = calendar.calendar.get(Calendar.YEAR) + "-" +
                    String.format(Locale.US, "%02d", (calendar.calendar.get(Calendar.MONTH) + 1));
            float progress = MApp.getMAppContext().getDatabase()
                    .getProgressForGoalMonth(item.goal_id, item.goal_repeat, curMonth);
            layoutCalendar.setVisibility(View.VISIBLE);
            textProgress.setVisibility(View.VISIBLE);
            textGoalUnit.setVisibility(View.VISIBLE);
            textGoal.setVisibility(View.VISIBLE);
            textComplete.setVisibility(View.GONE);

            textGoalUnit.setText(context.getString(R.string.goal_add_goal_type_time_unit_day));

            // Calculate number of item available for calendar
            int numItem = getCalendarEvent(calendar, item, context);

            String strProgress = decimalFormat.format(progress);
            textProgress.setText(strProgress);
            textCalendar.setText(getWeekdayText(context, item.weekday));
            String strPercent = "/ " + numItem;
            textGoal.setText(strPercent);
            // The days done are divided by the days scheduled this month; 4 done out of 20 gives
            // 0.2.
            float progressPercent = progress / numItem;
            setProgressBar(context, progressPercent);
        }else{
            // Any other goal type is treated as pass or fail: positive progress shows the complete
            // text in white with a full bar, and anything else shows the failed text in yellow
            // with an empty bar.
            float progress = MApp.getMAppContext().getDatabase().getProgressForGoal(item.goal_id, item.goal_repeat);
            float progressPercent = 0;
            layoutCalendar.setVisibility(View.GONE);
            textProgress.setVisibility(View.GONE);
            textGoalUnit.setVisibility(View.GONE);
            textGoal.setVisibility(View.GONE);
            textComplete.setVisibility(View.VISIBLE);

            if(progress > 0){
                textComplete.setText(R.string.goal_details_check_complete);
                textComplete.setTextColor(UtilManager.getColor(context, R.color.color_white));
                progressPercent = 1;
            }else{
                textComplete.setText(R.string.goal_details_check_failed);
                textComplete.setTextColor(UtilManager.getColor(context, R.color.color_category_yellow));
                progressPercent = 0;
            }
            setProgressBar(context, progressPercent);
        }
        // Change bar color
        changeColor(item.goal_color, context);
    }

    /**
     * @param view View
     */
    @Override
    public void onClick(View view){
        // getAdapterPosition can return RecyclerView.NO_POSITION (-1) if the row is tapped while
        // the adapter's data is being updated.
        clickListener.onItemClick(getAdapterPosition());
    }
}
