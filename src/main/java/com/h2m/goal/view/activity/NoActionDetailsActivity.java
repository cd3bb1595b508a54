/*
 * Shows a read-only detail screen for the goal held in DataManager.goalData at repeat
 * DataManager.selected_repeat. It fills in the title, the date range and the progress text, plus a
 * view chosen by goal_type: a progress bar for 0 and 3, a numbered check grid for 1, a month
 * calendar for 2, or a single checked/failed state for any other value. onCreate builds the views
 * in initView, wires the listeners, loads the record list (and the check grid for type 1), then
 * setGoalData fills the header and, for type 2, the calendar. The CHECK and RECORD tabs swap which
 * list is visible, tracked in selected_menu. The add, complete and menu buttons are hidden, and
 * leaving always passes through exitDetails and the fade-out finish.
 */
package com.h2m.goal.view.activity;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h2m.goal.MApp;
import com.h2m.goal.R;
import com.h2m.goal.container.list.CheckListAdapter;
import com.h2m.goal.container.list.CompleteListAdapter;
import com.h2m.goal.container.list.GoalCalendarAdapter;
import com.h2m.goal.container.listener.MainListClickListener;
import com.h2m.goal.manager.BaseCalendar;
import com.h2m.goal.manager.DataManager;
import com.h2m.goal.manager.Definition;
import com.h2m.goal.manager.RecycleUtils;
import com.h2m.goal.manager.UtilManager;
import com.h2m.goal.model.Common.CheckData;
import com.h2m.goal.model.Common.CompleteData;
import com.h2m.goal.model.Common.DayData;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NoActionDetailsActivity extends BaseActivity {

    /**
     * Public key constant; nothing in this class reads it.
     */
    public static final String MODIFY_RECORD = "ModifyRecord";
    Button btnMonthLeft;
    Button btnMonthRight;
    TextView textMonthLabel;

    TextView textDaySun, textDayMon, textDayTue, textDayWed, textDayThi, textDayFri, textDaySat;
    View indiCheck, indiRecord;
    RecyclerView listCalendar, listRecord, listCheck;
    GridLayoutManager gridLayoutManager;
    LinearLayoutManager linearLayoutManager;
    TextView textRepeat, textDate, textTitle, textProgressLabel, textProgressNumLabel,
            textCompleteRateLabel, textProgressNum, textCompleteRate, textStartNum, textGoalUnit, textGoalCount,
            textCheck, textRecord, textGuide;
    Button btnBack, btnMenu, btnAdd, btnCheck, btnComplete;
    View imgBG, imgBar;
    RelativeLayout layoutProgressBar, layoutSubMenu, layoutCheck, layoutRecord, layoutCheckBox, layoutCalendar;
    /**
     * is_refresh decides the result code in exitDetails, and nothing in this class sets it to
     * true. is_complete is overwritten by setGoalData for every goal type.
     */
    boolean is_refresh = false, is_complete = false;
    CheckListAdapter checkListAdapter;
    CompleteListAdapter completeListAdapter;
    GoalCalendarAdapter calendarAdapter;
    BaseCalendar baseCalendar;
    CompleteData selectedCompleteData;
    /**
     * One entry per day of the month shown in the calendar, at index day-1. It always has 31 slots
     * so any month fits, and it must be filled by loadCalCompleteData before loadCalendar reads
     * it.
     */
    List<DayData> dayDataList = new ArrayList<>();
    /**
     * Set only in initView for goal_type 2. They are used only by loadCalendar, so the calendar
     * code paths assume type 2. todayCalendar and the parsed dates sit at local midnight so whole
     * days compare by millis.
     */
    Calendar todayCalendar, startCalendar, endCalendar;
    /**
     * Tab identifiers stored in selected_menu and passed to changeMenu.
     */
    final int CHECK = 0, RECORD = 1;
    /**
     * Starts at CHECK, so the check tab counts as selected on entry and a first tap on it returns
     * early without reloading.
     */
    int selected_menu = CHECK;


    /**
     * Maps goal_color 0–23 to six colour families of four shades each, in the order red, yellow,
     * green, blue, purple, black. For example, 9 is the second green shade. Any value outside 0–23
     * matches no case, so imgBar keeps whatever background it already had.
     */
    private void changeColor(final int color, Context context) {
        switch (color) {
            // RED
            case Definition.COLOR_CATEGORY_RED_1:
                imgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_red_1));
                break;
            case Definition.COLOR_CATEGORY_RED_2:
                imgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_red_2));
                break;
            case Definition.COLOR_CATEGORY_RED_3:
                imgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_red_3));
                break;
            case Definition.COLOR_CATEGORY_RED_4:
                imgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_red_4));
                break;
            // YELLOW
            case Definition.COLOR_CATEGORY_YELLOW_1:
                imgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_yellow_1));
                break;
            case Definition.COLOR_CATEGORY_YELLOW_2:
                imgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_yellow_2));
                break;
            case Definition.COLOR_CATEGORY_YELLOW_3:
                imgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_yellow_3));
                break;
            case Definition.COLOR_CATEGORY_YELLOW_4:
                imgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_yellow_4));
                break;
            // GREEN
            case Definition.COLOR_CATEGORY_GREEN_1:
                imgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_green_1));
                break;
            case Definition.COLOR_CATEGORY_GREEN_2:
                imgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_green_2));
                break;
            case Definition.COLOR_CATEGORY_GREEN_3:
                imgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_green_3));
                break;
            case Definition.COLOR_CATEGORY_GREEN_4:
                imgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_green_4));
                break;
            // BLUE
            case Definition.COLOR_CATEGORY_BLUE_1:
                imgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_blue_1));
                break;
            case Definition.COLOR_CATEGORY_BLUE_2:
                imgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_blue_2));
                break;
            case Definition.COLOR_CATEGORY_BLUE_3:
                imgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_blue_3));
                break;
            case Definition.COLOR_CATEGORY_BLUE_4:
                imgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_blue_4));
                break;
            // PURPLE
            case Definition.COLOR_CATEGORY_PURPLE_1:
                imgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_purple_1));
                break;
            case Definition.COLOR_CATEGORY_PURPLE_2:
                imgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_purple_2));
                break;
            case Definition.COLOR_CATEGORY_PURPLE_3:
                imgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_purple_3));
                break;
            case Definition.COLOR_CATEGORY_PURPLE_4:
                imgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_purple_4));
                break;
            // BLACK
            case Definition.COLOR_CATEGORY_BLACK_1:
                imgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_black_1));
                break;
            case Definition.COLOR_CATEGORY_BLACK_2:
                imgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_black_2));
                break;
            case Definition.COLOR_CATEGORY_BLACK_3:
                imgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_black_3));
                break;
            case Definition.COLOR_CATEGORY_BLACK_4:
                imgBar.setBackgroundColor(UtilManager.getColor(context, R.color.color_category_black_4));
                break;
        }
    }

    /**
     * Looks up every view and sets fonts and the record list, then builds only the widgets the
     * current goal_type needs. The check grid adapter exists only for type 1. The calendar
     * adapter, baseCalendar and the three calendars exist only for type 2. Later code that touches
     * those fields must run only for the matching type.
     */
    private void initView() {
        layoutProgressBar = findViewById(R.id.layoutProgressBar);
        layoutSubMenu = findViewById(R.id.layoutSubMenu);
        layoutCheck = findViewById(R.id.layoutCheck);
        layoutRecord = findViewById(R.id.layoutRecord);
        layoutCheckBox = findViewById(R.id.layoutCheckBox);
        layoutCalendar = findViewById(R.id.layoutCalendar);
        btnBack = findViewById(R.id.btnBack);
        btnMenu = findViewById(R.id.btnMenu);
        btnAdd = findViewById(R.id.btnAdd);
        btnCheck = findViewById(R.id.btnCheck);
        btnComplete = findViewById(R.id.btnComplete);
        textRepeat = findViewById(R.id.textRepeat);
        textDate = findViewById(R.id.textDate);
        textTitle = findViewById(R.id.textTitle);
        textProgressLabel = findViewById(R.id.textProgressLabel);
        textProgressNumLabel = findViewById(R.id.textProgressNumLabel);
        textProgressNum = findViewById(R.id.textProgressNum);
        textCompleteRateLabel = findViewById(R.id.textCompleteRateLabel);
        textCompleteRate = findViewById(R.id.textCompleteRate);
        textStartNum = findViewById(R.id.textStartNum);
        textGoalUnit = findViewById(R.id.textGoalUnit);
        textGoalCount = findViewById(R.id.textGoalCount);
        textCheck = findViewById(R.id.textCheck);
        textRecord = findViewById(R.id.textRecord);
        textGuide = findViewById(R.id.textGuide);
        btnMonthLeft = findViewById(R.id.btnMonthLeft);
        btnMonthRight = findViewById(R.id.btnMonthRight);
        textMonthLabel = findViewById(R.id.textMonthLabel);
        textDaySun = findViewById(R.id.textDaySun);
        textDayMon = findViewById(R.id.textDayMon);
        textDayTue = findViewById(R.id.textDayTue);
        textDayWed = findViewById(R.id.textDayWed);
        textDayThi = findViewById(R.id.textDayThi);
        textDayFri = findViewById(R.id.textDayFri);
        textDaySat = findViewById(R.id.textDaySat);
        imgBG = findViewById(R.id.imgBG);
        imgBar = findViewById(R.id.imgBar);
        indiCheck = findViewById(R.id.indiCheck);
        indiRecord = findViewById(R.id.indiRecord);

        listRecord = findViewById(R.id.listRecord);
        listCheck = findViewById(R.id.listCheck);

        // Applies the app's normal font to every text view and button in one call. A view added to
        // the layout later must be added to this list to match.
        MApp.getMAppContext().setNormalFontToView(textRepeat, textDate, textTitle, textProgressLabel, textProgressNumLabel,
                textCompleteRateLabel, textGoalUnit, textCheck, btnComplete, textGuide, textDaySun, textDayMon, textDayTue, textDayWed, textDayThi, textDayFri, textDaySat, textMonthLabel, textProgressNum, textCompleteRate, textStartNum, textGoalCount, textRecord);

        linearLayoutManager = new LinearLayoutManager(this);
        listRecord.setLayoutManager(linearLayoutManager);
        // Record rows get a listener that ignores taps, which keeps the list read-only.
        completeListAdapter = new CompleteListAdapter(this, new MainListClickListener() {
            @Override
            public void onItemClick(int position, View view) {
            }
        });
        listRecord.setAdapter(completeListAdapter);

        // 목표 종류별 설정
        if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_COUNT) {
            // Type 1 lays out the check cells five per row.
            gridLayoutManager = new GridLayoutManager(this, 5);
            listCheck.setLayoutManager(gridLayoutManager);
            checkListAdapter = new CheckListAdapter(this, new MainListClickListener() {
                @Override
                public void onItemClick(int position, View view) {
                }
            });
            listCheck.setAdapter(checkListAdapter);
        } else if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_CALENDAR) {
            // 오늘 날짜 세팅
            Calendar today_calendar = Calendar.getInstance();
            today_calendar.setTime(new Date());
            todayCalendar = Calendar.getInstance();
            // Rebuilds today with hour, minute and second at 0 and then clears milliseconds. This
            // makes todayCalendar equal, to the millisecond, to the midnight value that
            // loadCalendar builds for the same day, which its is_today test depends on.
            todayCalendar.set(today_calendar.get(Calendar.YEAR), today_calendar.get(Calendar.MONTH), today_calendar.get(Calendar.DATE), 0, 0, 0);
            todayCalendar.set(Calendar.MILLISECOND, 0);
            // 시작일, 마감일 세팅
            startCalendar = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                // start_date is parsed as "yyyy-MM-dd", which gives local midnight of that day. If
                // parsing fails, the start falls back to the current moment.
                startCalendar.setTime(dateFormat.parse(DataManager.goalData.start_date));
            } catch (ParseException e) {
                startCalendar.setTime(new Date());
            }
            startCalendar.set(Calendar.MILLISECOND, 0);
            // A null or empty end_date means the goal has no end, and loadCalendar treats a null
            // endCalendar as open-ended.
            if (DataManager.goalData.end_date != null && DataManager.goalData.end_date.length() > 0) {
                endCalendar = Calendar.getInstance();
                try {
                    endCalendar.setTime(dateFormat.parse(DataManager.goalData.end_date));
                } catch (ParseException e) {
                    endCalendar.setTime(new Date());
                }
                endCalendar.set(Calendar.MILLISECOND, 0);
            } else
                endCalendar = null;


            baseCalendar = new BaseCalendar();
            // initBaseCalendar prepares the month grid that loadCalendar walks. Its month is also
            // used for the label and the database query.
            baseCalendar.initBaseCalendar();

            SimpleDateFormat sdf;
            // The device language picks the month label pattern: a Korean year-month pattern for
            // "ko", otherwise an abbreviated month name followed by the year. The same choice is
            // repeated in both month buttons.
            if (getApplicationContext().getResources().getConfiguration().locale.getLanguage().contentEquals("ko")) {
                sdf = new SimpleDateFormat("yyyy년 M월", Locale.getDefault());
            } else {
                sdf = new SimpleDateFormat("MMM, yyyy", Locale.getDefault());
            }
            textMonthLabel.setText(sdf.format(baseCalendar.calendar.getTime()));

            listCalendar = findViewById(R.id.listCalendar);
            // Seven columns give one column per weekday. loadCalendar derives each cell's weekday
            // from its position modulo 7.
            gridLayoutManager = new GridLayoutManager(this, 7);
            listCalendar.setLayoutManager(gridLayoutManager);
            calendarAdapter = new GoalCalendarAdapter(this, new MainListClickListener() {
                @Override
                public void onItemClick(int position, View view) {
                }
            });
            listCalendar.setAdapter(calendarAdapter);
            // setHasFixedSize is called because the grid's size does not change with its contents.
            listCalendar.setHasFixedSize(true);
        }
    }

    /**
     * Wires the back button, the two tabs and the month arrows. The month arrows use baseCalendar,
     * which initView creates only for goal_type 2.
     */
    private void setBtnClickListener() {

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDetails();
            }
        });

        // Switching to the check tab shows the view that matches the goal type: the check box for
        // type 4, the calendar for type 2, otherwise the check grid. The calendar is rebuilt by
        // loading the month's completion counts first and then the cells, because loadCalendar
        // reads dayDataList.
        layoutCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already selected does nothing, which avoids reloading
                // the same data.
                if (selected_menu == CHECK)
                    return;

                changeMenu(CHECK);
                UtilManager.ELog("", "GoalType:" + DataManager.goalData.goal_type);
                if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_CHECK)
                    layoutCheckBox.setVisibility(View.VISIBLE);
                else if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_CALENDAR) {

                    layoutCalendar.setVisibility(View.VISIBLE);
                    // 데이터 작성
                    loadCalCompleteData();
                    loadCalendar();

                } else {
                    listCheck.setVisibility(View.VISIBLE);
                    // 데이터 작성
                    loadCheckData();
                }
                listRecord.setVisibility(View.GONE);
            }
        });

        // The record tab hides whichever check view belongs to the goal type and reloads the
        // record list from the database on every switch.
        layoutRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected_menu == RECORD)
                    return;

                changeMenu(RECORD);
                UtilManager.ELog("", "GoalType:" + DataManager.goalData.goal_type);
                if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_CHECK)
                    layoutCheckBox.setVisibility(View.GONE);
                else if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_CALENDAR)
                    layoutCalendar.setVisibility(View.GONE);
                else
                    listCheck.setVisibility(View.GONE);
                listRecord.setVisibility(View.VISIBLE);
                loadCompleteData();

            }
        });

        btnMonthLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves baseCalendar back one month, relabels it, then reloads counts and cells in
                // that order. The right arrow does the same forward.
                baseCalendar.changeToPrevMonth();
                SimpleDateFormat sdf;
                if (getApplicationContext().getResources().getConfiguration().locale.getLanguage().contentEquals("ko")) {
                    sdf = new SimpleDateFormat("yyyy년 M월", Locale.getDefault());
                } else {
                    sdf = new SimpleDateFormat("MMM, yyyy", Locale.getDefault());
                }
                textMonthLabel.setText(sdf.format(baseCalendar.calendar.getTime()));

                loadCalCompleteData();
                loadCalendar();
            }
        });

        btnMonthRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseCalendar.changeToNextMonth();
                SimpleDateFormat sdf;
                if (getApplicationContext().getResources().getConfiguration().locale.getLanguage().contentEquals("ko")) {
                    sdf = new SimpleDateFormat("yyyy년 M월", Locale.getDefault());
                } else {
                    sdf = new SimpleDateFormat("MMM, yyyy", Locale.getDefault());
                }
                textMonthLabel.setText(sdf.format(baseCalendar.calendar.getTime()));

                loadCalCompleteData();
                loadCalendar();
            }
        });
    }

    /**
     * Un-highlights the tab that selected_menu points to before highlighting menu_state, so only
     * one tab is ever highlighted. selected_menu must still hold the old tab when this runs, which
     * is why it is updated last.
     */
    public void changeMenu(int menu_state) {
        switch (selected_menu) {
            case CHECK:
                textCheck.setTextColor(UtilManager.getColor(this, R.color.color_dark_gray2));
                indiCheck.setVisibility(View.INVISIBLE);
                break;
            case RECORD:
                textRecord.setTextColor(UtilManager.getColor(this, R.color.color_dark_gray2));
                indiRecord.setVisibility(View.INVISIBLE);
                break;
        }

        switch (menu_state) {
            case CHECK:
                textCheck.setTextColor(UtilManager.getColor(this, R.color.color_category_red_2));
                indiCheck.setVisibility(View.VISIBLE);
                break;
            case RECORD:
                textRecord.setTextColor(UtilManager.getColor(this, R.color.color_category_red_2));
                indiRecord.setVisibility(View.VISIBLE);
                break;
        }
        selected_menu = menu_state;
    }

    /**
     * Computes the completion rate, writes it as a percentage and sizes imgBar to match. It
     * returns whether the rate has reached 1 (the goal is reached).
     */
    private boolean setProgressBar(final float start_num, final float goal_num, float progress) {
        boolean is_complete = false;
        // The bar's full length is treated as dp: screenSize minus 40, converted to pixels below.
        final float progress_width = DataManager.screenSize - 40;

        // 진행 방향이 목표 방향과 반대이면 진행률 0으로 처리
        if ((start_num > goal_num && progress > 0) || (goal_num > start_num && progress < 0))
            progress = 0;

        // The rate is the share of the distance from start to goal already covered, made positive.
        // For example, start 10, goal 0 and progress -4 give -4 / -10 = 0.4, shown as "40.00 %",
        // and a bar of 40% of the full width.
        float rate = progress / (goal_num - start_num);
        rate = Math.abs(rate);
        is_complete = rate >= 1;

        String f_rate = String.format(Locale.getDefault(), "%.2f", rate * 100f) + " %";
        textCompleteRate.setText(f_rate);

        changeColor(DataManager.goalData.goal_color ,this);

        float width = progress_width * rate;

        // The width was computed in dp, so it is converted to pixels for the layout params.
        width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getResources().getDisplayMetrics());

        UtilManager.ELog("setProgressBar", "Width:" + width + ", imgBG.getWidth():" + imgBG.getWidth());

        ViewGroup.LayoutParams layoutParams = imgBar.getLayoutParams();
        layoutParams.width = (int) width;
        imgBar.setLayoutParams(layoutParams);

        return is_complete;
    }

    /**
     * Turns a calendar column (0 = Sunday through 6 = Saturday) into the matching localized day
     * string. It then returns true when goalData.weekday contains that string, or when weekday is
     * exactly "*", which this code treats as every day. Other column values become "-".
     */
    public boolean checkWeekday(int weekday) {
        boolean is_valid = false;

        String selected_weekday = "";

        switch (weekday) {
            case 0:
                selected_weekday = getString(R.string.home_calendar_sun);
                break;
            case 1:
                selected_weekday = getString(R.string.home_calendar_mon);
                break;
            case 2:
                selected_weekday = getString(R.string.home_calendar_tue);
                break;
            case 3:
                selected_weekday = getString(R.string.home_calendar_wed);
                break;
            case 4:
                selected_weekday = getString(R.string.home_calendar_thi);
                break;
            case 5:
                selected_weekday = getString(R.string.home_calendar_fri);
                break;
            case 6:
                selected_weekday = getString(R.string.home_calendar_sat);
                break;
            default:
                selected_weekday = "-";
                break;
        }

        if (DataManager.goalData.weekday.contains(selected_weekday)) {
            is_valid = true;
        } else if (DataManager.goalData.weekday.contentEquals("*"))
            is_valid = true;
        return is_valid;
    }

    /**
     * Reports RESULT_OK only when is_refresh is set, otherwise RESULT_CANCELED, and then closes.
     * Both the back button and the hardware back key end up here.
     */
    public void exitDetails() {
        if (is_refresh)
            setResult(RESULT_OK);
        else
            setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Every way of closing this screen, including the system's, uses a fade-out exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    /**
     * Resets the 31 day slots, then sums the completion counts that the database returns for this
     * goal and repeat in the month shown. For example, a month field of 2 (zero-based) becomes
     * "03" in the "year-MM" query key. Each row gives a date string and a count, which is added to
     * the slot for that day of the month. Rows whose date does not parse are skipped after a stack
     * trace.
     */
    public void loadCalCompleteData() {
        dayDataList.clear();
        for (int i = 0; i < 31; i++) {
            DayData data = new DayData();
            data.is_selected = false;
            data.is_today = false;
            data.state = 0;
            dayDataList.add(data);
        }

        Calendar calendar = Calendar.getInstance();

        String select_month = baseCalendar.calendar.get(Calendar.YEAR) + "-" + String.format(Locale.US, "%02d", baseCalendar.calendar.get(Calendar.MONTH)+1);

        Cursor cursor = MApp.getMAppContext().getDatabase().fetchGoalCompleteForMonth(DataManager.goalData.goal_id, DataManager.selected_repeat, select_month);
        int count = cursor.getCount();
        // The loop runs getCount() times and advances with moveToNext before each read, so the
        // cursor starts before the first row.
        for (int i = 0; i < count; i++) {
            cursor.moveToNext();

            String complete_date = cursor.getString(0);
            int num_of_data = cursor.getInt(1);

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                calendar.setTime(dateFormat.parse(complete_date));
                // Uses += so that several rows for the same day accumulate.
                dayDataList.get(calendar.get(Calendar.DATE)-1).num_of_data += num_of_data;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        cursor.close();

    }

    /**
     * Rebuilds every grid cell. Cells before prevMonthTailOffset or after the month's last day are
     * padding with an empty label and state -1. A real day gets state 3 if it has records, 1 if it
     * falls within start..end (both inclusive, no end if endCalendar is null) on a goal weekday,
     * and 0 otherwise. For example, with offset 3 and 30 days, cell 3 is day 1 and cell 32 is day
     * 30.
     */
    public void loadCalendar() {
        calendarAdapter.clear();

        Calendar select_calendar = Calendar.getInstance();
        for (int i = 0; i < baseCalendar.data.size(); i++) {
            DayData data = new DayData();
            data.day_id = i;
            if (i >= baseCalendar.prevMonthTailOffset && i < baseCalendar.prevMonthTailOffset + baseCalendar.currentMonthMaxDate) {

                int day = baseCalendar.data.get(i);
                data.day = baseCalendar.data.get(i).toString();
                // The column index gives the weekday, assuming the grid's first column is Sunday,
                // which matches checkWeekday's 0 = Sunday.
                int weekday = i % 7;

                data.weekday = weekday;

                data.state = 0;
                // The day is rebuilt at midnight with milliseconds cleared, so it compares exactly
                // with todayCalendar and the parsed start and end dates.
                select_calendar.set(baseCalendar.calendar.get(Calendar.YEAR), baseCalendar.calendar.get(Calendar.MONTH), day, 0, 0, 0);
                select_calendar.set(Calendar.MILLISECOND, 0);

                UtilManager.ELog("TAG", select_calendar.getTimeInMillis() + ", " + todayCalendar.getTimeInMillis());
                if (select_calendar.getTimeInMillis() > todayCalendar.getTimeInMillis())
                    data.is_future = true;
                else
                    data.is_future = false;

                if (select_calendar.getTimeInMillis() == todayCalendar.getTimeInMillis())
                    data.is_today = true;
                else
                    data.is_today = false;

                // 완료 여부 확인
                if (dayDataList.get(day-1).num_of_data > 0) {
                    data.state = 3;
                } else {
                    // 시작일 이후 인지
                    if (select_calendar.getTimeInMillis() >= startCalendar.getTimeInMillis()) {
                        // 마감일 존재
                        if (endCalendar != null) {
                            // 마감일 이전
                            if (select_calendar.getTimeInMillis() <= endCalendar.getTimeInMillis()) {
                                if (checkWeekday(weekday))
                                    data.state = 1;
                                else
                                    data.state = 0;
                            } else {
                                data.state = 0;
                            }
                        } else {
                            if (checkWeekday(weekday))
                                data.state = 1;
                            else
                                data.state = 0;
                        }
                    } else {
                        data.state = 0;
                    }
                }
            } else {
                data.day = "";
                data.state = -1;
            }

            calendarAdapter.addData(data);
        }

        calendarAdapter.notifyDataSetChanged();
    }

    /**
     * Builds one cell per unit of the goal. The count is goal_num for increasing goals (indecr 1)
     * and start_num for decreasing ones, cut to an int. Cells before the progress count are done
     * (state 1), the next one is current (state 2) and the rest are pending (state 0). For
     * example, an increasing goal of 5 with progress 2 gives cells 1–2 done, 3 current and 4–5
     * pending.
     */
    public void loadCheckData() {
        checkListAdapter.clear();

        int default_check_num = (int) (DataManager.goalData.indecr == 1 ? DataManager.goalData.goal_num : DataManager.goalData.start_num);

        // Progress is stored as a float and truncated here, so a partial unit does not mark a cell
        // done.
        int complete_check_num = (int) MApp.getMAppContext().getDatabase().getProgressForGoal(DataManager.goalData.goal_id, DataManager.selected_repeat);
        for (int i = 0; i < default_check_num; i++) {
            CheckData checkData = new CheckData();
            // 증가형
            if (DataManager.goalData.indecr == 1) {
                checkData.check_num = i + 1;
                if (complete_check_num > i) {
                    checkData.check_state = 1;
                } else if (complete_check_num == i) {
                    checkData.check_state = 2;
                } else {
                    checkData.check_state = 0;
                }
            }
            // 감소형
            else {
                // Decreasing goals number their cells downward and use the size of the (negative)
                // progress. For example, start 5 and progress -2 give cells numbered 5 and 4 done,
                // 3 current, and 2 and 1 pending.
                checkData.check_num = (default_check_num - i);
                int check_num = Math.abs(complete_check_num);
                if (check_num > i) {
                    checkData.check_state = 1;
                } else if (check_num == i) {
                    checkData.check_state = 2;
                } else {
                    checkData.check_state = 0;
                }
            }

            checkListAdapter.addData(checkData);
        }
        checkListAdapter.notifyDataSetChanged();
        listCheck.scrollToPosition(complete_check_num);
        textGuide.setVisibility(View.GONE);
    }

    /**
     * Reloads every completion record for this goal and repeat, in cursor order, reading columns
     * 0–5 as id, goal id, repeat, progress, memo and date. It then scrolls to the last row.
     */
    public void loadCompleteData() {
        completeListAdapter.clear();

        Cursor cursor = MApp.getMAppContext().getDatabase().fetchAllComplete(DataManager.goalData.goal_id, DataManager.selected_repeat);
        int count = cursor.getCount();
        for (int i = 0; i < count; i++) {
            cursor.moveToNext();

            int complete_id = cursor.getInt(0);
            int goal_id = cursor.getInt(1);
            int repeat = cursor.getInt(2);
            float progress = cursor.getFloat(3);
            String memo = cursor.getString(4);
            String complete_date = cursor.getString(5);

            CompleteData data = new CompleteData();
            data.complete_id = complete_id;
            data.goal_id = goal_id;
            data.goal_repeat = repeat;
            data.progress = progress;
            data.memo = memo;
            data.complete_date = complete_date;

            completeListAdapter.addData(data);
        }
        cursor.close();
        completeListAdapter.notifyDataSetChanged();
        listRecord.scrollToPosition(count-1);

        // The empty-list guide shows only when it applies. Types 0 and 3 show it whenever there
        // are no records. Type 1 shows it only on the record tab with no records, because the
        // check tab always has cells. Every other type hides it.
        if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_NUM || DataManager.goalData.goal_type == Definition.GOAL_TYPE_TIME) {
            if (completeListAdapter.getItemCount() > 0)
                textGuide.setVisibility(View.GONE);
            else
                textGuide.setVisibility(View.VISIBLE);
        } else if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_COUNT) {
            if (selected_menu == CHECK)
                textGuide.setVisibility(View.GONE);
            else {
                if (completeListAdapter.getItemCount() > 0)
                    textGuide.setVisibility(View.GONE);
                else
                    textGuide.setVisibility(View.VISIBLE);
            }
        } else {
            textGuide.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 잠금 화면 위에 표시 설정이 켜져 있는 경우
        if (MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_front", false))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.activity_goal_details);
        // The order matters. initView creates the views and adapters that the listeners and
        // loaders use. loadCheckData runs only for type 1 because only then does checkListAdapter
        // exist. setGoalData comes last and, for type 2, builds the calendar.
        initView();
        setBtnClickListener();

        // 달성 기록 load
        loadCompleteData();
        if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_COUNT)
            loadCheckData();


        setGoalData();

        // These are hidden after setGoalData, which makes btnAdd visible for types 0 and 3, so the
        // screen stays read-only.
        btnComplete.setVisibility(View.GONE);
        btnAdd.setVisibility(View.GONE);
        btnMenu.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Walks the view tree through RecycleUtils when the screen is destroyed and then requests
        // a garbage collection.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is consumed here so that the result code is set by exitDetails before
        // finishing.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            this.exitDetails();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Fills the header from goalData and the database progress, then sets up the section that
     * matches goal_type. Numbers use the "###,###.##" pattern, so 12345.678 shows as "12,345.68".
     */
    public void setGoalData() {
        textTitle.setText(DataManager.goalData.title);

        // With no end date the date line is hidden. Otherwise it shows "start ~ end" as the raw
        // stored strings.
        if (DataManager.goalData.end_date == null || DataManager.goalData.end_date.length() == 0) {
            textDate.setVisibility(View.GONE);
        } else {
            String f_date = DataManager.goalData.start_date + " ~ " + DataManager.goalData.end_date;
            textDate.setText(f_date);
        }

        String f_repeat = DataManager.selected_repeat + " " + getString(R.string.goal_details_repeat_unit);

        // 베트남은 0 회
        if (Locale.getDefault().getLanguage().contentEquals("vi")) {
            f_repeat = getString(R.string.goal_details_repeat_unit) + " " + DataManager.selected_repeat;
        }

        textRepeat.setText(f_repeat);

        // 목표형 - 일반
        // 목표형 - 시간
        // 체크형
        float progress = MApp.getMAppContext().getDatabase().getProgressForGoal(DataManager.goalData.goal_id, DataManager.selected_repeat);
        DecimalFormat df = new DecimalFormat("###,###.##");
        if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_NUM) {
            layoutProgressBar.setVisibility(View.VISIBLE);
            layoutSubMenu.setVisibility(View.GONE);
            listRecord.setVisibility(View.VISIBLE);
            btnAdd.setVisibility(View.VISIBLE);
            listCheck.setVisibility(View.GONE);
            textGoalCount.setVisibility(View.GONE);
            layoutCheckBox.setVisibility(View.GONE);
            layoutCalendar.setVisibility(View.GONE);

            String f_start = df.format(DataManager.goalData.start_num) + DataManager.goalData.goal_unit;
            textStartNum.setText(f_start);

            String f_goal = df.format(DataManager.goalData.goal_num) + DataManager.goalData.goal_unit;
            textGoalUnit.setText(f_goal);

            String f_progress = "";
            float display_progress = progress;

            // The sign is shown as a "- " or "+ " prefix and the number as its absolute value.
            // Zero has no prefix.
            if (progress < 0) {
                f_progress = "- ";
                display_progress *= -1;
            } else if (progress > 0) {
                f_progress = "+ ";
            }
            f_progress += df.format(display_progress) + DataManager.goalData.goal_unit;
            textProgressNum.setText(f_progress);

            // goal_complete 상태 변화 및 프로그레스바 갱신
            is_complete = setProgressBar(DataManager.goalData.start_num, DataManager.goalData.goal_num, progress);

        } else if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_TIME) {
            layoutProgressBar.setVisibility(View.VISIBLE);
            layoutSubMenu.setVisibility(View.GONE);
            listRecord.setVisibility(View.VISIBLE);
            btnAdd.setVisibility(View.VISIBLE);
            listCheck.setVisibility(View.GONE);
            textGoalCount.setVisibility(View.GONE);
            layoutCheckBox.setVisibility(View.GONE);
            layoutCalendar.setVisibility(View.GONE);

            String f_start = df.format(DataManager.goalData.start_num) + DataManager.goalData.goal_unit;
            textStartNum.setText(f_start);

            String f_goal = df.format(DataManager.goalData.goal_num) + DataManager.goalData.goal_unit;
            textGoalUnit.setText(f_goal);

            String f_progress = "";
            // Time progress is treated as whole minutes. The goal unit decides both how it is
            // displayed and how start and goal are scaled to minutes, so that setProgressBar
            // compares like with like.
            int i_progress = (int) progress;
            if (progress < 0) {
                f_progress = "- ";
                i_progress *= -1;
            } else if (progress > 0)
                f_progress = "+ ";

            float start_time = 0f, goal_time = 0f;
            if (DataManager.goalData.goal_unit.contentEquals(getString(R.string.goal_add_goal_type_time_unit_min))) {
                f_progress += i_progress + getString(R.string.goal_add_goal_type_time_unit_min);
                start_time = DataManager.goalData.start_num;
                goal_time = DataManager.goalData.goal_num;
            } else if (DataManager.goalData.goal_unit.contentEquals(getString(R.string.goal_add_goal_type_time_unit_hour))) {
                // In hours, 135 minutes becomes "2" hours and "15" minutes. Parts that are zero
                // are left out.
                int f_hour = i_progress / 60;
                int f_min = i_progress % 60;

                if (f_hour > 0)
                    f_progress += f_hour + getString(R.string.goal_add_goal_type_time_unit_hour) + " ";

                if (f_min > 0)
                    f_progress += f_min + getString(R.string.goal_add_goal_type_time_unit_min);

                start_time = DataManager.goalData.start_num * 60;
                goal_time = DataManager.goalData.goal_num * 60;

            } else {
                // In days, 1590 minutes gives 1590 / 1440 = 1 day, (1590 % 1440) / 60 = 2 hours
                // and 1590 % 60 = 30 minutes.
                int f_day = i_progress / (60 * 24);
                int f_hour = (i_progress % (60 * 24)) / 60;
                int f_min = i_progress % 60;

                if (f_day > 0)
                    f_progress += f_day + getString(R.string.goal_add_goal_type_time_unit_day) + " ";

                if (f_hour > 0)
                    f_progress += f_hour + getString(R.string.goal_add_goal_type_time_unit_hour) + " ";

                if (f_min > 0)
                    f_progress += f_min + getString(R.string.goal_add_goal_type_time_unit_min);
                start_time = DataManager.goalData.start_num * 60 * 24;
                goal_time = DataManager.goalData.goal_num * 60 * 24;
            }
            textProgressNum.setText(f_progress);

            // goal_complete 상태 변화 및 프로그레스바 갱신
            is_complete = setProgressBar(start_time, goal_time, progress);

        } else if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_COUNT) {
            layoutProgressBar.setVisibility(View.GONE);
            layoutSubMenu.setVisibility(View.VISIBLE);
            btnAdd.setVisibility(View.GONE);
            textGoalCount.setVisibility(View.VISIBLE);
            layoutCheckBox.setVisibility(View.GONE);
            layoutCalendar.setVisibility(View.GONE);
            textCheck.setText(R.string.goal_details_input_check);

            // Which list is visible follows the current tab, so a later call keeps the user's tab.
            if (selected_menu == CHECK) {
                listRecord.setVisibility(View.GONE);
                listCheck.setVisibility(View.VISIBLE);
            } else {
                listRecord.setVisibility(View.VISIBLE);
                listCheck.setVisibility(View.GONE);
            }
            // An increasing goal is complete once progress reaches goal_num and shows "progress /
            // goal". A decreasing goal is complete once start_num plus progress (negative) is 0 or
            // less, and it shows the amount left.
            if (DataManager.goalData.indecr == 1) {
                if (progress >= DataManager.goalData.goal_num) {
                    is_complete = true;
                } else {
                    is_complete = false;
                }
                String f_default_check_count = "/ " + df.format(DataManager.goalData.goal_num) + DataManager.goalData.goal_unit;
                textGoalCount.setText(f_default_check_count);
                String f_progress = df.format(progress) + DataManager.goalData.goal_unit;
                textProgressNum.setText(f_progress);
            } else {
                if ((DataManager.goalData.start_num + progress) <= 0) {
                    is_complete = true;
                } else {
                    is_complete = false;
                }
                String f_progress = df.format(DataManager.goalData.start_num + progress) + DataManager.goalData.goal_unit;
                textProgressNum.setText(f_progress);
                textGoalCount.setText(getString(R.string.home_goal_remain));
            }

            // The rate uses the same formula as setProgressBar but without the direction check.
            // For example, start 0, goal 20 and progress 5 give "25.00 %".
            float rate = Math.abs(progress / (DataManager.goalData.goal_num - DataManager.goalData.start_num));
            String f_rate = String.format(Locale.getDefault(), "%.2f", rate * 100f) + " %";
            textCompleteRate.setText(f_rate);

        } else if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_CALENDAR) {
            layoutProgressBar.setVisibility(View.GONE);
            layoutSubMenu.setVisibility(View.VISIBLE);
            btnAdd.setVisibility(View.GONE);
            listCheck.setVisibility(View.GONE);
            textGoalCount.setVisibility(View.GONE);
            textCheck.setText(R.string.goal_add_goal_type_calendar);
            // The calendar type shows no completion rate.
            textCompleteRateLabel.setVisibility(View.GONE);
            textCompleteRate.setVisibility(View.GONE);

            textGoalCount.setText("");

            if (selected_menu == CHECK) {
                listRecord.setVisibility(View.GONE);
                layoutCalendar.setVisibility(View.VISIBLE);
            } else {
                listRecord.setVisibility(View.VISIBLE);
                layoutCalendar.setVisibility(View.GONE);
            }
            String f_progress = df.format(progress) + DataManager.goalData.goal_unit;
            textProgressNum.setText(f_progress);

            // The counts are loaded before the cells because loadCalendar reads dayDataList.
            loadCalCompleteData();
            loadCalendar();

        } else {
            layoutProgressBar.setVisibility(View.GONE);
            layoutSubMenu.setVisibility(View.VISIBLE);
            btnAdd.setVisibility(View.GONE);
            listCheck.setVisibility(View.VISIBLE);
            textGoalCount.setVisibility(View.GONE);
            layoutCalendar.setVisibility(View.GONE);
            textCheck.setText(R.string.goal_details_input_check);

            if (selected_menu == CHECK) {
                listRecord.setVisibility(View.GONE);
                layoutCheckBox.setVisibility(View.VISIBLE);
            } else {
                listRecord.setVisibility(View.VISIBLE);
                layoutCheckBox.setVisibility(View.GONE);
            }

            // Any positive progress counts as checked. The label, its colour, the rate text and
            // the check button image then switch together between the complete and failed
            // resources.
            if (progress > 0) {
                is_complete = true;
                textProgressNum.setText(R.string.goal_details_check_complete);
                textProgressNum.setTextColor(UtilManager.getColor(this, R.color.color_category_green_2));
                textCompleteRate.setText(R.string.goal_details_check_complete_rate);
                btnCheck.setBackgroundResource(R.drawable.popup_correct);

            } else {
                is_complete = false;
                textProgressNum.setText(R.string.goal_details_check_failed);
                textProgressNum.setTextColor(UtilManager.getColor(this, R.color.color_category_red_2));
                textCompleteRate.setText(R.string.goal_details_check_failed_rate);
                btnCheck.setBackgroundResource(R.drawable.popup_correct_deselected);
            }

        }
    }
}
