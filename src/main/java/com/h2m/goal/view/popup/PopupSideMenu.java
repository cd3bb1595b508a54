/*
 * Shows a side panel over a dimmed backdrop that lists the categories and offers the settings and
 * the deleted-goal list. It closes with what the caller must do next. Picking a category stores
 * its id in the selected_category pref and closes with SIDE_MENU_CATEGORY; the restore row closes
 * with SIDE_MENU_RESTORE. Returning from the settings popup closes with SIDE_MENU_SETTING. The
 * backdrop fades in on resume, and tapping it or pressing back fades it out before finishing with
 * RESULT_CANCELED. Every close goes through the overridden finish and slides out with side_exit.
 */
package com.h2m.goal.view.popup;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h2m.goal.MApp;
import com.h2m.goal.R;
import com.h2m.goal.container.list.CategorySideListAdapter;
import com.h2m.goal.container.listener.MainListClickListener;
import com.h2m.goal.manager.Definition;
import com.h2m.goal.manager.RecycleUtils;
import com.h2m.goal.model.Common.CategoryData;
import com.h2m.goal.view.activity.BaseActivity;

/**
 * Side menu of the home screen: the categories ("all" first), the settings and the deleted goals.
 * Its result tells the caller to refresh or to open the restore screen; back gives RESULT_CANCELED.
 */
public class PopupSideMenu extends BaseActivity {

	/**
	 * Extra key in the result intent; its value is one of the SIDE_MENU_* codes.
	 */
	public final static String SIDE_MENU_RESULT = "SideMenuResult";
	/**
	 * Only SIDE_MENU_CATEGORY means the selected_category pref was just written.
	 */
	public final static int SIDE_MENU_CATEGORY = 1;
	public final static int SIDE_MENU_SETTING = 2;
	public final static int SIDE_MENU_RESTORE = 3;

	RelativeLayout layoutSetting, layoutRestore;
	TextView textCategory, textSetting, textRestore;
	View blank;

	RecyclerView listCategory;
	LinearLayoutManager linearLayoutManager;
	CategorySideListAdapter categoryListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.popup_side_menu);
		if(MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_front", false)) getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		initView();
		setBtnClickListener();

		loadCategoryListData();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The dimmed backdrop fades in only while it is invisible, as in PopupFirstscreenMenu.
		if(blank.getVisibility() == View.INVISIBLE) {
			Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_slow);
			ani.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// The backdrop becomes visible only when the fade starts, so it appears
					// together with the fade rather than ahead of it.
					blank.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation) {}
			});
			blank.startAnimation(ani);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		RecycleUtils.recursiveRecycle(this.getWindow().getDecorView());
		System.gc();
	}

	private void initView() {
		blank = findViewById(R.id.layoutSpare);
		textCategory = findViewById(R.id.textCategory);
		textSetting = findViewById(R.id.textSetting);
		textRestore = findViewById(R.id.textRestore);
		layoutSetting = findViewById(R.id.layoutSetting);
		layoutRestore = findViewById(R.id.layoutRestore);

		MApp.getMAppContext().setNormalFontToView(textSetting, textRestore);
		MApp.getMAppContext().setBoldFontToView(textCategory);

		listCategory = findViewById(R.id.listCategory);
		linearLayoutManager = new LinearLayoutManager(this);
		listCategory.setLayoutManager(linearLayoutManager);

		// The tapped row is read back from the adapter by position, so position 0 is the synthetic
		// all row with id 0.
		categoryListAdapter = new CategorySideListAdapter(this, new MainListClickListener() {
			@Override
			public void onItemClick(int position, View v) {
				// The caller reads the choice from the pref; 0 is the "all" row.
				MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", categoryListAdapter.getItem(position).category_id);
				// The pref is written before closing, so it already holds the choice when the
				// caller handles the result.
				exitSideMenu(SIDE_MENU_CATEGORY);
			}
		});
		listCategory.setAdapter(categoryListAdapter);
	}

	private void setBtnClickListener() {
		// Tapping the backdrop fades it out first and closes only when the animation ends.
		blank.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeSideMenu();
			}
		});

		layoutSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PopupSideMenu.this, PopupSettingSystem.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// The settings popup is opened for a result so that its return, whatever the
				// result code, lands in onActivityResult and closes this menu too.
				startActivityForResult(intent, Definition.REQ_POPUP_SETTING_SYSTEM);
				overridePendingTransition(R.anim.fade_in, 0);
			}
		});

		layoutRestore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				exitSideMenu(SIDE_MENU_RESTORE);
			}
		});
	}

	/**
	 * Rebuilds the list from the database after a synthetic "all" row with id 0.
	 */
	public void loadCategoryListData() {
		// Cleared first so that calling this again does not repeat rows.
		categoryListAdapter.clear();

		// The all row is built here rather than read from the database, with id 0 and order 0, and
		// it is always added first.
		CategoryData totalData = new CategoryData();
		totalData.category_id = 0;
		totalData.category_name = getString(R.string.category_total);
		totalData.category_order = 0;
		categoryListAdapter.addData(totalData);

		Cursor fetch = MApp.getMAppContext().getDatabase().fetchAllCategory();
		int data_count = fetch.getCount();
		// Steps once per row counted beforehand; the first moveToNext moves from before the first
		// row onto row 0. Columns are read by index 0, 1 and 2 for id, name and order.
		for(int i=0; i<data_count; i++) {
			fetch.moveToNext();
			CategoryData categoryData = new CategoryData();
			categoryData.category_id = fetch.getInt(0);
			categoryData.category_name = fetch.getString(1);
			categoryData.category_order = fetch.getInt(2);
			categoryListAdapter.addData(categoryData);
		}
		fetch.close();

		// One notify after all rows are added, so the list redraws once.
		categoryListAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The settings may have restored another database, so any return from them asks the
		// caller to reload.
		if(requestCode == Definition.REQ_POPUP_SETTING_SYSTEM) {
			exitSideMenu(SIDE_MENU_SETTING);
		}
	}

	/**
	 * Used for every choice that asks the caller to act, always with RESULT_OK and the code under
	 * SIDE_MENU_RESULT.
	 */
	public void exitSideMenu(int menu) {
		Intent intent = new Intent();
		intent.putExtra(SIDE_MENU_RESULT, menu);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Back and the backdrop fade the backdrop out, then close with RESULT_CANCELED.
	 */
	public void closeSideMenu() {
		Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
		ani.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hidden once the fade ends so the backdrop does not return to full opacity before
				// the window closes.
				blank.setVisibility(View.INVISIBLE);
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		blank.startAnimation(ani);
	}

	@Override
	public void finish() {
		super.finish();

		// Both exitSideMenu and closeSideMenu end here, so the panel always leaves with side_exit.
		this.overridePendingTransition(0, R.anim.side_exit);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			// Back takes the same fading path as a backdrop tap and is consumed, so it too ends
			// with RESULT_CANCELED.
			closeSideMenu();

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
}
