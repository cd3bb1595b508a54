/*
 * Feeds a home-screen collection widget that lists goals, one row per goal. loadGoalData fills
 * goalDataList from the app database on onCreate and on each onDataSetChanged, and getCount and
 * getViewAt then read that list by position. getViewAt builds each row's RemoteViews: layout,
 * category, title, repeat label, D-day text, colour bar, a progress area chosen by goal type, and
 * a click fill-in intent carrying the goal id. baseCalendar is also set up by loadGoalData and
 * read when a calendar-type row is built, so a load must run before rows are requested.
 */
package com.h2m.goal.view.widget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.h2m.goal.MApp;
import com.h2m.goal.R;
import com.h2m.goal.manager.BaseCalendar;
import com.h2m.goal.manager.Definition;
import com.h2m.goal.manager.UtilManager;
import com.h2m.goal.model.Common.GoalData;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GoalRemoteViewFactory implements RemoteViewsService.RemoteViewsFactory{
    /**
     * Context handed in by the service; used for package name, strings, colours and layouts.
     */
    public Context mContext;
    /**
     * Rebuilt on every loadGoalData call; getViewAt indexes it directly by position, so positions
     * are only valid against the most recent load.
     */
    List<GoalData> goalDataList = new ArrayList<>();
    public static final String WIDGET_GOAL_COMPLETE = "WidgetGoalComplete";
    public static final String WIDGET_GOAL_ID = "WidgetGoalID";

    /**
     * Created lazily by the first load and reused afterwards; calendar-type rows and
     * getCalendarEvent read its calendar, data, prevMonthTailOffset and currentMonthMaxDate.
     */
    BaseCalendar baseCalendar;

    public GoalRemoteViewFactory(Context context){
        this.mContext = context;
    }

    /**
     * Maps a goal colour code to a colour resource and applies it to bgBar through
     * RemoteViews.setInt with the method name "setBackgroundColor". There is no default case, so a
     * code outside these constants leaves the layout's background unchanged.
     */
    private void changeColor(RemoteViews view, int color, Context context) {
        switch (color) {
            case Definition.COLOR_CATEGORY_RED_1:
                view.setInt(R.id.bgBar, "setBackgroundColor", UtilManager.getColor(context, R.color.color_category_red_1));
                break;
            case Definition.COLOR_CATEGORY_RED_2:
                view.setInt(R.id.bgBar, "setBackgroundColor", UtilManager.getColor(context, R.color.color_category_red_2));
                break;
            case Definition.COLOR_CATEGORY_RED_3:
                view.setInt(R.id.bgBar, "setBackgroundColor", UtilManager.getColor(context, R.color.color_category_red_3));
                break;
            case Definition.COLOR_CATEGORY_RED_4:
                view.setInt(R.id.bgBar, "setBackgroundColor", UtilManager.getColor(context, R.color.color_category_red_4));
                break;
            case Definition.COLOR_CATEGORY_YELLOW_1:
                view.setInt(R.id.bgBar, "setBackgroundColor", UtilManager.getColor(context, R.color.color_category_yellow_1));
                break;
            case Definition.COLOR_CATEGORY_YELLOW_2:
                view.setInt(R.id.bgBar, "setBackgroundColor", UtilManager.getColor(context, R.color.color_category_yellow_2));
                break;
            case Definition.COLOR_CATEGORY_YELLOW_3:
                view.setInt(R.id.bgBar, "setBackgroundColor", UtilManager.getColor(context, R.color.color_category_yellow_3));
                break;
            case Definition.COLOR_CATEGORY_YELLOW_4:
                view.setInt(R.id.bgBar, "setBackgroundColor", UtilManager.getColor(context, R.color.color_category_yellow_4));
                break;
            case Definition.COLOR_CATEGORY_GREEN_1:
                view.setInt(R.id.bgBar, "setBackgroundColor", UtilManager.getColor(context, R.color.color_category_green_1));
                break;
            case Definition.COLOR_CATEGORY_GREEN_2:
                view.setInt(R.id.bgBar, "setBackgroundColor", UtilManager.getColor(context, R.color.color_category_green_2));
                break;
            case Definition.COLOR_CATEGORY_GREEN_3:
                view.setInt(R.id.bgBar, "setBackgroundColor", UtilManager.getColor(context, R.color.color_category_green_3));
                break;
            case Definition.COLOR_CATEGORY_GREEN_4:
                view.setInt(R.id.bgBar, "setBackgroundColor", UtilManager.getColor(context, R.color.color_category_green_4));
                break;
            case Definition.COLOR_CATEGORY_BLUE_1:
                view.setInt(R.id.bgBar, "setBackgroundColor", UtilManager.getColor(context, R.color.color_category_blue_1));
                break;
            case Definition.COLOR_CATEGORY_BLUE_2:
                view.setInt(R.id.bgBar, "setBackgroundColor", UtilManager.getColor(context, R.color.color_category_blue_2));
                break;
            case Definition.COLOR_CATEGORY_BLUE_3:
                view.setInt(R.id.bgBar, "setBackgroundColor", UtilManager.getColor(context, R.color.color_category_blue_3));
                break;
            case Definition.COLOR_CATEGORY_BLUE_4:
                view.setInt(R.id.bgBar, "setBackgroundColor", UtilManager.getColor(context, R.color.color_category_blue_4));
                break;
            case Definition.COLOR_CATEGORY_PURPLE_1:
                view.setInt(R.id.bgBar, "setBackgroundColor", UtilManager.getColor(context, R.color.color_category_purple_1));
                break;
            case Definition.COLOR_CATEGORY_PURPLE_2:
                view.setInt(R.id.bgBar, "setBackgroundColor", UtilManager.getColor(context, R.color.color_category_purple_2));
                break;
            case Definition.COLOR_CATEGORY_PURPLE_3:
                view.setInt(R.id.bgBar, "setBackgroundColor", UtilManager.getColor(context, R.color.color_category_purple_3));
                break;
            case Definition.COLOR_CATEGORY_PURPLE_4:
                view.setInt(R.id.bgBar, "setBackgroundColor", UtilManager.getColor(context, R.color.color_category_purple_4));
                break;
            case Definition.COLOR_CATEGORY_BLACK_1:
                view.setInt(R.id.bgBar, "setBackgroundColor", UtilManager.getColor(context, R.color.color_category_black_1));
                break;
            case Definition.COLOR_CATEGORY_BLACK_2:
                view.setInt(R.id.bgBar, "setBackgroundColor", UtilManager.getColor(context, R.color.color_category_black_2));
                break;
            case Definition.COLOR_CATEGORY_BLACK_3:
                view.setInt(R.id.bgBar, "setBackgroundColor", UtilManager.getColor(context, R.color.color_category_black_3));
                break;
            case Definition.COLOR_CATEGORY_BLACK_4:
                view.setInt(R.id.bgBar, "setBackgroundColor", UtilManager.getColor(context, R.color.color_category_black_4));
                break;
        }
    }

    /**
     * Reloads the goal list from the database, keeping only goals whose repeat count differs from
     * their completed count.
     */
    private void loadGoalData() {
        // The first call creates and initialises the calendar; later calls reuse the same instance
        // and only call currentMonth on it.
        if (baseCalendar == null) {
            baseCalendar = new BaseCalendar();
            baseCalendar.initBaseCalendar();
        } else {
            baseCalendar.currentMonth();
        }

        // Cleared first so a reload replaces the rows instead of appending duplicates.
        goalDataList.clear();

        Cursor cursor = MApp.getMAppContext().getDatabase().fetchAllGoal(0);
        // The row count is read once and the cursor advanced with moveToNext; columns are read by
        // fixed index 0 to 19, so the query's column order must match this mapping.
        for (int i = 0, count = cursor.getCount(); i < count; i++) {
            cursor.moveToNext();

            int id = cursor.getInt(0);
            int category_id = cursor.getInt(1);
            String goal_title = cursor.getString(2);
            int goal_color = cursor.getInt(3);
            int goal_type = cursor.getInt(4);
            int goal_repeat = cursor.getInt(5);
            int goal_complete = cursor.getInt(6);
            int goal_indecr = cursor.getInt(7);
            float goal_start_number = cursor.getFloat(8);
            float goal_number = cursor.getFloat(9);
            String goal_weekday = cursor.getString(10);
            String goal_unit = cursor.getString(11);
            String goal_start_date = cursor.getString(12);
            String goal_end_date = cursor.getString(13);
            int goal_alarm_flag = cursor.getInt(14);
            String goal_alarm_time = cursor.getString(15);
            int goal_state = cursor.getInt(16);
            int goal_order = cursor.getInt(17);
            String create_date = cursor.getString(18);
            String delete_date = cursor.getString(19);

            GoalData goalData = new GoalData();

            goalData.goal_id = id;
            goalData.category_id = category_id;
            goalData.title = goal_title;
            goalData.goal_color = goal_color;
            goalData.goal_type = goal_type;
            goalData.goal_repeat = goal_repeat;
            goalData.goal_complete = goal_complete;
            goalData.indecr = goal_indecr;
            goalData.start_num = goal_start_number;
            goalData.goal_num = goal_number;
            goalData.weekday = goal_weekday;
            goalData.goal_unit = goal_unit;
            goalData.start_date = goal_start_date;
            goalData.end_date = goal_end_date;
            goalData.alarm_flag = goal_alarm_flag;
            goalData.alarm_time = goal_alarm_time;
            goalData.goal_state = goal_state;
            goalData.goal_order = goal_order;
            goalData.create_date = create_date;
            goalData.delete_date = delete_date;

            // Filters out goals whose goal_repeat equals goal_complete, e.g. repeat 3 / complete 3
            // is dropped while repeat 3 / complete 1 is listed.
            if(goal_repeat != goal_complete )
                goalDataList.add(goalData);
        }

        // Closed after all rows are copied into GoalData objects, so nothing later depends on the
        // cursor.
        cursor.close();

    }

    /**
     * Maps a column index 0..6 to the localized Sunday..Saturday name and reports whether the
     * goal's weekday string contains that name, or is exactly "*" for every day. An index outside
     * 0..6 keeps "-", so it matches only if the weekday string contains "-".
     */
    public boolean checkWeekday(int dayOfWeek, String weekday, Context context) {
        String day = "-";
        switch (dayOfWeek) {
            case 0:
                day = context.getString(R.string.home_calendar_sun);
                break;
            case 1:
                day = context.getString(R.string.home_calendar_mon);
                break;
            case 2:
                day = context.getString(R.string.home_calendar_tue);
                break;
            case 3:
                day = context.getString(R.string.home_calendar_wed);
                break;
            case 4:
                day = context.getString(R.string.home_calendar_thi);
                break;
            case 5:
                day = context.getString(R.string.home_calendar_fri);
                break;
            case 6:
                day = context.getString(R.string.home_calendar_sat);
                break;
        }

        if (weekday.contains(day)) {
            return true;
        }

        if (weekday.contentEquals("*")) {
            return true;
        }

        return false;
    }

    /**
     * Counts the days of the calendar's current month that fall on one of the goal's weekdays and
     * lie strictly between its start and end dates; the result is the denominator shown on
     * calendar-type rows.
     */
    public int getCalendarEvent(BaseCalendar baseCalendar, GoalData goalData, Context context) {
        int count = 0;
        Calendar tempStartCal = Calendar.getInstance();
        Calendar tempEndCal = Calendar.getInstance();
        int goal_start_year = 0, goal_start_month = 0, goal_start_day = 0;
        // An end of 9999 for year, month and day acts as "no end date", so every day of the month
        // passes the end check.
        int goal_end_year = 9999, goal_end_month = 9999, goal_end_day = 9999;

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        // If parsing fails, the start fields stay 0 and the end fields stay 9999 or whatever was
        // parsed before the failure, so the range check becomes wider, not narrower.
        try {
            tempStartCal.setTime(format.parse(goalData.start_date));
            goal_start_year = tempStartCal.get(Calendar.YEAR);
            goal_start_month = (tempStartCal.get(Calendar.MONTH) + 1);
            goal_start_day = tempStartCal.get(Calendar.DAY_OF_MONTH);

            // An empty or null end date keeps the open-ended defaults.
            if (goalData.end_date != null && goalData.end_date.length() > 0) {
                tempEndCal.setTime(format.parse(goalData.end_date));
                goal_end_year = tempEndCal.get(Calendar.YEAR);
                goal_end_month = (tempEndCal.get(Calendar.MONTH) + 1);
                goal_end_day = tempEndCal.get(Calendar.DAY_OF_MONTH);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        int calendarYear = baseCalendar.calendar.get(Calendar.YEAR);
        // Calendar months are 0-based, so 1 is added here just as for the goal's start and end
        // months, keeping all keys comparable.
        int calendarMonth = baseCalendar.calendar.get(Calendar.MONTH) + 1;

        // Dates are compared through the key year*372 + month*31 + day. For example, 2024-03-05
        // gives 752928 + 93 + 5 = 753026. A year spans 12*31, so this orders dates correctly
        // across years too, but it is not a day count.
        int goalStartDate = (goal_start_year * 372) + (goal_start_month * 31) + goal_start_day;
        int goalEndDate = (goal_end_year * 372) + (goal_end_month * 31) + goal_end_day;

        // Only cells from prevMonthTailOffset up to that offset plus currentMonthMaxDate belong to
        // the current month; the leading and trailing cells from neighbouring months are skipped,
        // and data.get(i) gives the day number.
        for (int i = 0, dayCount = baseCalendar.data.size(); i < dayCount; i++) {
            if (i >= baseCalendar.prevMonthTailOffset && i < (baseCalendar.prevMonthTailOffset + baseCalendar.currentMonthMaxDate)) {
                int calendarResult = (calendarYear * 372) + (calendarMonth * 31) + baseCalendar.data.get(i);

                // The cell's column i % 7 is used as the weekday index, so column 0 is matched
                // against the Sunday name.
                if (checkWeekday(i % 7, goalData.weekday, context)) {
                    // Both comparisons are strict, so the start day and end day themselves are not
                    // counted: with start 2024-03-05 (key 753026), the March 5 cell gives the same
                    // key and is skipped, while March 6 counts.
                    if (goalStartDate < calendarResult) {
                        if (calendarResult < goalEndDate) {
                            count++;
                        }
                    }
                }
            }
        }

        return count;
    }
    @Override
    public void onCreate() {
        //어댑터 뷰 뜨울때 호출 되는 메소드
        loadGoalData();

    }

    @Override
    public void onDataSetChanged() {
        //런처에서 어댑터 뷰를 갱신할 때 호출하는 메소드
        UtilManager.ELog("WIDGET", "onDataSetChanged");
        // Rebuilds the list so the following getCount and getViewAt calls see fresh data.
        loadGoalData();
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public int getCount() {
        return goalDataList.size();
    }

    /**
     * Builds one row; the position must be below the size of goalDataList from the latest load.
     */
    @Override
    public RemoteViews getViewAt(int position) {
        Locale sysLocale = mContext.getResources().getConfiguration().locale;
        RemoteViews view = null;

        // English and Korean get one layout and every other language the alternate one; both
        // layouts must contain every view id set below.
        if (sysLocale.getLanguage().contentEquals("en") || sysLocale.getLanguage().contentEquals("ko")) {
            view = new RemoteViews(mContext.getPackageName(), R.layout.widget_listview_lifeplan);
        } else {
            view = new RemoteViews(mContext.getPackageName(), R.layout.widget_listview_lifeplan_g);
        }

        // The category name is looked up in the database once per row build.
        view.setTextViewText(R.id.textCategory, MApp.getMAppContext().getDatabase().getCategoryName(goalDataList.get(position).category_id));
        view.setTextViewText(R.id.textTitle, goalDataList.get(position).title);

        // A repeat label is shown only for goals repeated more than once, e.g. repeat 3 gives "3"
        // followed by the repeat unit string. Vietnamese puts the unit first with a space; that
        // check uses Locale.getDefault, not the configuration locale read above.
        if (goalDataList.get(position).goal_repeat > 1) {
            view.setViewVisibility(R.id.textRepeat, View.VISIBLE);
            String repeat = goalDataList.get(position).goal_repeat + mContext.getString(R.string.goal_details_repeat_unit);
            String language = Locale.getDefault().getLanguage();

            if (language.contentEquals("vi")) {
                repeat = mContext.getString(R.string.goal_details_repeat_unit) + " " + goalDataList.get(position).goal_repeat;
            }
            view.setTextViewText(R.id.textRepeat, repeat);
        } else {
            view.setViewVisibility(R.id.textRepeat, View.GONE);
        }

        // The D-day text appears only when an end date is set.
        if (goalDataList.get(position).end_date == null || goalDataList.get(position).end_date.length() == 0) {
            view.setViewVisibility(R.id.textTime, View.GONE);
        } else {
            view.setViewVisibility(R.id.textTime, View.VISIBLE);
            // Yellow is the default colour; only the overdue case below switches it to pink.
            view.setTextColor(R.id.textTime, UtilManager.getColor(mContext, R.color.color_yellow));
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            // If the end date fails to parse, it stays at the current moment.
            Date endDate = new Date();
            try {
                endDate = dateFormat.parse(goalDataList.get(position).end_date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Today is formatted and parsed back to drop the time of day, so both dates compared
            // are midnight values.
            String currentDate = dateFormat.format(new Date());
            Date today = new Date();
            try {
                today = dateFormat.parse(currentDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            long diffDate = UtilManager.getDiffDate(today, endDate);
            int diffDay = UtilManager.getDiffDay(diffDate);
            // For example 3 days left gives "D-3"; a negative difference replaces it with the
            // failed string in pink, and zero with the today string.
            String ddayText = "D-" +
                    String.format("%d", diffDay);

            if (diffDay < 0) {
                ddayText = mContext.getString(R.string.home_enddate_failed);
                view.setTextColor(R.id.textTime, UtilManager.getColor(mContext, R.color.color_pink));
            } else if (diffDay == 0) {
                ddayText = mContext.getString(R.string.home_enddate_today);
            }
            view.setTextViewText(R.id.textTime, ddayText);
        }

        changeColor(view, goalDataList.get(position).goal_color, mContext);
        // Groups thousands and keeps at most two decimals, e.g. 1234.567 formats as "1,234.57";
        // separators follow the default locale.
        DecimalFormat decimalFormat = new DecimalFormat("###,###.##");

        // Numeric goals show the signed magnitude of the progress, the unit, and the percentage of
        // the distance from start_num to goal_num.
        if (goalDataList.get(position).goal_type == Definition.GOAL_TYPE_NUM) {
            float progress = MApp.getMAppContext().getDatabase().getProgressForGoal(goalDataList.get(position).goal_id, goalDataList.get(position).goal_repeat);
            float fPercent = 0.0f;
            String progressSign = "";
            float progressData = 0.0f;

            // Progress moving away from the goal counts as 0%
            if (!((goalDataList.get(position).goal_num > goalDataList.get(position).start_num && progress < 0.0f)
                    || (goalDataList.get(position).start_num > goalDataList.get(position).goal_num && progress > 0.0f))) {
                progressData = progress;
            }

            // The displayed value is the magnitude with a "- " prefix, so -2.5 shows as "- 2.5";
            // progressData keeps the sign for the percentage.
            if (progress < 0.0f) {
                progress = -1.0f * progress;
                progressSign = "- ";
            }

            view.setViewVisibility(R.id.textProgress, View.VISIBLE);
            view.setViewVisibility(R.id.textGoal, View.VISIBLE);
            view.setViewVisibility(R.id.textGoalUnit, View.VISIBLE);
            view.setViewVisibility(R.id.textComplete, View.GONE);

            view.setTextViewText(R.id.textGoalUnit, goalDataList.get(position).goal_unit);
            view.setTextViewText(R.id.textProgress, progressSign + decimalFormat.format(progress));

            // For example start 10, goal 20 and progress 5 give 5 / 10 = 0.5, shown as "(50.00%)";
            // with progress -5 toward a higher goal, progressData stays 0 and the row shows
            // "(0.00%)".
            fPercent = progressData / (goalDataList.get(position).goal_num - goalDataList.get(position).start_num);
            fPercent = Math.abs(fPercent);

            view.setTextViewText(R.id.textGoal, "(" + String.format(Locale.getDefault(), "%.2f", fPercent * 100) + "%)");

        } else if (goalDataList.get(position).goal_type == Definition.GOAL_TYPE_TIME) {
            // Time goals show whole units of elapsed time and a percentage, with goal bounds
            // scaled to minutes so they match the progress.
            float progress = MApp.getMAppContext().getDatabase().getProgressForGoal(goalDataList.get(position).goal_id, goalDataList.get(position).goal_repeat);
            int iHour = 0;
            int iMin = 0;

            float fPercent = 0.0f;
            float progress_data = 0.0f;
            // The magnitude is used only for the displayed count; the signed value drives the
            // percentage.
            float progress_abs = progress;


            if (progress_abs < 0.0f) {
                progress_abs = -1.0f * progress_abs;
            }

            view.setViewVisibility(R.id.textProgress, View.VISIBLE);
            view.setViewVisibility(R.id.textGoal, View.VISIBLE);
            view.setViewVisibility(R.id.textGoalUnit, View.VISIBLE);
            view.setViewVisibility(R.id.textComplete, View.GONE);

            view.setTextViewText(R.id.textGoalUnit, goalDataList.get(position).goal_unit);

            float to = goalDataList.get(position).goal_num;
            float from = goalDataList.get(position).start_num;

            // Progress is stored in minutes; convert goal bounds to minutes too
            if (goalDataList.get(position).goal_unit.contentEquals(mContext.getString(R.string.goal_add_goal_type_time_unit_min))) {
                iMin = (int) progress_abs;
            } else if (goalDataList.get(position).goal_unit.contentEquals(mContext.getString(R.string.goal_add_goal_type_time_unit_hour))) {
                // The cast applies before the division, so this is integer division: 150 minutes
                // shows as 2 hours.
                iHour = (int) progress_abs / 60;
                from = from * 60.0f;
                to = to * 60.0f;
            } else {
                // Any unit that is neither minutes nor hours is treated as days of 1440 minutes,
                // e.g. 2880 minutes shows as 2.
                iHour = (int) progress_abs / 1440;
                from = from * 60.0f * 24.0f;
                to = to * 60.0f * 24.0f;

            }

            if (goalDataList.get(position).goal_unit.contentEquals(mContext.getString(R.string.goal_add_goal_type_time_unit_min))) {
                view.setTextViewText(R.id.textProgress, "" + String.valueOf(iMin));
            } else {
                view.setTextViewText(R.id.textProgress, "" + String.valueOf(iHour));
            }

            // Same direction rule as numeric goals, applied to the bounds after they are converted
            // to minutes.
            if (!((to > from && progress < 0.0f) || (from > to && progress > 0.0f))) {
                progress_data = progress;
            }

            // For example unit hours, start 0 and goal 2 give to = 120; progress 60 yields 60 /
            // 120 = "(50.00%)".
            fPercent = progress_data / (to - from);
            fPercent = Math.abs(fPercent);

            view.setTextViewText(R.id.textGoal, "(" + String.format(Locale.getDefault(), "%.2f", fPercent * 100) + "%)");

        } else if (goalDataList.get(position).goal_type == Definition.GOAL_TYPE_COUNT) {
            // Count goals show either progress over target or a remaining amount, depending on
            // indecr.
            float progress = MApp.getMAppContext().getDatabase().getProgressForGoal(goalDataList.get(position).goal_id, goalDataList.get(position).goal_repeat);

            view.setViewVisibility(R.id.textProgress, View.VISIBLE);
            view.setViewVisibility(R.id.textGoal, View.VISIBLE);
            view.setViewVisibility(R.id.textGoalUnit, View.VISIBLE);
            view.setViewVisibility(R.id.textComplete, View.GONE);

            // When indecr is 1, the row reads as progress "/ goal_num" followed by the unit, e.g.
            // "4" "/ 10".
            if (goalDataList.get(position).indecr == 1) {
                view.setTextViewText(R.id.textGoalUnit, goalDataList.get(position).goal_unit);
                view.setTextViewText(R.id.textGoal, "/ " + decimalFormat.format(goalDataList.get(position).goal_num));
                view.setTextViewText(R.id.textProgress, decimalFormat.format(progress));
                float fPercent = progress / goalDataList.get(position).goal_num;
                fPercent = fPercent < 0.0f ? -1.0f * fPercent : fPercent;
           } else {
                // Otherwise the row shows start_num plus progress as the remaining amount, e.g.
                // start 10 and progress -3 show "7", with the start value and unit in parentheses.
                view.setTextViewText(R.id.textGoalUnit, mContext.getString(R.string.home_goal_remain));
                view.setTextViewText(R.id.textProgress, decimalFormat.format((goalDataList.get(position).start_num + progress)));
                view.setTextViewText(R.id.textGoal, "(" + decimalFormat.format(goalDataList.get(position).start_num) + " " + goalDataList.get(position).goal_unit + ")");
                float fPercent = progress / goalDataList.get(position).start_num;
                fPercent = fPercent < 0.0f ? -1.0f * fPercent : fPercent;
             }

        } else if (goalDataList.get(position).goal_type == Definition.GOAL_TYPE_CALENDAR) {
            String spCurrentDate;
            // Builds the month key "yyyy-MM" from the widget calendar, e.g. "2024-03"; Locale.US
            // keeps the month digits ASCII and zero-padded.
            spCurrentDate = baseCalendar.calendar.get(Calendar.YEAR) + "-" + String.format(Locale.US, "%02d", (baseCalendar.calendar.get(Calendar.MONTH) + 1));
            float progress = MApp.getMAppContext().getDatabase().getProgressForGoalMonth(goalDataList.get(position).goal_id, goalDataList.get(position).goal_repeat, spCurrentDate);
            view.setViewVisibility(R.id.textProgress, View.VISIBLE);
            view.setViewVisibility(R.id.textGoal, View.VISIBLE);
            view.setViewVisibility(R.id.textGoalUnit, View.VISIBLE);
            view.setViewVisibility(R.id.textComplete, View.GONE);
            view.setTextViewText(R.id.textGoalUnit, mContext.getString(R.string.goal_add_goal_type_time_unit_day));
            view.setTextViewText(R.id.textProgress, decimalFormat.format(progress));
            // The denominator is the count of scheduled days this month from getCalendarEvent, so
            // the row reads as days done "/ days planned".
            view.setTextViewText(R.id.textGoal, "/ " + getCalendarEvent(baseCalendar, goalDataList.get(position), mContext));

        } else {
            // Every other goal type shows only a completion label: any positive progress counts as
            // complete in white, and zero or negative as failed in yellow.
            float progress = MApp.getMAppContext().getDatabase().getProgressForGoal(goalDataList.get(position).goal_id, goalDataList.get(position).goal_repeat);
            view.setViewVisibility(R.id.textProgress, View.GONE);
            view.setViewVisibility(R.id.textGoal, View.GONE);
            view.setViewVisibility(R.id.textGoalUnit, View.GONE);
            view.setViewVisibility(R.id.textComplete, View.VISIBLE);
            if (progress > 0.0f) {
                view.setTextViewText(R.id.textComplete, mContext.getString(R.string.goal_details_check_complete));
                view.setTextColor(R.id.textComplete, UtilManager.getColor(mContext, R.color.color_white));
            } else {
                view.setTextViewText(R.id.textComplete, mContext.getString(R.string.goal_details_check_failed));
                view.setTextColor(R.id.textComplete, UtilManager.getColor(mContext, R.color.color_category_yellow));
             }
        }

        // The fill-in intent carries only the goal id; the widget host merges it into the
        // collection's pending intent template when the row is tapped.
        Bundle bundle = new Bundle();
        bundle.putInt("com.h2m.goal.LIST_GOAL_ID", goalDataList.get(position).goal_id);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        view.setOnClickFillInIntent(R.id.layoutGoalList, intent);

        return view;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Each row reports id 0, and hasStableIds returns false, so the host does not rely on item
        // ids.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
