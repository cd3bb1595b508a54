/*
 * Shows the stored categories as a selectable list and lets the user pick one, add one or open the
 * manage screen. When add_flag is 0, a synthetic "total" row with id 0 heads the list. A tap on a
 * row saves that row's category_id under the "selected_category" preference and finishes with
 * RESULT_OK. A category returned from the add screen is appended in place. A successful manage
 * round trip reloads the whole list and sets is_refresh, which exitSelect later turns into the
 * result code.
 */
package com.h2m.goal.view.popup;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h2m.goal.MApp;
import com.h2m.goal.R;
import com.h2m.goal.container.list.CategorySelectListAdapter;
import com.h2m.goal.container.listener.MainListClickListener;
import com.h2m.goal.manager.DataManager;
import com.h2m.goal.manager.Definition;
import com.h2m.goal.manager.RecycleUtils;
import com.h2m.goal.model.Common.CategoryData;
import com.h2m.goal.view.activity.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PopupCategorySelect extends BaseActivity {
    /**
     * Intent extra key for add_flag; when it is absent, getIntExtra falls back to 0, so the total
     * row is shown.
     */
    public static final String POPUP_ADD_FLAG = "PopupAddFlag";

    /**
     * Zero puts the synthetic total row first; any other value leaves it out.
     */
    int add_flag = 0;
    /**
     * Set when the manage screen returns RESULT_OK and never cleared while this screen lives.
     */
    boolean is_refresh = false;

    Button btnBack, btnCategoryManage, btnCategoryAdd;
    TextView textTitle, textCategoryGuide, textGuide;

    RecyclerView listEdit;
    LinearLayoutManager linearLayoutManager;
    CategorySelectListAdapter categoryListAdapter;

    private void initView() {
        btnBack = findViewById(R.id.btnBack);
        btnCategoryManage = findViewById(R.id.btnCategoryManage);
        btnCategoryAdd = findViewById(R.id.btnCategoryAdd);

        textTitle = findViewById(R.id.textTitle);
        textCategoryGuide = findViewById(R.id.textCategoryGuide);
        textGuide = findViewById(R.id.textGuide);

        MApp.getMAppContext().setNormalFontToView(textCategoryGuide, btnCategoryManage, btnCategoryAdd, textGuide);
        MApp.getMAppContext().setBoldFontToView(textTitle);

        listEdit = findViewById(R.id.listEdit);
        linearLayoutManager = new LinearLayoutManager(this);
        listEdit.setLayoutManager(linearLayoutManager);

        // Positions index the adapter directly: with the total row present, position 0 saves
        // category id 0 and position 1 saves the first database row.
        categoryListAdapter = new CategorySelectListAdapter(this, new MainListClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", categoryListAdapter.getItem(position).category_id);
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        listEdit.setAdapter(categoryListAdapter);
    }

    private void setBtnClickListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitSelect();
            }
        });

        btnCategoryAdd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The static DataManager.categoryData is nulled before the add screen opens; that
                // screen's reply is handled under REQ_POPUP_CATEGORY_ADD.
                DataManager.categoryData = null;
                moveToActivityForResult(PopupCategoryAdd.class, Definition.REQ_POPUP_CATEGORY_ADD);
            }
        });

        btnCategoryManage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The synthetic total row (add_flag 0) is not a category, so it is left out of
                // the count; the toast appears whenever the database has no categories.
                if(categoryListAdapter.getItemCount() == (add_flag == 0 ? 1 : 0)) {
                    Toast.makeText(PopupCategorySelect.this, R.string.category_edit_no_category, Toast.LENGTH_SHORT).show();
                }
                else {
                    moveToActivityForResult(PopupCategoryManage.class, Definition.REQ_POPUP_CATEGORY_MANAGE);
                }
            }
        });
    }

    /**
     * Called right after clear in loadCategoryListData, so when add_flag is 0 the row with id 0,
     * order 0 and the localized total label lands at position 0.
     */
    public void addTotalCategory() {
        if(add_flag == 0) {
            CategoryData categoryData = new CategoryData();
            categoryData.category_id = 0;
            categoryData.category_name = getString(R.string.category_total);
            categoryData.category_order = 0;
            categoryListAdapter.addData(categoryData);
        }
    }

    /**
     * Both the back button and the back key end here, while a row tap bypasses this and always
     * returns RESULT_OK.
     */
    public void exitSelect() {
        if(is_refresh) {
            setResult(Activity.RESULT_OK);
        }
        else {
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.fade_out);
    }

    /**
     * Rebuilds the adapter from a fresh cursor, reading column 0 as id, 1 as name and 2 as order,
     * in cursor order after the optional total row. For example, add_flag 0 with three stored
     * categories gives four rows with the total first. The cursor is closed before the views are
     * notified.
     */
    public void loadCategoryListData() {
        Cursor fetch = MApp.getMAppContext().getDatabase().fetchAllCategory();
        int data_count = fetch.getCount();
        categoryListAdapter.clear();
        addTotalCategory();
        for(int i=0; i<data_count; i++) {
            fetch.moveToNext();
            int category_id = fetch.getInt(0);
            String category_name = fetch.getString(1);
            int category_order = fetch.getInt(2);
            CategoryData categoryData = new CategoryData();
            categoryData.category_id = category_id;
            categoryData.category_name = category_name;
            categoryData.category_order = category_order;
            categoryListAdapter.addData(categoryData);
        }
        fetch.close();

        categoryListAdapter.notifyDataSetChanged();

        // The guide shows only for an empty list, which the total row rules out; with a nonzero
        // add_flag and no categories the count is 0 and the guide appears.
        if(categoryListAdapter.getItemCount() > 0) {
            textGuide.setVisibility(View.GONE);
        }
        else {
            textGuide.setVisibility(View.VISIBLE);
        }
    }

    /**
     * If the target already runs in this task, the screens above it are closed and that instance
     * gets the intent instead of a new copy; the new screen fades in.
     */
    public void moveToActivityForResult(Class c, int code) {
        Intent i = new Intent(PopupCategorySelect.this, c);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(i, code);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results change nothing. Note that the REQ_POPUP_CATEGORY_ADD branch reads data without a null
        // check, so it depends on the add screen always returning an intent.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            // The new category takes the database's next order value and a creation time formatted
            // as yyyy-MM-dd HH:mm:ss in the default locale; the long id from createCategory is
            // narrowed to int.
            case Definition.REQ_POPUP_CATEGORY_ADD:
                String category_name = data.getStringExtra("CategoryName");
                int category_order = MApp.getMAppContext().getDatabase().getNextCategoryOrder();

                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date date = new Date();
                int category_id = (int) MApp.getMAppContext().getDatabase().createCategory(category_name, category_order, dateFormat.format(date));

                CategoryData categoryData = new CategoryData();
                categoryData.category_id = category_id;
                categoryData.category_order = category_order;
                categoryData.category_name = category_name;
                // Appended at the end instead of reloading, so the list holds at least one row
                // afterwards and the guide is hidden.
                categoryListAdapter.addData(categoryData);
                if(categoryListAdapter.getItemCount() > 0) {
                    textGuide.setVisibility(View.GONE);
                }
                else {
                    textGuide.setVisibility(View.VISIBLE);
                }
                categoryListAdapter.notifyDataSetChanged();
                Toast.makeText(PopupCategorySelect.this, getResources().getString(R.string.category_add_complete), Toast.LENGTH_SHORT).show();
                break;
            // Any OK from the manage screen triggers a full reload and records is_refresh, so the
            // eventual exit reports RESULT_OK.
            case Definition.REQ_POPUP_CATEGORY_MANAGE:
                is_refresh = true;
                loadCategoryListData();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popup_category_select);

        // When the lockscreen_front preference is on, the window may show above the lock screen
        // and dismiss the keyguard.
        if(MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_front", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }

        initView();
        setBtnClickListener();

        // Read after initView but before loadCategoryListData, because addTotalCategory checks it
        // during that first load.
        add_flag = getIntent().getIntExtra(POPUP_ADD_FLAG, 0);

        loadCategoryListData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After the base teardown, the whole decor view tree is passed to RecycleUtils and a
        // garbage collection is then requested.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only ACTION_DOWN of the back key is consumed, routed through exitSelect so the refresh
        // state reaches the caller; every other key gets default handling.
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN :
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK :
                        exitSelect();
                        return true;
                }
                break;
        }

        return super.onKeyDown(keyCode, event);
    }
}
