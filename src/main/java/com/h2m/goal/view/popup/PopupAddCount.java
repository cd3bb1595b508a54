/*
 * Runs a popup screen where the user sets the date, time and memo of one count record and returns
 * them to the caller as result extras. onCreate reads the MODIFY_RECORD extra. In modify mode it
 * loads selectedDate and the memo from DataManager.completeData, and the date and time buttons
 * only show a toast. Otherwise selectedDate starts at the current moment. Each picker listener
 * replaces selectedDate with a new Calendar value that keeps the other half of the timestamp, then
 * refreshes its own button label. Confirm returns RESULT_OK with the formatted date and memo,
 * while the back button and the hardware back key both return RESULT_CANCELED through exitAdd.
 */
package com.h2m.goal.view.popup;

import android.app.Activity;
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
import com.h2m.goal.manager.RecycleUtils;
import com.h2m.goal.manager.UtilManager;
import com.h2m.goal.view.activity.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PopupAddCount extends BaseActivity {

	/**
	 * The two result keys are what the caller reads from the returned Intent; MODIFY_RECORD is
	 * read from the launching Intent instead.
	 */
	public static final String POPUP_RESULT_DATE = "PopupResultDate";
	public static final String POPUP_RESULT_MEMO = "PopupResultMemo";
	public static final String MODIFY_RECORD = "ModifyRecord";
	
	TextView textTitle;
	TextView textDate;
	TextView textMemo;
	Button btnBack;
	Button btnDate;
	Button btnTime;
	Button btnConfirm;
	EditText editMemo;

	/**
	 * Every picker, label and the confirm handler reads or replaces this, and onCreate sets it in
	 * both branches before any label is drawn.
	 */
	Date selectedDate;

	/**
	 * Set once in onCreate; while true, the date and time buttons refuse edits.
	 */
	boolean is_modify = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.popup_goal_add_count);
		
		// When the stored preference "lockscreen_front" is true, the window may appear over the
		// lock screen and dismiss the keyguard.
		if(MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_front", false))
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD );
		
		// initView must run before setBtnClickListener, because the listeners attach to the views
		// it looks up.
		initView();
		setBtnClickListener();
		
		is_modify = getIntent().getBooleanExtra(MODIFY_RECORD, false);

		if(is_modify) {

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

			try {

				// If the stored text does not match the pattern, the catch falls back to the
				// current moment, so the labels below still have a date to format.
				this.selectedDate = sdf.parse(DataManager.completeData.complete_date);

			} catch (ParseException pe) {

				this.selectedDate = new Date();

			}

			editMemo.setText(DataManager.completeData.memo);

		} else {

			this.selectedDate = new Date();
		}

		// Runs after both branches, so the labels always show the final selectedDate.
		setDateLabel();
		setTimeLabel();
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
	}

	
	private void initView() {
		
		btnBack			= findViewById(R.id.btnBack);
		btnDate			= findViewById(R.id.btnDate);
		btnTime			= findViewById(R.id.btnTime);
		btnConfirm		= findViewById(R.id.btnConfirm);
		
		textTitle		= findViewById(R.id.textTitle);
		textDate		= findViewById(R.id.textDate);
		textMemo		= findViewById(R.id.textMemo);
		editMemo		= findViewById(R.id.editMemo);
		
		MApp.getMAppContext().setNormalFontToView(editMemo, textTitle, textDate, textMemo, btnDate, btnTime, btnConfirm);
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

                // Uses the same "yyyy-MM-dd HH:mm:ss" pattern that onCreate parses in modify mode.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                Intent i = new Intent();

                i.putExtra(POPUP_RESULT_DATE, sdf.format(selectedDate));
                i.putExtra(POPUP_RESULT_MEMO, editMemo.getText().toString());


                setResult(Activity.RESULT_OK, i);
                finish();


			}
		});

		btnDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if(is_modify) {

					Toast.makeText(PopupAddCount.this, getString(R.string.goal_details_edit_no), Toast.LENGTH_SHORT).show();

				} else {

					DatePickerDialog.OnDateSetListener listener    = new DatePickerDialog.OnDateSetListener() {

						public void onDateSet(DatePicker view, int yy, int mm, int dd) {

							Calendar tmp_calendar = Calendar.getInstance();
							// Copies hour and minute from the current selectedDate, so picking a
							// new day keeps the chosen time; mm is zero-based, as Calendar.set
							// expects.
							tmp_calendar.setTime(selectedDate);

							Calendar cal = Calendar.getInstance();
							cal.set(yy, mm, dd, tmp_calendar.get(Calendar.HOUR_OF_DAY), tmp_calendar.get(Calendar.MINUTE));

							selectedDate = cal.getTime();

							setDateLabel();

						}
					};

					// One is subtracted from the month because DatePickerDialog takes a zero-based
					// month.
					DatePickerDialog dialog = (new DatePickerDialog(PopupAddCount.this,
							AlertDialog.THEME_HOLO_DARK,
							listener,
							UtilManager.getYear(selectedDate),
							UtilManager.getMonth(selectedDate) - 1,
							UtilManager.getDay(selectedDate)));

					dialog.show();

				}
			}
		});

		btnTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(is_modify) {

					Toast.makeText(PopupAddCount.this, getString(R.string.goal_details_edit_no), Toast.LENGTH_SHORT).show();

				} else {

					TimePickerDialog.OnTimeSetListener listener    = new TimePickerDialog.OnTimeSetListener() {

						public void onTimeSet(TimePicker view, int hour, int min) {


							Calendar tmp_calendar = Calendar.getInstance();
							tmp_calendar.setTime(selectedDate);

							Calendar cal = Calendar.getInstance();
							// Keeps year, month and day from selectedDate and swaps only the hour
							// and minute.
							cal.set(tmp_calendar.get(Calendar.YEAR), tmp_calendar.get(Calendar.MONTH), tmp_calendar.get(Calendar.DAY_OF_MONTH), hour, min);

							selectedDate = cal.getTime();

							setTimeLabel();

						}
					};

					// The final true puts the picker in 24-hour mode, which matches the H:mm
					// label.
					TimePickerDialog dialog = (new TimePickerDialog(PopupAddCount.this,
							AlertDialog.THEME_HOLO_DARK,
							listener,
							UtilManager.getHour(selectedDate),
							UtilManager.getMin(selectedDate),
							true));

					dialog.show();
				}
			}
		});
	}
	
	
	@Override
	public void finish() {
		
		// Every exit path goes through here, including confirm and exitAdd, so the keyboard is
		// always hidden and the fade_out exit animation replaces the default one.
		super.finish();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editMemo.getWindowToken(), 0);
		overridePendingTransition(0, R.anim.fade_out);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Only the down event of the back key is consumed; every other key goes to the default
		// handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					exitAdd();
					return true;
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
	

	public void exitAdd() {

		// No Intent is attached, so the caller receives RESULT_CANCELED with no data.
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	public void setDateLabel() {

		// The pattern is chosen from the language of the app's resource configuration: "en" gives
		// "MMM d, yyyy", "ko" gives its own pattern, and any other language keeps "d MMM, yyyy".
		// The formatter itself uses Locale.getDefault() for month names.
		Locale locale = getApplicationContext().getResources().getConfiguration().locale;

		String datePattern = "d MMM, yyyy";

		if(locale.getLanguage().contentEquals("en"))
			datePattern = "MMM d, yyyy";
		else if(locale.getLanguage().contentEquals("ko"))
			datePattern = "yyyy년 M월 d일";

		SimpleDateFormat sdf = new SimpleDateFormat(datePattern, Locale.getDefault());
		btnDate.setText(sdf.format(selectedDate));
	}

	public void setTimeLabel() {

		// "H" prints hours 0 to 23 without a leading zero.
		SimpleDateFormat sdf = new SimpleDateFormat("H:mm", Locale.getDefault());
		btnTime.setText(sdf.format(selectedDate));
	}
}
