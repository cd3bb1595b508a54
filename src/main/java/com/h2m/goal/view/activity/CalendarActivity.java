/*
 * Shows one month as a grid of days, marks the days that have completions for the chosen goal
 * category, and lists the completions for the selected day below the grid. onCreate sets today to
 * midnight, selects it, then calls refreshData. refreshData resolves the category from the
 * "selected_category" preference, counts completions per day into dayDataList with
 * loadCompleteData, and builds the grid cells from those counts with loadCalendar;
 * loadGoalSelected then fills the lower list. Each month change reruns loadCompleteData before
 * loadCalendar, because loadCalendar reads dayDataList by day number. A category picked in the
 * popup sets is_refresh, and exitCalendar returns it as the activity result.
 */
package com.h2m.goal.view.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h2m.goal.MApp;
import com.h2m.goal.R;
import com.h2m.goal.container.list.CalendarAdapter;
import com.h2m.goal.container.list.TodayListAdapter;
import com.h2m.goal.container.listener.GoalClickListener;
import com.h2m.goal.container.listener.MainListClickListener;
import com.h2m.goal.manager.BaseCalendar;
import com.h2m.goal.manager.Definition;
import com.h2m.goal.manager.RecycleUtils;
import com.h2m.goal.manager.UtilManager;
import com.h2m.goal.model.Common.CategoryData;
import com.h2m.goal.model.Common.CompleteData;
import com.h2m.goal.model.Common.DayData;
import com.h2m.goal.view.popup.PopupCategorySelect;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CalendarActivity extends BaseActivity {

    Button btnToday;
    Button btnMonthLeft;
    Button btnMonthRight;
    TextView textMonthLabel;
    Button btnBack;

    TextView textDaySun;
    TextView textDayMon;
    TextView textDayTue;
    TextView textDayWed;
    TextView textDayThi;
    TextView textDayFri;
    TextView textDaySat;

    RecyclerView listCalendar;

    TextView textSelectedDate;
    TextView textGoal;
    TextView textGuide;

    RecyclerView listGoal;

    /**
     * Month being shown; loadCalendar reads its data list, prevMonthTailOffset and
     * currentMonthMaxDate, and every month label is formatted from its calendar field.
     */
    BaseCalendar baseCalendar;
    GridLayoutManager gridLayoutManager;
    LinearLayoutManager linearLayoutManager;
    CalendarAdapter calendarAdapter;
    TodayListAdapter todayListAdapter;

    /**
     * One entry per day of the month at index day - 1, whose num_of_data counts completions;
     * loadCompleteData rebuilds it for the month in baseCalendar.
     */
    List<DayData> dayDataList = new ArrayList<>();

    /**
     * Both calendars are kept at midnight with zero milliseconds so that loadCalendar can match a
     * day cell by comparing getTimeInMillis values exactly.
     */
    Calendar selectedCalendar;
    Calendar todayCalendar;

    /**
     * Null means no category is available; loadGoalSelected then shows the guide text instead of a
     * list.
     */
    CategoryData selectedCategoryData;

    /**
     * Set only when the category popup returns RESULT_OK, so exitCalendar can tell the caller
     * whether to reload.
     */
    boolean is_refresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        // When the "lockscreen_front" preference is on, the window shows over the lock screen and
        // dismisses the keyguard.
        if(MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_front", false)) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }

        initView();
        setBtnClickListener();

        todayCalendar = Calendar.getInstance();
        todayCalendar.setTime(new Date());
        // Calendar.set with year to second leaves the milliseconds alone, so they are cleared on
        // the next line; without that, the equality checks in loadCalendar would never match.
        todayCalendar.set(todayCalendar.get(Calendar.YEAR), todayCalendar.get(Calendar.MONTH),
                todayCalendar.get(Calendar.DAY_OF_MONTH), 0,0,0);
        todayCalendar.set(Calendar.MILLISECOND, 0);

        selectedCalendar = Calendar.getInstance();
        selectedCalendar.setTime(todayCalendar.getTime());

        // refreshData must run first because loadGoalSelected reads the selectedCategoryData that
        // it resolves.
        refreshData();

        loadGoalSelected();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so that exitCalendar can set the result before finishing.
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    exitCalendar();
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initView() {
        btnToday = this.findViewById(R.id.btnToday);
        btnMonthLeft = this.findViewById(R.id.btnMonthLeft);
        btnMonthRight = this.findViewById(R.id.btnMonthRight);
        textMonthLabel = this.findViewById(R.id.textMonthLabel);
        btnBack = this.findViewById(R.id.btnBack);

        textDaySun = this.findViewById(R.id.textDaySun);
        textDayMon = this.findViewById(R.id.textDayMon);
        textDayTue = this.findViewById(R.id.textDayTue);
        textDayWed = this.findViewById(R.id.textDayWed);
        textDayThi = this.findViewById(R.id.textDayThi);
        textDayFri = this.findViewById(R.id.textDayFri);
        textDaySat = this.findViewById(R.id.textDaySat);

        textSelectedDate = this.findViewById(R.id.textSelectedDate);
        textGoal = this.findViewById(R.id.textGoal);
        textGuide = this.findViewById(R.id.textGuide);

        MApp.getMAppContext().setNormalFontToView(textSelectedDate, btnToday, textGoal, textGuide,
                textMonthLabel,
                textDaySun, textDayMon, textDayTue, textDayWed, textDayThi, textDayFri, textDaySat);

        baseCalendar = new BaseCalendar();
        baseCalendar.initBaseCalendar();

        String strMonthLabel = "";
        // Korean locales get a year-then-month pattern and all others get "MMM, yyyy", which gives
        // the short month name, a comma and the year; the same choice is repeated in each month
        // button handler.
        if(getApplicationContext().getResources().getConfiguration().locale
                .getLanguage().contentEquals("ko")) {
            strMonthLabel = "yyyy년 M월";
        } else {
            strMonthLabel = "MMM, yyyy";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(strMonthLabel, Locale.getDefault());
        textMonthLabel.setText(sdf.format(baseCalendar.calendar.getTime()));

        listCalendar = this.findViewById(R.id.listCalendar);

        // Seven columns, one per weekday, so a cell's position i gives its weekday as i % 7 in
        // loadCalendar.
        gridLayoutManager = new GridLayoutManager(this, 7);
        listCalendar.setLayoutManager(gridLayoutManager);

        calendarAdapter = new CalendarAdapter(this, new MainListClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                UtilManager.ELog("Calendar", "onItemClick:" + position);
                // Filler cells outside the month have day set to "", so parseInt throws
                // NumberFormatException, which is caught, and a tap on them changes nothing.
                DayData dayData = calendarAdapter.getItem(position);

                try {
                    // The year and month come from the displayed month, so tapping a day in a
                    // browsed month moves the selection into it; loadCalendar then redraws the
                    // selection mark.
                    selectedCalendar.set(baseCalendar.calendar.get(Calendar.YEAR),
                            baseCalendar.calendar.get(Calendar.MONTH),
                            Integer.parseInt(dayData.day),
                            0,0,0);
                    selectedCalendar.set(Calendar.MILLISECOND, 0);

                    loadCalendar();
                    loadGoalSelected();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
        listCalendar.setAdapter(calendarAdapter);
        listCalendar.setHasFixedSize(true);



        listGoal = this.findViewById(R.id.listGoal);
        linearLayoutManager = new LinearLayoutManager(this);
        listGoal.setLayoutManager(linearLayoutManager);

        // Every callback is empty, so the completion list below the grid only displays and never
        // reacts to taps.
        todayListAdapter = new TodayListAdapter(this, new GoalClickListener() {

                    @Override
                    public void onItemClick(int position) {
                    }

                    @Override
                    public void onItemComplete(int position) {
                    }

                    @Override
                    public void onItemUndo(int position) {
                    }
                });
        listGoal.setAdapter(todayListAdapter);
    }

    private void setBtnClickListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitCalendar();
            }
        });

        btnToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves the grid back to the current month and the selection to today, then
                // rebuilds the counts before the grid, which reads them.
                baseCalendar.currentMonth();

                selectedCalendar.set(todayCalendar.get(Calendar.YEAR), todayCalendar.get(Calendar.MONTH),
                        todayCalendar.get(Calendar.DAY_OF_MONTH), 0,0,0);
                selectedCalendar.set(Calendar.MILLISECOND, 0);

                String strMonthLabel = "";
                if(getApplicationContext().getResources().getConfiguration().locale
                        .getLanguage().contentEquals("ko")) {
                    strMonthLabel = "yyyy년 M월";
                } else {
                    strMonthLabel = "MMM, yyyy";
                }
                SimpleDateFormat sdf = new SimpleDateFormat(strMonthLabel, Locale.getDefault());
                textMonthLabel.setText(sdf.format(baseCalendar.calendar.getTime()));

                loadCompleteData();

                loadCalendar();
                loadGoalSelected();
            }
        });

        btnMonthLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection is not moved here and loadGoalSelected is not called, so the lower
                // list keeps showing the previously selected day while the grid moves a month
                // back.
                baseCalendar.changeToPrevMonth();
                String strMonthLabel = "";
                if(getApplicationContext().getResources().getConfiguration().locale
                        .getLanguage().contentEquals("ko")) {
                    strMonthLabel = "yyyy년 M월";
                } else {
                    strMonthLabel = "MMM, yyyy";
                }
                SimpleDateFormat sdf = new SimpleDateFormat(strMonthLabel, Locale.getDefault());
                textMonthLabel.setText(sdf.format(baseCalendar.calendar.getTime()));

                loadCompleteData();

                loadCalendar();
            }
        });

        btnMonthRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the previous-month handler but one month forward; the selected day and
                // its list stay as they were.
                baseCalendar.changeToNextMonth();

                String strMonthLabel = "";
                if(getApplicationContext().getResources().getConfiguration().locale
                        .getLanguage().contentEquals("ko")) {
                    strMonthLabel = "yyyy년 M월";
                } else {
                    strMonthLabel = "MMM, yyyy";
                }
                SimpleDateFormat sdf = new SimpleDateFormat(strMonthLabel, Locale.getDefault());
                textMonthLabel.setText(sdf.format(baseCalendar.calendar.getTime()));

                loadCompleteData();

                loadCalendar();
            }
        });

        textGoal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // REQ_POPUP_CATEGORY_SELECT is matched in onActivityResult to reload after a category is
                // picked.
                moveToActivityForResult(PopupCategorySelect.class, Definition.REQ_POPUP_CATEGORY_SELECT);
            }
        });
    }

    /**
     * RESULT_OK is returned only after a category change in this screen; in every other case the
     * caller gets RESULT_CANCELED.
     */
    public void exitCalendar() {

        if(is_refresh) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }

        finish();
    }
    @Override
    public void finish() {
        super.finish();

        // Applies a fade-out to every close, whether it comes from the back button, the back key
        // or any other finish call.
        overridePendingTransition(0, R.anim.fade_out);
    }

    public void loadCalendar() {

        calendarAdapter.clear();

        Calendar dayCal = Calendar.getInstance();

        // Cells from prevMonthTailOffset up to prevMonthTailOffset + currentMonthMaxDate hold this
        // month's days; for example, with an offset of 3 and 30 days, indices 3 to 32 are days 1
        // to 30 and all other cells become blank fillers with state -1.
        for(int i=0; i < baseCalendar.data.size(); i++) {
            DayData dayData = new DayData();
            dayData.day_id = i;

            if(i >= baseCalendar.prevMonthTailOffset &&
                    i < (baseCalendar.prevMonthTailOffset +
                            baseCalendar.currentMonthMaxDate)) {

                int day = baseCalendar.data.get(i);
                dayData.day = baseCalendar.data.get(i).toString();
                dayData.weekday = i % 7;
                dayData.state = 0;

                dayCal.set(baseCalendar.calendar.get(Calendar.YEAR), baseCalendar.calendar.get(Calendar.MONTH),
                        day,0,0,0);
                dayCal.set(Calendar.MILLISECOND, 0);

                boolean has_data = false;
                // Indexes by day - 1, so dayDataList must already hold at least as many entries as
                // the month has days; loadCompleteData always fills 31 entries.
                if(dayDataList.get(day - 1).num_of_data > 0) {
                    has_data = true;
                }

                // Exact millisecond equality works only because dayCal, todayCalendar and
                // selectedCalendar are all set to midnight with zero milliseconds.
                if(dayCal.getTimeInMillis() == todayCalendar.getTimeInMillis()) {
                    dayData.is_today = true;
                } else {
                    dayData.is_today = false;
                }

                if(dayCal.getTimeInMillis() == selectedCalendar.getTimeInMillis()) {
                    dayData.is_selected = true;
                } else {
                    dayData.is_selected = false;
                }

                // State 1 marks a day with at least one completion, 0 a day without any, and -1
                // (set below) a filler cell.
                if(has_data) {
                    dayData.state = 1;
                } else {
                    dayData.state = 0;
                }
            } else {
                dayData.day = "";
                dayData.state = -1;
            }

            calendarAdapter.addData(dayData);
        }

        calendarAdapter.notifyDataSetChanged();
    }

    public void loadCategoryData() {
        // A stored value of 0 builds a category in memory with id 0 and the "total" label instead
        // of reading the database.
        if(MApp.getMAppContext().getDataManager().getPrefInteger("selected_category", -1) == 0) {
            CategoryData categoryData = new CategoryData();
            categoryData.category_id = 0;
            categoryData.category_name = getString(R.string.category_total);
            categoryData.category_order = 0;
            textGoal.setText(categoryData.category_name);
            selectedCategoryData = categoryData;

            textGuide.setVisibility(View.GONE);
        } else {
            // Columns are read by position: 0 is the id, 1 the name, 2 the order.
            Cursor cursor = MApp.getMAppContext().getDatabase().fetchCategory(MApp.getMAppContext().getDataManager().getPrefInteger("selected_category", -1));
            if(cursor.getCount() > 0) {
                cursor.moveToNext();

                int category_id = cursor.getInt(0);
                String category_name = cursor.getString(1);
                int category_order = cursor.getInt(2);

                CategoryData categoryData = new CategoryData();
                categoryData.category_id = category_id;
                categoryData.category_name = category_name;
                categoryData.category_order = category_order;
                textGoal.setText(categoryData.category_name);
                selectedCategoryData = categoryData;

                textGuide.setVisibility(View.GONE);
            } else {
                // The stored id matched no row, so the preference is reset to -1 and refreshData
                // falls through to loadFirstCategoryData to pick another category.
                MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", -1);
                refreshData();
            }
            cursor.close();
        }
    }

    // 특정 카테고리의 달성일 갯수를 구함
    public void loadCompleteData() {
        // The 31 empty entries are created before the null check, so loadCalendar can index any
        // day even when no category is selected.
        dayDataList.clear();
        for(int i=0; i<31; i++) {
            DayData dayData = new DayData();
            dayDataList.add(dayData);
        }

        if(selectedCategoryData == null) {
            return;
        }

        Calendar complete_date = Calendar.getInstance();

        // Builds a "yyyy-MM" key; Calendar.MONTH is zero-based, so month index 2 gives "03".
        String strYearMonth = baseCalendar.calendar.get(Calendar.YEAR) + "-" +
                String.format(Locale.US, "%02d", baseCalendar.calendar.get(Calendar.MONTH) + 1);

        Cursor cursor = MApp.getMAppContext().getDatabase().fetchCompleteForMonth(selectedCategoryData.category_id, strYearMonth);
        int count = cursor.getCount();
        for(int i=0; i< count; i++) {
            cursor.moveToNext();

            String strCompleteDate = cursor.getString(0);
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date dateOfcompleteDate = null;
            try {
                // Column 0 holds a "yyyy-MM-dd" string; for day 15, index 14 is incremented, and
                // rows that fail to parse are skipped after the stack trace is printed.
                dateOfcompleteDate = df.parse(strCompleteDate);
                complete_date.setTime(dateOfcompleteDate);

                int dayIndexOfMonth = complete_date.get(Calendar.DAY_OF_MONTH);
                dayDataList.get(dayIndexOfMonth - 1).num_of_data++;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
    }

    public void loadFirstCategoryData() {
        // The first row returned becomes the selected category, and its id is saved so that the
        // next refreshData takes the stored-category branch.
        Cursor cursor = MApp.getMAppContext().getDatabase().fetchAllCategory();

        if(cursor.getCount() > 0) {
            cursor.moveToNext();

            int category_id = cursor.getInt(0);
            String category_name = cursor.getString(1);
            int category_order = cursor.getInt(2);

            CategoryData categoryData = new CategoryData();
            categoryData.category_id = category_id;
            categoryData.category_name = category_name;
            categoryData.category_order = category_order;
            textGoal.setText(categoryData.category_name);
            selectedCategoryData = categoryData;
            MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", category_id);

            textGuide.setVisibility(View.GONE);
        } else {
            // With no categories at all, the grid is still rebuilt so it shows the month's cells,
            // then the preference returns to -1 and the guide text appears.
            loadCompleteData();
            loadCalendar();

            MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", -1);
            selectedCategoryData = null;
            textGoal.setText(R.string.home_no_category);
            textGuide.setVisibility(View.VISIBLE);
        }
        cursor.close();
    }

    public void loadGoalSelected() {
        String stringLabel = "";
        if(getApplicationContext().getResources().getConfiguration().locale
                .getLanguage().contentEquals("ko")) {
            stringLabel = "M월 d일";
        } else {
            stringLabel = "MMM d";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(stringLabel, Locale.getDefault());
        // The selected day is shown with a Korean month-and-day pattern or "MMM d" for other
        // locales, as for the month label.
        String strSelectedDate = sdf.format(selectedCalendar.getTime());

        textSelectedDate.setText(strSelectedDate);

        todayListAdapter.clear();

        if(selectedCategoryData == null) {
            todayListAdapter.notifyDataSetChanged();

            textGuide.setVisibility(View.VISIBLE);
        } else {
            // Zero-padded "yyyy-MM-dd" key for the selected day; month index 0, day 5 becomes
            // "-01-05" after the year.
            String strSelectedDate2 = selectedCalendar.get(Calendar.YEAR) + "-" +
                    String.format(Locale.US, "%02d", selectedCalendar.get(Calendar.MONTH) + 1) + "-" +
                    String.format(Locale.US, "%02d", selectedCalendar.get(Calendar.DAY_OF_MONTH));

            Cursor cursor = MApp.getMAppContext().getDatabase().fetchCompleteForDay(selectedCategoryData.category_id, strSelectedDate2);

            int count = cursor.getCount();
            for(int i=0; i<count; i++) {
                cursor.moveToNext();

                // Columns are read by position in the order title, color, progress, unit,
                // completion date, goal type.
                String title = cursor.getString(0);
                int goal_color = cursor.getInt(1);
                float progress = cursor.getFloat(2);
                String goal_unit = cursor.getString(3);
                String complete_date = cursor.getString(4);
                int goal_type = cursor.getInt(5);

                CompleteData completeData = new CompleteData();
                completeData.title = title;
                completeData.goal_color = goal_color;
                completeData.progress = progress;
                completeData.goal_unit = goal_unit;
                completeData.complete_date = complete_date;
                completeData.goal_type = goal_type;

                todayListAdapter.addData(completeData);
            }
            cursor.close();

            todayListAdapter.notifyDataSetChanged();

            // The guide text takes the place of an empty list, so it is shown whenever the
            // selected day has no completions.
            if(todayListAdapter.getItemCount() == 0) {
                textGuide.setVisibility(View.VISIBLE);
            } else {
                textGuide.setVisibility(View.GONE);
            }
        }
    }

    public void refreshData() {
        // When the preference is -1, loadFirstCategoryData either stores a real id, so the
        // recursive call takes the other branch, or leaves selectedCategoryData null, which ends
        // the recursion.
        if(MApp.getMAppContext().getDataManager().getPrefInteger("selected_category", -1) == -1) {
            loadFirstCategoryData();
            if(selectedCategoryData != null) {
                refreshData();
            }
        } else {
            // Counts and grid are rebuilt only when a category resolved; loadCategoryData itself
            // may restart refreshData when the stored id is stale.
            loadCategoryData();
            if(selectedCategoryData != null) {
                loadCompleteData();
                loadCalendar();
            }
        }
    }

    public void moveToActivityForResult(Class clz, int code) {
        Intent intent = new Intent(this, clz);
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target activity in the task
        // instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, code);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed popups leave the screen and is_refresh unchanged.
        if(resultCode != RESULT_OK)
            return;
        if(requestCode == Definition.REQ_POPUP_CATEGORY_SELECT) {
            is_refresh = true;

            // The popup may have changed the stored category, so counts, grid and the lower list
            // are all reloaded for the current selection.
            refreshData();
            loadGoalSelected();
        }
    }
}
