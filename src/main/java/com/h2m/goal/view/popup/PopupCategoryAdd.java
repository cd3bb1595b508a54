/*
 * Asks for a category name and returns it under CATEGORY_NAME with RESULT_OK, or returns
 * RESULT_CANCELED from the back button or back key. If DataManager.categoryData is set before
 * launch, the title switches to edit mode and the field starts with that category's name. Confirm
 * accepts only names of 2 to 30 characters.
 */
package com.h2m.goal.view.popup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.h2m.goal.MApp;
import com.h2m.goal.R;
import com.h2m.goal.manager.DataManager;
import com.h2m.goal.manager.RecycleUtils;
import com.h2m.goal.view.activity.BaseActivity;

public class PopupCategoryAdd extends BaseActivity {
    public static final String CATEGORY_NAME = "CategoryName";
    public static final String CATEGORY_COLOR = "CategoryColor";

    TextView textTitle;
    EditText editTitle;
    Button btnBack, btnConfirm;

    private void initView() {
        textTitle = findViewById(R.id.textTitle);
        editTitle = findViewById(R.id.editTitle);
        btnBack = findViewById(R.id.btnBack);
        btnConfirm = findViewById(R.id.btnConfirm);

        // Title gets the bold font; the input field and confirm button get the normal one.
        MApp.getMAppContext().setNormalFontToView(editTitle, btnConfirm);
        MApp.getMAppContext().setBoldFontToView(textTitle);
    }

    private void setBtnClickListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Length counts raw characters, spaces included: "ab" passes, while one character
                // or 31 characters show the error toast and keep the popup open.
                if (editTitle.getText().toString().length() >= 2 && editTitle.getText().toString().length() <= 30) {
                    Intent intent = new Intent();
                    intent.putExtra(PopupCategoryAdd.CATEGORY_NAME, editTitle.getText().toString());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Toast.makeText(PopupCategoryAdd.this, getString(R.string.category_add_err_name), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void finish() {
        super.finish();

        // Hides the keyboard opened by the focused field, then fades the popup out.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editTitle.getWindowToken(), 0);
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popup_category_add);

        if (MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_front", false)) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        initView();
        setBtnClickListener();

        // A non-null shared category means a rename, so the title and text are prefilled from it.
        if (DataManager.categoryData != null) {
            textTitle.setText(R.string.category_edit_title);
            editTitle.setText(DataManager.categoryData.category_name);
        }

        // Focus goes to the name field so typing can start at once.
        editTitle.requestFocus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key cancels the same way as the back button and is consumed.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
