/*
 * A popup screen where the user picks a date and a time and types a memo, which it hands back to
 * the activity that started it. selectedDate is the shared state. onCreate sets it from the
 * SELECTED_DATE extra, or to now, and the date and time pickers replace it. setDateLabel and
 * setTimeLabel render it onto the two buttons. Confirm returns it as a string under
 * POPUP_RESULT_DATE, with the memo under POPUP_RESULT_MEMO and RESULT_OK. The back button and the
 * back key return RESULT_CANCELED with no data.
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

import com.h2m.goal.MApp;
import com.h2m.goal.R;
import com.h2m.goal.manager.RecycleUtils;
import com.h2m.goal.manager.UtilManager;
import com.h2m.goal.view.activity.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PopupAddCancel extends BaseActivity {

    // Component
    Button   btnBack, btnDate, btnTime, btnConfirm;
    TextView textTitle, textDate, textMemo;
    EditText editMemo;


    // Date time data
    Date selectedDate;

    // Return value
    public static final String POPUP_RESULT_DATE = "PopupResultDate";
    public static final String POPUP_RESULT_MEMO = "PopupResultMemo";
    /**
     * An optional input extra in "yyyy-MM-dd HH:mm:ss" form. If it is absent or cannot be parsed,
     * the popup starts at the current time.
     */
    public static final String SELECTED_DATE = "SelectedDate";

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

        // The memo field, the labels and the three text buttons get the app's normal font. btnBack
        // is left as it is.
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
                // The pattern matches the one onCreate parses, so the caller gets a fixed
                // "yyyy-MM-dd HH:mm:ss" string. Locale.US keeps the digits fixed whatever the
                // device locale is.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                Intent intent = new Intent();
                intent.putExtra(POPUP_RESULT_DATE, formatter.format(selectedDate));
                intent.putExtra(POPUP_RESULT_MEMO, editMemo.getText().toString());
                // The result is set before finish so that it is delivered to the caller.
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Date
        btnDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        // Create date with new date data
                        Calendar oldCal = Calendar.getInstance();
                        // The picked day is combined with the old hour and minute. Calendar.set
                        // with five fields does not touch seconds or milliseconds, so those come
                        // from the moment newCal was created.
                        oldCal.setTime(selectedDate);

                        Calendar newCal = Calendar.getInstance();
                        // The month from the dialog is already zero-based, which is what
                        // Calendar.set takes, so it is used unchanged.
                        newCal.set(year, monthOfYear, dayOfMonth, oldCal.get(Calendar.HOUR_OF_DAY), oldCal.get(Calendar.MINUTE));
                        selectedDate = newCal.getTime();

                        // Set date label
                        setDateLabel();

                    }
                };
                // The dialog takes a zero-based month, so the value from UtilManager.getMonth is
                // lowered by one before it is passed in.
                DatePickerDialog dialog = new DatePickerDialog(PopupAddCancel.this, AlertDialog.THEME_HOLO_DARK, listener, UtilManager.getYear(selectedDate), UtilManager.getMonth(selectedDate)-1, UtilManager.getDay(selectedDate));
                dialog.show();
            }
        });

        // Time
        btnTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Time callback
                TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                        // Create date with new time data
                        Calendar oldCal = Calendar.getInstance();
                        oldCal.setTime(selectedDate);

                        Calendar newCal = Calendar.getInstance();
                        // The date part is kept and only the hour and minute are replaced. Picking
                        // 9 and 5 gives a label of "9:05".
                        newCal.set(oldCal.get(Calendar.YEAR), oldCal.get(Calendar.MONTH), oldCal.get(Calendar.DAY_OF_MONTH), hourOfDay, minute);
                        selectedDate = newCal.getTime();

                        // Set time label
                        setTimeLabel();

                    }
                };
                // The final true opens a 24-hour picker, which matches the "H:mm" label.
                TimePickerDialog dialog = new TimePickerDialog(PopupAddCancel.this, AlertDialog.THEME_HOLO_DARK, listener,  UtilManager.getHour(selectedDate), UtilManager.getMin(selectedDate), true);
                dialog.show();

            }
        });

    }

    // Exit add cancel
    public void exitAdd() {
        setResult(RESULT_CANCELED);
        finish();
    }

    // Finish activity
    @Override
    public void finish() {
        // After the activity finishes, the soft keyboard opened for editMemo is hidden, and the
        // close animation becomes a fade out.
        super.finish();

        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editMemo.getWindowToken(), 0);

        overridePendingTransition(0, R.anim.fade_out);

    }

    // Create view
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window flags below can be added after the content view is set, because they only
        // change how the window shows over the lock screen.
        setContentView(R.layout.popup_goal_cancel);

        if (MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_front", false))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // Init view
        initView();

        // Set button click listener
        setBtnClickListener();

        // Init Time
        String tmpDate = getIntent().getStringExtra(SELECTED_DATE);
        // With no extra, the popup starts at the current moment.
        if(tmpDate == null) {
            selectedDate = new Date();
        }
        else {
            // A string that fails to parse falls back to the current moment instead of leaving
            // selectedDate null. The label setters and the pickers all read selectedDate.
            SimpleDateFormat converter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            try {
                selectedDate = converter.parse(tmpDate);
            } catch (ParseException e) {
                selectedDate = new Date();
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

        // The pattern depends on the language of the configuration locale. English and Korean get
        // their own order, and every other language gets a day-first layout.
        String lang = getApplicationContext().getResources().getConfiguration().locale.getLanguage();

        String pattern;
        if(lang.contentEquals("en")) pattern = "MMM d, yyyy";
        else if(lang.contentEquals("ko")) pattern = "yyyy년 M월 d일";
        else pattern = "d MMM, yyyy";

        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
        btnDate.setText(formatter.format(selectedDate));

    }

    public void setTimeLabel() {
        // "H" gives the hour with no leading zero in 24-hour form, so the label reads "9:05" or
        // "21:30".
        SimpleDateFormat formatter2 = new SimpleDateFormat("H:mm", Locale.getDefault());
        btnTime.setText(formatter2.format(selectedDate));
    }

}
