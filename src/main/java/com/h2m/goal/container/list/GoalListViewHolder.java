/*
 * Fills one goal row: setData sets the title, a repeat label, a remaining-days label from end_date
 * and, by goal_type, progress text and a bar whose width is a share of DataManager.screenSize,
 * then colours that bar by goal_color. Progress comes from the app database per goal and repeat,
 * or per month for calendar goals, where the month is the one held by the passed BaseCalendar. For
 * calendar goals getCalendarEvent counts that month's days that match the weekday string through
 * checkWeekday and lie between the start and end dates. View lookups and fonts are done once in
 * the constructor, and a tap on the row reports its adapter position to the GoalClickListener.
 */
package com.h2m.goal.container.list;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.h2m.goal.MApp;
import com.h2m.goal.R;
import com.h2m.goal.container.listener.GoalClickListener;
import com.h2m.goal.manager.BaseCalendar;
import com.h2m.goal.manager.DataManager;
import com.h2m.goal.manager.Definition;
import com.h2m.goal.manager.UtilManager;
import com.h2m.goal.model.Common.GoalData;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class GoalListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public GoalClickListener clickListener = null;

    /**
     * Package-visible because the adapter attaches its long-click drag start to this layout.
     */
    RelativeLayout layoutGoalList;
    RelativeLayout layoutCalendar;
    /**
     * Serves as both progress bar and colour swatch: setProgressBar sets its width and changeColor
     * its background.
     */
    View bgBar;

    TextView textTime;
    TextView textTitle;
    TextView textRepeat;
    TextView textProgress;
    TextView textGoal;
    TextView textGoalUnit;
    TextView textComplete;
    TextView textCalendar;

    public GoalListViewHolder(@NonNull View itemView, GoalClickListener listener) {
        super(itemView);

        this.clickListener = listener;
        // The whole item view is the click target; setBtnClickListener adds nothing.
        itemView.setOnClickListener(this);

        initView(itemView);
        setBtnClickListener();
    }

    /**
     * Maps a Definition colour constant to its colour resource for bgBar. A value that matches no
     * case leaves the background as it was, which on a recycled holder is the colour of the goal
     * bound before.
     */
    private void changeColor(int select, Context c) {
        switch (select) {
            case Definition.COLOR_CATEGORY_RED_1: {
                bgBar.setBackgroundColor(UtilManager.getColor(c, R.color.color_category_red_1));
                break;
            }
            case Definition.COLOR_CATEGORY_RED_2: {
                bgBar.setBackgroundColor(UtilManager.getColor(c, R.color.color_category_red_2));
                break;
            }
            case Definition.COLOR_CATEGORY_RED_3: {
                bgBar.setBackgroundColor(UtilManager.getColor(c, R.color.color_category_red_3));
                break;
            }
            case Definition.COLOR_CATEGORY_RED_4: {
                bgBar.setBackgroundColor(UtilManager.getColor(c, R.color.color_category_red_4));
                break;
            }

            case Definition.COLOR_CATEGORY_YELLOW_1: {
                bgBar.setBackgroundColor(UtilManager.getColor(c, R.color.color_category_yellow_1));
                break;
            }
            case Definition.COLOR_CATEGORY_YELLOW_2: {
                bgBar.setBackgroundColor(UtilManager.getColor(c, R.color.color_category_yellow_2));
                break;
            }
            case Definition.COLOR_CATEGORY_YELLOW_3: {
                bgBar.setBackgroundColor(UtilManager.getColor(c, R.color.color_category_yellow_3));
                break;
            }
            case Definition.COLOR_CATEGORY_YELLOW_4: {
                bgBar.setBackgroundColor(UtilManager.getColor(c, R.color.color_category_yellow_4));
                break;
            }

            case Definition.COLOR_CATEGORY_GREEN_1: {
                bgBar.setBackgroundColor(UtilManager.getColor(c, R.color.color_category_green_1));
                break;
            }
            case Definition.COLOR_CATEGORY_GREEN_2: {
                bgBar.setBackgroundColor(UtilManager.getColor(c, R.color.color_category_green_2));
                break;
            }
            case Definition.COLOR_CATEGORY_GREEN_3: {
                bgBar.setBackgroundColor(UtilManager.getColor(c, R.color.color_category_green_3));
                break;
            }
            case Definition.COLOR_CATEGORY_GREEN_4: {
                bgBar.setBackgroundColor(UtilManager.getColor(c, R.color.color_category_green_4));
                break;
            }

            case Definition.COLOR_CATEGORY_BLUE_1: {
                bgBar.setBackgroundColor(UtilManager.getColor(c, R.color.color_category_blue_1));
                break;
            }
            case Definition.COLOR_CATEGORY_BLUE_2: {
                bgBar.setBackgroundColor(UtilManager.getColor(c, R.color.color_category_blue_2));
                break;
            }
            case Definition.COLOR_CATEGORY_BLUE_3: {
                bgBar.setBackgroundColor(UtilManager.getColor(c, R.color.color_category_blue_3));
                break;
            }
            case Definition.COLOR_CATEGORY_BLUE_4: {
                bgBar.setBackgroundColor(UtilManager.getColor(c, R.color.color_category_blue_4));
                break;
            }

            case Definition.COLOR_CATEGORY_PURPLE_1: {
                bgBar.setBackgroundColor(UtilManager.getColor(c, R.color.color_category_purple_1));
                break;
            }
            case Definition.COLOR_CATEGORY_PURPLE_2: {
                bgBar.setBackgroundColor(UtilManager.getColor(c, R.color.color_category_purple_2));
                break;
            }
            case Definition.COLOR_CATEGORY_PURPLE_3: {
                bgBar.setBackgroundColor(UtilManager.getColor(c, R.color.color_category_purple_3));
                break;
            }
            case Definition.COLOR_CATEGORY_PURPLE_4: {
                bgBar.setBackgroundColor(UtilManager.getColor(c, R.color.color_category_purple_4));
                break;
            }

            case Definition.COLOR_CATEGORY_BLACK_1: {
                bgBar.setBackgroundColor(UtilManager.getColor(c, R.color.color_category_black_1));
                break;
            }
            case Definition.COLOR_CATEGORY_BLACK_2: {
                bgBar.setBackgroundColor(UtilManager.getColor(c, R.color.color_category_black_2));
                break;
            }
            case Definition.COLOR_CATEGORY_BLACK_3: {
                bgBar.setBackgroundColor(UtilManager.getColor(c, R.color.color_category_black_3));
                break;
            }
            case Definition.COLOR_CATEGORY_BLACK_4: {
                bgBar.setBackgroundColor(UtilManager.getColor(c, R.color.color_category_black_4));
                break;
            }
        }
    }

    /**
     * Width is DataManager.screenSize taken as dp, converted to pixels and scaled by rate, with a
     * floor of 5 dp. E.g. screenSize 300 on a density-2 screen: rate 0.5 gives 300 px and rate 0
     * gives the 10 px floor. No upper bound is applied, so a rate above 1 makes the bar wider than
     * screenSize.
     */
    private void setProgressBar(Context c, float rate) {

        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DataManager.screenSize, c.getResources().getDisplayMetrics()) * rate;
        float min = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, c.getResources().getDisplayMetrics());

        if (size < min) {
            size = min;
        }

        ViewGroup.LayoutParams layout = bgBar.getLayoutParams();
        // The cast drops any fraction of a pixel.
        layout.width = (int) size;
        bgBar.setLayoutParams(layout);
    }


    /**
     * Column i, 0 for Sunday through 6 for Saturday, is turned into the localized day name and
     * looked for anywhere in weekday; any other i keeps "-" as the name. A weekday string of
     * exactly "*" matches every column. Unlike getWeekdayText, the name is matched here without a
     * trailing "_".
     */
    public boolean checkWeekday(int i, String weekday, Context c) {

        String dayStr = "-";
        switch (i) {
            case 0:
                dayStr = c.getString(R.string.home_calendar_sun);
                break;
            case 1:
                dayStr = c.getString(R.string.home_calendar_mon);
                break;
            case 2:
                dayStr = c.getString(R.string.home_calendar_tue);
                break;
            case 3:
                dayStr = c.getString(R.string.home_calendar_wed);
                break;
            case 4:
                dayStr = c.getString(R.string.home_calendar_thi);
                break;
            case 5:
                dayStr = c.getString(R.string.home_calendar_fri);
                break;
            case 6:
                dayStr = c.getString(R.string.home_calendar_sat);
                break;
        }

        if (weekday.contains(dayStr)) {
            return true;
        }
        else if (weekday.contentEquals("*")) {
            return true;
        }

        return false;
    }


    /**
     * Counts the days of the baseCalendar month whose weekday column matches data.weekday and that
     * lie strictly between start_date and end_date, both parsed as yyyy-MM-dd.
     */
    public int getCalendarEvent(BaseCalendar baseCalendar, GoalData data, Context c) {
        int count = 0;

        Calendar startCal = Calendar.getInstance();
        Calendar endCal = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        // These defaults make an empty end_date an open upper bound; if start_date fails to parse,
        // start stays at 0 and end_date is not parsed either, so both bounds are open.
        int start_year = 0;
        int start_month = 0;
        int start_day = 0;
        int end_year = 9999;
        int end_month = 9999;
        int end_day = 9999;

        try {
            startCal.setTime(simpleDateFormat.parse(data.start_date));

            start_year = startCal.get(Calendar.YEAR);
            start_month = startCal.get(Calendar.MONTH)+1;
            start_day = startCal.get(Calendar.DATE);

            if(data.end_date != null && data.end_date.length() > 0) {
                endCal.setTime(simpleDateFormat.parse(data.end_date));
                end_year = endCal.get(Calendar.YEAR);
                end_month = endCal.get(Calendar.MONTH)+1;
                end_day = endCal.get(Calendar.DATE);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        };

        // The month is the one held in baseCalendar.calendar, not today's, so the count follows
        // whichever month that calendar is set to.
        int curr_year = baseCalendar.calendar.get(Calendar.YEAR);
        int curr_month = baseCalendar.calendar.get(Calendar.MONTH)+1;

        // Dates become approximate day numbers at 372 per year and 31 per month. This keeps the
        // order of dates but not the real gap between them, e.g. 2024-03-05 becomes 752928 + 93 +
        // 5 = 753026.
        int start = start_year * 372 + start_month * 31 + start_day;
        int end = end_year * 372 + end_month * 31 + end_day;

        // Only indices from prevMonthTailOffset to prevMonthTailOffset + currentMonthMaxDate - 1
        // are counted, and data.get(i) is read as a day of curr_month. i%7 is taken as the weekday
        // column, 0 being Sunday in checkWeekday. E.g. offset 3 and 31 days: i runs 3 to 33, and i
        // = 3 is column 3, Wednesday.
        for (int i = 0; i < baseCalendar.data.size(); i++) {
            if (i < baseCalendar.prevMonthTailOffset) {
                continue;
            } else if (i >= baseCalendar.prevMonthTailOffset + baseCalendar.currentMonthMaxDate) {
                continue;
            } else {
                int date = curr_year * 372 + curr_month * 31 + baseCalendar.data.get(i);
                if (checkWeekday(i%7, data.weekday, c)) {
                    // Both bounds are exclusive: with start_date 2024-03-05 the 5th itself is not
                    // counted, and neither is the end date.
                    if(start < date && date < end) {
                        count++;
                    }
                }
            }
        }

        return count;
    }

    /**
     * Fonts are applied here once per holder rather than on each bind.
     */
    public void initView(View itemView) {

        layoutGoalList = itemView.findViewById(R.id.layoutGoalList);
        layoutCalendar = itemView.findViewById(R.id.layoutCalendar);

        textTime = itemView.findViewById(R.id.textTime);
        textTitle = itemView.findViewById(R.id.textTitle);
        textComplete = itemView.findViewById(R.id.textComplete);
        textProgress = itemView.findViewById(R.id.textProgress);
        textGoal = itemView.findViewById(R.id.textGoal);
        textGoalUnit = itemView.findViewById(R.id.textGoalUnit);
        textCalendar = itemView.findViewById(R.id.textCalendar);
        textRepeat = itemView.findViewById(R.id.textRepeat);
        bgBar = itemView.findViewById(R.id.bgBar);

        MApp.getMAppContext().setNormalFontToView(textTitle, textCalendar);
        MApp.getMAppContext().setThinFontToView(textProgress, textGoal, textGoalUnit, textTime, textRepeat, textComplete);
    }

    @Override
    public void onClick(View v) {
        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) when the item was removed or is
        // not yet laid out; the listener receives it unchanged.
        clickListener.onItemClick(getAdapterPosition());
    }

    public void setBtnClickListener() {
    }

    /**
     * With "*" all seven day names are joined. Otherwise each localized day name followed by "_"
     * in data is added in Sunday-to-Saturday order, comma separated; e.g. with names Mon and Wed,
     * "Mon_Wed_" gives "Mon, Wed". A name not followed by "_" is not listed.
     */
    public String getWeekdayText(Context c, String data) {
        String dString = "";
        if (data.contentEquals("*")) {
            dString += c.getString(R.string.home_calendar_sun) + ", "
                    + c.getString(R.string.home_calendar_mon) + ", "
                    + c.getString(R.string.home_calendar_tue) + ", "
                    + c.getString(R.string.home_calendar_wed) + ", "
                    + c.getString(R.string.home_calendar_thi) + ", "
                    + c.getString(R.string.home_calendar_fri) + ", "
                    + c.getString(R.string.home_calendar_sat);
        } else {
            if(data.contains(c.getString(R.string.home_calendar_sun)+"_")){
                dString += c.getString(R.string.home_calendar_sun);
            }

            if(data.contains(c.getString(R.string.home_calendar_mon)+"_")){
                // The separator is added only once something is already listed, so the text never
                // starts with a comma.
                if(dString.length() > 0) dString += ", ";
                dString += c.getString(R.string.home_calendar_mon);
            }

            if(data.contains(c.getString(R.string.home_calendar_tue)+"_")){
                if(dString.length() > 0) dString += ", ";
                dString += c.getString(R.string.home_calendar_tue);
            }

            if(data.contains(c.getString(R.string.home_calendar_wed)+"_")){
                if(dString.length() > 0) dString += ", ";
                dString += c.getString(R.string.home_calendar_wed);
            }

            if(data.contains(c.getString(R.string.home_calendar_thi)+"_")){
                if(dString.length() > 0) dString += ", ";
                dString += c.getString(R.string.home_calendar_thi);
            }

            if(data.contains(c.getString(R.string.home_calendar_fri)+"_")){
                if(dString.length() > 0) dString += ", ";
                dString += c.getString(R.string.home_calendar_fri);
            }

            if(data.contains(c.getString(R.string.home_calendar_sat)+"_")){
                if(dString.length() > 0) dString += ", ";
                dString += c.getString(R.string.home_calendar_sat);
            }
        }

        return dString;
    }

    public void setData(GoalData data, BaseCalendar baseCalendar, Context c) {

        textTitle.setText(data.title);

        // The repeat label shows only when goal_repeat is above 1, e.g. 3 gives "3 " plus the unit
        // string; for Vietnamese the unit is placed before the number.
        if(data.goal_repeat > 1) {
            textRepeat.setVisibility(View.VISIBLE);

            String rString = data.goal_repeat + " " + c.getString(R.string.goal_details_repeat_unit);
            if(Locale.getDefault().getLanguage().contentEquals("vi")){
                rString = c.getString(R.string.goal_details_repeat_unit) + " " + data.goal_repeat;
            }

            textRepeat.setText(rString);
        }
        else{
            textRepeat.setVisibility(View.GONE);
        }


        // 셋팅된 종료일자가 없을 경우
        if (data.end_date == null || data.end_date.length() == 0) {
            textTime.setVisibility(View.GONE);
        }
        else{ // 셋팅된 종료일자가 있을 경우
            textTime.setVisibility(View.VISIBLE);

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

            // If end_date fails to parse, end falls back to the current moment.
            Date end = new Date();
            try {
                end = simpleDateFormat.parse(data.end_date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Formatting today and parsing it back drops the time of day, so the difference is
            // taken between midnights, matching end, which also has no time part.
            String today_dateStr = simpleDateFormat.format(new Date());
            Date today = new Date();
            try {
                today = simpleDateFormat.parse(today_dateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            long date_diff = UtilManager.getDiffDate(today, end);
            int day_diff = UtilManager.getDiffDay(date_diff);

            // Zero days gives the today string, a negative count gives the failed string in pink,
            // and any other count gives the D- label, e.g. 3 days gives "D-3".
            String time_remain = "D-" + String.format("%d", day_diff);
            // Yellow is set first, so a recycled row does not keep the pink of a failed goal.
            textTime.setTextColor(UtilManager.getColor(c, R.color.color_yellow));
            if (day_diff < 0) {
                time_remain = c.getString(R.string.home_enddate_failed);
                textTime.setTextColor(UtilManager.getColor(c, R.color.color_pink));
            } else if (day_diff == 0) {
                time_remain = c.getString(R.string.home_enddate_today);
            }

            textTime.setText(time_remain);
        }

        // Groups thousands and keeps at most two decimals, e.g. 12345.678 becomes 12,345.68 and
        // 5.0 becomes 5.
        DecimalFormat df = new DecimalFormat("###,###.##");

        // 목표타입
        if (data.goal_type == Definition.GOAL_TYPE_NUM) {
            float progress = MApp.getMAppContext().getDatabase().getProgressForGoal(data.goal_id, data.goal_repeat);

            layoutCalendar.setVisibility(View.GONE);
            textProgress.setVisibility(View.VISIBLE);
            textGoalUnit.setVisibility(View.VISIBLE);
            textGoal.setVisibility(View.VISIBLE);
            textComplete.setVisibility(View.GONE);

            textGoalUnit.setText(data.goal_unit);

            // A negative value is shown as "- " followed by its absolute value, e.g. -3.5 becomes
            // "- 3.5".
            if(progress < 0){
                String text = "- " + df.format(progress * (-1));
                textProgress.setText(text);
            }
            else{
                String text = df.format(progress);
                textProgress.setText(text);
            }

            // The bar share is progress over the span from start_num to goal_num, and progress in
            // the direction away from the goal counts as 0. E.g. start 10, goal 50, progress 20:
            // 20 / 40 = 0.5, shown as "(50.00%)"; progress -5 in that goal gives 0.
            float pg_progress = progress;
            float pg_max = data.goal_num - data.start_num;

            if(data.goal_num > data.start_num && progress < 0){
                pg_progress = 0;
            }
            else if(data.start_num > data.goal_num && progress > 0){
                pg_progress = 0;
            }

            float rate = Math.abs(pg_progress / pg_max);
            // The percent is formatted with the default locale, so its decimal separator can be a
            // comma.
            String text = "(" + String.format(Locale.getDefault(), "%.2f", rate*100) + "%)";
            textGoal.setText(text);

            setProgressBar(c, rate);
        }
        else if (data.goal_type == Definition.GOAL_TYPE_TIME) { // 시간 기준 카운트

            // Time progress is handled as minutes: the minute unit shows it as is, the hour unit
            // divides by 60, and any other unit is treated as days and divides by 1440, with
            // goal_num and start_num scaled the same way.
            float progress = MApp.getMAppContext().getDatabase().getProgressForGoal(data.goal_id, data.goal_repeat);

            layoutCalendar.setVisibility(View.GONE);
            textProgress.setVisibility(View.VISIBLE);
            textGoalUnit.setVisibility(View.VISIBLE);
            textGoal.setVisibility(View.VISIBLE);
            textComplete.setVisibility(View.GONE);

            textGoalUnit.setText(data.goal_unit);

            String goal_text = "";

            float p_max = 0;
            float p_min = 0;

            if(data.goal_unit.contentEquals(c.getString(R.string.goal_add_goal_type_time_unit_min))) {
                if(progress < 0){
                    goal_text = "- " + String.valueOf((int) (progress * (-1)));
                }
                else{
                    goal_text = String.valueOf((int) progress);
                }

                p_max = data.goal_num;
                p_min = data.start_num;
            }
            else if(data.goal_unit.contentEquals(c.getString(R.string.goal_add_goal_type_time_unit_hour))) {
                if(progress < 0){
                    goal_text = "- " + String.valueOf((int) (progress * (-1)) / 60);
                }
                else{
                    // The cast to int comes before the division, so the shown value is truncated,
                    // e.g. 150 minutes in the hour unit shows 2.
                    goal_text = String.valueOf((int) progress / 60);
                }

                // E.g. a goal of 5 hours from 0 gives p_max 300 minutes, so progress 150 gives a
                // rate of 0.5.
                p_max = data.goal_num * 60;
                p_min = data.start_num * 60;
            }
            else{
                if(progress < 0){
                    goal_text = "- " + String.valueOf((int) (progress * (-1)) / 60 / 24);
                }
                else{
                    goal_text = String.valueOf((int) progress / 60 / 24);
                }

                p_max = data.goal_num * 60 * 24;
                p_min = data.start_num * 60 * 24;
            }

            textProgress.setText(goal_text);

            float pg_progress = progress;
            float pg_max = p_max - p_min;

            if(p_max > p_min && progress < 0){
                pg_progress = 0;
            }
            else if(p_min > p_max && progress > 0){
                pg_progress = 0;
            }

            float rate = Math.abs(pg_progress / pg_max);
            String text = "(" + String.format(Locale.getDefault(), "%.2f", rate*100) + "%)";
            textGoal.setText(text);

            setProgressBar(c, rate);
        }
        else if (data.goal_type == Definition.GOAL_TYPE_COUNT) {

            float progress = MApp.getMAppContext().getDatabase().getProgressForGoal(data.goal_id, data.goal_repeat);

            layoutCalendar.setVisibility(View.GONE);
            textProgress.setVisibility(View.VISIBLE);
            textGoalUnit.setVisibility(View.VISIBLE);
            textGoal.setVisibility(View.VISIBLE);
            textComplete.setVisibility(View.GONE);

            float rate;
            // With indecr 1 the row reads progress and "/ goal_num" and the rate is |progress /
            // goal_num|; otherwise it shows the remainder start_num + progress under the remain
            // label and the rate is |progress / start_num|. E.g. start_num 10 and progress -4
            // shows 6 and a rate of 0.4. Neither rate is capped at 1.
            if(data.indecr == 1) {
                textGoalUnit.setText(data.goal_unit);

                String text = "/ " + df.format(data.goal_num);
                textGoal.setText(text);
                text = df.format(progress);
                textProgress.setText(text);

                rate = Math.abs(progress / data.goal_num);
            }
            else{
                textGoalUnit.setText(c.getString(R.string.home_goal_remain));

                String text = df.format(data.start_num + progress);
                textProgress.setText(text);
                text = "(" + df.format(data.start_num) + " " + data.goal_unit + ")";
                textGoal.setText(text);

                rate = Math.abs(progress / data.start_num);
            }

            setProgressBar(c, rate);
        }
        else if (data.goal_type == Definition.GOAL_TYPE_CALENDAR) {
            // Builds the month key as year and zero-padded month, e.g. 2024-03; Locale.US keeps
            // the digits ASCII whatever the default locale is.
            String date_string = baseCalendar.calendar.get(Calendar.YEAR) + "-" + String.format(Locale.US, "%02d", baseCalendar.calendar.get(Calendar.MONTH) + 1);
            float progress = MApp.getMAppContext().getDatabase().getProgressForGoalMonth(data.goal_id, data.goal_repeat, date_string);

            layoutCalendar.setVisibility(View.VISIBLE);
            textProgress.setVisibility(View.VISIBLE);
            textGoalUnit.setVisibility(View.VISIBLE);
            textGoal.setVisibility(View.VISIBLE);
            textComplete.setVisibility(View.GONE);

            textGoalUnit.setText(c.getString(R.string.goal_add_goal_type_time_unit_day));

            String goal_text = df.format(progress);
            textProgress.setText(goal_text);

            String text = getWeekdayText(c, data.weekday);
            textCalendar.setText(text);

            // The denominator is the number of matching days in that month, so it changes from
            // month to month.
            int calendarEvent = getCalendarEvent(baseCalendar, data, c);
            text = "/ " + calendarEvent;
            textGoal.setText(text);

            // When no matching days exist, calendarEvent is 0 and the rate is taken as 0.
            setProgressBar(c, calendarEvent > 0 ? progress / (float)calendarEvent : 0);
        }
        else { // 달성 목표 카운트
            // Any goal_type not matched above is shown as done or not done: progress above 0 gives
            // the complete text and a full-width bar, and anything else gives the failed text and
            // the 5 dp minimum bar.
            float progress = MApp.getMAppContext().getDatabase().getProgressForGoal(data.goal_id, data.goal_repeat);

            layoutCalendar.setVisibility(View.GONE);
            textProgress.setVisibility(View.GONE);
            textGoalUnit.setVisibility(View.GONE);
            textGoal.setVisibility(View.GONE);
            textComplete.setVisibility(View.VISIBLE);

            float rate = 0;
            if (progress > 0) {
                textComplete.setText(R.string.goal_details_check_complete);
                textComplete.setTextColor(UtilManager.getColor(c, R.color.color_white));
                rate = 1;
            } else {
                textComplete.setText(R.string.goal_details_check_failed);
                textComplete.setTextColor(UtilManager.getColor(c, R.color.color_category_yellow));
            }

            setProgressBar(c, rate);
        }

        // The bar colour is set for every goal type, after its width.
        changeColor(data.goal_color, c);
    }

}
