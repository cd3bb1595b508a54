/*
 * A modal goal menu whose buttons each close it at once and set a result. The delete-failed,
 * delete-this and restart buttons return RESULT_OK with one of three POPUP_MENU_RESULT codes. The
 * back button and the Back key return RESULT_CANCELED. The caller reads the int code to act.
 */
package com.h2m.goal.view.popup;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;

import com.h2m.goal.MApp;
import com.h2m.goal.R;
import com.h2m.goal.manager.RecycleUtils;
import com.h2m.goal.view.activity.BaseActivity;

public class PopupGoalMenu extends BaseActivity {
	
	/**
	 * Values of the POPUP_MENU_RESULT int extra; the caller compares them to choose the action.
	 */
	public final static int POPUP_DELETE_FAILED = 0;
	public final static int POPUP_DELETE_THIS = 1;
	public final static int POPUP_RESTART = 2;
	public final static String POPUP_MENU_RESULT = "PopupMenuResult";
	
	Button btnBack, btnRestartThis, btnDeleteFailed, btnDeleteThis;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.popup_goal_menu);
		// Keyguard flags are added only while "lockscreen_front" is on, the same check the side
		// menu uses.
		if(MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_front", false)) getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		
		initView();
		setBtnClickListener();
	}
	
	public void onDestroy() {
		super.onDestroy();
		RecycleUtils.recursiveRecycle(this.getWindow().getDecorView());
		System.gc();
	}
	
	private void initView() {
		btnDeleteThis = findViewById(R.id.btnDeleteThis);
		btnRestartThis = findViewById(R.id.btnRestartThis);
		btnDeleteFailed = findViewById(R.id.btnDeleteFailed);
		btnBack = findViewById(R.id.btnBack);
		
		// btnBack is not given the normal font.
		MApp.getMAppContext().setNormalFontToView(btnDeleteThis, btnRestartThis, btnDeleteFailed);
	}
	
	private void setBtnClickListener() {
	
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		btnDeleteFailed.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra(POPUP_MENU_RESULT, POPUP_DELETE_FAILED);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		btnDeleteThis.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra(POPUP_MENU_RESULT, POPUP_DELETE_THIS);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		btnRestartThis.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra(POPUP_MENU_RESULT, POPUP_RESTART);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	
	@Override
	public void finish() {
		super.finish();
		
		// Every finish, whether from a button or Back, closes with a fade-out.
		this.overridePendingTransition(0, R.anim.fade_out);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back on ACTION_DOWN is consumed and handled like btnBack, returning RESULT_CANCELED;
		// other keys go to super.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            	
				setResult(RESULT_CANCELED);
				finish();
            	
                return true;
            }

        }

		return super.onKeyDown(keyCode, event);
	}
}
