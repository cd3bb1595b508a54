/*
 * Creates a new goal or edits an existing one, saving it through the app database. When
 * DataManager.goalData is set at onCreate, that goal is loaded and the screen runs in modify mode,
 * where the goal type is locked. Otherwise the category comes from the "selected_category"
 * preference or the first stored category. Choices are held in fields such as goal_type,
 * is_increase, start_num, goal_num, the dates, the alarm settings and repeatDay, and the set*
 * methods redraw views from them, while popups return values through onActivityResult. Confirm
 * validates, writes with createGoal or updateGoal, reschedules the goal's daily alarm and leaves
 * through exitAdd.
 */
package com.h2m.goal.view.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.h2m.goal.MApp;
import com.h2m.goal.R;
import com.h2m.goal.manager.DataManager;
import com.h2m.goal.manager.Definition;
import com.h2m.goal.manager.RecycleUtils;
import com.h2m.goal.manager.UtilManager;
import com.h2m.goal.model.Common.CategoryData;
import com.h2m.goal.service.AlarmReceiver;
import com.h2m.goal.view.popup.PopupCategorySelect;
import com.h2m.goal.view.popup.PopupNumberPad;
import com.h2m.goal.view.popup.PopupNumberPadFloat;
import com.h2m.goal.view.popup.PopupSelectColor;
import com.h2m.goal.view.popup.PopupSelection;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class GoalAddActivity extends BaseActivity {

    /**
     * Weekday selection for calendar goals, built by the day buttons as a run of day labels
     * (home_calendar_* strings), each followed by "_". Picking Monday then Friday gives the Monday
     * label, "_", the Friday label, "_". The confirm handler stores "*" instead when a calendar
     * goal is in daily mode or has no day picked.
     */
    String repeatDay = "";
    /**
     * Copy of the weekday string loaded in modify mode. It is read only in onCreate, where "*"
     * selects daily mode.
     */
    String originalDay = "";
    /**
     * Also drops back to 0 when the last selected day is toggled off. On save, a calendar goal in
     * mode 0 is stored with "*" whatever repeatDay holds.
     */
    int repeat_day_type = 0;// 0: every day, 1: selected days

    /**
     * Sections that setGoalType shows or hides per goal type: the increase/decrease row, the
     * number detail block with its start and goal rows, and the weekday row used by calendar
     * goals.
     */
    RelativeLayout layoutTypeIncrDecr, layoutDetail, layoutStartNum, layoutTotalNum, layoutDaily,
            layoutTypeNum, layoutTypeCount, layoutTypeCalendar, layoutTypeTime, layoutTypeCheck;

    TextView textTitle, textCategoryLabel, textSelectCategory, textTypeNum, textTypeCount, textTypeCalendar, textTypeTime, textTypeCheck,
            textTypeGuide, textTypeIncrDecrLabel, textSelectTypeIncr, textStartNum, textTotalNum, textGoalUnit,
            textDateStart, textDateEnd, textAlarmOnOff, textAlarmTime, textDayMon, textDayTue, textDayWed, textDayThi,
            textDayFri, textDaySat, textDaySun, textDayRepeat, textTypeLabel, textDetailLabel, textTimeLabel, textColorLabel;
    /**
     * editGoalUnit is free text. For time goals btnGoalUnit cycles it through the minute, hour and
     * day unit strings, and an empty value is saved as the sample unit string.
     */
    EditText editGoal, editGoalUnit;

    Button btnBack, btnConfirm, btnSelectColor, btnStartNum, btnTotalNum, btnGoalUnit,
            btnDateStart, btnDateEnd, btnAlarmOnOff, btnAlarmTime;

    /**
     * Check-mark images beside the five type choices. setGoalType gives the selected one the
     * checked drawable and the rest the unchecked one.
     */
    ImageView imgTypeNum, imgTypeCount, imgTypeCalendar, imgTypeTime, imgTypeCheck;

    /**
     * While this is null the confirm handler refuses to save and shows a guide toast.
     */
    CategoryData selectedCategoryData;   // null:No category
    /**
     * Fixed once a goal is loaded in modify mode, because the type buttons then only show a
     * warning.
     */
    int goal_type = Definition.GOAL_TYPE_NUM;         // 0:Number, 1:Count, 2:Calendar, 3:Time, 4:Check
    /**
     * is_refresh becomes true on a confirmed save and also on a returned category choice. exitAdd
     * uses it to pick RESULT_OK over RESULT_CANCELED and to decide whether the save counter and ad
     * logic run.
     */
    boolean is_modify = false, is_increase = true, is_refresh = false;
    /**
     * Floats, so Number goals can hold decimals from the float number pad. setGoalType zeroes both
     * for calendar and check goals and zeroes the hidden one for count and time goals. For the
     * other types, confirm requires start_num < goal_num when increasing and goal_num < start_num
     * when decreasing.
     */
    float start_num = 0, goal_num = 0;
    /**
     * A null endDate means the goal has no end date; it is saved as an empty string. setGoalDate
     * fills startDate with today at midnight when nothing else has set it.
     */
    Date startDate, endDate;
    /**
     * Alarm moment. Its date part is startDate when the time picker is first opened or when
     * startAlarm runs without one, and its hour and minute are what the daily alarm uses.
     */
    Date selectedTime;
    int alarm_flag = 0;        // 0:Off, 1:On
    /**
     * Holds a Definition.COLOR_CATEGORY_* value once changeColor runs, and 0 before that.
     */
    int selected_color = 0;

    /**
     * Replaced with a new ad object on each showInterstitial call.
     */
    private InterstitialAd mInterstitialAd;


    /**
     * Maps a Definition color constant to the matching drawable on btnSelectColor. A value outside
     * the listed constants leaves the button background as it was, yet is still stored below.
     */
    private void changeColor(int color) {
        switch (color) {
            case Definition.COLOR_CATEGORY_RED_1:
                btnSelectColor.setBackgroundResource(R.drawable.category_btn_red_1);
                break;
            case Definition.COLOR_CATEGORY_RED_2:
                btnSelectColor.setBackgroundResource(R.drawable.category_btn_red_2);
                break;
            case Definition.COLOR_CATEGORY_RED_3:
                btnSelectColor.setBackgroundResource(R.drawable.category_btn_red_3);
                break;
            case Definition.COLOR_CATEGORY_RED_4:
                btnSelectColor.setBackgroundResource(R.drawable.category_btn_red_4);
                break;
            case Definition.COLOR_CATEGORY_YELLOW_1:
                btnSelectColor.setBackgroundResource(R.drawable.category_btn_yellow_1);
                break;
            case Definition.COLOR_CATEGORY_YELLOW_2:
                btnSelectColor.setBackgroundResource(R.drawable.category_btn_yellow_2);
                break;
            case Definition.COLOR_CATEGORY_YELLOW_3:
                btnSelectColor.setBackgroundResource(R.drawable.category_btn_yellow_3);
                break;
            case Definition.COLOR_CATEGORY_YELLOW_4:
                btnSelectColor.setBackgroundResource(R.drawable.category_btn_yellow_4);
                break;
            case Definition.COLOR_CATEGORY_GREEN_1:
                btnSelectColor.setBackgroundResource(R.drawable.category_btn_green_1);
                break;
            case Definition.COLOR_CATEGORY_GREEN_2:
                btnSelectColor.setBackgroundResource(R.drawable.category_btn_green_2);
                break;
            case Definition.COLOR_CATEGORY_GREEN_3:
                btnSelectColor.setBackgroundResource(R.drawable.category_btn_green_3);
                break;
            case Definition.COLOR_CATEGORY_GREEN_4:
                btnSelectColor.setBackgroundResource(R.drawable.category_btn_green_4);
                break;
            case Definition.COLOR_CATEGORY_BLUE_1:
                btnSelectColor.setBackgroundResource(R.drawable.category_btn_blue_1);
                break;
            case Definition.COLOR_CATEGORY_BLUE_2:
                btnSelectColor.setBackgroundResource(R.drawable.category_btn_blue_2);
                break;
            case Definition.COLOR_CATEGORY_BLUE_3:
                btnSelectColor.setBackgroundResource(R.drawable.category_btn_blue_3);
                break;
            case Definition.COLOR_CATEGORY_BLUE_4:
                btnSelectColor.setBackgroundResource(R.drawable.category_btn_blue_4);
                break;
            case Definition.COLOR_CATEGORY_PURPLE_1:
                btnSelectColor.setBackgroundResource(R.drawable.category_btn_purple_1);
                break;
            case Definition.COLOR_CATEGORY_PURPLE_2:
                btnSelectColor.setBackgroundResource(R.drawable.category_btn_purple_2);
                break;
            case Definition.COLOR_CATEGORY_PURPLE_3:
                btnSelectColor.setBackgroundResource(R.drawable.category_btn_purple_3);
                break;
            case Definition.COLOR_CATEGORY_PURPLE_4:
                btnSelectColor.setBackgroundResource(R.drawable.category_btn_purple_4);
                break;
            case Definition.COLOR_CATEGORY_BLACK_1:
                btnSelectColor.setBackgroundResource(R.drawable.category_btn_black_1);
                break;
            case Definition.COLOR_CATEGORY_BLACK_2:
                btnSelectColor.setBackgroundResource(R.drawable.category_btn_black_2);
                break;
            case Definition.COLOR_CATEGORY_BLACK_3:
                btnSelectColor.setBackgroundResource(R.drawable.category_btn_black_3);
                break;
            case Definition.COLOR_CATEGORY_BLACK_4:
                btnSelectColor.setBackgroundResource(R.drawable.category_btn_black_4);
                break;
        }

        // Stored after the switch, so the value passed in, matched or not, is what confirm saves
        // as the goal color.
        selected_color = color;
    }

    /**
     * Binds view fields from the activity_goal_add layout and applies the app's normal font
     * through MApp. It must run after setContentView and before setBtnClickListener, which
     * attaches listeners to these fields and would otherwise hit null references.
     */
    private void initView() {
        // Layout
        layoutTypeIncrDecr = findViewById(R.id.layoutTypeIncrDecr);
        layoutDetail = findViewById(R.id.layoutDetail);
        layoutStartNum = findViewById(R.id.layoutStartNum);
        layoutTotalNum = findViewById(R.id.layoutTotalNum);
        layoutDaily = findViewById(R.id.layoutDaily);

        // Button
        btnBack = findViewById(R.id.btnBack);
        btnConfirm = findViewById(R.id.btnConfirm);

        textTypeLabel = findViewById(R.id.textTypeLabel);
        textDetailLabel = findViewById(R.id.textDetailLabel);
        textTimeLabel = findViewById(R.id.textTimeLabel);

        textTitle = findViewById(R.id.textTitle);
        editGoal = findViewById(R.id.editGoal);
        textColorLabel = findViewById(R.id.textColorLabel);
        btnSelectColor = findViewById(R.id.btnSelectColor);
        textCategoryLabel = findViewById(R.id.textCategoryLabel);
        textSelectCategory = findViewById(R.id.textSelectCategory);
        textTypeNum = findViewById(R.id.textTypeNum);
        textTypeCount = findViewById(R.id.textTypeCount);
        textTypeCalendar = findViewById(R.id.textTypeCalendar);
        textTypeTime = findViewById(R.id.textTypeTime);
        textTypeCheck = findViewById(R.id.textTypeCheck);
        imgTypeNum = findViewById(R.id.imgTypeNum);
        imgTypeCount = findViewById(R.id.imgTypeCount);
        imgTypeCalendar = findViewById(R.id.imgTypeCalendar);
        imgTypeTime = findViewById(R.id.imgTypeTime);
        imgTypeCheck = findViewById(R.id.imgTypeCheck);
        layoutTypeNum = findViewById(R.id.layoutTypeNum);
        layoutTypeCount = findViewById(R.id.layoutTypeCount);
        layoutTypeCalendar = findViewById(R.id.layoutTypeCalendar);
        layoutTypeTime = findViewById(R.id.layoutTypeTime);
        layoutTypeCheck = findViewById(R.id.layoutTypeCheck);
        textTypeGuide = findViewById(R.id.textTypeGuide);
        textTypeIncrDecrLabel = findViewById(R.id.textTypeIncrDecrLabel);
        textSelectTypeIncr = findViewById(R.id.textSelectTypeIncr);
        textTotalNum = findViewById(R.id.textTotalNum);
        btnStartNum = findViewById(R.id.btnStartNum);
        textStartNum = findViewById(R.id.textStartNum);
        btnTotalNum = findViewById(R.id.btnTotalNum);
        textGoalUnit = findViewById(R.id.textGoalUnit);
        editGoalUnit = findViewById(R.id.editGoalUnit);
        btnGoalUnit = findViewById(R.id.btnGoalUnit);
        textDateStart = findViewById(R.id.textDateStart);
        textDateEnd = findViewById(R.id.textDateEnd);
        btnDateStart = findViewById(R.id.btnDateStart);
        btnDateEnd = findViewById(R.id.btnDateEnd);
        textAlarmOnOff = findViewById(R.id.textAlarmOnOff);
        textAlarmTime = findViewById(R.id.textAlarmTime);
        btnAlarmOnOff = findViewById(R.id.btnAlarmOnOff);
        btnAlarmTime = findViewById(R.id.btnAlarmTime);
        textDayMon = findViewById(R.id.textDayMon);
        textDayTue = findViewById(R.id.textDayTue);
        textDayWed = findViewById(R.id.textDayWed);
        textDayThi = findViewById(R.id.textDayThi);
        textDayFri = findViewById(R.id.textDayFri);
        textDaySat = findViewById(R.id.textDaySat);
        textDaySun = findViewById(R.id.textDaySun);
        textDaySat = findViewById(R.id.textDaySat);
        textDayRepeat = findViewById(R.id.textDayRepeat);

        // Font
        MApp.getMAppContext().setNormalFontToView(textTitle, textCategoryLabel, textSelectCategory, textTypeNum, textTypeCount, textTypeTime, textTypeCheck,
                textTypeGuide, textTypeIncrDecrLabel, textSelectTypeIncr, textDetailLabel, textStartNum,
                textTypeCalendar, textTotalNum, textGoalUnit, textDateStart, textDateEnd, textAlarmOnOff,
                textAlarmTime, editGoal, editGoalUnit, btnStartNum, btnTotalNum, btnDateStart, btnDateEnd,
                btnAlarmOnOff, btnAlarmTime, textColorLabel,
                textDayMon, textDayTue, textDayWed, textDayThi, textDayFri, textDaySat, textDaySun, textDayRepeat,
                textTypeLabel, textDetailLabel, textTimeLabel
        );
    }

    /**
     * Attaches the screen's click handlers. Most handlers only change fields and redraw views;
     * confirm is the one that writes to the database and schedules alarms.
     */
    private void setBtnClickListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exitAdd();
            }
        });

        // Validates in order: title, category, number direction, end date. The first failure shows
        // a toast and returns before anything is written. After that the handler normalises
        // repeatDay, formats the dates, saves, reschedules the alarm and exits.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Check Goal name
                if (editGoal.getText().toString().length() < 1) {
                    Toast.makeText(GoalAddActivity.this, getString(R.string.goal_add_goal_hint), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Check category
                if (selectedCategoryData == null) {
                    Toast.makeText(GoalAddActivity.this, getString(R.string.goal_add_no_category_guide), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Check Incre/Decr
                if (goal_type != Definition.GOAL_TYPE_CHECK && goal_type != Definition.GOAL_TYPE_CALENDAR) {
                    // Calendar and check goals skip this check because setGoalType zeroes their
                    // numbers. Increasing with start 0 and goal 0 fails (0 >= 0); decreasing with
                    // start 10 and goal 5 passes.
                    if (is_increase) {
                        if (start_num >= goal_num) {
                            Toast.makeText(GoalAddActivity.this, getString(R.string.goal_add_incr_guide), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        if (goal_num >= start_num) {
                            Toast.makeText(GoalAddActivity.this, getString(R.string.goal_add_decr_guide), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }

                // Check End Date
                if (endDate != null) {
                    // A negative value from UtilManager.getDiffDate for the pair (startDate,
                    // endDate) rejects the save with the end-date guide toast.
                    long diffDate = UtilManager.getDiffDate(startDate, endDate);
                    if (diffDate < 0) {
                        Toast.makeText(GoalAddActivity.this, getString(R.string.goal_add_enddate_guide), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // For calendar goals, "*" replaces an empty selection and also any list left over
                // while in daily mode, so the stored weekday is either "*" or a list of day
                // tokens. Other types save repeatDay as it stands.
                if (goal_type == Definition.GOAL_TYPE_CALENDAR) {
                    if (repeatDay == null || repeatDay.length() == 0)
                        repeatDay = "*";

                    if (repeat_day_type == 0)
                        repeatDay = "*";
                }

                // Set before the write so that exitAdd, reached below, returns RESULT_OK and runs
                // the save counter.
                is_refresh = true;

                String created_at = "";
                // Storage patterns: created_at and alarm_time use "yyyy-MM-dd HH:mm:ss", and start
                // and end dates use "yyyy-MM-dd". onCreate parses goalData with the same patterns,
                // so changing one side breaks loading of saved goals.
                SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                created_at = dateTimeFormat.format(new Date());

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                // startDate is non-null here because onCreate's call to setGoalDate fills it, and
                // the start picker only replaces it with a new date.
                String start_date = dateFormat.format(startDate);
                String end_date = "";
                if (endDate != null) {
                    end_date = dateFormat.format(endDate);
                }

                // An empty string stands for no alarm time chosen; onCreate treats an empty
                // alarm_time the same way.
                String alarm_time = "";
                if (selectedTime != null) {
                    alarm_time = dateTimeFormat.format(selectedTime);
                }

                int category_id = selectedCategoryData.category_id;
                String title = editGoal.getText().toString();

                // A blank unit is saved as the sample_unit string rather than as empty.
                String goal_unit = editGoalUnit.getText().toString();
                if (goal_unit == null || goal_unit.length() == 0)
                    goal_unit = getString(R.string.sample_unit);

                // Fetched on both paths, but only createGoal takes it.
                int goal_order = MApp.getMAppContext().getDatabase().getNextGoalOrder();

                // Encodes the direction as 1 for increase and 0 for decrease, the same mapping
                // onCreate reads back from goalData.indecr.
                int indecr = 0;
                if (is_increase) indecr = 1;

                int g_id = -1;
                // Modify mode reuses the loaded goal's id and updates that row. A new goal takes
                // the id createGoal returns, cast to int, so it can serve as the alarm's
                // PendingIntent request code.
                if (is_modify) {
                    g_id = DataManager.goalData.goal_id;
                    MApp.getMAppContext().getDatabase().updateGoal(DataManager.goalData.goal_id, category_id,
                            -1, -1, title, selected_color, goal_type, indecr, start_num, goal_num,
                            repeatDay, goal_unit, start_date, end_date, alarm_flag, alarm_time,
                            -1, null, null
                    );
                } else {
                    g_id = (int) MApp.getMAppContext().getDatabase().createGoal(category_id, title, selected_color,
                            goal_type, indecr, start_num, goal_num, repeatDay, goal_unit, start_date, end_date,
                            alarm_flag, alarm_time, goal_order, created_at);
                }

                // The goal's alarm is cancelled first so a re-save cannot leave an old schedule
                // running. With the alarm on, startAlarm then registers a fresh daily repeat under
                // the same goal id.
                if (goal_type == Definition.GOAL_TYPE_CALENDAR) {
                    if (alarm_flag == 0) {
                        GoalAddActivity.this.cancelAlarm(g_id);
                    } else {
                        GoalAddActivity.this.cancelAlarm(g_id);
                        GoalAddActivity.this.startAlarm(g_id, title);
                    }
                } else {
                    if (alarm_flag == 0) {
                        GoalAddActivity.this.cancelAlarm(g_id);
                    } else {
                        GoalAddActivity.this.cancelAlarm(g_id);
                        GoalAddActivity.this.startAlarm(g_id, title);
                    }
                }

                // Leaves with is_refresh set, so the caller receives RESULT_OK, either directly or
                // from the ad listener after an interstitial.
                exitAdd();

            }
        });

        btnSelectColor.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The picked color returns through onActivityResult under REQ_POPUP_SELECT_COLOR
                // and goes to changeColor.
                moveToActivityForResult(PopupSelectColor.class, Definition.REQ_POPUP_SELECT_COLOR);
            }
        });

        btnGoalUnit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cycles minute, hour, day, minute by comparing with the unit strings. Any other
                // text, such as a unit the user typed, is replaced with the minute string.
                String selected_unit = editGoalUnit.getText().toString();
                if (selected_unit.contentEquals(getString(R.string.goal_add_goal_type_time_unit_min))) {
                    editGoalUnit.setText(R.string.goal_add_goal_type_time_unit_hour);
                } else if (selected_unit.contentEquals(getString(R.string.goal_add_goal_type_time_unit_hour))) {
                    editGoalUnit.setText(R.string.goal_add_goal_type_time_unit_day);
                } else {
                    editGoalUnit.setText(R.string.goal_add_goal_type_time_unit_min);
                }
            }
        });

        textSelectCategory.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                moveToCategorySelect();
            }
        });

        layoutTypeNum.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Type changes are blocked in modify mode. Picking the current type returns early,
                // so setGoalType does not clear the unit or reset the numbers. The four type
                // handlers below follow the same pattern.
                if (is_modify) {
                    Toast.makeText(GoalAddActivity.this, getString(R.string.goal_add_modify_warning), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (goal_type == Definition.GOAL_TYPE_NUM) return;

                goal_type = Definition.GOAL_TYPE_NUM;
                setGoalType();
            }
        });

        layoutTypeCount.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (is_modify) {
                    Toast.makeText(GoalAddActivity.this, getString(R.string.goal_add_modify_warning), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (goal_type == Definition.GOAL_TYPE_COUNT) return;

                goal_type = Definition.GOAL_TYPE_COUNT;
                setGoalType();
            }
        });

        layoutTypeCalendar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (is_modify) {
                    Toast.makeText(GoalAddActivity.this, getString(R.string.goal_add_modify_warning), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (goal_type == Definition.GOAL_TYPE_CALENDAR) return;

                goal_type = Definition.GOAL_TYPE_CALENDAR;
                setGoalType();
            }
        });

        layoutTypeTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (is_modify) {
                    Toast.makeText(GoalAddActivity.this, getString(R.string.goal_add_modify_warning), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (goal_type == Definition.GOAL_TYPE_TIME) return;

                goal_type = Definition.GOAL_TYPE_TIME;
                setGoalType();
            }
        });

        layoutTypeCheck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (is_modify) {
                    Toast.makeText(GoalAddActivity.this, getString(R.string.goal_add_modify_warning), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (goal_type == Definition.GOAL_TYPE_CHECK) return;

                goal_type = Definition.GOAL_TYPE_CHECK;
                setGoalType();
            }
        });

        textSelectTypeIncr.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Calls setGoalType rather than only setIncrDecr because count and time goals swap
                // which number row is visible and zero the hidden number. A count goal with goal
                // 10 toggled to decreasing shows the start row at 0 and drops goal_num to 0, so a
                // start above 0 is needed before saving.
                is_increase = !is_increase;
                setGoalType();
            }
        });

        // A Number goal uses the decimal number pad, while the other types use the plain one.
        btnStartNum.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (goal_type == Definition.GOAL_TYPE_NUM) {
                    // The current value travels to the pad as "PopupSelectedNum" and comes back as
                    // "PopupNumPadResult" under the start request code.
                    moveToNumberpadFloat(start_num, Definition.REQ_POPUP_NUMBERPAD_START);
                } else {
                    moveToNumberpad(start_num, Definition.REQ_POPUP_NUMBERPAD_START);
                }
            }
        });

        btnTotalNum.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (goal_type == Definition.GOAL_TYPE_NUM) {
                    moveToNumberpadFloat(goal_num, Definition.REQ_POPUP_NUMBERPAD_GOAL);
                } else {
                    moveToNumberpad(goal_num, Definition.REQ_POPUP_NUMBERPAD_GOAL);
                }
            }
        });

        btnDateStart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Changing the start date leaves endDate and selectedTime untouched; confirm's
                // date-difference check is what catches an end before the new start.
                DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                        Calendar mCalendar = Calendar.getInstance();
                        // Hour and minute become 0, while seconds and milliseconds keep the values
                        // from the moment the Calendar was created.
                        mCalendar.set(year, month, dayOfMonth, 0, 0);

                        startDate = mCalendar.getTime();
                        SimpleDateFormat tempDate = null;

                        // Display format by UI language: "MMM d, yyyy" for English, a Korean-order
                        // pattern for Korean, and "d MMM, yyyy" otherwise. setGoalDate and the
                        // end-date picker make the same choice. This text is for display only;
                        // storage uses "yyyy-MM-dd".
                        Locale locale = getApplicationContext().getResources().getConfiguration().locale;
                        String dateFormat = "d MMM, yyyy";
                        if (locale.getLanguage().contentEquals("en")) {
                            dateFormat = "MMM d, yyyy";
                        } else if (locale.getLanguage().contentEquals("ko")) {
                            dateFormat = "yyyy년 M월 d일";
                        }

                        tempDate = new SimpleDateFormat(dateFormat, Locale.getDefault());

                        String dateStart = tempDate.format(startDate);
                        btnDateStart.setText(dateStart);

                    }
                };

                // UtilManager.getMonth's value is lowered by one because DatePickerDialog takes a
                // 0-based month, the same base as the month argument the listener receives.
                DatePickerDialog dialog = new DatePickerDialog(GoalAddActivity.this, AlertDialog.THEME_HOLO_DARK, listener,
                        UtilManager.getYear(startDate), UtilManager.getMonth(startDate) - 1, UtilManager.getDay(startDate));
                dialog.show();

            }
        });

        btnDateEnd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The end-date button works as a toggle. If a date is set, it is cleared.
                // Otherwise the end date is first set to the start date and the picker opens
                // there; cancelling the picker clears it again.
                if (endDate != null) {
                    endDate = null;
                    btnDateEnd.setText(R.string.goal_add_enddate_no);
                } else {
                    // Shares the startDate object until the listener assigns a new Date, so the
                    // picker opens on the start date.
                    endDate = startDate;

                    DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {


                            Calendar mCalendar = Calendar.getInstance();
                            mCalendar.set(year, month, dayOfMonth, 0, 0);

                            endDate = mCalendar.getTime();
                            SimpleDateFormat tempDate = null;

                            Locale locale = getApplicationContext().getResources().getConfiguration().locale;
                            String dateFormat = "d MMM, yyyy";
                            if (locale.getLanguage().contentEquals("en")) {
                                dateFormat = "MMM d, yyyy";
                            } else if (locale.getLanguage().contentEquals("ko")) {
                                dateFormat = "yyyy년 M월 d일";
                            }

                            tempDate = new SimpleDateFormat(dateFormat, Locale.getDefault());

                            String dateEnd = tempDate.format(endDate);
                            btnDateEnd.setText(dateEnd);

                        }
                    };

                    DatePickerDialog dialog = new DatePickerDialog(GoalAddActivity.this, AlertDialog.THEME_HOLO_DARK,
                            listener, UtilManager.getYear(endDate), UtilManager.getMonth(endDate) - 1, UtilManager.getDay(endDate));
                    // Cancelling resets the field, while the button still shows the no-end-date
                    // text, so the two stay in step.
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            endDate = null;
                        }
                    });
                    dialog.show();
                }
            }
        });

        btnAlarmOnOff.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only flips the flag and the label; nothing is scheduled or cancelled until
                // confirm.
                if (alarm_flag == 0) {
                    alarm_flag = 1;
                    btnAlarmOnOff.setText(R.string.goal_add_alarm_On);
                } else {
                    alarm_flag = 0;
                    btnAlarmOnOff.setText(R.string.goal_add_alarm_Off);
                }
            }
        });

        btnAlarmTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // First use borrows startDate, usually midnight, as the date part, so the alarm
                // time is anchored to the start day.
                if (selectedTime == null) {
                    selectedTime = startDate;
                }

                TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {

                        // Keeps the year, month and day of the current selectedTime and replaces
                        // the hour and minute; seconds and milliseconds come from the current
                        // clock. Start day 00:00 with 7:30 picked becomes start day 7:30.
                        Calendar curCal = Calendar.getInstance();
                        curCal.setTime(selectedTime);

                        Calendar tempCal = Calendar.getInstance();
                        tempCal.set(
                                curCal.get(Calendar.YEAR),
                                curCal.get(Calendar.MONTH),
                                curCal.get(Calendar.DAY_OF_MONTH),
                                hour,
                                minute
                        );
                        selectedTime = tempCal.getTime();

                        // "H:mm" gives 24-hour text without a leading zero, such as 7:05 or 19:30,
                        // the same format setGoalDate uses for this button.
                        SimpleDateFormat sdf = new SimpleDateFormat("H:mm", Locale.getDefault());
                        btnAlarmTime.setText(sdf.format(selectedTime));
                    }
                };

                // The final true selects 24-hour mode in the picker, consistent with the "H:mm"
                // label.
                TimePickerDialog dialog = new TimePickerDialog(GoalAddActivity.this, AlertDialog.THEME_HOLO_DARK, timeListener, UtilManager.getHour(selectedTime),
                        UtilManager.getMin(selectedTime), true);
                dialog.show();
            }
        });

        textDayRepeat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Switching from selected days back to daily mode clears the list. Tapping it
                // while already in daily mode leaves repeatDay as it is.
                if (repeat_day_type == 1) {
                    repeatDay = "";
                }

                repeat_day_type = 0;
                setRepeat();
            }
        });

        textDayMon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each day button toggles its own token, the day label plus "_": a present token
                // is removed and an absent one appended. Picking Monday then Tuesday gives the
                // Monday token followed by the Tuesday token, and tapping Monday again leaves only
                // the Tuesday token. Removing the last token returns to daily mode. The six
                // handlers below work the same way.
                repeat_day_type = 1;
                String repeatStr = getString(R.string.home_calendar_mon) + "_";
                if (repeatDay.contains(repeatStr)) {
                    repeatDay = repeatDay.replace(repeatStr, "");
                } else {
                    repeatDay = repeatDay + repeatStr;
                }
                if (repeatDay.length() == 0)
                    repeat_day_type = 0;
                setRepeat();
            }
        });

        textDayTue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                repeat_day_type = 1;
                String repeatStr = getString(R.string.home_calendar_tue) + "_";
                if (repeatDay.contains(repeatStr)) {
                    repeatDay = repeatDay.replace(repeatStr, "");
                } else {
                    repeatDay = repeatDay + repeatStr;
                }
                if (repeatDay.length() == 0)
                    repeat_day_type = 0;
                setRepeat();
            }
        });

        textDayWed.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                repeat_day_type = 1;
                String repeatStr = getString(R.string.home_calendar_wed) + "_";
                if (repeatDay.contains(repeatStr)) {
                    repeatDay = repeatDay.replace(repeatStr, "");
                } else {
                    repeatDay = repeatDay + repeatStr;
                }
                if (repeatDay.length() == 0)
                    repeat_day_type = 0;
                setRepeat();
            }
        });

        textDayThi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                repeat_day_type = 1;
                String repeatStr = getString(R.string.home_calendar_thi) + "_";
                if (repeatDay.contains(repeatStr)) {
                    repeatDay = repeatDay.replace(repeatStr, "");
                } else {
                    repeatDay = repeatDay + repeatStr;
                }
                if (repeatDay.length() == 0)
                    repeat_day_type = 0;
                setRepeat();
            }
        });

        textDayFri.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                repeat_day_type = 1;
                String repeatStr = getString(R.string.home_calendar_fri) + "_";
                if (repeatDay.contains(repeatStr)) {
                    repeatDay = repeatDay.replace(repeatStr, "");
                } else {
                    repeatDay = repeatDay + repeatStr;
                }
                if (repeatDay.length() == 0)
                    repeat_day_type = 0;
                setRepeat();
            }
        });

        textDaySat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                repeat_day_type = 1;
                String repeatStr = getString(R.string.home_calendar_sat) + "_";
                if (repeatDay.contains(repeatStr)) {
                    repeatDay = repeatDay.replace(repeatStr, "");
                } else {
                    repeatDay = repeatDay + repeatStr;
                }
                if (repeatDay.length() == 0)
                    repeat_day_type = 0;
                setRepeat();
            }
        });

        textDaySun.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                repeat_day_type = 1;
                String repeatStr = getString(R.string.home_calendar_sun) + "_";
                if (repeatDay.contains(repeatStr)) {
                    repeatDay = repeatDay.replace(repeatStr, "");
                } else {
                    repeatDay = repeatDay + repeatStr;
                }
                if (repeatDay.length() == 0)
                    repeat_day_type = 0;
                setRepeat();
            }
        });
    }

    /**
     * Builds a PendingIntent that matches the one startAlarm registers: same receiver class, with
     * the goal id as request code. Intent matching ignores extras, so the alarm set for this goal
     * is found without repeating its GoalID and Title extras.
     */
    public void cancelAlarm(int goal_id) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intentCancel = new Intent(getApplicationContext(), AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), goal_id, intentCancel, 0);
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            UtilManager.ELog("AlarmTest", "Cancel:" + goal_id);
        }
    }

    /**
     * Leaving without a save or category change finishes with RESULT_CANCELED. Otherwise, when
     * "inapp_purchased" is true or "lockscreen" is true (its default), it finishes with RESULT_OK
     * at once. Failing both, "save_count" is incremented, and a count where count % 3 == 2 shows a
     * toast and an interstitial, leaving finish to the ad listener. Counts 2, 5 and 8 show the ad;
     * 1, 3 and 4 finish directly.
     */
    public void exitAdd() {

        if (is_refresh) {
            if (MApp.getMAppContext().getDataManager().getPrefBoolean("inapp_purchased", false)
                    || MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen", true)) {
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                int s_count = MApp.getMAppContext().getDataManager().getPrefInteger("save_count", 0);
                s_count++;
                MApp.getMAppContext().getDataManager().setPrefInteger("save_count", s_count);
                if (s_count % 3 == 2) {
                    Toast.makeText(GoalAddActivity.this, getString(R.string.goal_add_goal_save), Toast.LENGTH_LONG).show();
                    showInterstitial();
                } else {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Hides the soft keyboard through editGoal's window token, so that view must stay bound,
        // then applies a fade-out. Every exit path here calls finish, including the ad listener's.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editGoal.getWindowToken(), 0);
        overridePendingTransition(0, R.anim.fade_out);
    }

    public CategoryData loadCategory(int category_id) {
        // Reads column 1 as the name and column 2 as the order from the first row; the id is taken
        // from the argument. The cursor is closed on both paths.
        Cursor result = MApp.getMAppContext().getDatabase().fetchCategory(category_id);
        // Returns null when no row matches.
        if (result.getCount() > 0) {
            result.moveToNext();
            String category_name = result.getString(1);
            int category_order = result.getInt(2);

            CategoryData ret = new CategoryData();
            ret.category_id = category_id;
            ret.category_name = category_name;
            ret.category_order = category_order;

            result.close();
            return ret;
        }
        result.close();
        return null;
    }

    public void loadCategoryData() {
        // A preference value of -1 (unset) or 0 takes the first row of fetchAllCategory and stores
        // its id back, so later calls use the else branch. Column 0 holds the id, column 1 the
        // name and column 2 the order.
        if (MApp.getMAppContext().getDataManager().getPrefInteger("selected_category", -1) < 0
                || MApp.getMAppContext().getDataManager().getPrefInteger("selected_category", -1) == 0) {
            Cursor result = MApp.getMAppContext().getDatabase().fetchAllCategory();
            if (result.getCount() > 0) {
                result.moveToNext();
                int category_id = result.getInt(0);
                String category_name = result.getString(1);
                int category_order = result.getInt(2);

                CategoryData ret = new CategoryData();
                ret.category_id = category_id;
                ret.category_name = category_name;
                ret.category_order = category_order;

                result.close();
                selectedCategoryData = ret;
                MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", category_id);
            } else {
                result.close();
            }
        } else {
            // Looks up the stored id. If that row no longer exists, selectedCategoryData keeps its
            // prior value, which setCategory has set to null.
            Cursor result = MApp.getMAppContext().getDatabase().fetchCategory(MApp.getMAppContext().getDataManager().getPrefInteger("selected_category", -1));

            if (result.getCount() > 0) {
                result.moveToNext();
                int category_id = result.getInt(0);
                String category_name = result.getString(1);
                int category_order = result.getInt(2);

                CategoryData ret = new CategoryData();
                ret.category_id = category_id;
                ret.category_name = category_name;
                ret.category_order = category_order;

                selectedCategoryData = ret;
            }
            result.close();
        }
    }

    /**
     * The second parameter is used as the request code that onActivityResult switches on, such as
     * REQ_POPUP_SELECT_COLOR for the color picker.
     */
    public void moveToActivityForResult(Class targetClass, int requestCode) {
        // Opens the target with the CLEAR_TOP and SINGLE_TOP flags and a fade-in that pairs with
        // the fade-out in finish.
        Intent intent = new Intent(this, targetClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * On RESULT_OK, onActivityResult calls setCategory, which reads the choice back from the
     * "selected_category" preference rather than from the returned Intent.
     */
    public void moveToCategorySelect() {
        Intent intent = new Intent(this, PopupCategorySelect.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Sends "PopupAddFlag" with the value 1 to the category popup.
        intent.putExtra("PopupAddFlag", 1);
        startActivityForResult(intent, Definition.REQ_POPUP_CATEGORY_SELECT);

        overridePendingTransition(R.anim.fade_in, 0);
    }

    public void moveToNumberpad(float selectedValue, int requestCode) {
        // Number pad used for count and time goals. The float variant below shares the same extra
        // names and request codes.
        Intent intent = new Intent(this, PopupNumberPad.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("PopupSelectedNum", selectedValue);
        startActivityForResult(intent, requestCode);

        overridePendingTransition(R.anim.fade_in, 0);
    }

    public void moveToNumberpadFloat(float selectedValue, int requestCode) {
        Intent intent = new Intent(this, PopupNumberPadFloat.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("PopupSelectedNum", selectedValue);
        startActivityForResult(intent, requestCode);

        overridePendingTransition(R.anim.fade_in, 0);
    }

    public void moveToPopupActivity(String title, String message, String firstBtnText, String secondBtnText, int requestCode) {
        // Passes the title, the message and two button labels as extras to the two-button popup,
        // under the caller's request code.
        Intent intent = new Intent(this, PopupSelection.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", message);
        intent.putExtra("PopupFirstButton", firstBtnText);
        intent.putExtra("PopupSecondButton", secondBtnText);
        startActivityForResult(intent, requestCode);

        overridePendingTransition(R.anim.fade_in, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result is ignored, so cancelling a popup leaves the previous values in place.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case Definition.REQ_POPUP_CATEGORY_SELECT:
                // A returned category counts as a change, so exitAdd reports RESULT_OK even if the
                // user backs out without saving.
                is_refresh = true;
                setCategory();
                break;
            case Definition.REQ_POPUP_DELETE:
                break;
            case Definition.REQ_POPUP_SELECT_COLOR:
                // Defaults are color 1 when the extra is missing and 0 for a missing number. The
                // number cases redraw both number buttons through setDetailGoal.
                int selectedColor = data.getIntExtra("GoalColor", 1);
                changeColor(selectedColor);
                break;
            case Definition.REQ_POPUP_NUMBERPAD_START:
                start_num = data.getFloatExtra("PopupNumPadResult", 0);
                setDetailGoal();
                break;
            case Definition.REQ_POPUP_NUMBERPAD_GOAL:
                goal_num = data.getFloatExtra("PopupNumPadResult", 0);
                setDetailGoal();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With "lockscreen_front" on, the window is set to show over the lock screen and dismiss
        // the keyguard; these flags are added before setContentView.
        if (MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_front", false)) {
            final Window win = getWindow();
            win.addFlags((WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED));
            win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }


        setContentView(R.layout.activity_goal_add);

        // initView must precede setBtnClickListener and the modify load, which both use the bound
        // views.
        initView();
        setBtnClickListener();


        // DataManager.goalData is the static handoff of the goal to edit; this screen reads it and
        // does not clear it.
        if (DataManager.goalData != null) {
            is_modify = true;

            goal_type = DataManager.goalData.goal_type;

            // indecr 1 means increasing, and any other value means decreasing.
            if (DataManager.goalData.indecr == 1) {
                is_increase = true;
            } else {
                is_increase = false;
            }

            editGoal.setText(DataManager.goalData.title);
            editGoalUnit.setText(DataManager.goalData.goal_unit);
            changeColor(DataManager.goalData.goal_color);
            start_num = DataManager.goalData.start_num;
            goal_num = DataManager.goalData.goal_num;

            alarm_flag = DataManager.goalData.alarm_flag;

            // A start date that fails to parse leaves startDate null, which setGoalDate later
            // replaces with today.
            SimpleDateFormat tempDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            try {
                startDate = tempDate.parse(DataManager.goalData.start_date);
            } catch (ParseException e) {
                startDate = null;
            }

            // A blank or failed end date means no end date, and the button shows the no-end text.
            if (DataManager.goalData.end_date == null || DataManager.goalData.end_date.length() == 0) {
                endDate = null;
                btnDateEnd.setText(R.string.goal_add_enddate_no);
            } else {
                try {
                    endDate = tempDate.parse(DataManager.goalData.end_date);
                } catch (ParseException e) {
                    endDate = null;
                }
            }

            // A stored alarm_time is parsed with the same full date-time pattern confirm uses when
            // saving.
            if (DataManager.goalData.alarm_time == null || DataManager.goalData.alarm_time.length() == 0) {
                selectedTime = null;
                btnAlarmTime.setText(R.string.goal_add_alarm_default);
            } else {
                tempDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                try {
                    selectedTime = tempDate.parse(DataManager.goalData.alarm_time);
                } catch (ParseException e) {
                    selectedTime = null;
                }
            }

            // The stored weekday "*" restores daily mode; anything else is treated as a list of
            // selected-day tokens.
            repeatDay = DataManager.goalData.weekday;
            originalDay = repeatDay;
            if (originalDay.contentEquals("*")) {
                repeat_day_type = 0;
            } else {
                repeat_day_type = 1;
            }

            // The goal keeps its own category, not the globally selected one. MainActivity hands
            // the same one in DataManager.categoryData; the goal's id also holds for DoneActivity.
            selectedCategoryData = loadCategory(DataManager.goalData.category_id);
        }

        // Falls back to setCategory for new goals and for a modified goal whose category row could
        // not be loaded.
        if (selectedCategoryData == null)
            setCategory();
        else
            textSelectCategory.setText(selectedCategoryData.category_name);
        // setGoalType runs first because for count and time goals it zeroes the hidden number
        // before setDetailGoal shows the values. setGoalDate then fills in a default start date
        // before anything reads it.
        setGoalType();
        setDetailGoal();
        setGoalDate();
        setAlarm();
        setIncrDecr();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Walks the view tree through RecycleUtils after super.onDestroy, then requests a garbage
        // collection.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());

        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through exitAdd, so the result code and save-count logic match the
        // on-screen back button.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    exitAdd();
                    return true;
                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    public void setAlarm() {
        // Redraws the alarm toggle label from alarm_flag; onCreate calls it after a goal is
        // loaded.
        if (alarm_flag == 1) {
            btnAlarmOnOff.setText(R.string.goal_add_alarm_On);
        } else {
            btnAlarmOnOff.setText(R.string.goal_add_alarm_Off);
        }
    }

    public void setCategory() {
        // Clears the selection before reloading so a stale category cannot survive a failed
        // lookup. A null result shows the no-category label, which also blocks saving; the catch
        // falls back to that same label.
        selectedCategoryData = null;
        loadCategoryData();
        if (selectedCategoryData == null) {
            textSelectCategory.setText(R.string.goal_add_no_category);
        } else {
            try {
                textSelectCategory.setText(selectedCategoryData.category_name);
            } catch (NullPointerException e) {
                selectedCategoryData = null;
                textSelectCategory.setText(R.string.goal_add_no_category);
            }
        }
    }

    public void setDetailGoal() {
        // "###,###.##" groups thousands and keeps at most two decimals, dropping trailing zeros:
        // 1234.5 shows as "1,234.5", 3.0 as "3", and 0.125 as "0.12" under DecimalFormat's default
        // half-even rounding. The separators follow the default locale.
        DecimalFormat df = new DecimalFormat("###,###.##");

        btnStartNum.setText(df.format(start_num));
        btnTotalNum.setText(df.format(goal_num));
    }

    public void setGoalDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        // Formatting today as "yyyy-MM-dd" and parsing it back gives today at 00:00. If parsing
        // fails, the current moment is used instead.
        if (startDate == null) {
            try {
                startDate = sdf.parse(sdf.format(new Date()));
            } catch (ParseException e) {
                startDate = new Date();
            }
        }

        // Same language-based display format as the date pickers use.
        String dateFormat = "d MMM, yyyy";
        Locale locale = getApplicationContext().getResources().getConfiguration().locale;
        if (locale.getLanguage().contentEquals("en")) {
            dateFormat = "MMM d, yyyy";
        } else if (locale.getLanguage().contentEquals("ko")) {
            dateFormat = "yyyy년 M월 d일";
        }

        SimpleDateFormat tempDate = new SimpleDateFormat(dateFormat, Locale.getDefault());
        SimpleDateFormat tempTime = new SimpleDateFormat("H:mm", Locale.getDefault());

        String dateStart = tempDate.format(startDate);
        btnDateStart.setText(dateStart);

        // A null end date shows the no-end text, and a null alarm time shows the default alarm
        // label.
        if (endDate != null) {
            String dateEnd = tempDate.format(endDate);
            btnDateEnd.setText(dateEnd);
        } else {
            btnDateEnd.setText(R.string.goal_add_enddate_no);
        }

        if (selectedTime != null) {
            btnAlarmTime.setText(tempTime.format(selectedTime));
        } else {
            btnAlarmTime.setText(R.string.goal_add_alarm_default);
        }
    }

    public void setGoalType() {
        // Hides the keyboard the title field may have opened before the layout changes.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editGoal.getWindowToken(), 0);

        // One branch per type, with the final else covering check goals and any other value. Each
        // branch marks its own row, sets the guide text, shows or hides the sections, sets the
        // unit for new goals and ends with setIncrDecr.
        if (goal_type == Definition.GOAL_TYPE_NUM) {
            // Number
            imgTypeNum.setImageResource(R.drawable.todo_input_check);
            imgTypeCount.setImageResource(R.drawable.todo_input_uncheck);
            imgTypeCalendar.setImageResource(R.drawable.todo_input_uncheck);
            imgTypeTime.setImageResource(R.drawable.todo_input_uncheck);
            imgTypeCheck.setImageResource(R.drawable.todo_input_uncheck);

            textTypeNum.setTextColor(UtilManager.getColor(this, R.color.color_black));
            textTypeCount.setTextColor(UtilManager.getColor(this, R.color.color_dark_gray2));
            textTypeCalendar.setTextColor(UtilManager.getColor(this, R.color.color_dark_gray2));
            textTypeTime.setTextColor(UtilManager.getColor(this, R.color.color_dark_gray2));
            textTypeCheck.setTextColor(UtilManager.getColor(this, R.color.color_dark_gray2));

            textTypeGuide.setText(R.string.goal_add_goal_type_guide_num);

            layoutTypeIncrDecr.setVisibility(View.VISIBLE);
            layoutDetail.setVisibility(View.VISIBLE);
            layoutDaily.setVisibility(View.GONE);
            layoutStartNum.setVisibility(View.VISIBLE);
            layoutTotalNum.setVisibility(View.VISIBLE);

            // New goals get an empty unit on each type change; in modify mode the loaded unit is
            // kept.
            if (!is_modify)
                editGoalUnit.setText("");
            btnGoalUnit.setVisibility(View.GONE);

            setIncrDecr();
        } else if (goal_type == Definition.GOAL_TYPE_COUNT) {
            // Count
            imgTypeNum.setImageResource(R.drawable.todo_input_uncheck);
            imgTypeCount.setImageResource(R.drawable.todo_input_check);
            imgTypeCalendar.setImageResource(R.drawable.todo_input_uncheck);
            imgTypeTime.setImageResource(R.drawable.todo_input_uncheck);
            imgTypeCheck.setImageResource(R.drawable.todo_input_uncheck);

            textTypeNum.setTextColor(UtilManager.getColor(this, R.color.color_dark_gray2));
            textTypeCount.setTextColor(UtilManager.getColor(this, R.color.color_black));
            textTypeCalendar.setTextColor(UtilManager.getColor(this, R.color.color_dark_gray2));
            textTypeTime.setTextColor(UtilManager.getColor(this, R.color.color_dark_gray2));
            textTypeCheck.setTextColor(UtilManager.getColor(this, R.color.color_dark_gray2));

            textTypeGuide.setText(R.string.goal_add_goal_type_guide_count);

            layoutTypeIncrDecr.setVisibility(View.VISIBLE);
            layoutDetail.setVisibility(View.VISIBLE);
            layoutDaily.setVisibility(View.GONE);

            // A count goal tracks one number. Increasing shows only the goal row and forces
            // start_num to 0; decreasing shows only the start row and forces goal_num to 0.
            // Confirm's direction check then needs the visible number to be above 0.
            if (is_increase) {
                layoutStartNum.setVisibility(View.GONE);
                layoutTotalNum.setVisibility(View.VISIBLE);
                btnStartNum.setText("0");
                start_num = 0;
            } else {
                layoutStartNum.setVisibility(View.VISIBLE);
                layoutTotalNum.setVisibility(View.GONE);
                btnTotalNum.setText("0");
                goal_num = 0;
            }

            if (!is_modify)
                editGoalUnit.setText("");
            btnGoalUnit.setVisibility(View.GONE);

            setIncrDecr();
        } else if (goal_type == Definition.GOAL_TYPE_CALENDAR) {
            // Calendar
            imgTypeNum.setImageResource(R.drawable.todo_input_uncheck);
            imgTypeCount.setImageResource(R.drawable.todo_input_uncheck);
            imgTypeCalendar.setImageResource(R.drawable.todo_input_check);
            imgTypeTime.setImageResource(R.drawable.todo_input_uncheck);
            imgTypeCheck.setImageResource(R.drawable.todo_input_uncheck);

            textTypeNum.setTextColor(UtilManager.getColor(this, R.color.color_dark_gray2));
            textTypeCount.setTextColor(UtilManager.getColor(this, R.color.color_dark_gray2));
            textTypeCalendar.setTextColor(UtilManager.getColor(this, R.color.color_black));
            textTypeTime.setTextColor(UtilManager.getColor(this, R.color.color_dark_gray2));
            textTypeCheck.setTextColor(UtilManager.getColor(this, R.color.color_dark_gray2));

            textTypeGuide.setText(R.string.goal_add_goal_type_guide_calendar);

            // Calendar goals hide both number sections, show the weekday row and zero both
            // numbers, so confirm skips the number check; setRepeat then paints the day buttons.
            layoutTypeIncrDecr.setVisibility(View.GONE);
            layoutDetail.setVisibility(View.GONE);
            layoutDaily.setVisibility(View.VISIBLE);

            if (!is_modify)
                editGoalUnit.setText("");
            btnGoalUnit.setVisibility(View.GONE);
            start_num = 0;
            goal_num = 0;

            setIncrDecr();
            setRepeat();
        } else if (goal_type == Definition.GOAL_TYPE_TIME) {
            // Time

            imgTypeNum.setImageResource(R.drawable.todo_input_uncheck);
            imgTypeCount.setImageResource(R.drawable.todo_input_uncheck);
            imgTypeCalendar.setImageResource(R.drawable.todo_input_uncheck);
            imgTypeTime.setImageResource(R.drawable.todo_input_check);
            imgTypeCheck.setImageResource(R.drawable.todo_input_uncheck);

            textTypeNum.setTextColor(UtilManager.getColor(this, R.color.color_dark_gray2));
            textTypeCount.setTextColor(UtilManager.getColor(this, R.color.color_dark_gray2));
            textTypeCalendar.setTextColor(UtilManager.getColor(this, R.color.color_dark_gray2));
            textTypeTime.setTextColor(UtilManager.getColor(this, R.color.color_black));
            textTypeCheck.setTextColor(UtilManager.getColor(this, R.color.color_dark_gray2));

            textTypeGuide.setText(R.string.goal_add_goal_type_guide_time);

            layoutTypeIncrDecr.setVisibility(View.VISIBLE);
            layoutDetail.setVisibility(View.VISIBLE);
            layoutDaily.setVisibility(View.GONE);
            // Same one-number rule as for count goals.
            if (is_increase) {
                layoutStartNum.setVisibility(View.GONE);
                layoutTotalNum.setVisibility(View.VISIBLE);
                btnStartNum.setText("0");
                start_num = 0;
            } else {
                layoutStartNum.setVisibility(View.VISIBLE);
                layoutTotalNum.setVisibility(View.GONE);
                btnTotalNum.setText("0");
                goal_num = 0;
            }

            // New time goals start with the hour unit and get the unit cycle button.
            if (!is_modify)
                editGoalUnit.setText(R.string.goal_add_goal_type_time_unit_hour);
            btnGoalUnit.setVisibility(View.VISIBLE);

            setIncrDecr();
        } else {
            // Check
            imgTypeNum.setImageResource(R.drawable.todo_input_uncheck);
            imgTypeCount.setImageResource(R.drawable.todo_input_uncheck);
            imgTypeCalendar.setImageResource(R.drawable.todo_input_uncheck);
            imgTypeTime.setImageResource(R.drawable.todo_input_uncheck);
            imgTypeCheck.setImageResource(R.drawable.todo_input_check);

            textTypeNum.setTextColor(UtilManager.getColor(this, R.color.color_dark_gray2));
            textTypeCount.setTextColor(UtilManager.getColor(this, R.color.color_dark_gray2));
            textTypeCalendar.setTextColor(UtilManager.getColor(this, R.color.color_dark_gray2));
            textTypeTime.setTextColor(UtilManager.getColor(this, R.color.color_dark_gray2));
            textTypeCheck.setTextColor(UtilManager.getColor(this, R.color.color_black));

            textTypeGuide.setText(R.string.goal_add_goal_type_guide_check);

            // Check goals hide all three sections and zero both numbers.
            layoutTypeIncrDecr.setVisibility(View.GONE);
            layoutDetail.setVisibility(View.GONE);
            layoutDaily.setVisibility(View.GONE);

            if (!is_modify)
                editGoalUnit.setText("");
            btnGoalUnit.setVisibility(View.GONE);
            start_num = 0;
            goal_num = 0;

            setIncrDecr();
        }
    }

    public void setIncrDecr() {
        // Builds the direction label. For Korean, the unit word for the type is placed before the
        // increase or decrease word; other languages get only that word. Calendar and check goals
        // fall to the plain word, and their row is hidden anyway.
        String type = "";

        if (is_increase) {
            if (goal_type == Definition.GOAL_TYPE_NUM) {
                type = getString(R.string.goal_add_goal_type_num_unit) + " " + getString(R.string.goal_add_goal_type_incr);
            } else if (goal_type == Definition.GOAL_TYPE_COUNT) {
                type = getString(R.string.goal_add_goal_type_count_unit) + " " + getString(R.string.goal_add_goal_type_incr);
            } else if (goal_type == Definition.GOAL_TYPE_TIME) {
                type = getString(R.string.goal_add_goal_type_time_unit_hour) + " " + getString(R.string.goal_add_goal_type_incr);
            } else {
                type = getString(R.string.goal_add_goal_type_incr);
            }

            Locale locale = getApplicationContext().getResources().getConfiguration().locale;

            if (!locale.getLanguage().contentEquals("ko")) {
                type = getString(R.string.goal_add_goal_type_incr);
            }
        } else {
            if (goal_type == Definition.GOAL_TYPE_NUM) {
                type = getString(R.string.goal_add_goal_type_num_unit) + " " + getString(R.string.goal_add_goal_type_decr);
            } else if (goal_type == Definition.GOAL_TYPE_COUNT) {
                type = getString(R.string.goal_add_goal_type_count_unit) + " " + getString(R.string.goal_add_goal_type_decr);
            } else if (goal_type == Definition.GOAL_TYPE_TIME) {
                type = getString(R.string.goal_add_goal_type_time_unit_hour) + " " + getString(R.string.goal_add_goal_type_decr);
            } else {
                type = getString(R.string.goal_add_goal_type_decr);
            }

            Locale locale = getApplicationContext().getResources().getConfiguration().locale;
            if (!locale.getLanguage().contentEquals("ko")) {
                type = getString(R.string.goal_add_goal_type_decr);
            }
        }
        textSelectTypeIncr.setText(type);
    }

    public void setRepeat() {
        // Daily mode highlights the repeat chip and shows all seven days unselected. Selected-days
        // mode unhighlights the chip and highlights each day whose token is in repeatDay. Other
        // repeat_day_type values change nothing.
        if (repeat_day_type == 0) {
            textDayRepeat.setBackgroundResource(R.drawable.menu_complete_btn);
            textDayMon.setBackgroundResource(R.drawable.menu_select_btn);
            textDayTue.setBackgroundResource(R.drawable.menu_select_btn);
            textDayWed.setBackgroundResource(R.drawable.menu_select_btn);
            textDayThi.setBackgroundResource(R.drawable.menu_select_btn);
            textDayFri.setBackgroundResource(R.drawable.menu_select_btn);
            textDaySat.setBackgroundResource(R.drawable.menu_select_btn);
            textDaySun.setBackgroundResource(R.drawable.menu_select_btn);

            textDayRepeat.setTextColor(UtilManager.getColor(this, R.color.color_white));
            textDayMon.setTextColor(UtilManager.getColor(this, R.color.color_black_text));
            textDayTue.setTextColor(UtilManager.getColor(this, R.color.color_black_text));
            textDayWed.setTextColor(UtilManager.getColor(this, R.color.color_black_text));
            textDayThi.setTextColor(UtilManager.getColor(this, R.color.color_black_text));
            textDayFri.setTextColor(UtilManager.getColor(this, R.color.color_black_text));
            textDaySat.setTextColor(UtilManager.getColor(this, R.color.color_black_text));
            textDaySun.setTextColor(UtilManager.getColor(this, R.color.color_black_text));

        } else if (repeat_day_type == 1) {
            textDayRepeat.setBackgroundResource(R.drawable.menu_select_btn);
            textDayRepeat.setTextColor(UtilManager.getColor(this, R.color.color_black_text));

            // The token test uses the same label-plus-"_" form that the day handlers build.
            if (repeatDay.contains(getString(R.string.home_calendar_mon) + "_")) {
                textDayMon.setBackgroundResource(R.drawable.menu_complete_btn);
                textDayMon.setTextColor(UtilManager.getColor(this, R.color.color_white));
            } else {
                textDayMon.setBackgroundResource(R.drawable.menu_select_btn);
                textDayMon.setTextColor(UtilManager.getColor(this, R.color.color_black_text));
            }
            if (repeatDay.contains(getString(R.string.home_calendar_tue) + "_")) {
                textDayTue.setBackgroundResource(R.drawable.menu_complete_btn);
                textDayTue.setTextColor(UtilManager.getColor(this, R.color.color_white));
            } else {
                textDayTue.setBackgroundResource(R.drawable.menu_select_btn);
                textDayTue.setTextColor(UtilManager.getColor(this, R.color.color_black_text));
            }
            if (repeatDay.contains(getString(R.string.home_calendar_wed) + "_")) {
                textDayWed.setBackgroundResource(R.drawable.menu_complete_btn);
                textDayWed.setTextColor(UtilManager.getColor(this, R.color.color_white));
            } else {
                textDayWed.setBackgroundResource(R.drawable.menu_select_btn);
                textDayWed.setTextColor(UtilManager.getColor(this, R.color.color_black_text));
            }
            if (repeatDay.contains(getString(R.string.home_calendar_thi) + "_")) {
                textDayThi.setBackgroundResource(R.drawable.menu_complete_btn);
                textDayThi.setTextColor(UtilManager.getColor(this, R.color.color_white));
            } else {
                textDayThi.setBackgroundResource(R.drawable.menu_select_btn);
                textDayThi.setTextColor(UtilManager.getColor(this, R.color.color_black_text));
            }
            if (repeatDay.contains(getString(R.string.home_calendar_fri) + "_")) {
                textDayFri.setBackgroundResource(R.drawable.menu_complete_btn);
                textDayFri.setTextColor(UtilManager.getColor(this, R.color.color_white));
            } else {
                textDayFri.setBackgroundResource(R.drawable.menu_select_btn);
                textDayFri.setTextColor(UtilManager.getColor(this, R.color.color_black_text));
            }
            if (repeatDay.contains(getString(R.string.home_calendar_sat) + "_")) {
                textDaySat.setBackgroundResource(R.drawable.menu_complete_btn);
                textDaySat.setTextColor(UtilManager.getColor(this, R.color.color_white));
            } else {
                textDaySat.setBackgroundResource(R.drawable.menu_select_btn);
                textDaySat.setTextColor(UtilManager.getColor(this, R.color.color_black_text));
            }
            if (repeatDay.contains(getString(R.string.home_calendar_sun) + "_")) {
                textDaySun.setBackgroundResource(R.drawable.menu_complete_btn);
                textDaySun.setTextColor(UtilManager.getColor(this, R.color.color_white));
            } else {
                textDaySun.setBackgroundResource(R.drawable.menu_select_btn);
                textDaySun.setTextColor(UtilManager.getColor(this, R.color.color_black_text));
            }
        }
    }

    public void showInterstitial() {
        // Builds and loads a new interstitial on each call. The activity stays open until the ad
        // closes or fails to load, and both outcomes finish with RESULT_OK. The ad is shown as
        // soon as it loads.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.admob_interstitial));
        AdRequest.Builder builder = new AdRequest.Builder();

        builder.addTestDevice("AC2736582325A334ABF12C0CD55F08C0")
                .addTestDevice("EBA2F8A314957F2E4CF508538FEF833F")
                .addTestDevice("95ABD174D4B9B1E64BA48C0B4F45EC40")
                .addTestDevice("8158EB8E625F92F2D8459A79A59EA27C");

        AdRequest adRequest = builder.build();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mInterstitialAd.show();
            }
        });

        mInterstitialAd.loadAd(adRequest);
    }

    public void startAlarm(int goal_id, String title) {
        // With no alarm time chosen, startDate (normally 00:00) becomes the alarm moment.
        if (selectedTime == null) {
            selectedTime = startDate;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(selectedTime);

        long curTimeInMillis = System.currentTimeMillis();
        // The first trigger is moved forward by whole days until it is no longer before now; an
        // alarm equal to now stays. With the time set to 07:30 two days ago and now 09:00, adding
        // one or two days still lands before now, and the third gives tomorrow 07:30.
        long alarmTimeInMillis = calendar.getTimeInMillis();

        UtilManager.ELog("AlarmTest", goal_id + "]Start - curTime:" + curTimeInMillis + ", alarmTime:" + alarmTimeInMillis);

        // Move the first trigger to the next future occurrence
        while (curTimeInMillis > alarmTimeInMillis) {
            alarmTimeInMillis += AlarmManager.INTERVAL_DAY;
        }

        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intentAlarm = new Intent(getApplicationContext(), AlarmReceiver.class);
        intentAlarm.putExtra("GoalID", goal_id);
        intentAlarm.putExtra("Title", title);
        // The goal id as request code ties this to cancelAlarm. FLAG_UPDATE_CURRENT replaces the
        // extras of a matching PendingIntent, so the title stays current.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), goal_id, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);
        if (alarmManager != null) {
            // Fires daily from the first trigger with RTC_WAKEUP; this method reads neither
            // repeatDay nor the end date.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmTimeInMillis, AlarmManager.INTERVAL_DAY, pendingIntent);
            UtilManager.ELog("AlarmTest", goal_id + "]Start - curTime:" + curTimeInMillis + ", alarmTime:" + alarmTimeInMillis);
        }
    }

}
