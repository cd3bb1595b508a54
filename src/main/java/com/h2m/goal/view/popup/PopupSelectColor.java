/*
 * Shows a grid of 24 color buttons, six hues by four shades, and returns the picked color to the
 * activity that started it. onCreate inflates the layout, lets the window appear over the lock
 * screen if a preference says so, then binds the views and attaches click handlers. Each color
 * button's handler calls changeColor, which swaps button backgrounds and records the choice in
 * selected_color. Confirm sends that value back under GOAL_COLOR with RESULT_OK, while the back
 * button and the hardware back key return RESULT_CANCELED, and every exit goes through finish,
 * which plays a fade-out.
 */
package com.h2m.goal.view.popup;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.h2m.goal.MApp;
import com.h2m.goal.R;
import com.h2m.goal.manager.Definition;
import com.h2m.goal.manager.RecycleUtils;
import com.h2m.goal.view.activity.BaseActivity;

public class PopupSelectColor extends BaseActivity {

    /**
     * Extra key under which confirm puts selected_color in the result intent; the caller must read
     * the int with this same key.
     */
    public static final String GOAL_COLOR = "GoalColor";
    Button btnConfirm, btnBack;
    /**
     * Buttons are numbered row by row in a six-column grid: button n gets hue (n-1)%6 in the order
     * red, yellow, green, blue, purple, black, and shade (n-1)/6+1. For example, btnColor14 gives
     * 13%6=1, yellow, and 13/6+1=3, so its listener passes COLOR_CATEGORY_YELLOW_3.
     */
    Button btnColor1, btnColor2, btnColor3, btnColor4, btnColor5, btnColor6, btnColor7, btnColor8, btnColor9;
    Button btnColor10, btnColor11, btnColor12, btnColor13, btnColor14, btnColor15, btnColor16, btnColor17, btnColor18;
    Button btnColor19, btnColor20, btnColor21, btnColor22, btnColor23, btnColor24;
    TextView textTitle;

    /**
     * Definition color constant of the highlighted button, read by changeColor to know which
     * button to restore and by confirm to build the result. It starts at 0 and onCreate never
     * calls changeColor, so no button is highlighted when the popup opens and confirming before
     * any tap returns 0.
     */
    int selected_color = 0;

    // Restores the previously selected button, then highlights the new one.
    private void changeColor(int color_id) {

        // Works on the old value of selected_color, which is why the field is only overwritten at
        // the very end. If selected_color matches no case, for instance the initial 0 when no
        // constant equals it, no background is reset.
        switch (selected_color) {
            case Definition.COLOR_CATEGORY_RED_1:
                btnColor1.setBackgroundResource(R.drawable.category_btn_red_1);
                break;
            case Definition.COLOR_CATEGORY_RED_2:
                btnColor7.setBackgroundResource(R.drawable.category_btn_red_2);
                break;
            case Definition.COLOR_CATEGORY_RED_3:
                btnColor13.setBackgroundResource(R.drawable.category_btn_red_3);
                break;
            case Definition.COLOR_CATEGORY_RED_4:
                btnColor19.setBackgroundResource(R.drawable.category_btn_red_4);
                break;
            case Definition.COLOR_CATEGORY_YELLOW_1:
                btnColor2.setBackgroundResource(R.drawable.category_btn_yellow_1);
                break;
            case Definition.COLOR_CATEGORY_YELLOW_2:
                btnColor8.setBackgroundResource(R.drawable.category_btn_yellow_2);
                break;
            case Definition.COLOR_CATEGORY_YELLOW_3:
                btnColor14.setBackgroundResource(R.drawable.category_btn_yellow_3);
                break;
            case Definition.COLOR_CATEGORY_YELLOW_4:
                btnColor20.setBackgroundResource(R.drawable.category_btn_yellow_4);
                break;
            case Definition.COLOR_CATEGORY_GREEN_1:
                btnColor3.setBackgroundResource(R.drawable.category_btn_green_1);
                break;
            case Definition.COLOR_CATEGORY_GREEN_2:
                btnColor9.setBackgroundResource(R.drawable.category_btn_green_2);
                break;
            case Definition.COLOR_CATEGORY_GREEN_3:
                btnColor15.setBackgroundResource(R.drawable.category_btn_green_3);
                break;
            case Definition.COLOR_CATEGORY_GREEN_4:
                btnColor21.setBackgroundResource(R.drawable.category_btn_green_4);
                break;
            case Definition.COLOR_CATEGORY_BLUE_1:
                btnColor4.setBackgroundResource(R.drawable.category_btn_blue_1);
                break;
            case Definition.COLOR_CATEGORY_BLUE_2:
                btnColor10.setBackgroundResource(R.drawable.category_btn_blue_2);
                break;
            case Definition.COLOR_CATEGORY_BLUE_3:
                btnColor16.setBackgroundResource(R.drawable.category_btn_blue_3);
                break;
            case Definition.COLOR_CATEGORY_BLUE_4:
                btnColor22.setBackgroundResource(R.drawable.category_btn_blue_4);
                break;
            case Definition.COLOR_CATEGORY_PURPLE_1:
                btnColor5.setBackgroundResource(R.drawable.category_btn_purple_1);
                break;
            case Definition.COLOR_CATEGORY_PURPLE_2:
                btnColor11.setBackgroundResource(R.drawable.category_btn_purple_2);
                break;
            case Definition.COLOR_CATEGORY_PURPLE_3:
                btnColor17.setBackgroundResource(R.drawable.category_btn_purple_3);
                break;
            case Definition.COLOR_CATEGORY_PURPLE_4:
                btnColor23.setBackgroundResource(R.drawable.category_btn_purple_4);
                break;
            case Definition.COLOR_CATEGORY_BLACK_1:
                btnColor6.setBackgroundResource(R.drawable.category_btn_black_1);
                break;
            case Definition.COLOR_CATEGORY_BLACK_2:
                btnColor12.setBackgroundResource(R.drawable.category_btn_black_2);
                break;
            case Definition.COLOR_CATEGORY_BLACK_3:
                btnColor18.setBackgroundResource(R.drawable.category_btn_black_3);
                break;
            case Definition.COLOR_CATEGORY_BLACK_4:
                btnColor24.setBackgroundResource(R.drawable.category_btn_black_4);
                break;
        }

        // Runs after the restore so that tapping the color that is already selected still ends
        // highlighted: the first switch resets that button to its plain drawable and this one sets
        // the selected drawable again. In the reverse order the same tap would leave no button
        // highlighted. An id matching no case highlights nothing but is still stored below.
        switch (color_id) {
            case Definition.COLOR_CATEGORY_RED_1:
                btnColor1.setBackgroundResource(R.drawable.category_btn_red_1_selected);
                break;
            case Definition.COLOR_CATEGORY_RED_2:
                btnColor7.setBackgroundResource(R.drawable.category_btn_red_2_selected);
                break;
            case Definition.COLOR_CATEGORY_RED_3:
                btnColor13.setBackgroundResource(R.drawable.category_btn_red_3_selected);
                break;
            case Definition.COLOR_CATEGORY_RED_4:
                btnColor19.setBackgroundResource(R.drawable.category_btn_red_4_selected);
                break;
            case Definition.COLOR_CATEGORY_YELLOW_1:
                btnColor2.setBackgroundResource(R.drawable.category_btn_yellow_1_selected);
                break;
            case Definition.COLOR_CATEGORY_YELLOW_2:
                btnColor8.setBackgroundResource(R.drawable.category_btn_yellow_2_selected);
                break;
            case Definition.COLOR_CATEGORY_YELLOW_3:
                btnColor14.setBackgroundResource(R.drawable.category_btn_yellow_3_selected);
                break;
            case Definition.COLOR_CATEGORY_YELLOW_4:
                btnColor20.setBackgroundResource(R.drawable.category_btn_yellow_4_selected);
                break;
            case Definition.COLOR_CATEGORY_GREEN_1:
                btnColor3.setBackgroundResource(R.drawable.category_btn_green_1_selected);
                break;
            case Definition.COLOR_CATEGORY_GREEN_2:
                btnColor9.setBackgroundResource(R.drawable.category_btn_green_2_selected);
                break;
            case Definition.COLOR_CATEGORY_GREEN_3:
                btnColor15.setBackgroundResource(R.drawable.category_btn_green_3_selected);
                break;
            case Definition.COLOR_CATEGORY_GREEN_4:
                btnColor21.setBackgroundResource(R.drawable.category_btn_green_4_selected);
                break;
            case Definition.COLOR_CATEGORY_BLUE_1:
                btnColor4.setBackgroundResource(R.drawable.category_btn_blue_1_selected);
                break;
            case Definition.COLOR_CATEGORY_BLUE_2:
                btnColor10.setBackgroundResource(R.drawable.category_btn_blue_2_selected);
                break;
            case Definition.COLOR_CATEGORY_BLUE_3:
                btnColor16.setBackgroundResource(R.drawable.category_btn_blue_3_selected);
                break;
            case Definition.COLOR_CATEGORY_BLUE_4:
                btnColor22.setBackgroundResource(R.drawable.category_btn_blue_4_selected);
                break;
            case Definition.COLOR_CATEGORY_PURPLE_1:
                btnColor5.setBackgroundResource(R.drawable.category_btn_purple_1_selected);
                break;
            case Definition.COLOR_CATEGORY_PURPLE_2:
                btnColor11.setBackgroundResource(R.drawable.category_btn_purple_2_selected);
                break;
            case Definition.COLOR_CATEGORY_PURPLE_3:
                btnColor17.setBackgroundResource(R.drawable.category_btn_purple_3_selected);
                break;
            case Definition.COLOR_CATEGORY_PURPLE_4:
                btnColor23.setBackgroundResource(R.drawable.category_btn_purple_4_selected);
                break;
            case Definition.COLOR_CATEGORY_BLACK_1:
                btnColor6.setBackgroundResource(R.drawable.category_btn_black_1_selected);
                break;
            case Definition.COLOR_CATEGORY_BLACK_2:
                btnColor12.setBackgroundResource(R.drawable.category_btn_black_2_selected);
                break;
            case Definition.COLOR_CATEGORY_BLACK_3:
                btnColor18.setBackgroundResource(R.drawable.category_btn_black_3_selected);
                break;
            case Definition.COLOR_CATEGORY_BLACK_4:
                btnColor24.setBackgroundResource(R.drawable.category_btn_black_4_selected);
                break;
        }

        // Stored last so the next call restores this button; it is also the value confirm returns.
        selected_color = color_id;
    }

    /**
     * Looks up views in the layout set by onCreate, so it must run after setContentView and before
     * setBtnClickListener, which dereferences these fields.
     */
    private void initView() {
        textTitle = findViewById(R.id.textTitle);
        btnBack = findViewById(R.id.btnBack);
        btnConfirm = findViewById(R.id.btnConfirm);

        btnColor1 = findViewById(R.id.btnColor1);
        btnColor2 = findViewById(R.id.btnColor2);
        btnColor3 = findViewById(R.id.btnColor3);
        btnColor4 = findViewById(R.id.btnColor4);
        btnColor5 = findViewById(R.id.btnColor5);
        btnColor6 = findViewById(R.id.btnColor6);
        btnColor7 = findViewById(R.id.btnColor7);
        btnColor8 = findViewById(R.id.btnColor8);
        btnColor9 = findViewById(R.id.btnColor9);
        btnColor10 = findViewById(R.id.btnColor10);
        btnColor11 = findViewById(R.id.btnColor11);
        btnColor12 = findViewById(R.id.btnColor12);
        btnColor13 = findViewById(R.id.btnColor13);
        btnColor14 = findViewById(R.id.btnColor14);
        btnColor15 = findViewById(R.id.btnColor15);
        btnColor16 = findViewById(R.id.btnColor16);
        btnColor17 = findViewById(R.id.btnColor17);
        btnColor18 = findViewById(R.id.btnColor18);
        btnColor19 = findViewById(R.id.btnColor19);
        btnColor20 = findViewById(R.id.btnColor20);
        btnColor21 = findViewById(R.id.btnColor21);
        btnColor22 = findViewById(R.id.btnColor22);
        btnColor23 = findViewById(R.id.btnColor23);
        btnColor24 = findViewById(R.id.btnColor24);

        // Of the views bound here, only the title has its font set through the app context.
        MApp.getMAppContext().setNormalFontToView(textTitle);
    }

    private void setBtnClickListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels without an intent, as the hardware back key in onKeyDown does, so the
                // caller gets no GOAL_COLOR extra and must check the result code before reading
                // one.
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                // Sends whatever selected_color holds, including 0 when no color was tapped.
                i.putExtra(GOAL_COLOR, selected_color);
                setResult(RESULT_OK, i);
                finish();
            }
        });

        // Each listener only passes its fixed constant to changeColor. The constant must match the
        // button that changeColor highlights for it, or a tap would record one color while
        // highlighting another button or none.
        btnColor1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeColor(Definition.COLOR_CATEGORY_RED_1);
            }
        });

        btnColor2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeColor(Definition.COLOR_CATEGORY_YELLOW_1);
            }
        });

        btnColor3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeColor(Definition.COLOR_CATEGORY_GREEN_1);
            }
        });

        btnColor4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeColor(Definition.COLOR_CATEGORY_BLUE_1);
            }
        });

        btnColor5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeColor(Definition.COLOR_CATEGORY_PURPLE_1);
            }
        });

        btnColor6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeColor(Definition.COLOR_CATEGORY_BLACK_1);
            }
        });

        btnColor7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeColor(Definition.COLOR_CATEGORY_RED_2);
            }
        });

        btnColor8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeColor(Definition.COLOR_CATEGORY_YELLOW_2);
            }
        });

        btnColor9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeColor(Definition.COLOR_CATEGORY_GREEN_2);
            }
        });

        btnColor10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeColor(Definition.COLOR_CATEGORY_BLUE_2);
            }
        });

        btnColor11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeColor(Definition.COLOR_CATEGORY_PURPLE_2);
            }
        });

        btnColor12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeColor(Definition.COLOR_CATEGORY_BLACK_2);
            }
        });

        btnColor13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeColor(Definition.COLOR_CATEGORY_RED_3);
            }
        });

        btnColor14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeColor(Definition.COLOR_CATEGORY_YELLOW_3);
            }
        });

        btnColor15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeColor(Definition.COLOR_CATEGORY_GREEN_3);
            }
        });

        btnColor16.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeColor(Definition.COLOR_CATEGORY_BLUE_3);
            }
        });

        btnColor17.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeColor(Definition.COLOR_CATEGORY_PURPLE_3);
            }
        });

        btnColor18.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeColor(Definition.COLOR_CATEGORY_BLACK_3);
            }
        });

        btnColor19.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeColor(Definition.COLOR_CATEGORY_RED_4);
            }
        });

        btnColor20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeColor(Definition.COLOR_CATEGORY_YELLOW_4);
            }
        });

        btnColor21.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeColor(Definition.COLOR_CATEGORY_GREEN_4);
            }
        });

        btnColor22.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeColor(Definition.COLOR_CATEGORY_BLUE_4);
            }
        });

        btnColor23.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeColor(Definition.COLOR_CATEGORY_PURPLE_4);
            }
        });
        // Last cell of the bottom row: (24-1)%6=5 gives black and (24-1)/6+1=4 gives shade 4.
        btnColor24.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeColor(Definition.COLOR_CATEGORY_BLACK_4);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Must follow super.finish to affect this exit. Because every exit path calls finish,
        // confirm and both back routes share the same transition: no animation for the screen that
        // comes back and R.anim.fade_out for this one.
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before initView, because findViewById searches this content view.
        setContentView(R.layout.popup_goal_color);

        // When the stored preference lockscreen_front is true (false if it is unset), the window
        // may show over the lock screen and dismiss a non-secure keyguard.
        if (MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_front", false))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        initView();
        // Listeners are attached after initView because they go on the fields it fills.
        setBtnClickListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes the whole view tree, starting at the window's root decor view, to RecycleUtils
        // after the superclass teardown. It then asks the runtime for a garbage collection, which
        // the runtime may ignore.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a BACK key-down is handled here. It cancels like btnBack and returns true so the
        // default back handling does not also run, and every other key or action goes to the
        // superclass.
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        setResult(RESULT_CANCELED);
                        finish();
                        return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
