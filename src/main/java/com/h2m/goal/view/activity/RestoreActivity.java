/*
 * Shows the goals that were deleted and whose category state is 1, and lets the user restore one
 * with a tap or erase all of them after a confirmation popup. onCreate binds the views, sets the
 * buttons and then fills the list through loadGoalData. A tap on a row restores the goal in the
 * database and drops it from the adapter. The delete button opens PopupSelection, and
 * onActivityResult with REQ_POPUP_DELETE wipes every listed goal and reloads the list. The
 * is_refresh flag is shared by these paths, and exitRestore turns it into RESULT_OK or
 * RESULT_CANCELED for the caller.
 */
package com.h2m.goal.view.activity;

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
import com.h2m.goal.container.list.RestoreListAdapter;
import com.h2m.goal.container.listener.MainListClickListener;
import com.h2m.goal.manager.Definition;
import com.h2m.goal.manager.RecycleUtils;
import com.h2m.goal.model.Common.GoalData;
import com.h2m.goal.view.popup.PopupSelection;

public class RestoreActivity extends BaseActivity {

    // Components
    Button  btnBack, btnDelete;
    TextView textTitle, textGuide;
    /**
     * Shows the deleted goals. It is filled only through restoreListAdapter, which loadGoalData
     * clears and rebuilds.
     */
    RecyclerView        listMemo;
    LinearLayoutManager linearLayoutManager;

    // List
    RestoreListAdapter restoreListAdapter;

    // For refresh main
    boolean is_refresh = false;
    
    
    // Init views
    private void initView() {

        btnBack = findViewById(R.id.btnBack);
        btnDelete = findViewById(R.id.btnDelete);
        textTitle = findViewById(R.id.textTitle);
        textGuide = findViewById(R.id.textGuide);

        MApp.getMAppContext().setNormalFontToView(textTitle, btnDelete, textGuide);

        listMemo = findViewById(R.id.listMemo);
        linearLayoutManager = new LinearLayoutManager(this);
        listMemo.setLayoutManager(linearLayoutManager);
        // Each tap restores the goal at that position, but only if its category state is still 1.
        // Otherwise the tap returns without a change or a toast. The restored row is removed from
        // the adapter, and the empty guide is shown once the list is empty.
        restoreListAdapter = new RestoreListAdapter(this, new MainListClickListener() {
            @Override
            public void onItemClick(final int position, View v) {

                // This is set before the category check. So even a tap that restores nothing makes
                // exitRestore report RESULT_OK.
                is_refresh = true;

                // Get goal
                GoalData goalData = restoreListAdapter.getItem(position);

                // Check category
                if(MApp.getMAppContext().getDatabase().getCategoryState(goalData.category_id) != 1) return;

                // Restore goal
                MApp.getMAppContext().getDatabase().restoreGoal(goalData.goal_id, 1);

                // Remove the item from the adapter
                restoreListAdapter.delData(goalData);

                // Notify the adapter that the item has been removed
                restoreListAdapter.notifyDataSetChanged();

                // Show guide
                if (restoreListAdapter.getItemCount() == 0) { textGuide.setVisibility(View.VISIBLE); }
                else { textGuide.setVisibility(View.GONE); }

                // Show toast
                Toast.makeText(RestoreActivity.this, getString(R.string.restore_complete), Toast.LENGTH_SHORT).show();

            }
        });
        // The adapter is attached while it is still empty. onCreate calls loadGoalData after
        // initView, and that call fills it.
        listMemo.setAdapter(restoreListAdapter);

    }
    
    
    // Set button Listener
    private void setBtnClickListener() {
        
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The top back button and the hardware back key both go through exitRestore, so
                // the result code is always set before the screen closes.
                exitRestore();
            }
        });

        // Delete all button listener
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This is set before the popup opens. If the user then picks Close, the caller is
                // still told to refresh.
                is_refresh = true;

                // Show popup
                moveToPopupActivity(getString(R.string.restore_delete), getString(R.string.restore_delete_guide), getString(R.string.ok), getString(R.string.close), Definition.REQ_POPUP_DELETE);

            }
        });
        
    }

    // Exit restore page
    public void exitRestore() {

        // Refresh list
        if(is_refresh) { setResult(RESULT_OK); }
        else { setResult(RESULT_CANCELED); }

        // The result must be set before finish, which it is here, or the caller would not receive
        // it.
        finish();

    }

    // Finish
    @Override
    public void finish() {

        super.finish();

        // Called after super.finish, this swaps the default close animation for a fade out, with
        // no enter animation (0).
        overridePendingTransition(0, R.anim.fade_out);

    }

    // Load deleted goals
    public void loadGoalData() {

        // Clear
        restoreListAdapter.clear();

        // Fetch deleted goals
        Cursor cursor = MApp.getMAppContext().getDatabase().fetchDeletedGoals();

        // The cursor starts before the first row, so the first moveToNext lands on row 0. Looping
        // count times visits each row once, and an empty cursor skips the loop.
        int count = cursor.getCount();
        for(int i=0; i<count; i++) {

            cursor.moveToNext();

            // The columns are read by fixed position 0 to 19. This order has to match the column
            // order returned by fetchDeletedGoals.
            int goal_id = cursor.getInt(0);
            int category_id = cursor.getInt(1);
            String title = cursor.getString(2);
            int goal_color = cursor.getInt(3);
            int goal_type = cursor.getInt(4);
            int goal_repeat = cursor.getInt(5);
            int goal_complete = cursor.getInt(6);
            int indecr = cursor.getInt(7);
            float start_num = cursor.getFloat(8);
            float goal_num = cursor.getFloat(9);
            String weekday = cursor.getString(10);
            String goal_unit = cursor.getString(11);
            String start_date = cursor.getString(12);
            String end_date = cursor.getString(13);
            int alarm_flag = cursor.getInt(14);
            String alarm_time = cursor.getString(15);
            int goal_state = cursor.getInt(16);
            int goal_order = cursor.getInt(17);
            String create_date = cursor.getString(18);
            String delete_date = cursor.getString(19);

            // Each row is copied field by field into a new GoalData for the adapter.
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
            goalData.goal_num= goal_num;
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

            // Check category
            if(MApp.getMAppContext().getDatabase().getCategoryState(category_id) != 1) continue;
            
            // Only goals whose category state is 1 reach this line. Goals in other categories are
            // skipped by the continue above, so they never appear and cannot be erased from this
            // screen.
            restoreListAdapter.addData(goalData);

        }

        // The cursor is closed only after every row has been read.
        cursor.close();

        // Notify adapter
        restoreListAdapter.notifyDataSetChanged();
        
        // Show guide
        if (restoreListAdapter.getItemCount() == 0) { textGuide.setVisibility(View.VISIBLE); }
        else { textGuide.setVisibility(View.GONE); }

    }

    // Move to popup activity
    public void moveToPopupActivity(String title, String message, String btnFirst, String btnSecond, int requestCode) {

        Intent intent = new Intent(this, PopupSelection.class);
        // SINGLE_TOP with CLEAR_TOP reuses a PopupSelection already on the stack instead of
        // opening a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", message);
        intent.putExtra("PopupFirstButton", btnFirst);
        intent.putExtra("PopupSecondButton", btnSecond);
        // The choice comes back in onActivityResult with this requestCode, which the delete path
        // checks for REQ_POPUP_DELETE.
        startActivityForResult(intent, requestCode);
        // This fades the popup in over this screen.
        overridePendingTransition(R.anim.fade_in, 0);

    }

    // Receive selection from popup activity
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK with REQ_POPUP_DELETE does anything. Cancel and other codes fall through
        // unchanged.
        switch (resultCode) {

            case RESULT_OK:
                // A missing PopupSelectResult extra defaults to true, so it counts as the first
                // (OK) button.
                if (requestCode == Definition.REQ_POPUP_DELETE) {

                    // Get select button
                    boolean select_button = data.getBooleanExtra("PopupSelectResult", true);

                    // First
                    if (select_button) {

                        // Only database rows are deleted inside this loop, and the adapter is not
                        // changed. So getItemCount and the indices stay stable, and loadGoalData
                        // rebuilds the list afterwards.
                        for(int i=0; i<restoreListAdapter.getItemCount(); i++) {

                            // Get goal
                            GoalData goalData = restoreListAdapter.getItem(i);

                            // Delete all completes
                            for(int j=0; j<goalData.goal_repeat; j++) {
                                // The complete records are removed once per repeat index, from 1
                                // up to goal_repeat. For example, a goal_repeat of 3 gives calls
                                // with 1, 2 and 3, and a goal_repeat of 0 makes no call.
                                MApp.getMAppContext().getDatabase().deleteAllComplete(goalData.goal_id, j+1);
                            }

                            // Delete goal
                            MApp.getMAppContext().getDatabase().deleteGoalCompletely(goalData.goal_id);

                        }

                        // Refresh goal
                        loadGoalData();

                    }

                }
                // Other request codes with RESULT_OK are ignored.
                break;
            // Cancel leaves the list and the database unchanged.
            case RESULT_CANCELED:
                break;

        }
    }

    // Oncraete
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // When the lockscreen_front preference is on, this screen may show above the lock screen
        // and dismiss the keyguard.
        if(MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_front", false)) getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED|WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // The layout must be inflated before initView, because findViewById needs it.
        setContentView(R.layout.activity_restore);

        // Init views
        initView();

        // Set button listener
        setBtnClickListener();

        // Load deleted goals
        loadGoalData();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Runs after super.onDestroy and walks the whole view tree from the decor view through
        // RecycleUtils.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the press of the back key is handled. It is consumed by returning true, so the
        // default back handling, which would skip setting the result, does not run.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    exitRestore();
                    return true;
            }
        }

        // All other keys keep their default handling.
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onResume() {
        // Adds nothing beyond the default resume.
        super.onResume();
    }


}
