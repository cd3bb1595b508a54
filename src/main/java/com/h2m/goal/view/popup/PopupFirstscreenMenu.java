/*
 * A side menu whose rows change stored preferences in place and whose exit paths report back to
 * the caller through an activity result. onCreate reads the preferences to set each check icon.
 * Each toggle handler reads the stored value again before flipping it, so the preference store,
 * not the boolean fields, decides the outcome. Closing runs a fade-out on the blank area and then
 * calls exitSideMenu, or finishes directly for the background row. The result is RESULT_OK with
 * SIDE_MENU_REFRESH once category or good word was touched, RESULT_OK with SIDE_MENU_BACKGROUND
 * for the background row, and RESULT_CANCELED otherwise.
 */
package com.h2m.goal.view.popup;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h2m.goal.MApp;
import com.h2m.goal.R;
import com.h2m.goal.manager.Definition;
import com.h2m.goal.manager.RecycleUtils;
import com.h2m.goal.view.activity.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PopupFirstscreenMenu extends BaseActivity {
	
	/**
	 * Key of the int extra in the result intent; its value is SIDE_MENU_BACKGROUND or
	 * SIDE_MENU_REFRESH.
	 */
	public final static String SIDE_MENU_RESULT = "SideMenuResult";
	public final static int SIDE_MENU_BACKGROUND = 0;
	public final static int SIDE_MENU_REFRESH = 1;
	
	RelativeLayout layoutCategory, layoutBackground, layoutLockscreen, layoutLockscreenTmp, 
	layoutFront, layoutGuide, layoutFriend, layoutGoodWord;
	TextView textBackground, textLockscreen, textLockscreenTmp, 
		textFront, textGuide, textFriend, textCategory, textGoodWord;
	View blank;
	/**
	 * Cached preference values that are overwritten from the store on each tap; is_refresh is set
	 * by the category and good-word rows and selects exitSideMenu's result.
	 */
	boolean is_front = false, lockscreen = false, good_word = false, is_refresh = false;
	ImageView btnLockscreenTmp, btnFront, btnLockscreen, btnGoodWord;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.popup_firstscreen_menu);
		// The window shows over the keyguard and dismisses it only while "lockscreen_front" is on;
		// the other popups make the same check.
		if(MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_front", false)) getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		
		initView();
		setBtnClickListener();
		
		// The good-word row is hidden for every language other than "ko", so its preference is
		// only read and toggled on Korean-language devices.
		if(!getApplicationContext().getResources().getConfiguration().locale.getLanguage().contentEquals("ko"))
			layoutGoodWord.setVisibility(View.GONE);
		else {
			good_word = MApp.getMAppContext().getDataManager().getPrefBoolean("good_word", true);
			if(good_word) btnGoodWord.setImageResource(R.drawable.todo_input_check);
			else btnGoodWord.setImageResource(R.drawable.todo_input_uncheck);
		}
		
		// The temporary option shows as checked only when the stored "lockscreen_tmp" string
		// equals today's date in yyyy-MM-dd form, so a value saved on an earlier day no longer
		// matches and shows unchecked without any reset.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		if(!MApp.getMAppContext().getDataManager().getPrefString("lockscreen_tmp", "").contentEquals(sdf.format(new Date())))
			btnLockscreenTmp.setImageResource(R.drawable.todo_input_uncheck);
		else
			btnLockscreenTmp.setImageResource(R.drawable.todo_input_check);
		
		// "lockscreen_front" defaults to false and "lockscreen" to true; the click handlers use
		// the same defaults, so the icons and the toggles agree when nothing is stored yet.
		is_front = MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_front", false);
		if(is_front) btnFront.setImageResource(R.drawable.todo_input_check);
		else btnFront.setImageResource(R.drawable.todo_input_uncheck);
		
		lockscreen = MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen", true);
		if(lockscreen) btnLockscreen.setImageResource(R.drawable.todo_input_check);
		else btnLockscreen.setImageResource(R.drawable.todo_input_uncheck);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The fade-in runs only while blank is INVISIBLE, and blank becomes VISIBLE as the
		// animation starts, so later onResume calls, such as after returning from the category or
		// notice popup, skip it.
		if(blank.getVisibility() == View.INVISIBLE) {
			Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_slow);
			ani.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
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
		// Walks the decor view tree through RecycleUtils after the activity is destroyed, then
		// asks for a garbage collection.
		RecycleUtils.recursiveRecycle(this.getWindow().getDecorView());
		System.gc();
	}
	
	private void initView() {		
		blank = findViewById(R.id.layoutSpare);
		textGoodWord = findViewById(R.id.textGoodWord);
		textBackground = findViewById(R.id.textBackground);
		textLockscreen = findViewById(R.id.textLockscreen);
		textLockscreenTmp = findViewById(R.id.textLockscreenTmp);
		textFront = findViewById(R.id.textFront);
		textGuide = findViewById(R.id.textGuide);
		textFriend = findViewById(R.id.textFriend);
		textCategory = findViewById(R.id.textCategory);
		layoutGoodWord = findViewById(R.id.layoutGoodWord);
		layoutBackground = findViewById(R.id.layoutBackground);
		layoutFront = findViewById(R.id.layoutFront);
		layoutLockscreen = findViewById(R.id.layoutLockscreen);
		layoutGuide = findViewById(R.id.layoutGuide);
		layoutLockscreenTmp = findViewById(R.id.layoutLockscreenTmp);
		layoutFriend = findViewById(R.id.layoutFriend);
		layoutCategory = findViewById(R.id.layoutCategory);
		btnGoodWord = findViewById(R.id.btnGoodWord);
		btnLockscreen = findViewById(R.id.btnLockscreen);
		btnFront = findViewById(R.id.btnFront);
		btnLockscreenTmp = findViewById(R.id.btnLockscreenTmp);
		
		MApp.getMAppContext().setNormalFontToView(textGoodWord, textBackground, 
						textLockscreen, textLockscreenTmp, textFront, textGuide, textFriend, textCategory);
	}
	
	private void setBtnClickListener() {
		// The exit waits for the fade-out to end, and only then hides blank and sets the result,
		// so the animation plays fully before finish.
		blank.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
				ani.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						blank.setVisibility(View.INVISIBLE);
						exitSideMenu();
					}
				});
				blank.startAnimation(ani);
			}
		});
		
		// is_refresh is set before category selection opens, so a later close through blank or
		// Back reports SIDE_MENU_REFRESH whether or not a category was picked.
		layoutCategory.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				is_refresh = true;
				moveToCategory();
			}
		});
		
		layoutBackground.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
				ani.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					// This path finishes with SIDE_MENU_BACKGROUND and skips exitSideMenu, so an
					// earlier is_refresh from the category or good-word rows is not reported.
					@Override
					public void onAnimationEnd(Animation animation) {
						blank.setVisibility(View.INVISIBLE);
						Intent intent = new Intent();
						intent.putExtra(SIDE_MENU_RESULT, SIDE_MENU_BACKGROUND);
						setResult(RESULT_OK, intent);
						finish();
					}
				});
				blank.startAnimation(ani);
			}
		});
		
		layoutFront.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turning front display on also switches "lockscreen" on if it is off and updates
				// its icon, while turning front display off leaves "lockscreen" as it is.
				is_front = MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_front", false);
				if(is_front) {
					MApp.getMAppContext().getDataManager().setPrefBoolean("lockscreen_front", false);
					btnFront.setImageResource(R.drawable.todo_input_uncheck);
				} else {
					MApp.getMAppContext().getDataManager().setPrefBoolean("lockscreen_front", true);
					btnFront.setImageResource(R.drawable.todo_input_check);
					
					if(!MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen", true)) {
						MApp.getMAppContext().getDataManager().setPrefBoolean("lockscreen", true);
						btnLockscreen.setImageResource(R.drawable.todo_input_check);
					}
				}
			}
		});
		
		layoutLockscreen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips only "lockscreen"; the stored "lockscreen_front" value is not changed
				// here.
				lockscreen = MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen", true);
				if(lockscreen) {
					MApp.getMAppContext().getDataManager().setPrefBoolean("lockscreen", false);
					btnLockscreen.setImageResource(R.drawable.todo_input_uncheck);
				} else {
					MApp.getMAppContext().getDataManager().setPrefBoolean("lockscreen", true);
					btnLockscreen.setImageResource(R.drawable.todo_input_check);
				}
			}
		});
		
		layoutLockscreenTmp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// If today's date is not stored, it is stored and the option shows checked; if it
				// is stored, an empty string replaces it and the option shows unchecked, so the
				// option holds for one calendar day.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
				if(!MApp.getMAppContext().getDataManager().getPrefString("lockscreen_tmp", "").contentEquals(sdf.format(new Date()))) {
					MApp.getMAppContext().getDataManager().setPrefString("lockscreen_tmp", sdf.format(new Date()));
					btnLockscreenTmp.setImageResource(R.drawable.todo_input_check);
				}
				else {
					MApp.getMAppContext().getDataManager().setPrefString("lockscreen_tmp", "");
					btnLockscreenTmp.setImageResource(R.drawable.todo_input_uncheck);
				}
			}
		});
		
		layoutGoodWord.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// is_refresh is set on every tap, so toggling twice back to the first value still
				// reports SIDE_MENU_REFRESH on exit.
				is_refresh = true;
				
				good_word = MApp.getMAppContext().getDataManager().getPrefBoolean("good_word", true);
				if(good_word) {
					MApp.getMAppContext().getDataManager().setPrefBoolean("good_word", false);
					btnGoodWord.setImageResource(R.drawable.todo_input_uncheck);
				} else {
					MApp.getMAppContext().getDataManager().setPrefBoolean("good_word", true);
					btnGoodWord.setImageResource(R.drawable.todo_input_check);
				}
			}
		});
		
		layoutGuide.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the guide text in the long notice layout with request code 0.
				moveToNoticeActivity(getString(R.string.firstscreen_guide2_title), getString(R.string.firstscreen_guide2), getString(R.string.close), 0);
			}
		});
		
		layoutFriend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shares the recommendation text as plain text through a system chooser titled
				// with system_menu_friend.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, getMessage());
				
				startActivity(Intent.createChooser(intent, getString(R.string.system_menu_friend)));
			}
		});
	}
	
	@Override
	public void finish() {
		super.finish();
		
		// Called after super.finish, so every exit path, including the direct finish of the
		// background row, plays the side exit animation.
		this.overridePendingTransition(0, R.anim.side_exit);
	}
	
	public String getMessage() {
		// The recommendation text and the URL are joined with no separator between them.
		String string = getString(R.string.recommend_text);
		string += getString(R.string.recommend_url);
		return string;
	}
	
	public void moveToCategory() {
		Intent intent = new Intent(this, PopupCategorySelect.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); //기존에 Activity가 목록에 있으면 create되지 않고, top으로 올리면서 기존것을 onNewIntent
		// Passes 0 as "PopupAddFlag"; PopupCategorySelect reads it.
		intent.putExtra("PopupAddFlag", 0);
		startActivityForResult(intent, Definition.REQ_POPUP_CATEGORY_SELECT);
		this.overridePendingTransition(R.anim.fade_in, 0);
	}
	
	public void moveToNoticeActivity(String title, String message, String button, int request) {		
		Intent intent = new Intent(this, PopupNotice.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); //기존에 Activity가 목록에 있으면 create되지 않고, top으로 올리면서 기존것을 onNewIntent
		intent.putExtra(PopupNotice.POPUP_NOTICE_TITLE, title);
		intent.putExtra(PopupNotice.POPUP_NOTICE_MESSAGE, message);
		intent.putExtra(PopupNotice.POPUP_NOTICE_BUTTON, button);
		// Always asks PopupNotice for its long layout.
		intent.putExtra(PopupNotice.POPUP_NOTICE_SIZE, true);
		startActivityForResult(intent, request);
		this.overridePendingTransition(R.anim.fade_in, 0);
	}
	
	public void exitSideMenu() {
		// With is_refresh the result is RESULT_OK carrying SIDE_MENU_REFRESH; otherwise it is
		// RESULT_CANCELED with no data.
		if(is_refresh) {
			Intent intent = new Intent();
			intent.putExtra(SIDE_MENU_RESULT, SIDE_MENU_REFRESH);
			setResult(RESULT_OK, intent);
		} else setResult(RESULT_CANCELED);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back on ACTION_DOWN runs the same fade-out, then exitSideMenu, as tapping blank, and
		// returns true to consume the key; all other keys go to super.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            	
            	Animation ani = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
				ani.setAnimationListener(new AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						blank.setVisibility(View.INVISIBLE);
						exitSideMenu();
					}
				});
				blank.startAnimation(ani);
            	
                return true;
            }

        }

		return super.onKeyDown(keyCode, event);
	}
}
