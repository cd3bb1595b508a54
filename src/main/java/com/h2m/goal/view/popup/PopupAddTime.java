/*
 * Lets the user enter a signed amount of time as days, hours and minutes, together with a date, a
 * time and a memo, and returns it to the caller as a result intent. onCreate wires the views and
 * click handlers. It then either seeds the fields from DataManager.completeData, when the
 * MODIFY_RECORD extra is true, or starts from the current moment with the sign preset from
 * DataManager.goalData.indecr. Day, hour and minute values come back one at a time from
 * PopupNumberPad through onActivityResult, routed by request code. Confirm folds them into a total
 * in minutes and returns it with the formatted date and memo, while the back button and back key
 * return RESULT_CANCELED.
 */
package com.h2m.goal.view.popup;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.h2m.goal.MApp;
import com.h2m.goal.R;
import com.h2m.goal.manager.DataManager;
import com.h2m.goal.manager.Definition;
import com.h2m.goal.manager.RecycleUtils;
import com.h2m.goal.manager.UtilManager;
import com.h2m.goal.view.activity.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PopupAddTime extends BaseActivity {
    /**
     * Intent extra key; when true, the fields are filled from DataManager.completeData and the
     * date and time buttons only show a toast.
     */
    public static final String MODIFY_RECORD = "ModifyRecord";
    /**
     * Result key for the chosen moment, written as yyyy-MM-dd HH:mm:ss.
     */
    public static final String POPUP_RESULT_DATE = "PopupResultDate";
    /**
     * Result key for the signed total in minutes, never zero.
     */
    public static final String POPUP_RESULT_PROGRESS = "PopupResultProgress";
    public static final String POPUP_RESULT_MEMO = "PopupResultMemo";

    Button btnBack, btnDate, btnTime, btnDay, btnHour, btnMin, btnIndecr, btnConfirm;
    TextView textTitle, textDate, textMemo, textInput, textDay, textHour, textMin;
    EditText editMemo;
    /**
     * Moment shown on the date and time buttons; onCreate sets it before any label or picker reads
     * it.
     */
    Date selectedDate;
    /**
     * Unsigned parts of the amount, each filled from the number pad or split from a stored record;
     * the sign lives apart in is_minus.
     */
    int day = 0, hour = 0, min = 0;
    /**
     * is_minus is the sign toggle shown on btnIndecr; is_modify is read from the launching intent
     * in onCreate.
     */
    boolean is_minus = false, is_modify = false;

    private void initView() {
        btnBack = findViewById(R.id.btnBack);
        btnDate = findViewById(R.id.btnDate);
        btnTime = findViewById(R.id.btnTime);
        btnDay = findViewById(R.id.btnDay);
        btnHour = findViewById(R.id.btnHour);
        btnMin = findViewById(R.id.btnMin);
        btnIndecr = findViewById(R.id.btnIndecr);
        btnConfirm = findViewById(R.id.btnConfirm);
        textTitle = findViewById(R.id.textTitle);
        textDate = findViewById(R.id.textDate);
        textMemo = findViewById(R.id.textMemo);
        textInput = findViewById(R.id.textInput);
        textDay = findViewById(R.id.textDay);
        textHour = findViewById(R.id.textHour);
        textMin = findViewById(R.id.textMin);

        editMemo = findViewById(R.id.editMemo);

        // Applies the normal font to every text-bearing view found above.
        MApp.getMAppContext().setNormalFontToView(editMemo, textTitle, textDate, textMemo, btnDate, btnTime,
                btnConfirm, textInput, textDay, textHour, textMin, btnDay, btnHour, btnMin, btnIndecr);
    }

    private void setBtnClickListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitAdd();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Total in minutes, for example 1 day, 2 hours and 30 minutes gives 1440 + 120 +
                // 30 = 1590, or -1590 when the sign is minus.
                int add_progress = day * 60 * 24 + hour * 60 + min;

                if (is_minus) {
                    add_progress *= -1;
                }

                // A zero total is refused with a toast and the popup stays open, so the caller
                // only ever receives a non-zero amount.
                if (add_progress == 0) {
                    Toast.makeText(PopupAddTime.this, getString(R.string.goal_details_input_not_zero),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Locale.US fixes the result string's formatting regardless of the device
                    // language.
                    SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

                    Intent intent = new Intent();
                    intent.putExtra(POPUP_RESULT_DATE, date_format.format(selectedDate));
                    intent.putExtra(POPUP_RESULT_PROGRESS, add_progress);
                    intent.putExtra(POPUP_RESULT_MEMO, editMemo.getText().toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        btnIndecr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the sign only; the parts keep their values, and setMinusLabel redraws the
                // button.
                is_minus = !is_minus;

                setMinusLabel();
            }
        });

        btnDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second argument is sent as PopupSelectedTimeMode (1 days, 2 hours, 3
                // minutes), and the request code tells onActivityResult which field to update.
                moveToNumberpad(day, 1, Definition.REQ_POPUP_NUMBERPAD_DAY);
            }
        });

        btnHour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToNumberpad(hour, 2, Definition.REQ_POPUP_NUMBERPAD_HOUR);
            }
        });

        btnMin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToNumberpad(min, 3, Definition.REQ_POPUP_NUMBERPAD_MIN);
            }
        });

        btnDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode the record's date stays fixed and only a toast is shown.
                if (is_modify) {
                    Toast.makeText(PopupAddTime.this, getString(R.string.goal_details_edit_no),
                            Toast.LENGTH_SHORT).show();
                } else {
                    DatePickerDialog.OnDateSetListener dateDialogListener = new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            // Keeps the hour and minute of selectedDate while taking year, month
                            // and day from the picker; seconds are not set here, so they stay at
                            // the current clock's value from getInstance.
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(selectedDate);

                            Calendar setCalendar = Calendar.getInstance();
                            setCalendar.set(year, month, dayOfMonth, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));

                            selectedDate = setCalendar.getTime();
                            setDateLabel();
                        }
                    };

                    // The picker expects a 0-based month, so one is subtracted from the
                    // UtilManager value.
                    DatePickerDialog datePickerDialog = new DatePickerDialog(
                            PopupAddTime.this, AlertDialog.THEME_HOLO_DARK, dateDialogListener,
                            UtilManager.getYear(selectedDate), UtilManager.getMonth(selectedDate) - 1,
                            UtilManager.getDay(selectedDate));

                    datePickerDialog.show();
                }
            }
        });

        btnTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (is_modify) {
                    Toast.makeText(PopupAddTime.this, getString(R.string.goal_details_edit_no),
                            Toast.LENGTH_SHORT).show();
                } else {
                    TimePickerDialog.OnTimeSetListener timeDialogListener = new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(selectedDate);

                            Calendar setCalendar = Calendar.getInstance();
                            // Keeps the date of selectedDate and replaces only hour and minute,
                            // the mirror of the date listener above.
                            setCalendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), hourOfDay, minute);

                            selectedDate = setCalendar.getTime();
                            setTimeLabel();
                        }
                    };

                    // The final true shows the picker in 24-hour form.
                    TimePickerDialog timePickerDialog = new TimePickerDialog(
                            PopupAddTime.this, AlertDialog.THEME_HOLO_DARK, timeDialogListener,
                            UtilManager.getHour(selectedDate), UtilManager.getMin(selectedDate), true);

                    timePickerDialog.show();
                }
            }
        });
    }

    /**
     * Shared by the back button and the back key, so both report cancellation the same way.
     */
    public void exitAdd() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void finish() {
        super.finish();

        // After finishing, the soft keyboard opened for the memo is hidden and the popup fades
        // out.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editMemo.getWindowToken(), 0);
        overridePendingTransition(0, R.anim.fade_out);
    }

    /**
     * Opens PopupNumberPad with the current value as a float; CLEAR_TOP and SINGLE_TOP reuse an
     * existing instance instead of stacking a new one.
     */
    public void moveToNumberpad(int setNum, int timeMode, int requestCode) {
        Intent goIntent = new Intent(this, PopupNumberPad.class);
        goIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        goIntent.putExtra("PopupSelectedNum", (float) setNum);
        goIntent.putExtra("PopupSelectedTimeMode", timeMode);
        startActivityForResult(goIntent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK updates a field; the float result is truncated, so 2.7 becomes 2, and a
        // missing extra gives 0.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case Definition.REQ_POPUP_NUMBERPAD_DAY:
                        day = (int) data.getFloatExtra("PopupNumPadResult", 0);
                        btnDay.setText(String.valueOf(day));
                        break;
                    case Definition.REQ_POPUP_NUMBERPAD_HOUR:
                        hour = (int) data.getFloatExtra("PopupNumPadResult", 0);
                        btnHour.setText(String.valueOf(hour));
                        break;
                    case Definition.REQ_POPUP_NUMBERPAD_MIN:
                        min = (int) data.getFloatExtra("PopupNumPadResult", 0);
                        btnMin.setText(String.valueOf(min));
                        break;
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popup_goal_add_time);

        // When the lockscreen_front preference is on, the popup can appear over the lock screen.
        if (MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_front", false)) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        initView();
        setBtnClickListener();

        // Listeners were set above but read is_modify only when clicked, so reading it here is
        // early enough.
        is_modify = getIntent().getBooleanExtra(MODIFY_RECORD, false);

        if (is_modify) {
            SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            try {
                selectedDate = date_format.parse(DataManager.completeData.complete_date);
            } catch (ParseException e) {
                selectedDate = new Date();
            }

            // The stored progress is split by absolute value: 1590 gives day 1590 / 1440 = 1, hour
            // (1590 % 1440) / 60 = 2 and min 1590 % 60 = 30; the sign is restored below.
            int convert_progress = (int) DataManager.completeData.progress;

            if (convert_progress < 0) {
                convert_progress *= -1;
            }

            day = convert_progress / 1440;
            btnDay.setText(String.valueOf(day));

            hour = (convert_progress % 1440) / 60;
            btnHour.setText(String.valueOf(hour));

            min = convert_progress % 60;
            btnMin.setText(String.valueOf(min));

            if (DataManager.completeData.progress < 0) {
                is_minus = true;
            }

            editMemo.setText(DataManager.completeData.memo);
        } else {
            selectedDate = new Date();

            // A new entry starts on minus when the goal's indecr is 0 and on plus for any other
            // value.
            if (DataManager.goalData.indecr == 0) {
                is_minus = true;
            }
        }

        // Labels are drawn last, once selectedDate and is_minus hold their starting values.
        setDateLabel();
        setTimeLabel();
        setMinusLabel();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Recycles the view tree's resources through RecycleUtils, then asks for garbage
        // collection.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key behaves like the back button and is consumed so the default handling does
        // not run.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            exitAdd();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Picks a pattern by UI language: English shows e.g. Mar 5, 2024 style, Korean a
     * year-month-day form, and any other language day first.
     */
    public void setDateLabel() {
        Locale locale = getApplicationContext().getResources().getConfiguration().locale;

        String datePattern;

        if (locale.getLanguage().contentEquals(Locale.ENGLISH.getLanguage())) {
            datePattern = "MMM d, yyyy";
        } else if (locale.getLanguage().contentEquals(Locale.KOREAN.getLanguage())) {
            datePattern = "yyyy년 M월 d일";
        } else {
            datePattern = "d MMM, yyyy";
        }

        SimpleDateFormat date_format = new SimpleDateFormat(datePattern, Locale.getDefault());
        btnDate.setText(date_format.format(selectedDate));
    }

    public void setMinusLabel() {
        if (is_minus) {
            btnIndecr.setBackgroundResource(R.drawable.record_minus);
            btnIndecr.setText("-");
        } else {
            btnIndecr.setBackgroundResource(R.drawable.record_plus);
            btnIndecr.setText("+");
        }
    }

    public void setTimeLabel() {
        // 24-hour time with an unpadded hour, so 9:05 in the morning shows as 9:05 and 21:05 as
        // 21:05.
        SimpleDateFormat time_format = new SimpleDateFormat("H:mm", Locale.getDefault());
        btnTime.setText(time_format.format(selectedDate));
    }
}
