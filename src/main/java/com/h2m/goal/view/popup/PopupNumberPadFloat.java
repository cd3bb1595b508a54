/*
 * Shows a numeric keypad popup that edits one signed decimal value as text and returns it as a
 * float to the activity that started it. onCreate reads the starting value, sign request and time
 * mode from the intent, wires the buttons, then normalises the value into input_text, which every
 * button handler edits in place. Sign and decimal point are tracked apart from the digits in
 * minus_flag and float_flag, and the sign is applied only when confirming. Confirm checks the hour
 * or minute limit for the time modes, then finishes with RESULT_OK; the back button and back key
 * finish with RESULT_CANCELED.
 */
package com.h2m.goal.view.popup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.h2m.goal.MApp;
import com.h2m.goal.R;
import com.h2m.goal.manager.RecycleUtils;
import com.h2m.goal.manager.UtilManager;
import com.h2m.goal.view.activity.BaseActivity;

public class PopupNumberPadFloat extends BaseActivity {

	/**
	 * Key of the result extra, a float that already carries the sign, set only with RESULT_OK.
	 */
	public static final String POPUP_NUMPAD_RESULT = "PopupNumPadResult";

	/**
	 * Extras read in onCreate: the starting float, a boolean that turns the minus state on even
	 * for a non-negative start, and the int time mode.
	 */
	public static final String POPUP_SELECTED_NUM   = "PopupSelectedNum";
	public static final String POPUP_SELECTED_MINUS = "PopupSelectedMinus";
	public static final String POPUP_SELECTED_TIME  = "PopupSelectedTimeMode";

	/**
	 * Unsigned digits shown in textNum; "0" is the empty state that the next digit replaces.
	 */
	String input_text = "0";
	boolean minus_flag = false;
	/**
	 * True while input_text holds a decimal point, so at most one point can be added at a time.
	 */
	boolean float_flag = false;
	/**
	 * Mode 0 allows a sign, 2 caps input below 24 and 3 caps it below 60; any nonzero mode hides
	 * the minus button.
	 */
	int     time_mode = 0;

	TextView textNum;
	TextView textMinus;

	Button btnConfirm;
	Button btnBack;

	Button btnLockNum1;
	Button btnLockNum2;
	Button btnLockNum3;
	Button btnLockNum4;
	Button btnLockNum5;
	Button btnLockNum6;
	Button btnLockNum7;
	Button btnLockNum8;
	Button btnLockNum9;
	Button btnLockNum0;
	Button btnLockNumMinus;
	Button btnLockNumFloat;
	Button btnLockDelete;

	/**
	 * Every exit path (confirm, back button, back key) goes through here, so all of them get the
	 * fade-out with no enter animation.
	 */
	@Override
	public void finish() {
		super.finish();

		overridePendingTransition(0, R.anim.fade_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.popup_numberpad_float);

		// When this preference is on, the popup can appear over the lock screen and dismiss it.
		if (MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_front", false)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
							| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		}

		// views
		initView();

		// listener
		setBtnClickListener();

		// parsing data
		Intent intent = getIntent();
		// A missing extra starts the pad at 0.
		float input_num = intent.getFloatExtra(PopupNumberPadFloat.POPUP_SELECTED_NUM, 0);
		boolean minus_use = intent.getBooleanExtra(PopupNumberPadFloat.POPUP_SELECTED_MINUS, false);
		time_mode = intent.getIntExtra(PopupNumberPadFloat.POPUP_SELECTED_TIME, 0);

		// Only mode 0 shows a sign; the sign is kept in minus_flag so that input_text stays
		// unsigned.
		if (time_mode == 0) {
			if ((input_num < 0) || minus_use) {
				minus_flag = true;
				textMinus.setVisibility(View.VISIBLE);
				btnLockNumMinus.setBackgroundColor(UtilManager.getColor(PopupNumberPadFloat.this, R.color.color_dark_gray));

				// For example, -3.5 becomes 3.5 with minus_flag set, and it is negated again on
				// confirm.
				if (input_num < 0) input_num = input_num * -1f;
			}
		} else {
			// 시간 입력일 경우 마이너스 표시 및 버튼 숨김
			textMinus.setVisibility(View.GONE);
			btnLockNumMinus.setVisibility(View.GONE);
		}

		// String.valueOf on a float gives a form such as "12.0"; that becomes "12" and "0.0"
		// becomes "0", while "3.5" stays and turns on float_flag below.
		input_text = String.valueOf(input_num);
		if (input_text.contentEquals("0.0")) {
			input_text = "0";
		}
		if (input_text.endsWith(".0")) {
			input_text = input_text.replace(".0", "");
		}
		// 소수점이 이미 있으면 소수점 버튼 상태 맞춤
		if (input_text.contains(".")) {
			float_flag = true;
			btnLockNumFloat.setBackgroundColor(UtilManager.getColor(PopupNumberPadFloat.this, R.color.color_dark_gray));
		}
		textNum.setText(input_text);
	}

	/**
	 * Hands the whole view tree to RecycleUtils before asking for a garbage collection.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
	}

	/**
	 * The back key cancels exactly like btnBack, acting on the down event only; other keys get the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
		switch (keycode) {
			case KeyEvent.KEYCODE_BACK:
				if (e.getAction() == KeyEvent.ACTION_DOWN) {
					setResult(RESULT_CANCELED);
					finish();

					return true;
				}
				break;
		}

		return super.onKeyDown(keycode, e);
	}

	/**
	 * Must run before setBtnClickListener and before onCreate touches textMinus or the minus and
	 * point buttons.
	 */
	private void initView() {
		// views
		textNum = findViewById(R.id.textNum);
		textMinus = findViewById(R.id.textMinus);

		btnConfirm = findViewById(R.id.btnConfirm);
		btnBack = findViewById(R.id.btnBack);

		btnLockNum1 = findViewById(R.id.btnLockNum1);
		btnLockNum2 = findViewById(R.id.btnLockNum2);
		btnLockNum3 = findViewById(R.id.btnLockNum3);
		btnLockNum4 = findViewById(R.id.btnLockNum4);
		btnLockNum5 = findViewById(R.id.btnLockNum5);
		btnLockNum6 = findViewById(R.id.btnLockNum6);
		btnLockNum7 = findViewById(R.id.btnLockNum7);
		btnLockNum8 = findViewById(R.id.btnLockNum8);
		btnLockNum9 = findViewById(R.id.btnLockNum9);
		btnLockNum0 = findViewById(R.id.btnLockNum0);
		btnLockNumMinus = findViewById(R.id.btnLockNumMinus);
		btnLockNumFloat = findViewById(R.id.btnLockNumFloat);
		btnLockDelete = findViewById(R.id.btnLockDelete);

		// font
		MApp.getMAppContext().setNormalFontToView(textNum, btnLockNum1, btnLockNum2, btnLockNum3, btnLockNum4, btnLockNum5,
				btnLockNum6, btnLockNum7, btnLockNum8, btnLockNum9, btnLockNum0, 
				btnLockDelete, btnLockNumMinus, textMinus, btnLockNumFloat);
	}

	/**
	 * All handlers share input_text and the two flags, and each digit or delete press redraws
	 * textNum straight away.
	 */
	private void setBtnClickListener() {
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});

		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// input_text is never empty, because the delete handler falls back to "0". A
				// trailing dot such as "12." still parses to 12.0.
				float input_val = Float.parseFloat(input_text);

				// 결과값 전송
				// 먼저 리미트 확인
				if (time_mode == 2) {
					// 시간 (시간) 입력의 경우 24시간 이상 제한
					if (input_val >= 24.0f) {
						// In mode 2, typing 25 shows this toast and returns, so the pad stays open
						// with the text unchanged.
						Toast.makeText(PopupNumberPadFloat.this, getString(R.string.goal_details_input_time_hour_limit), Toast.LENGTH_SHORT).show();

						return;
					}
				} else if (time_mode == 3) {
					// 시간 (분) 입력의 경우 60분 이상 제한
					if (input_val >= 60.0f) {
						Toast.makeText(PopupNumberPadFloat.this, getString(R.string.goal_details_input_time_min_limit), Toast.LENGTH_SHORT).show();

						return;
					}
				}

				// The sign is applied after the limit checks, so those checks always see the
				// unsigned value.
				if (minus_flag) {
					input_val = input_val * -1f;
				}
				// 리미트에 문제가 없을경우 진행
				Intent result_intent = new Intent();
				// Stored as a float extra, so callers read it back with getFloatExtra.
				result_intent.putExtra(PopupNumberPadFloat.POPUP_NUMPAD_RESULT, input_val);
				setResult(Activity.RESULT_OK, result_intent);
				finish();
			}
		});

		btnLockNumMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unreachable in time modes because the button is gone there; in mode 0 it only
				// flips the sign state and its highlight.
				minus_flag = !minus_flag;

				if (minus_flag) {
					textMinus.setVisibility(View.VISIBLE);
					btnLockNumMinus.setBackgroundColor(UtilManager.getColor(PopupNumberPadFloat.this, R.color.color_dark_gray));
				} else {
					textMinus.setVisibility(View.GONE);
					btnLockNumMinus.setBackgroundColor(UtilManager.getColor(PopupNumberPadFloat.this, R.color.color_light_black2));
				}
			}
		});

		btnLockNumFloat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turning the point on appends "." to the current text, for example "12" becomes
				// "12.".
				float_flag = !float_flag;

				if (float_flag) {
					btnLockNumFloat.setBackgroundColor(UtilManager.getColor(PopupNumberPadFloat.this, R.color.color_dark_gray));
					input_text += ".";
					textNum.setText(input_text);
				} else {
					btnLockNumFloat.setBackgroundColor(UtilManager.getColor(PopupNumberPadFloat.this, R.color.color_light_black2));
					// Drops the bare point from "0." so the digit handlers see the "0" empty state
					// again.
					if (input_text.contentEquals("0.")) {
						input_text = "0";
					}
					if (input_text.contains(".")) {
						// Any digits after the point are kept, so "1.5" becomes "15".
						input_text = input_text.replace(".", "");
					}
					textNum.setText(input_text);
				}
			}
		});

		// Each of the ten digit handlers works alike: a lone "0" is replaced, but "0." is not, so
		// "0." followed by 5 gives "0.5".
		btnLockNum1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 처음일때 초기화
				if (input_text.contentEquals("0")) {
					input_text = "";
				}
				input_text += "1";
				textNum.setText(input_text);
			}
		});

		btnLockNum2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 처음일때 초기화
				if (input_text.contentEquals("0")) {
					input_text = "";
				}
				input_text += "2";
				textNum.setText(input_text);
			}
		});
		btnLockNum3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 처음일때 초기화
				if (input_text.contentEquals("0")) {
					input_text = "";
				}
				input_text += "3";
				textNum.setText(input_text);
			}
		});
		btnLockNum4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 처음일때 초기화
				if (input_text.contentEquals("0")) {
					input_text = "";
				}
				input_text += "4";
				textNum.setText(input_text);
			}
		});
		btnLockNum5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 처음일때 초기화
				if (input_text.contentEquals("0")) {
					input_text = "";
				}
				input_text += "5";
				textNum.setText(input_text);
			}
		});
		btnLockNum6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 처음일때 초기화
				if (input_text.contentEquals("0")) {
					input_text = "";
				}
				input_text += "6";
				textNum.setText(input_text);
			}
		});
		btnLockNum7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 처음일때 초기화
				if (input_text.contentEquals("0")) {
					input_text = "";
				}
				input_text += "7";
				textNum.setText(input_text);
			}
		});
		btnLockNum8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 처음일때 초기화
				if (input_text.contentEquals("0")) {
					input_text = "";
				}
				input_text += "8";
				textNum.setText(input_text);
			}
		});
		btnLockNum9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 처음일때 초기화
				if (input_text.contentEquals("0")) {
					input_text = "";
				}
				input_text += "9";
				textNum.setText(input_text);
			}
		});
		// Pressing 0 on "0" clears and re-adds it, leaving "0".
		btnLockNum0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 처음일때 초기화
				if (input_text.contentEquals("0")) {
					input_text = "";
				}
				input_text += "0";
				textNum.setText(input_text);
			}
		});


		btnLockDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 한 글자 줄임
				if (input_text.length() > 0) {
					// Removes the last character, so "12.5" goes to "12." and "7" goes to "",
					// which then falls back to "0".
					input_text = input_text.substring(0, input_text.length() - 1);
				}
				if (input_text.length() == 0) {
					input_text = "0";
				}
				// A deleted decimal point turns the decimal button off again.
				if (float_flag && !input_text.contains(".")) {
					float_flag = false;
					btnLockNumFloat.setBackgroundColor(UtilManager.getColor(PopupNumberPadFloat.this, R.color.color_light_black2));
				}
				textNum.setText(input_text);
			}
		});
	}
}
