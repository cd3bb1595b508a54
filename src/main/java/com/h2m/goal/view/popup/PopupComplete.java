/*
 * Shows a two-button result dialog and celebrates with a stream of confetti that starts as soon as
 * the screen is created. The first button finishes with RESULT_OK and a false
 * POPUP_SELECTION_RESULT extra, the second with RESULT_OK and true. The back key finishes with
 * RESULT_CANCELED and no intent, so a caller must check the result code before reading the
 * boolean. Every close path goes through the overridden finish and fades out.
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
import com.h2m.goal.manager.RecycleUtils;
import com.h2m.goal.manager.UtilManager;
import com.h2m.goal.view.activity.BaseActivity;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;

public class PopupComplete extends BaseActivity {
    public static final String POPUP_SELECTION_TITLE = "PopupTitle";
    public static final String POPUP_SELECTION_MESSAGE = "PopupMessage";
    public static final String POPUP_SELECTION_BUTTON1 = "PopupFirstButton";
    public static final String POPUP_SELECTION_BUTTON2 = "PopupSecondButton";
    /**
     * Key of the boolean extra sent with RESULT_OK: false for the first button, true for the
     * second.
     */
    public static final String POPUP_SELECTION_RESULT = "PopupSelectResult";

    TextView textTitle;
    TextView textGuide;
    View centerView;
    Button btnPopupFirst;
    Button btnPopupSecond;
    /**
     * Looked up in initView; onCreate starts the particle stream on it, so initView must run
     * first.
     */
    KonfettiView viewKonfetti;

    private void initView() {
        textTitle = findViewById(R.id.textTitle);
        textGuide = findViewById(R.id.textGuide);
        btnPopupFirst = findViewById(R.id.btnPopupFirst);
        btnPopupSecond = findViewById(R.id.btnPopupSecond);
        viewKonfetti = findViewById(R.id.viewKonfetti);
        centerView = findViewById(R.id.centerView);

        MApp.getMAppContext().setBoldFontToView(textTitle);
        MApp.getMAppContext().setNormalFontToView(textGuide, btnPopupFirst, btnPopupSecond);
    }

    private void setBtnClickListener() {
        btnPopupFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh intent carries only the choice; nothing from the launching intent is
                // passed back.
                Intent i = new Intent();
                i.putExtra(POPUP_SELECTION_RESULT, false);
                setResult(RESULT_OK, i);
                finish();
            }
        });

        btnPopupSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                i.putExtra(POPUP_SELECTION_RESULT, true);
                setResult(RESULT_OK, i);
                finish();
            }
        });
    }

    /**
     * Buttons and the back key both close through here, so the fade_out exit animation always
     * plays, with no enter animation for the screen below.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popup_complete);

        // When the lockscreen_front preference is on, the popup may show above the lock screen and
        // dismiss the keyguard.
        if(MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_front", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }

        initView();
        setBtnClickListener();

        // Builds and starts one Konfetti particle system. Pieces take random colors from the
        // twenty-four red, yellow, green, blue, purple and black category shades, with speeds
        // between 0 and 15, rectangle or circle shapes, and a 2000 ms life with fade-out. Emitters
        // spread across x from 0 to 300 at y -50, just above the view's top edge. streamFor emits
        // 300 particles per second for 2000 ms, after which no new pieces appear.
        viewKonfetti.build()
                .addColors(UtilManager.getColor(this, R.color.color_category_red_1),
                        UtilManager.getColor(this, R.color.color_category_red_2),
                        UtilManager.getColor(this, R.color.color_category_red_3),
                        UtilManager.getColor(this, R.color.color_category_red_4),
                        UtilManager.getColor(this, R.color.color_category_yellow_1),
                        UtilManager.getColor(this, R.color.color_category_yellow_2),
                        UtilManager.getColor(this, R.color.color_category_yellow_3),
                        UtilManager.getColor(this, R.color.color_category_yellow_4),
                        UtilManager.getColor(this, R.color.color_category_green_1),
                        UtilManager.getColor(this, R.color.color_category_green_2),
                        UtilManager.getColor(this, R.color.color_category_green_3),
                        UtilManager.getColor(this, R.color.color_category_green_4),
                        UtilManager.getColor(this, R.color.color_category_blue_1),
                        UtilManager.getColor(this, R.color.color_category_blue_2),
                        UtilManager.getColor(this, R.color.color_category_blue_3),
                        UtilManager.getColor(this, R.color.color_category_blue_4),
                        UtilManager.getColor(this, R.color.color_category_purple_1),
                        UtilManager.getColor(this, R.color.color_category_purple_2),
                        UtilManager.getColor(this, R.color.color_category_purple_3),
                        UtilManager.getColor(this, R.color.color_category_purple_4),
                        UtilManager.getColor(this, R.color.color_category_black_1),
                        UtilManager.getColor(this, R.color.color_category_black_2),
                        UtilManager.getColor(this, R.color.color_category_black_3),
                        UtilManager.getColor(this, R.color.color_category_black_4))
                .setDirection(0.0, 1000.0)
                .setSpeed(0f, 15f)
                .setFadeOutEnabled(true)
                .setTimeToLive(2000L)
                .addShapes(Shape.RECT, Shape.CIRCLE)
                .setPosition(0f, 300f, -50f, -50f)
                .streamFor(300, 2000L);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After the base teardown, the decor view tree is handed to RecycleUtils, and a garbage
        // collection is then requested.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on ACTION_DOWN cancels with no result intent and consumes the key; other keys and
        // actions get default handling.
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN :
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK :
                        setResult(RESULT_CANCELED);
                        finish();
                        return true;
                }
                break;
        }

        return super.onKeyDown(keyCode, event);
    }
}
