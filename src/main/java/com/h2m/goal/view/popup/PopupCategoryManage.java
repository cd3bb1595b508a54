/*
 * Lets the user reorder, rename and delete categories in a draggable list, and writes changes to
 * the database. loadCategoryListData fills both the adapter and originalList from the database.
 * The adapter then changes as rows are moved or removed, while originalList stays as the loaded
 * snapshot. Confirm compares the two: if rows are missing it asks through PopupSelection, deletes
 * those categories and then saves the order. Otherwise it saves the order at once. Renames go
 * through PopupCategoryAdd and are saved immediately, which is why leaving by back can still
 * return RESULT_OK through is_refresh.
 */
package com.h2m.goal.view.popup;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h2m.goal.MApp;
import com.h2m.goal.R;
import com.h2m.goal.container.list.CategoryEditListAdapter;
import com.h2m.goal.container.list.CategoryEditListViewHolder;
import com.h2m.goal.container.listener.CategoryClickListener;
import com.h2m.goal.container.listener.CategoryDragListener;
import com.h2m.goal.container.listener.CategoryTouchHelperCallback;
import com.h2m.goal.manager.DataManager;
import com.h2m.goal.manager.Definition;
import com.h2m.goal.manager.RecycleUtils;
import com.h2m.goal.model.Common.CategoryData;
import com.h2m.goal.view.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class PopupCategoryManage extends BaseActivity implements CategoryDragListener {
    RecyclerView listEdit;
    LinearLayoutManager linearLayoutManager;
    CategoryEditListAdapter categoryListAdapter;
    ItemTouchHelper mItemTouchHelper;
    /**
     * Snapshot of the rows as loaded; it holds the same CategoryData objects as the adapter, so
     * deletions are found by comparing ids against it.
     */
    List<CategoryData> originalList = new ArrayList<>();
    Button btnBack, btnConfirm;
    TextView textTitle, textCategoryGuide;
    /**
     * Set once a rename has been written, so exitManage reports a change even when nothing else is
     * saved.
     */
    boolean is_refresh = false;
    /**
     * Adapter position of the row being renamed; it stays -1 until a row is tapped.
     */
    int selectedPosition = -1;

    private void initView() {
        btnBack = findViewById(R.id.btnBack);
        btnConfirm = findViewById(R.id.btnConfirm);
        textTitle = findViewById(R.id.textTitle);
        textCategoryGuide = findViewById(R.id.textCategoryGuide);

        MApp.getMAppContext().setNormalFontToView(textCategoryGuide, btnBack, btnConfirm);
        MApp.getMAppContext().setBoldFontToView(textTitle);

        listEdit = findViewById(R.id.listEdit);

        linearLayoutManager = new LinearLayoutManager(this);
        listEdit.setLayoutManager(linearLayoutManager);

        categoryListAdapter = new CategoryEditListAdapter(this, new CategoryClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                selectedPosition = position;

                // The tapped category is handed to PopupCategoryAdd through the shared
                // DataManager.categoryData, which also puts that popup in edit mode.
                DataManager.categoryData = categoryListAdapter.getItem(position);
                moveToActivityForResult(PopupCategoryAdd.class, Definition.REQ_POPUP_CATEGORY_NAME_MODIFY);
            }

            @Override
            public void onItemDelete(int position) {
                // Removal only touches the adapter; the database row stays until confirm and the
                // delete prompt are accepted.
                CategoryData deleteData = categoryListAdapter.getItem(position);
                categoryListAdapter.delData(deleteData);
                categoryListAdapter.notifyItemRemoved(position);
            }
        }, this);

        // Row gestures are handled by CategoryTouchHelperCallback over the same adapter, and
        // onStartDrag lets the adapter begin a drag through this helper.
        ItemTouchHelper.Callback callback = new CategoryTouchHelperCallback(categoryListAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(listEdit);

        listEdit.setAdapter(categoryListAdapter);
    }

    private void setBtnClickListener() {
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletions are detected only by a smaller row count; a pure reorder keeps the
                // sizes equal and is saved directly below.
                if (categoryListAdapter.getItemCount() != originalList.size()) {
                    String popup_title = getString(R.string.category_edit_delete);
                    String popup_message = getString(R.string.category_edit_delete_guide);
                    String popup_button1 = getString(R.string.ok);
                    String popup_button2 = getString(R.string.close);

                    moveToPopupActivity(popup_title, popup_message, popup_button1, popup_button2, Definition.REQ_POPUP_DELETE);
                } else {
                    // Each row's order becomes its adapter position, so moving the third row to
                    // the top stores 0 for it and 1 and 2 for the former first and second rows.
                    for (int num = 0; num < categoryListAdapter.getItemCount(); num++) {
                        CategoryData itemData = categoryListAdapter.getItem(num);
                        MApp.getMAppContext().getDatabase().updateCategory(itemData.category_id, null, num, -1);
                    }

                    setResult(RESULT_OK);
                    finish();
                }
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitManage();
            }
        });
    }

    /**
     * Back discards unsaved reorders and deletions, but returns RESULT_OK when a rename was
     * already written so the caller still refreshes.
     */
    public void exitManage() {
        if (is_refresh) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }

        finish();
    }

    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(0, R.anim.fade_out);
    }

    /**
     * Cursor columns are read as 0 id, 1 name and 2 order, and each row's object goes into both
     * the adapter and the snapshot.
     */
    public void loadCategoryListData() {
        Cursor cursor = MApp.getMAppContext().getDatabase().fetchAllCategory();
        int listSize = cursor.getCount();
        originalList.clear();
        // Both lists are emptied first so reloading never duplicates rows.
        categoryListAdapter.clear();

        for (int num = 0; num < listSize; num++) {
            cursor.moveToNext();

            int resultId = cursor.getInt(0);
            String resultName = cursor.getString(1);
            int resultOrder = cursor.getInt(2);

            CategoryData categoryData = new CategoryData();
            categoryData.category_id = resultId;
            categoryData.category_name = resultName;
            categoryData.category_order = resultOrder;

            categoryListAdapter.addData(categoryData);
            originalList.add(categoryData);
        }

        cursor.close();

        categoryListAdapter.notifyDataSetChanged();
    }

    public void moveToActivityForResult(Class activityClass, int requestCode) {
        Intent goIntent = new Intent(this, activityClass);
        goIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(goIntent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    public void moveToPopupActivity(String titleString, String messageString, String firstString, String secondString, int requestCode) {
        Intent goIntent = new Intent(this, PopupSelection.class);
        goIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        goIntent.putExtra("PopupTitle", titleString);
        goIntent.putExtra("PopupMessage", messageString);
        goIntent.putExtra("PopupFirstButton", firstString);
        goIntent.putExtra("PopupSecondButton", secondString);
        startActivityForResult(goIntent, requestCode);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case Definition.REQ_POPUP_DELETE:
                        // A missing extra counts as accepted.
                        boolean selectedResult = data.getBooleanExtra("PopupSelectResult", true);

                        if (selectedResult) {
                            // Each snapshot id that no longer appears in the adapter is deleted;
                            // the inner scan makes this cost snapshot size times adapter size.
                            for (int origin_num = 0; origin_num < originalList.size(); origin_num++) {
                                CategoryData originalData = originalList.get(origin_num);
                                boolean found = false;

                                for (int list_num = 0; list_num < categoryListAdapter.getItemCount(); list_num++) {
                                    CategoryData listData = categoryListAdapter.getItem(list_num);

                                    if (originalData.category_id == listData.category_id) {
                                        found = true;
                                        break;
                                    }
                                }

                                if (!found) {
                                    // A deleted category is also cleared from the shared
                                    // DataManager.categoryData and from the selected_category
                                    // preference, setting both back to their unset values.
                                    if (DataManager.categoryData != null && originalData.category_id == DataManager.categoryData.category_id) {
                                        DataManager.categoryData = null;
                                    }

                                    if (originalData.category_id == MApp.getMAppContext().getDataManager().getPrefInteger("selected_category", -1)) {
                                        MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", -1);
                                    }

                                    MApp.getMAppContext().getDatabase().deleteCategory(originalData.category_id);
                                }
                            }

                            // The remaining rows are renumbered only after all deletions, so
                            // stored orders run 0, 1, 2 with no gaps.
                            for (int num = 0; num < categoryListAdapter.getItemCount(); num++) {
                                CategoryData itemData = categoryListAdapter.getItem(num);
                                MApp.getMAppContext().getDatabase().updateCategory(itemData.category_id, null, num, -1);
                            }

                            setResult(RESULT_OK);
                            finish();
                        }

                        break;
                    case Definition.REQ_POPUP_CATEGORY_NAME_MODIFY:
                        // The rename is written to the database at once, independent of confirm.
                        is_refresh = true;

                        DataManager.categoryData.category_name = data.getStringExtra(PopupCategoryAdd.CATEGORY_NAME);
                        MApp.getMAppContext().getDatabase().updateCategory(DataManager.categoryData.category_id, DataManager.categoryData.category_name, -1, -1);

                        // selectedPosition was recorded at the tap, so the same row in the adapter
                        // receives the renamed object.
                        categoryListAdapter.modifiedData(selectedPosition, DataManager.categoryData);

                        // The snapshot holds the same object, so it already has the new name; its
                        // positions differ from the adapter's once a row was deleted or moved.

                        categoryListAdapter.notifyDataSetChanged();

                        break;
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.popup_category_manage);

        if (MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_front", false)) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        initView();
        setBtnClickListener();

        // Loading needs the adapter created in initView, so it runs after it.
        loadCategoryListData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            exitManage();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStartDrag(CategoryEditListViewHolder viewHolder) {
        // Called from the list when a row's drag starts, passing its holder to the touch helper.
        mItemTouchHelper.startDrag(viewHolder);
    }
}
