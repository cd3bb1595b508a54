/*
 * Runs a popup screen where the user sets a numeric progress value, a date, a time and a memo for
 * one record and returns them to the caller as result extras. onCreate reads MODIFY_RECORD. In
 * modify mode it loads the date, progress and memo from DataManager.completeData and locks the
 * date and time buttons, while a new record starts at the current moment with progress 0. The
 * number button opens PopupNumberPadFloat, and onActivityResult writes the value it returns into
 * current_num and the button label. Confirm refuses a zero value, and otherwise returns the date,
 * the progress and the memo with RESULT_OK. Back and the hardware back key return RESULT_CANCELED
 * through exitAdd.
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
import com.h2m.goal.manager.Definition;
import com.h2m.goal.manager.RecycleUtils;
import com.h2m.goal.manager.UtilManager;
import com.h2m.goal.view.activity.BaseActivity;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PopupAddNum extends BaseActivity {

	/**
	 * MODIFY_RECORD is read from the launching Intent; the other three keys name the extras of the
	 * returned Intent.
	 */
	public static final String MODIFY_RECORD = "ModifyRecord";
	public static final String POPUP_RESULT_DATE = "PopupResultDate";
	public static final String POPUP_RESULT_PROGRESS = "PopupResultProgress";
	public static final String POPUP_RESULT_MEMO = "PopupResultMemo";

	TextView textTitle;
	TextView textDate;
	TextView textMemo;
	TextView textInput;
	Button btnBack;
	Button btnDate;
	Button btnTime;
	Button btnConfirm;
	Button btnNum;
	EditText editMemo;

	/**
	 * Starts at 0, which confirm rejects, so a new record can only be confirmed after the number
	 * pad returns a nonzero value.
	 */
	float current_num = 0.0f;
	Date selectedDate;

	/**
	 * Set once in onCreate; while true, the date and time buttons refuse edits.
	 */
	boolean is_modify = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.popup_goal_add_num);

		// When the stored preference "lockscreen_front" is true, the window may appear over the
		// lock screen and dismiss the keyguard.
		if(MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_front", false))
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD );

		// initView must run first, because setBtnClickListener attaches listeners to the views it
		// finds.
		initView();
		setBtnClickListener();

		is_modify = getIntent().getBooleanExtra(MODIFY_RECORD, false);

		if(is_modify) {

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

			try {

				// A text that does not match the pattern falls back to the current moment in the
				// catch.
				this.selectedDate = sdf.parse(DataManager.completeData.complete_date);

			} catch (ParseException pe) {

				this.selectedDate = new Date();
			}

			this.current_num = DataManager.completeData.progress;

			// "###,###.##" groups thousands and keeps at most two decimals, so 1234.5 shows as
			// "1,234.5" followed by goal_unit.
			DecimalFormat df = new DecimalFormat("###,###.##");
			String numText = df.format(this.current_num) + DataManager.goalData.goal_unit;

			btnNum.setText(numText);
			editMemo.setText(DataManager.completeData.memo);

		} else {

			this.selectedDate = new Date();
		}

		// Both labels are drawn only after selectedDate is set in either branch.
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
		btnNum			= findViewById(R.id.btnNum);
		
		textTitle		= findViewById(R.id.textTitle);
		textDate		= findViewById(R.id.textDate);
		textMemo		= findViewById(R.id.textMemo);
		textInput		= findViewById(R.id.textInput);
		editMemo		= findViewById(R.id.editMemo);
		
		MApp.getMAppContext().setNormalFontToView(editMemo, textTitle, textDate, textMemo, btnDate, btnTime, btnConfirm, textInput, btnNum);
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

				// This is an exact comparison with zero, so any negative value passes and is
				// returned.
				if (current_num == 0) {

					Toast.makeText(PopupAddNum.this,getString(R.string.goal_details_input_not_zero),Toast.LENGTH_SHORT).show();
					return;
				}

				// Uses the same pattern that onCreate parses in modify mode.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
				Intent i = new Intent();

				i.putExtra(POPUP_RESULT_DATE, sdf.format(selectedDate));
				i.putExtra(POPUP_RESULT_PROGRESS, current_num);
				i.putExtra(POPUP_RESULT_MEMO, editMemo.getText().toString());

				setResult(Activity.RESULT_OK, i);
				finish();
			}
		});
		
		btnNum.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// When indecr equals 1 the pad always opens with isMinus false. Otherwise isMinus
				// is true only while current_num is zero or below: 2.5 opens with false, and 0
				// opens with true.
				if(DataManager.goalData.indecr == 1) {

					moveToNumberpad(false, Definition.REQ_POPUP_NUMBERPAD);

				} else {

					if(current_num > 0)
						moveToNumberpad(false, Definition.REQ_POPUP_NUMBERPAD);
					else
						moveToNumberpad(true, Definition.REQ_POPUP_NUMBERPAD);
				}
			}
		});
		
		btnDate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if(is_modify) {

					Toast.makeText(PopupAddNum.this, getString(R.string.goal_details_edit_no), Toast.LENGTH_SHORT).show();

				} else {

					DatePickerDialog.OnDateSetListener listener    = new DatePickerDialog.OnDateSetListener() {

						public void onDateSet(DatePicker view, int yy, int mm, int dd) {

							Calendar tmp_calendar = Calendar.getInstance();
							tmp_calendar.setTime(selectedDate);

							Calendar cal = Calendar.getInstance();
							// Keeps the hour and minute of selectedDate; mm is zero-based, as
							// Calendar.set expects.
							cal.set(yy, mm, dd, tmp_calendar.get(Calendar.HOUR_OF_DAY), tmp_calendar.get(Calendar.MINUTE));

							selectedDate = cal.getTime();

							setDateLabel();

						}
					};

					// One is subtracted from the month because DatePickerDialog takes a zero-based
					// month.
					DatePickerDialog dialog = (new DatePickerDialog(PopupAddNum.this,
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

					Toast.makeText(PopupAddNum.this, getString(R.string.goal_details_edit_no), Toast.LENGTH_SHORT).show();

				} else {

					TimePickerDialog.OnTimeSetListener listener    = new TimePickerDialog.OnTimeSetListener() {

						public void onTimeSet(TimePicker view, int hour, int min) {

							Calendar tmp_calendar = Calendar.getInstance();
							tmp_calendar.setTime(selectedDate);

							Calendar cal = Calendar.getInstance();
							// Keeps the date part of selectedDate and changes only the hour and
							// minute.
							cal.set(tmp_calendar.get(Calendar.YEAR), tmp_calendar.get(Calendar.MONTH), tmp_calendar.get(Calendar.DAY_OF_MONTH), hour, min);

							selectedDate = cal.getTime();

							setTimeLabel();

						}
					};

					// The final true puts the picker in 24-hour mode, matching the H:mm label.
					TimePickerDialog dialog = (new TimePickerDialog(PopupAddNum.this,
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
		
		// Every exit path, confirm included, hides the keyboard here and uses the fade_out exit
		// animation.
		super.finish();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editMemo.getWindowToken(), 0);
		overridePendingTransition(0, R.anim.fade_out);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Only the down event of the back key is consumed; other keys fall through to the default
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


	/**
	 * Opens the float number pad with the current value as its start; onActivityResult handles
	 * only REQ_POPUP_NUMBERPAD.
	 */
	public void moveToNumberpad(boolean isMinus, int requestCode) {

		Intent i = new Intent(PopupAddNum.this, PopupNumberPadFloat.class);
		// With CLEAR_TOP and SINGLE_TOP, an instance of the pad already in the task is brought to
		// the front instead of a second one being stacked.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		i.putExtra("PopupSelectedMinus", isMinus);
		i.putExtra("PopupSelectedNum", current_num);

		startActivityForResult(i, requestCode);
		overridePendingTransition(R.anim.fade_in, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// A cancelled pad leaves current_num and the label unchanged.
		if(resultCode != Activity.RESULT_OK)
			return;
		
		switch(requestCode) {
		
		case Definition.REQ_POPUP_NUMBERPAD :
			
			// If the extra is missing the value defaults to 0, which confirm then rejects.
			current_num = data.getFloatExtra("PopupNumPadResult", 0);

            DecimalFormat df = new DecimalFormat("###,###.##");
			String numText = df.format(this.current_num) + DataManager.goalData.goal_unit;
			
			btnNum.setText(numText);
			break;
		}
	}
	
	public void exitAdd() {

		// No Intent is attached, so the caller receives RESULT_CANCELED with no data.
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	public void setDateLabel() {

		// The pattern follows the language of the app's resource configuration ("en", "ko", or the
		// "d MMM, yyyy" default), while month names come from Locale.getDefault().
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
