/*
 * Shows the completed goals of one category and lets the user switch category, open a goal's
 * details or go back. The chosen category lives in the integer preference selected_category, where
 * -1 means none is chosen yet and 0 means a built-in all-categories entry. refreshData turns that
 * preference into selectedCategoryData through loadFirstCategoryData or loadCategoryData, then
 * fills the adapter through loadGoalComplete. Child screens are opened for a result, and
 * onActivityResult either reruns refreshData or chains on to the goal editor. On leaving, exitDone
 * reports back to the caller through the DONE_MENU_RESULT extra.
 */
package com.h2m.goal.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h2m.goal.MApp;
import com.h2m.goal.R;
import com.h2m.goal.container.list.DoneListAdapter;
import com.h2m.goal.container.listener.GoalClickListener;
import com.h2m.goal.manager.DataManager;
import com.h2m.goal.manager.Definition;
import com.h2m.goal.manager.RecycleUtils;
import com.h2m.goal.model.Common.CategoryData;
import com.h2m.goal.model.Common.GoalData;
import com.h2m.goal.view.popup.PopupCategorySelect;

import java.text.DecimalFormat;

public class DoneActivity extends BaseActivity {

    Button btnBack;
    RecyclerView listGoal;
    LinearLayoutManager linearLayoutManager;
    TextView textGoal, textGuide, textComplete, textCompleteNum, textCompleteUnit;

    DoneListAdapter goalListAdapter;

    CategoryData selectedCategoryData;

    /**
     * Decides whether exitDone returns RESULT_OK with DONE_REFRESH or RESULT_CANCELED; it starts
     * true, and each handled child result sets it to true again.
     */
    boolean is_refresh = true;

    /**
     * Extra key for the result that exitDone sends back, and also for the code read from the
     * detail screen's result in onActivityResult; DONE_REFRESH and DONE_EDIT are its values here.
     */
    public static final String DONE_MENU_RESULT = "GoalDetailMenuResult";
    public static final int DONE_REFRESH = 0;
    public static final int DONE_EDIT = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_done);

        //lockscreen 화면위에 보여주기 위해 필요
        if(MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_front", false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        // Views must be bound before refreshData runs, because the load methods write to textGoal,
        // textGuide and the adapter.
        initView();
        setBtnClickListener();

        refreshData();
    }

    private void initView() {
        textGoal = findViewById(R.id.textGoal);
        textGuide = findViewById(R.id.textGuide);
        textComplete = findViewById(R.id.textComplete);
        textCompleteNum = findViewById(R.id.textCompleteNum);
        textCompleteUnit = findViewById(R.id.textCompleteUnit);

        MApp.getMAppContext().setNormalFontToView(textGoal, textGuide, textComplete);
        MApp.getMAppContext().setThinFontToView(textCompleteNum, textCompleteUnit);

        btnBack = findViewById(R.id.btnBack);

        listGoal = findViewById(R.id.listGoal);

        linearLayoutManager = new LinearLayoutManager(this);
        listGoal.setLayoutManager(linearLayoutManager);
        goalListAdapter = new DoneListAdapter(this, new GoalClickListener() {
            @Override
            public void onItemComplete(int position) {

            }

            @Override
            public void onItemUndo(int position) {

            }

            @Override
            public void onItemClick(int position) {
                // The tapped goal reaches the detail screen through the static
                // DataManager.goalData field rather than the intent, so it has to be set before
                // the launch.
                DataManager.goalData = goalListAdapter.getItem(position);

                moveToActivityForResult(DoneDetailActivity.class, Definition.REQ_DONE_DETAILS_ACTIVITY);
            }
        });
        listGoal.setAdapter(goalListAdapter);
    }

    private void setBtnClickListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDone();
            }
        });
        textGoal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //카테고리 선택 화면으로 가기
                moveToActivityForResult(PopupCategorySelect.class, Definition.REQ_POPUP_CATEGORY_SELECT);
            }
        });
    }

    public void moveToActivityForResult(Class c, int code) {
        Intent intent = new Intent(this, c);
        // With CLEAR_TOP and SINGLE_TOP together, an instance of the target already in the task is
        // reused, and the activities above it are removed, instead of a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, code);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    //go to a previous activity with calling finish()
    public void exitDone() {
        if(is_refresh) {
            Intent intent = new Intent();
            intent.putExtra(DONE_MENU_RESULT, DONE_REFRESH);

            setResult(Activity.RESULT_OK, intent);
        } else {
            setResult(Activity.RESULT_CANCELED);
        }

        finish();
    }

    @Override
    public void finish() {
        // Every finish path, exitDone included, gets the fade-out exit animation here.
        super.finish();
        // set the transition animation
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction()==KeyEvent.ACTION_DOWN){
            switch(keyCode){
                case KeyEvent.KEYCODE_BACK:
                    // The back key is routed through exitDone so the caller still receives a
                    // result; returning true stops the default handling, which would finish
                    // without setting one.
                    exitDone();
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the resources of the whole view tree through RecycleUtils, then System.gc asks
        // the runtime for a collection.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());

        System.gc();
    }

    public void refreshData() {
        // With no category chosen, the first stored category is picked and saved to the
        // preference, and the recursive call then takes the else branch. Example: the preference
        // is -1 and the first category has id 3, so the preference becomes 3 and the second pass
        // loads category 3 and its goals. With no categories at all, selectedCategoryData stays
        // null and the call does not recurse.
        if(MApp.getMAppContext().getDataManager().getPrefInteger("selected_category", -1) == -1) {
            loadFirstCategoryData();

            if(selectedCategoryData != null) {
                refreshData();
            }
        } else {
            loadCategoryData();

            if(selectedCategoryData != null) {
                loadGoalComplete();
            }
        }
    }

    public void loadCategoryData() {

        // Id 0 is never looked up in the database; it stands for an in-memory all-categories entry
        // that carries the localized total name.
        if(MApp.getMAppContext().getDataManager().getPrefInteger("selected_category", -1) == 0) {
            CategoryData categoryData = new CategoryData();
            categoryData.category_id = 0;
            categoryData.category_name = getString(R.string.category_total);
            categoryData.category_order = 0;

            textGoal.setText(categoryData.category_name);
            selectedCategoryData = categoryData;
            textGuide.setVisibility(View.GONE);
        } else {

            // Columns are read by position, so the category query has to return id, name and order
            // as columns 0, 1 and 2.
            Cursor categoryCursor = MApp.getMAppContext().getDatabase().fetchCategory(MApp.getMAppContext().getDataManager().getPrefInteger("selected_category",-1));
            if(categoryCursor.getCount() > 0) {
                categoryCursor.moveToNext();
                int category_id = categoryCursor.getInt(0);
                String category_name = categoryCursor.getString(1);
                int category_order = categoryCursor.getInt(2);

                CategoryData categoryData = new CategoryData();
                categoryData.category_id = category_id;
                categoryData.category_name = category_name;
                categoryData.category_order = category_order;

                textGoal.setText(categoryData.category_name);
                selectedCategoryData = categoryData;
                textGuide.setVisibility(View.GONE);

            } else {
                // The stored id matches no category any more, so the preference is reset to -1 and
                // refreshData falls back to the first category, or to the no-category state.
                MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", -1);

                refreshData();
            }
            // The cursor is closed only after any fallback refresh has returned.
            categoryCursor.close();
        }
    }

    public void loadFirstCategoryData() {
        Cursor categoryCursor = MApp.getMAppContext().getDatabase().fetchAllCategory();
        if(categoryCursor.getCount() > 0) {
            categoryCursor.moveToNext();
            int category_id = categoryCursor.getInt(0);
            String category_name = categoryCursor.getString(1);
            int category_order = categoryCursor.getInt(2);

            CategoryData categoryData = new CategoryData();
            categoryData.category_id = category_id;
            categoryData.category_name = category_name;
            categoryData.category_order = category_order;

            textGoal.setText(categoryData.category_name);
            selectedCategoryData = categoryData;
            // Saving the id here makes the recursive refreshData call take the normal branch, and
            // keeps later refreshes on this category.
            MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", category_id);
            textGuide.setVisibility(View.GONE);

        } else {
            //저장된 카테고리가 없는 경우
            loadGoalComplete();
            //카테고리 Key 초기화
            MApp.getMAppContext().getDataManager().setPrefInteger("selected_category", -1);
            // A null selectedCategoryData tells refreshData not to recurse and not to load the
            // goals a second time.
            selectedCategoryData = null;
            textGoal.setText(R.string.home_no_category);
            textGuide.setVisibility(View.VISIBLE);
        }
        categoryCursor.close();
    }

    /**
     * Rebuilds the adapter from scratch each call, so repeated refreshes don't duplicate rows. The
     * query is passed the selected category (0 for all).
     */
    public void loadGoalComplete() {

        goalListAdapter.clear();
        // Passes whatever selected_category holds, falling back to 0 only when the key is absent;
        // when loadFirstCategoryData calls this with no categories stored, the value is -1.
        Cursor listCursor = MApp.getMAppContext().getDatabase().fetchCompleteGoal(MApp.getMAppContext().getDataManager().getPrefInteger("selected_category", 0));
        int listCount = listCursor.getCount();
        // Loops over the cursor's row count and advances one row per pass. The twenty columns are
        // read by index 0 to 19, so their order has to match the column order of the
        // completed-goal query.
        for(int i=0; i < listCount; i++) {
            listCursor.moveToNext();

            int goal_id = listCursor.getInt(0);
            int category_id = listCursor.getInt(1);
            String title = listCursor.getString(2);
            int goal_color = listCursor.getInt(3);
            int goal_type = listCursor.getInt(4);
            int goal_repeat = listCursor.getInt(5);
            int goal_complete = listCursor.getInt(6);
            int indecr = listCursor.getInt(7);
            float start_num = listCursor.getFloat(8);
            float goal_num = listCursor.getFloat(9);
            String weekday = listCursor.getString(10);
            String goal_unit = listCursor.getString(11);
            String start_date = listCursor.getString(12);
            String end_date = listCursor.getString(13);
            int alarm_flag = listCursor.getInt(14);
            String alarm_time = listCursor.getString(15);
            int goal_state = listCursor.getInt(16);
            int goal_order = listCursor.getInt(17);
            String create_date = listCursor.getString(18);
            String delete_date = listCursor.getString(19);

            GoalData goalData = new GoalData();
            goalData.goal_id = goal_id;
            goalData.category_id = category_id;
            goalData.title = title;
            goalData.goal_color = goal_color;
            goalData.goal_type = goal_type;
            goalData.goal_repeat = goal_repeat;
            goalData.goal_complete = goal_complete;
            goalData.indecr = indecr;
            goalData.start_num = start_num;
            goalData.goal_num = goal_num;
            goalData.weekday = weekday;
            goalData.goal_unit = goal_unit;
            goalData.start_date = start_date;
            goalData.end_date = end_date;
            goalData.alarm_flag = alarm_flag;
            goalData.alarm_time = alarm_time;
            goalData.goal_state = goal_state;
            goalData.goal_order = goal_order;
            goalData.create_date = create_date;
            goalData.delete_date = delete_date;

            goalListAdapter.addData(goalData);
        }

        listCursor.close();

        goalListAdapter.notifyDataSetChanged();

        // The count is a whole number shown with grouping, so 1234 becomes "1,234" and the
        // fractional part of the pattern never appears.
        DecimalFormat formatter = new DecimalFormat("###,###.##");
        String result = formatter.format(goalListAdapter.getItemCount());

        textCompleteNum.setText(result);

        // The guide text also serves as the empty-list message, shown only when no completed goal
        // was loaded.
        if(goalListAdapter.getItemCount() == 0) {
            textGuide.setVisibility(View.VISIBLE);

        } else {
            textGuide.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        // A cancelled or failed child screen leaves the list as it is and does not change
        // is_refresh.
        if(resultCode != Activity.RESULT_OK) {
            return;
        }

        switch(requestCode) {
            case Definition.REQ_POPUP_CATEGORY_SELECT:
            case Definition.REQ_GOAL_ADD_ACTIVITY:
                //카테고리 선택, 목표 생성이 있는 경우
                is_refresh = true;
                refreshData();
                break;
            case Definition.REQ_DONE_DETAILS_ACTIVITY:
                //상세화면에 있는 경우
                int code = data.getIntExtra(DONE_MENU_RESULT, 0);

                switch(code) {
                    case DONE_REFRESH:
                    // A delete on the detail screen is handled the same as a refresh.
                    case DoneDetailActivity.GOAL_DELETE:
                        is_refresh = true;
                        refreshData();
                        break;
                    case DONE_EDIT:
                        is_refresh = true;
                        //목표 만들기 화면
                        moveToActivityForResult(GoalAddActivity.class, Definition.REQ_GOAL_ADD_ACTIVITY);
                        break;
                }
                break;
        }
    }

}
