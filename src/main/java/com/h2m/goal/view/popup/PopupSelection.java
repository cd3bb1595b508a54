/*
 * Shows a two-button question whose title, message and button labels come from the starting
 * intent, and reports which button was pressed. Both buttons return RESULT_OK with a boolean under
 * POPUP_SELECTION_RESULT, true for the first and false for the second. The hardware back key
 * returns RESULT_CANCELED with no extra, so callers must check the result code to tell a cancel
 * from the second choice.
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
import com.h2m.goal.view.activity.BaseActivity;

public class PopupSelection extends BaseActivity {

    /**
     * Keys the caller sets for the four input strings; POPUP_SELECTION_RESULT is the key of the
     * returned boolean.
     */
    public static final String POPUP_SELECTION_TITLE = "PopupTitle";
    public static final String POPUP_SELECTION_MESSAGE = "PopupMessage";
    public static final String POPUP_SELECTION_BUTTON1 = "PopupFirstButton";
    public static final String POPUP_SELECTION_BUTTON2 = "PopupSecondButton";
    public static final String POPUP_SELECTION_RESULT = "PopupSelectResult";
    TextView textPopupTitle, textPopupMessage;
    Button btnPopupFirst, btnPopupSecond;

    private void initView() {
        textPopupTitle = findViewById(R.id.textPopupTitle);
        textPopupMessage = findViewById(R.id.textPopupMessage);
        btnPopupFirst = findViewById(R.id.btnPopupFirst);
        btnPopupSecond = findViewById(R.id.btnPopupSecond);

        MApp.getMAppContext().setBoldFontToView(textPopupTitle);
        // The title gets the bold font, while the message and both buttons get the normal one.
        MApp.getMAppContext().setNormalFontToView(textPopupMessage, btnPopupFirst, btnPopupSecond);
    }

    private void setBtnClickListener() {
        btnPopupFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.putExtra(POPUP_SELECTION_RESULT, true);
                setResult(RESULT_OK, i);
                finish();
            }
        });

        btnPopupSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.putExtra(POPUP_SELECTION_RESULT, false);
                setResult(RESULT_OK, i);
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every exit, giving no animation to the returning screen and R.anim.fade_out to
        // this one.
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popup_selection);

        if (MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_front", false))
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // Extras are read before the views are bound, and a missing one comes back as null from
        // getStringExtra.
        Intent intent = getIntent();
        String inTitle = intent.getStringExtra(POPUP_SELECTION_TITLE);
        String inMessage = intent.getStringExtra(POPUP_SELECTION_MESSAGE);
        String inBtn1 = intent.getStringExtra(POPUP_SELECTION_BUTTON1);
        String inBtn2 = intent.getStringExtra(POPUP_SELECTION_BUTTON2);

        initView();
        setBtnClickListener();

        // Texts are set only after initView has assigned these fields.
        textPopupTitle.setText(inTitle);
        textPopupMessage.setText(inMessage);
        btnPopupFirst.setText(inBtn1);
        btnPopupSecond.setText(inBtn2);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        // The one exit with no result intent, so POPUP_SELECTION_RESULT is absent
                        // and the caller has only the result code.
                        setResult(RESULT_CANCELED);
                        finish();
                        return true;
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
