/*
 * A popup screen for entering or viewing one record, made of a date, a time and a memo, which it
 * returns to the activity that started it. It has two modes chosen in onCreate by the
 * MODIFY_RECORD extra. In add mode, the date comes from the SELECTED_DATE extra or is now. In
 * modify mode, the date and memo are loaded from the static DataManager.completeData, and the date
 * and time pickers refuse to open. In both modes, Confirm returns the date as "yyyy-MM-dd
 * HH:mm:ss" under POPUP_RESULT_DATE, with the memo under POPUP_RESULT_MEMO and RESULT_OK. The back
 * button and the back key return RESULT_CANCELED.
 */
package com.h2m.goal.view.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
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
import com.h2m.goal.manager.RecycleUtils;
import com.h2m.goal.manager.UtilManager;
import com.h2m.goal.view.activity.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PopupAddCheck extends BaseActivity {

    // Component
    Button   btnBack, btnDate, btnTime, btnConfirm;
    TextView textTitle, textDate, textMemo;
    EditText editMemo;


    // Date time data
    Date selectedDate;

    // For modify goal data
    boolean is_modify = false;

    // Intent extra keys
    public static final String POPUP_RESULT_DATE = "PopupResultDate";
    public static final String POPUP_RESULT_MEMO = "PopupResultMemo";
    public static final String SELECTED_DATE = "SelectedDate";
    /**
     * An input flag. When true, this screen shows an existing record, and only its memo can be
     * edited.
     */
    public static final String MODIFY_RECORD = "ModifyRecord";

    // Init view
    private void initView() {

        btnBack = findViewById(R.id.btnBack);
        btnDate = findViewById(R.id.btnDate);
        btnTime = findViewById(R.id.btnTime);
        btnConfirm = findViewById(R.id.btnConfirm);

        textTitle = findViewById(R.id.textTitle);
        textDate = findViewById(R.id.textDate);
        textMemo = findViewById(R.id.textMemo);

        editMemo = findViewById(R.id.editMemo);

        // The memo field, the labels and the three text buttons get the app's normal font.
        MApp.getMAppContext().setNormalFontToView(editMemo, textTitle, textDate, textMemo, btnDate, btnTime, btnConfirm);

    }

    // Set button click listener
    private void setBtnClickListener() {

        // Back
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitAdd();
            }
        });

        // Confirm
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pattern and Locale.US give the caller a fixed string whatever the device
                // locale is. The same pattern is what onCreate parses.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                Intent intent = new Intent();
                intent.putExtra(POPUP_RESULT_DATE, formatter.format(selectedDate));
                intent.putExtra(POPUP_RESULT_MEMO, editMemo.getText().toString());
                // The result is set before finish so that it reaches the caller. In modify mode,
                // the date returned is the record's own, unchanged.
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Date
        btnDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cannot modify if use it from modify
                if(is_modify) {
                    // In modify mode, the date cannot change. The tap only shows a toast and no
                    // picker opens.
                    Toast.makeText(PopupAddCheck.this, getString(R.string.goal_details_edit_no), Toast.LENGTH_SHORT).show();
                    return;
                }

                DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        // Create date with new date data
                        Calendar oldCal = Calendar.getInstance();
                        oldCal.setTime(selectedDate);

                        Calendar newCal = Calendar.getInstance();
                        // The picked day is combined with the old hour and minute. Seconds and
                        // milliseconds are left as they were when newCal was created, because this
                        // form of Calendar.set does not reset them.
                        newCal.set(year, monthOfYear, dayOfMonth, oldCal.get(Calendar.HOUR_OF_DAY), oldCal.get(Calendar.MINUTE));
                        selectedDate = newCal.getTime();

                        // Set date label
                        setDateLabel();

                    }
                };
                // DatePickerDialog takes a zero-based month, so the value from
                // UtilManager.getMonth is lowered by one. The dialog's own monthOfYear is then
                // used directly.
                DatePickerDialog dialog = new DatePickerDialog(PopupAddCheck.this, AlertDialog.THEME_HOLO_DARK, listener, UtilManager.getYear(selectedDate), UtilManager.getMonth(selectedDate)-1, UtilManager.getDay(selectedDate));
                dialog.show();
            }
        });

        // Time
        btnTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cannot modify if use it from modify
                if(is_modify) {
                    // The time is locked in modify mode, just like the date.
                    Toast.makeText(PopupAddCheck.this, getString(R.string.goal_details_edit_no), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Time callback
                TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                        // Create date with new time data
                        Calendar oldCal = Calendar.getInstance();
                        oldCal.setTime(selectedDate);

                        Calendar newCal = Calendar.getInstance();
                        // Only the hour and minute are replaced, and the year, month and day are
                        // kept.
                        newCal.set(oldCal.get(Calendar.YEAR), oldCal.get(Calendar.MONTH), oldCal.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
                        selectedDate = newCal.getTime();

                        // Set time label
                        setTimeLabel();

                    }
                };
                // The final true opens the picker in 24-hour mode, which matches the "H:mm" label.
                TimePickerDialog dialog = new TimePickerDialog(PopupAddCheck.this, AlertDialog.THEME_HOLO_DARK, listener,  UtilManager.getHour(selectedDate), UtilManager.getMin(selectedDate), true);
                dialog.show();

            }
        });

    }

    // Exit add cancel
    public void exitAdd() {
        // Used by the back button and the back key. Nothing from the memo or the date is returned.
        setResult(RESULT_CANCELED);
        finish();
    }

    // Finish activity
    @Override
    public void finish() {
        // The keyboard is hidden through editMemo's window token after finishing, and the close
        // animation becomes a fade out.
        super.finish();

        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editMemo.getWindowToken(), 0);

        overridePendingTransition(0, R.anim.fade_out);

    }

    // Create view
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before initView binds its views.
        setContentView(R.layout.popup_goal_add_check);

        if (MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_front", false))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // Init view
        initView();

        // Set button click listener
        setBtnClickListener();

        // Check modify
        Intent    intent    = getIntent();
        // The listeners above are attached before this flag is read. That is fine, because they
        // check is_modify only when a button is tapped.
        is_modify = intent.getBooleanExtra(MODIFY_RECORD, false);
        if(is_modify) {

            // Set date time
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            try {
                // Modify mode reads the static DataManager.completeData, so that field has to hold
                // the record before this screen starts. An unparsable complete_date falls back to
                // the current moment.
                selectedDate = formatter.parse(DataManager.completeData.complete_date);
            } catch (ParseException e) {
                selectedDate = new Date();
            }

            // Set memo
            editMemo.setText(DataManager.completeData.memo);

        }
        // Add mode
        else {

            // Init Time
            String tmpDate = intent.getStringExtra(SELECTED_DATE);
            // Add mode with no extra starts at the current moment. A date string that cannot be
            // parsed does the same.
            if(tmpDate == null) {
                selectedDate = new Date();
            }
            else {
                SimpleDateFormat converter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                try {
                    selectedDate = converter.parse(tmpDate);
                } catch (ParseException e) {
                    selectedDate = new Date();
                }
            }

        }

        // Set date label
        setDateLabel();

        // Set time label
        setTimeLabel();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    exitAdd();
                    return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    public void setDateLabel() {

        // The pattern follows the configuration language. "en" gives month name first, "ko" gets
        // its own pattern, and every other language puts the day first.
        String lang = getApplicationContext().getResources().getConfiguration().locale.getLanguage();

        String pattern;
        if(lang.contentEquals("en")) pattern = "MMM d, yyyy";
        else if(lang.contentEquals("ko")) pattern = "yyyy년 M월 d일";
        else pattern = "d MMM, yyyy";

        // Month names come out in the device's default locale.
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
        btnDate.setText(formatter.format(selectedDate));

    }

    public void setTimeLabel() {
        // The 24-hour hour has no leading zero, so the label reads "9:05" or "21:30".
        SimpleDateFormat formatter2 = new SimpleDateFormat("H:mm", Locale.getDefault());
        btnTime.setText(formatter2.format(selectedDate));
    }

}
