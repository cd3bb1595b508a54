/*
 * Shows a popup with details, edit and delete buttons plus back, and ends with the chosen code.
 * The three choices go through selectMenu, which returns RESULT_OK with the code under
 * POPUP_MENU_RESULT. The back button and the back key give RESULT_CANCELED without an intent. The
 * overridden finish makes every close fade out, and onDestroy recycles the view tree.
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

/**
 * Menu for a goal tapped on the home screen; it returns one of the POPUP_* codes under
 * POPUP_MENU_RESULT with RESULT_OK, or RESULT_CANCELED for back, since the caller reads the extra
 * of any RESULT_OK.
 */
public class PopupMainMenu extends BaseActivity {

	/**
	 * Result codes as MainActivity reads them (1 is unused there).
	 */
	public final static int POPUP_GOAL_DETAILS = 0;
	/**
	 * The caller compares these values directly, so changing one changes which action it runs.
	 */
	public final static int POPUP_GOAL_EDIT = 2;
	public final static int POPUP_GOAL_DELETE = 3;
	public final static String POPUP_MENU_RESULT = "PopupMenuResult";

	Button btnBack, btnDetails, btnEdit, btnDelete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.popup_main_menu);
		// The same lockscreen_front check as the other popups lets this menu appear over the lock
		// screen.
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
		btnDetails = findViewById(R.id.btnDetails);
		btnEdit = findViewById(R.id.btnEdit);
		btnDelete = findViewById(R.id.btnDelete);
		btnBack = findViewById(R.id.btnBack);

		MApp.getMAppContext().setNormalFontToView(btnDetails, btnEdit, btnDelete, btnBack);
	}

	private void setBtnClickListener() {

		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		btnDetails.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectMenu(POPUP_GOAL_DETAILS);
			}
		});

		btnEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectMenu(POPUP_GOAL_EDIT);
			}
		});

		btnDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectMenu(POPUP_GOAL_DELETE);
			}
		});
	}

	/**
	 * Called only by the three choice buttons; the result is set before finish so that the caller
	 * receives it.
	 */
	public void selectMenu(int menu) {
		Intent intent = new Intent();
		intent.putExtra(POPUP_MENU_RESULT, menu);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void finish() {
		super.finish();

		// Exit uses fade_out with no enter animation, and this applies to selectMenu and to both
		// back paths.
		this.overridePendingTransition(0, R.anim.fade_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Handled on key down and consumed, so back never reaches the default handling and always
		// reports RESULT_CANCELED.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
