/*
 * Shows the per-round record of the goal held in the static DataManager.goalData: a summary line
 * with the summed progress, and a list with one row per round, each marked by how far it got.
 * onCreate binds the views and listeners, then fills the summary (setGoalData) and the list
 * (loadDoneData). The complete button, and the menu and confirm popups answered in
 * onActivityResult, change goalData and the database together and then redraw both parts. Leaving
 * returns a refresh, edit or delete code to the caller under GOAL_DETAIL_MENU_RESULT.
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
import com.h2m.goal.container.list.DoneDetailListAdapter;
import com.h2m.goal.container.listener.GoalClickListener;
import com.h2m.goal.manager.DataManager;
import com.h2m.goal.manager.Definition;
import com.h2m.goal.manager.RecycleUtils;
import com.h2m.goal.model.Common.DoneData;
import com.h2m.goal.view.popup.PopupDoneMenu;
import com.h2m.goal.view.popup.PopupSelection;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DoneDetailActivity extends BaseActivity {

    /**
     * Key of the int extra handed back to the caller; exitDone sends GOAL_REFRESH, menu choice 0
     * sends GOAL_EDIT, and a confirmed delete sends GOAL_DELETE.
     */
    public static final String GOAL_DETAIL_MENU_RESULT = "GoalDetailMenuResult";
    public static final int GOAL_REFRESH = 0;
    public static final int GOAL_EDIT = 1;
    public static final int GOAL_DELETE = 2;
    // 메뉴 결과값, 0 리프레시, 1 목표수정, 2 목표 삭제

    TextView textTitle;
    TextView textProgressLabel, textProgress, textRecord, textState;
    TextView textRepeatLabel;

    Button btnBack, btnMenu, btnRepeat, btnComplete;

    RecyclerView listDetail;
    DoneDetailListAdapter doneDetailListAdapter;
    LinearLayoutManager linearLayoutManager;

    /**
     * Starts true, and every shown handler that changes data sets it to true again, so exitDone
     * takes its RESULT_OK branch.
     */
    boolean is_refresh = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_done_details);

        // When the "lockscreen_front" preference is on, the window is flagged so it can show over
        // the lock screen and dismiss it.
        boolean locked = MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen_front", false);
        if(locked) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        // initView must run first because the later calls use the views it binds; setGoalData and
        // loadDoneData read DataManager.goalData, so the caller must have set it before starting
        // this screen.
        initView();
        setBtnClickListener();
        setGoalData();
        loadDoneData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Walks the whole view tree from the decor view and recycles it, then asks for a garbage
        // collection.
        RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
    }

    private void initView() {
        textTitle = findViewById(R.id.textTitle);

        textProgressLabel = findViewById(R.id.textProgressLabel);
        textProgress = findViewById(R.id.textProgress);

        textRepeatLabel = findViewById(R.id.textRepeatLabel);
        textRecord = findViewById(R.id.textRecord);
        textState = findViewById(R.id.textState);

        btnMenu = findViewById(R.id.btnMenu);
        btnRepeat = findViewById(R.id.btnRepeat);
        btnComplete = findViewById(R.id.btnComplete);

        MApp.getMAppContext().setNormalFontToView(textTitle, textProgressLabel, textProgress, textRepeatLabel, textRecord, textState, btnRepeat, btnComplete);

        btnBack = findViewById(R.id.btnBack);

        listDetail = findViewById(R.id.listDetail);
        linearLayoutManager = new LinearLayoutManager(this);
        listDetail.setLayoutManager(linearLayoutManager);
        doneDetailListAdapter = new DoneDetailListAdapter(this, new GoalClickListener() {
            @Override
            public void onItemClick(int pos) {
                // A row's done_id is its round number (index + 1); it goes into the static
                // DataManager.selected_repeat, where the opened screen can read it.
                DataManager.selected_repeat = doneDetailListAdapter.getItem(pos).done_id;
                moveToActivityForResult(NoActionDetailsActivity.class, Definition.REQ_GOAL_DETAILS_ACTIVITY);
            }

            // Completing or undoing from a row does nothing on this screen.
            @Override
            public void onItemComplete(int pos) {

            }

            @Override
            public void onItemUndo(int pos) {

            }
        });
        listDetail.setAdapter(doneDetailListAdapter);
    }

    private void setBtnClickListener() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDone();
            }
        });

        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts a new round: the old round count becomes the completed count and the
                // round count goes up by one. With repeat 3 and complete 3, the result is repeat 4
                // and complete 3, so setGoalData then sees an unfinished round and hides this
                // button.
                is_refresh = true;
                int complete = DataManager.goalData.goal_repeat; //현재 완료횟수(대결횟수) - 지난 목표
                DataManager.goalData.goal_repeat += 1; //대결횟수 1 증가
                MApp.getMAppContext().getDatabase().updateGoal(DataManager.goalData.goal_id, -1, DataManager.goalData.goal_repeat, complete, null, -1, -1, -1, -1, -1, null, null, null, null, -1, null, -1, null, null);
                setGoalData();
                loadDoneData();
            }
        });

        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // REQ_POPUP_GOAL_MENU is handled in onActivityResult by reading "PopupMenuResult".
                moveToActivityForResult(PopupDoneMenu.class, Definition.REQ_POPUP_GOAL_MENU);
            }
        });
    }

    public void setGoalData() {
        // Equal counts mean every round is finished, so the complete button is shown to start
        // another; fewer completed rounds mean the current one is still running. If complete ever
        // exceeds repeat, neither branch runs, and the button keeps its old text and visibility.
        if(DataManager.goalData.goal_complete == DataManager.goalData.goal_repeat) {
            //전체 완료
            String s = DataManager.goalData.goal_repeat + getString(R.string.goal_details_complete_unit);

            String language = Locale.getDefault().getLanguage();
            // For Vietnamese the unit comes before the number, so 3 rounds reads as unit, a space,
            // then 3, instead of 3 followed by the unit.
            if(language.contentEquals("vi")) {
                s = getString(R.string.goal_details_complete_unit) + " " + DataManager.goalData.goal_repeat;
            }

            btnRepeat.setText(s);

            btnComplete.setVisibility(View.VISIBLE);
        } else if(DataManager.goalData.goal_complete < DataManager.goalData.goal_repeat) {
            //아직 완료 안함
            String s = DataManager.goalData.goal_repeat + getString(R.string.goal_details_ing_unit);

            String language = Locale.getDefault().getLanguage();
            if(language.contentEquals("vi")) {
                s = getString(R.string.goal_details_ing_unit) + " " + DataManager.goalData.goal_repeat;
            }

            btnRepeat.setText(s);

            btnComplete.setVisibility(View.GONE);
        }

        textTitle.setText(DataManager.goalData.title);

        float progress = 0;
        // Sums the stored progress of rounds 1 through goal_repeat; with no rounds the total stays
        // 0 and prints with no sign.
        for(int i=0; i<DataManager.goalData.goal_repeat; i++) {
            progress += MApp.getMAppContext().getDatabase().getProgressForGoal(DataManager.goalData.goal_id, i+1);
        }

        // The sign is shown as a separate "- " or "+ " prefix before the absolute value. For
        // example, -1234.5 becomes "- 1,234.5" plus the unit, with grouping and at most two
        // decimals.
        if(DataManager.goalData.goal_type == Definition.GOAL_TYPE_NUM) {
            DecimalFormat formatter = new DecimalFormat("###,###.##");
            String prefix;
            if(progress < 0) {
                progress *= -1;
                prefix = "- ";
            } else if(progress > 0) {
                prefix = "+ ";
            } else {
                prefix = "";
            }

            textProgress.setText(prefix+formatter.format(progress)+DataManager.goalData.goal_unit);
        } else if(DataManager.goalData.goal_type == Definition.GOAL_TYPE_COUNT) {
            DecimalFormat formatter = new DecimalFormat("###,###");
            String prefix;
            // The cast truncates toward zero before the sign test, so a sum of -0.4 prints as "0"
            // with no sign.
            int p = (int)progress;
            if(p < 0) {
                p *= -1;
                prefix = "- ";
            } else if(p > 0) {
                prefix = "+ ";
            } else {
                prefix = "";
            }

            textProgress.setText(prefix+formatter.format(p)+DataManager.goalData.goal_unit);
        } else if(DataManager.goalData.goal_type == Definition.GOAL_TYPE_TIME) { //시간일 경우
            String text;
            // The summed value is read as minutes, and the goal's unit string picks between
            // minutes only, hours plus minutes, or days, hours and minutes.
            int p = (int)progress;
            if(progress < 0) {
                text = "- ";
                p = p * -1;
            } else if(progress > 0) {
                text = "+ ";
            } else {
                text = "";
            }

            if(DataManager.goalData.goal_unit.contentEquals(getString(R.string.goal_add_goal_type_time_unit_min))) {
                text += p + getString(R.string.goal_add_goal_type_time_unit_min);
            } else if(DataManager.goalData.goal_unit.contentEquals(getString(R.string.goal_add_goal_type_time_unit_hour))) {
                // For example, 135 gives "2" hours and "15" minutes; any part that is zero is left
                // out.
                int hour = p /60;
                int min = p % 60;
                if(hour > 0) {
                    text += hour + getString(R.string.goal_add_goal_type_time_unit_hour) + " ";
                }
                if(min > 0) {
                    text += min + getString(R.string.goal_add_goal_type_time_unit_min);
                }
            } else {
                // For example, 1500 gives 1 day and 1 hour (60 / 60), with the zero minutes left
                // out.
                int day = p/1440;
                int hour = (p%1440)/60;
                int min = p%60;

                if(day > 0) {
                    text += day+getString(R.string.goal_add_goal_type_time_unit_day)+" ";
                }
                if(hour > 0) {
                    text += hour+getString(R.string.goal_add_goal_type_time_unit_hour)+" ";
                }
                if(min > 0) {
                    text += min+getString(R.string.goal_add_goal_type_time_unit_min);
                }
            }

            textProgress.setText(text);
        } else {
            // Any other type prints like type 1, as a grouped whole number.
            DecimalFormat formatter = new DecimalFormat("###,###");
            String prefix;
            int p = (int)progress;
            if(p < 0) {
                p *= -1;
                prefix = "- ";
            } else if(p > 0) {
                prefix = "+ ";
            } else {
                prefix = "";
            }

            textProgress.setText(prefix+formatter.format(p)+DataManager.goalData.goal_unit);
        }
    }

    public void loadDoneData() {
        // Rebuilds the list from scratch: one DoneData per round from 1 to goal_repeat, then a
        // single change notice at the end.
        doneDetailListAdapter.clear();

        for(int i=0; i<DataManager.goalData.goal_repeat; i++) {
            DoneData doneData = new DoneData();
            doneData.done_id = i+1;
            doneData.progress = MApp.getMAppContext().getDatabase().getProgressForGoal(DataManager.goalData.goal_id, i+1);
            doneData.goal_unit = DataManager.goalData.goal_unit;

            // Column 0 of the cursor is the round's start date and column 1 its end date; the
            // cursor is closed right after reading, and a null cursor leaves both dates empty.
            Cursor c = MApp.getMAppContext().getDatabase().getCompleteDate(DataManager.goalData.goal_id, i+1);
            if(c != null) {
                c.moveToFirst();

                String start = c.getString(0);
                String end = c.getString(1);
                c.close();

                doneData.start_date = start;
                doneData.end_date = end;
            } else {
                doneData.start_date = "";
                doneData.end_date = "";
            }

            // Only rounds up to goal_complete are judged; later ones get state 2.
            if(i+1 <= DataManager.goalData.goal_complete) {
                //완료 단계
                float total = DataManager.goalData.goal_num - DataManager.goalData.start_num;
                float progress = doneData.progress;

                // Time rounds are summed in minutes, so start and goal are scaled from the goal's unit.
                if(DataManager.goalData.goal_type == Definition.GOAL_TYPE_TIME) {
                    if(DataManager.goalData.goal_unit.contentEquals(getString(R.string.goal_add_goal_type_time_unit_hour))) {
                        total *= 60;
                    } else if(!DataManager.goalData.goal_unit.contentEquals(getString(R.string.goal_add_goal_type_time_unit_min))) {
                        total *= 60 * 24;
                    }
                }

                if(progress < 0) {
                    progress *= -1;
                }

                if(total < 0) {
                    total *= -1;
                }

                if(DataManager.goalData.goal_type == Definition.GOAL_TYPE_CALENDAR) {
                    // 유형 2는 항상 성공
                    doneData.state = 1;
                } else if(total == 0) {
                    //단순 반복형
                    if(progress < 1) {
                        doneData.state = 0;
                    } else {
                        doneData.state = 1;
                    }
                } else {
                    //나머지
                    if(progress < total) {
                        doneData.state = 0;
                    } else {
                        doneData.state = 1;
                    }
                }
            } else {
                //미완료 단계
                doneData.state = 2;
            }

            doneDetailListAdapter.addData(doneData);
        }

        doneDetailListAdapter.notifyDataSetChanged();
    }

    public void exitDone() {
        // Both the back button and the back key end here, so the caller always gets a result set
        // before finish.
        if(is_refresh) {
            Intent intent = new Intent();
            intent.putExtra(GOAL_DETAIL_MENU_RESULT, GOAL_REFRESH);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }

        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including those from the menu and delete results, closes with the fade-out
        // animation and no enter animation.
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handling the back key here routes it through exitDone, so the result code is set; all
        // other keys go to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            exitDone();

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void moveToActivityForResult(Class c, int code) {
        Intent intent = new Intent(this, c);
        // SINGLE_TOP together with CLEAR_TOP reuses the target if it is already on top of the
        // stack, instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, code);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * Opens a yes/no popup with the given texts; its answer comes back in onActivityResult as the
     * boolean "PopupSelectResult" under the given request code.
     */
    public void moveToPopupActivity(String title, String content, String first, String second, int code) {
        Intent intent = new Intent(this, PopupSelection.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("PopupTitle", title);
        intent.putExtra("PopupMessage", content);
        intent.putExtra("PopupFirstButton", first);
        intent.putExtra("PopupSecondButton", second);
        startActivityForResult(intent, code);
        overridePendingTransition(R.anim.fade_in, 0);
    }

    @Override
    protected void onActivityResult(int code, int result, Intent intent) {
        // Cancelled or failed results are ignored entirely.
        if(result == RESULT_OK) {
            Intent i;

            switch (code) {
                case Definition.REQ_POPUP_GOAL_MENU:
                    //메뉴
                    int popupResult = intent.getIntExtra("PopupMenuResult", 0);

                    switch (popupResult) {
                        case PopupDoneMenu.POPUP_EDIT:
                            i = new Intent();
                            // Edit is left to the caller: this screen returns GOAL_EDIT and
                            // closes.
                            i.putExtra(GOAL_DETAIL_MENU_RESULT, GOAL_EDIT);
                            setResult(RESULT_OK, i);

                            finish();
                            break;

                        case PopupDoneMenu.POPUP_DELETE:
                            moveToPopupActivity(getString(R.string.goal_menu_delete), getString(R.string.goal_menu_delete_warning), getString(R.string.yes), getString(R.string.no), Definition.REQ_POPUP_GOAL_DELETE_TOTAL);
                            break;

                        case PopupDoneMenu.POPUP_COMPLETE:
                            //완료하기
                            is_refresh = true;
                            // Marks the current round as finished by setting the completed count
                            // to the round count, both in memory and in the database.
                            DataManager.goalData.goal_complete = DataManager.goalData.goal_repeat;
                            MApp.getMAppContext().getDatabase().updateGoal(DataManager.goalData.goal_id, -1, -1, DataManager.goalData.goal_repeat, null, -1, -1, -1, -1, -1, null, null, null, null, -1, null, -1, null, null);
                            loadDoneData();
                            setGoalData();
                            break;

                        case PopupDoneMenu.POPUP_CANCEL_COMPLETE:
                            //완료 취소하기

                            if(DataManager.goalData.goal_repeat == 1) {
                                Toast.makeText(this, getString(R.string.goal_menu_delete_this_failed), Toast.LENGTH_SHORT).show();
                            } else {
                                moveToPopupActivity(getString(R.string.goal_menu_delete_this), getString(R.string.goal_menu_delete_this_warning), getString(R.string.yes), getString(R.string.no), Definition.REQ_POPUP_GOAL_DELETE_THIS);
                            }
                            break;

                        case PopupDoneMenu.POPUP_RESET:
                            //완료 정보 초기화
                            is_refresh = true;

                            // Resets the current round: if it counted as completed, the completed
                            // count drops by one, and its completion records are deleted while the
                            // round count stays the same. With repeat 3 and complete 3, this gives
                            // complete 2, so the complete button is hidden.
                            if(DataManager.goalData.goal_repeat == DataManager.goalData.goal_complete) {
                                DataManager.goalData.goal_complete--;
                            }

                            MApp.getMAppContext().getDatabase().deleteAllComplete(DataManager.goalData.goal_id, DataManager.goalData.goal_repeat);
                            MApp.getMAppContext().getDatabase().updateGoal(DataManager.goalData.goal_id, -1, -1, DataManager.goalData.goal_complete, null, -1, -1, -1, -1, -1, null, null, null, null, -1, null, -1, null, null);

                            loadDoneData();
                            setGoalData();
                            break;
                    }

                    break;

                case Definition.REQ_POPUP_GOAL_DELETE_TOTAL:
                    // 목표 삭제
                    is_refresh = true;

                    // A missing answer defaults to true and is treated as yes.
                    boolean deleteResult = intent.getBooleanExtra("PopupSelectResult", true);

                    if(deleteResult) {
                        // 삭제하는 것으로 완료, 뒤로 가기
                        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
                        MApp.getMAppContext().getDatabase().deleteGoal(DataManager.goalData.goal_id, time);
                        Toast.makeText(this, getString(R.string.goal_menu_delete_complete), Toast.LENGTH_SHORT).show();

                        i = new Intent();
                        i.putExtra(GOAL_DETAIL_MENU_RESULT, GOAL_DELETE);
                        setResult(RESULT_OK, i);

                        finish();
                    }
                    break;

                case Definition.REQ_POPUP_GOAL_DELETE_THIS:
                    // 전체 목표 완료 취소하기
                    is_refresh = true;

                    boolean deleteOneResult = intent.getBooleanExtra("PopupSelectResult", true);

                    if(deleteOneResult) {
                        // Deletes the current round's records, then drops the round count and sets
                        // the completed count to it, so the previous round reads as finished. For
                        // example, repeat 3 becomes repeat 2 and complete 2, and the complete
                        // button shows again.
                        MApp.getMAppContext().getDatabase().deleteAllComplete(DataManager.goalData.goal_id, DataManager.goalData.goal_repeat);
                        DataManager.goalData.goal_repeat -= 1;
                        DataManager.goalData.goal_complete = DataManager.goalData.goal_repeat;
                        MApp.getMAppContext().getDatabase().updateGoal(DataManager.goalData.goal_id, -1, DataManager.goalData.goal_repeat, DataManager.goalData.goal_repeat, null, -1, -1, -1, -1, -1, null, null, null, null, -1, null, -1, null, null);

                        loadDoneData();
                        setGoalData();
                        Toast.makeText(this, getString(R.string.goal_menu_delete_complete), Toast.LENGTH_SHORT).show();
                    }
                    break;

                case Definition.REQ_POPUP_CATEGORY_SELECT:
                    // Only the list is reloaded here; the summary from setGoalData is not
                    // refreshed.
                    is_refresh = true;
                    loadDoneData();
                    break;
            }
        }
    }
}
