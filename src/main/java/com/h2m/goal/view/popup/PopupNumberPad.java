/*
 * Activity that edits one float value and hands it back to the activity that launched it. onCreate
 * reads the start value, sign and time mode from the launching Intent and turns the value into
 * text; the digit and delete buttons then change that text, and the minus button flips the sign
 * kept beside it. Confirm parses the text, checks it against the hour or minute limit for the time
 * mode, applies the sign and returns the result with RESULT_OK. The back button and the hardware
 * back key both return RESULT_CANCELED with no data.
 */
package com.h2m.goal.view.popup;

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

/**
 * Full-screen number pad that edits one float value and returns it to the caller through
 * setResult. The digits are kept as text in input_text, and the sign is kept apart in minus_flag.
 */
public class PopupNumberPad extends BaseActivity {

    /**
     * Extra key under which confirm puts the signed float result.
     */
    public static final String POPUP_NUMPAD_RESULT = "PopupNumPadResult";
	public static final String POPUP_SELECTED_NUM = "PopupSelectedNum";
    public static final String POPUP_SELECTED_MINUS = "PopupSelectedMinus";
    /**
     * Extra key for the time mode: 0 allows a sign, 2 caps the value below 24, 3 caps it below 60,
     * and any other nonzero value hides the sign with no cap.
     */
    public static final String POPUP_SELECTED_TIME = "PopupSelectedTimeMode";
	
	TextView textNum;
	TextView textMinus;
	/**
	 * Never empty: "0" means nothing has been typed, and a digit replaces a lone "0" instead of
	 * being appended to it.
	 */
	String input_text = "0";

	/**
	 * The sign is kept out of input_text and is applied only when the value is confirmed.
	 */
	boolean minus_flag = false;
	int time_mode = 0;
	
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

	Button btnLockDelete;
	
	
	@Override
	public void finish() {
		super.finish();
		// Run after super.finish() so the closing plays a fade-out instead of the default
		// transition.
		overridePendingTransition(0, R.anim.fade_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.popup_numberpad);

        // When this preference is set, the pad can show over the lock screen and dismiss the
        // keyguard.
        if(MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_front", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        // Views must be looked up before the listeners are set and before the extras below change
        // textMinus and btnLockNumMinus.
        initView();
		setBtnClickListener();
		
		Intent intent = getIntent();
		float input_num = intent.getFloatExtra(POPUP_SELECTED_NUM, 0);
		boolean input_minus = intent.getBooleanExtra(POPUP_SELECTED_MINUS, false);
		time_mode = intent.getIntExtra(POPUP_SELECTED_TIME, 0);
		
		// negative input is only offered outside of time mode
		if(time_mode == 0){
            // For example, an input of -3.5 sets minus_flag, turns the value into 3.5 and shows
            // "3.5" with the minus shown; input_minus with 0 shows a minus in front of "0".
            if(input_num < 0 || input_minus){
                minus_flag = true;
                textMinus.setVisibility(View.VISIBLE);
                btnLockNumMinus.setBackgroundColor(UtilManager.getColor(this, R.color.color_dark_gray));
                // The sign now lives only in minus_flag, so the stored magnitude is made positive.
                if(input_num < 0) input_num = input_num * (-1);
            }
		}else{
			textMinus.setVisibility(View.GONE);
			btnLockNumMinus.setVisibility(View.GONE);
		}
		
		// 12.0 becomes "12.0" and then "12"; 2.5 stays "2.5", so digits typed later go after the
		// decimal part ("2.57").
		input_text = String.valueOf(input_num);
		if(input_text.endsWith(".0") == true){
			input_text = input_text.substring(0, input_text.length() - 2);
		}
		
		textNum.setText(input_text);


	}
	private void initView(){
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
		btnLockDelete = findViewById(R.id.btnLockDelete);
		
		MApp.getMAppContext().setNormalFontToView(textNum,
				btnLockNum1, btnLockNum2, btnLockNum3, 
				btnLockNum4, btnLockNum5, btnLockNum6, 
				btnLockNum7, btnLockNum8, btnLockNum9, 
				btnLockNum0, btnLockDelete, btnLockNumMinus, textMinus);
	}
	private void setBtnClickListener(){
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// input_text is never empty, because delete falls back to "0", so the parse has a
				// value to read; the limits below test the magnitude before the sign is applied.
				float input_val = Float.parseFloat(input_text);
				// time mode 2: hours, 3: minutes
				if(time_mode == 2 && input_val >= 24){
					Toast.makeText(PopupNumberPad.this, getString(R.string.goal_details_input_time_hour_limit), Toast.LENGTH_SHORT).show();
					return;
				}
				if(time_mode == 3 && input_val >= 60){
					Toast.makeText(PopupNumberPad.this, getString(R.string.goal_details_input_time_min_limit), Toast.LENGTH_SHORT).show();
					return;
				}

                // The sign is applied only after the limit checks have passed.
                if(minus_flag){
                    input_val = input_val * (-1);
                }

				Intent data = new Intent();
				data.putExtra(POPUP_NUMPAD_RESULT, input_val);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		
		
		btnLockNumMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This can be reached only in time mode 0, because onCreate hides the button in
				// every other mode.
				minus_flag = !minus_flag;
				
				if(minus_flag == true){
					textMinus.setVisibility(View.VISIBLE);
					// The dark gray background marks the sign as on and light black marks it as
					// off, matching the state that onCreate sets up.
					btnLockNumMinus.setBackgroundColor(UtilManager.getColor(PopupNumberPad.this, R.color.color_dark_gray));
				}else{
					textMinus.setVisibility(View.GONE);
					btnLockNumMinus.setBackgroundColor(UtilManager.getColor(PopupNumberPad.this, R.color.color_light_black2));
				}
			}
		});
		
		
		btnLockNum1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With "0" shown, pressing 5 gives "5"; with "10" shown, pressing 0 gives "100".
				// The nine other digit buttons follow the same rule.
				if(input_text.contentEquals("0")){
					input_text = "";
				}
				input_text = input_text + "1";
				textNum.setText(input_text);
			}
		});
		
		btnLockNum2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(input_text.contentEquals("0")){
					input_text = "";
				}
				input_text = input_text + "2";
				textNum.setText(input_text);
			}
		});
		
		btnLockNum3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(input_text.contentEquals("0")){
					input_text = "";
				}
				input_text = input_text + "3";
				textNum.setText(input_text);
			}
		});
		
		btnLockNum4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(input_text.contentEquals("0")){
					input_text = "";
				}
				input_text = input_text + "4";
				textNum.setText(input_text);
			}
		});
		
		btnLockNum5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(input_text.contentEquals("0")){
					input_text = "";
				}
				input_text = input_text + "5";
				textNum.setText(input_text);
			}
		});
		
		btnLockNum6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(input_text.contentEquals("0")){
					input_text = "";
				}
				input_text = input_text + "6";
				textNum.setText(input_text);
			}
		});
		
		btnLockNum7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(input_text.contentEquals("0")){
					input_text = "";
				}
				input_text = input_text + "7";
				textNum.setText(input_text);
			}
		});
		
		btnLockNum8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(input_text.contentEquals("0")){
					input_text = "";
				}
				input_text = input_text + "8";
				textNum.setText(input_text);
			}
		});
		
		btnLockNum9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(input_text.contentEquals("0")){
					input_text = "";
				}
				input_text = input_text + "9";
				textNum.setText(input_text);
			}
		});
		
		btnLockNum0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pressing 0 on "0" clears the text and appends "0", so the display stays "0".
				if(input_text.contentEquals("0")){
					input_text = "";
				}
				input_text = input_text + "0";
				textNum.setText(input_text);
			}
		});
		
		btnLockDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes one character at a time: "12" becomes "1" and then "0", never "".
				if(input_text.length() > 0){
					input_text = input_text.substring(0, input_text.length()-1);
				}
				if(input_text.length() == 0){
					input_text = "0";
				}
				
				
				textNum.setText(input_text);
			}
		});

	}
	
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// After the super call, every view in the window's tree is passed to recursiveRecycle, and
		// then System.gc() asks for a collection.
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only ACTION_DOWN of the back key is taken here. Like btnBack, it returns RESULT_CANCELED
        // and consumes the event; other keys go to the default handling.
        if(event.getAction() == KeyEvent.ACTION_DOWN ) {
            switch ( keyCode ) {
                case KeyEvent.KEYCODE_BACK:
                	setResult(RESULT_CANCELED);
                	finish();
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
