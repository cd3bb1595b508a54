/*
 * A notice dialog that takes its title, message, button text and layout size from the starting
 * intent and shows them. The layout is set before initView so that the view lookups search it, and
 * the texts are set after. The confirm button and the Back key both return RESULT_OK and close
 * with a fade-out.
 */
package com.h2m.goal.view.popup;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.h2m.goal.MApp;
import com.h2m.goal.R;
import com.h2m.goal.manager.RecycleUtils;
import com.h2m.goal.view.activity.BaseActivity;

public class PopupNotice extends BaseActivity {

	/**
	 * Extra keys read in onCreate; PopupFirstscreenMenu.moveToNoticeActivity fills all four.
	 */
	public final static String POPUP_NOTICE_TITLE = "PopupTitle";
	public final static String POPUP_NOTICE_MESSAGE = "PopupMessage";
	public final static String POPUP_NOTICE_BUTTON = "PopupCloseButton";
	public final static String POPUP_NOTICE_SIZE = "PopupSize";

	TextView textPopupTitle, textPopupMessage;
	Button btnNoticeConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String title = intent.getStringExtra(POPUP_NOTICE_TITLE);
		// A null or empty title falls back to a fixed default, while message and button text are
		// used as given.
		if (title == null || title.isEmpty())
			title = "공지사항";
		String message = intent.getStringExtra(POPUP_NOTICE_MESSAGE);
		String buttonText = intent.getStringExtra(POPUP_NOTICE_BUTTON);

		if (MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_front", false))
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		// POPUP_NOTICE_SIZE set to true selects the long layout; if it is missing, the default
		// false selects the regular one.
		if (intent.getBooleanExtra(POPUP_NOTICE_SIZE, false))
			setContentView(R.layout.popup_notice_long);
		else
			setContentView(R.layout.popup_notice);

		// Must follow setContentView, since findViewById searches the chosen layout, so both
		// layouts need all three ids.
		initView();
		setBtnClickListener();
		textPopupTitle.setText(title);
		textPopupMessage.setText(message);
		btnNoticeConfirm.setText(buttonText);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		RecycleUtils.recursiveRecycle(this.getWindow().getDecorView());
		System.gc();
	}

	private void initView() {
		textPopupTitle = findViewById(R.id.textNoticeTitle);
		textPopupMessage = findViewById(R.id.textNoticeMessage);
		btnNoticeConfirm = findViewById(R.id.btnNoticeConfirm);

		MApp.getMAppContext().setNormalFontToView(textPopupMessage, btnNoticeConfirm);
		MApp.getMAppContext().setBoldFontToView(textPopupTitle);
	}

	private void setBtnClickListener() {
		btnNoticeConfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	@Override
	public void finish() {
		super.finish();

		this.overridePendingTransition(0, R.anim.fade_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:

				// Back returns RESULT_OK just like the confirm button, so the caller gets the same
				// result either way.
				setResult(RESULT_OK);
				finish();

				return true;
			}

		}

		return super.onKeyDown(keyCode, event);
	}
}
