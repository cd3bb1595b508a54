/*
 * Shows a two-button dialog for a failed outcome. The first button finishes with RESULT_OK and
 * POPUP_SELECTION_RESULT false, the second with RESULT_OK and true. The back key finishes with
 * RESULT_CANCELED and no intent, so callers check the result code before reading the boolean.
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

public class PopupFailed extends BaseActivity  {
    public static final String POPUP_SELECTION_TITLE = "PopupTitle";
    public static final String POPUP_SELECTION_MESSAGE = "PopupMessage";
    public static final String POPUP_SELECTION_BUTTON1 = "PopupFirstButton";
    public static final String POPUP_SELECTION_BUTTON2 = "PopupSecondButton";
    /**
     * Key of the boolean extra returned with RESULT_OK: false from the first button, true from the
     * second.
     */
    public static final String POPUP_SELECTION_RESULT = "PopupSelectResult";

    TextView textTitle;
    TextView textGuide;
    View centerView;
    Button btnPopupFirst;
    Button btnPopupSecond;

    private void initView() {
        textTitle = findViewById(R.id.textTitle);
        textGuide = findViewById(R.id.textGuide);
        btnPopupFirst = findViewById(R.id.btnPopupFirst);
        btnPopupSecond = findViewById(R.id.btnPopupSecond);
        centerView = findViewById(R.id.centerView);

        MApp.getMAppContext().setBoldFontToView(textTitle);
        MApp.getMAppContext().setNormalFontToView(textGuide, btnPopupFirst, btnPopupSecond);
    }

    private void setBtnClickListener() {
        btnPopupFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new intent holds only the choice; nothing from the launching intent is echoed
                // back.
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
     * All close paths, both buttons and the back key, run through here and fade out.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popup_failed);

        // With lockscreen_front on, the popup may appear over the lock screen and dismiss the
        // keyguard.
        if(MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_front", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }

        initView();
        setBtnClickListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the decor view tree to RecycleUtils after the base teardown, then requests a
        // garbage collection.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key's ACTION_DOWN is consumed, cancelling without a result intent;
        // everything else gets default handling.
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
