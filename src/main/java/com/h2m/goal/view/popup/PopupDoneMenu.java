/*
 * Shows a popup with five menu buttons and a back button, and ends with the user's choice. Each
 * menu button goes through selectMenu, which puts its code under POPUP_MENU_RESULT with RESULT_OK.
 * The back button and the back key set RESULT_CANCELED instead. Every close passes through the
 * overridden finish, so each one fades out, and onDestroy recycles the view tree.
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
 * Menu of the done-goal details screen; it returns one of the POPUP_* codes under
 * POPUP_MENU_RESULT with RESULT_OK, or RESULT_CANCELED for back, since the caller reads a missing
 * extra as 0 (edit).
 */
public class PopupDoneMenu extends BaseActivity {

	/**
	 * Result codes as DoneDetailActivity reads them.
	 */
	public final static int POPUP_EDIT = 0;
	/**
	 * Each button is tied to exactly one of these values in setBtnClickListener, and the caller
	 * compares against them, so renumbering changes the action it runs.
	 */
	public final static int POPUP_DELETE = 1;
	public final static int POPUP_COMPLETE = 2;
	public final static int POPUP_CANCEL_COMPLETE = 3;
	public final static int POPUP_RESET = 4;
	public final static String POPUP_MENU_RESULT = "PopupMenuResult";

	Button btnBack, btnEdit, btnDelete, btnComplete, btnCancelComplete, btnReset;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.popup_done_menu);
		// With lockscreen_front on, the window may show over the lock screen and dismiss a
		// non-secure keyguard.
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
		btnEdit = findViewById(R.id.btnEdit);
		btnDelete = findViewById(R.id.btnDelete);
		btnComplete = findViewById(R.id.btnComplete);
		btnCancelComplete = findViewById(R.id.btnCancelComplete);
		btnReset = findViewById(R.id.btnReset);
		btnBack = findViewById(R.id.btnBack);

		MApp.getMAppContext().setNormalFontToView(btnEdit, btnDelete, btnComplete, btnCancelComplete, btnReset, btnBack);
	}

	private void setBtnClickListener() {

		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// RESULT_CANCELED is set without an intent, so the caller receives no menu code.
				setResult(RESULT_CANCELED);
				finish();
			}
		});

		btnEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectMenu(POPUP_EDIT);
			}
		});

		btnDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectMenu(POPUP_DELETE);
			}
		});

		btnComplete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectMenu(POPUP_COMPLETE);
			}
		});

		btnCancelComplete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectMenu(POPUP_CANCEL_COMPLETE);
			}
		});

		btnReset.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectMenu(POPUP_RESET);
			}
		});
	}

	/**
	 * The result is set before finish so that it is in place when the activity closes and reaches
	 * the caller.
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

		this.overridePendingTransition(0, R.anim.fade_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back is handled on key down and consumed by returning true, so the default back handling
		// does not run as well.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
