/*
 * The detail screen of a running goal (REQ_GOAL_DETAILS_ACTIVITY from MainActivity, FirstscreenActivity and the
 * widget's goal row). It is NoActionDetailsActivity's screen for the goal's current round with the
 * add, check, complete and menu buttons shown and joined: records are added, cancelled and edited
 * through the record popups, the round is finished through PopupComplete / PopupFailed, and
 * PopupGoalMenu deletes the goal, deletes this round or restarts it. Every change is written with
 * DBManager and sets is_refresh, so exitDetails returns RESULT_OK.
 */
package com.h2m.goal.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.h2m.goal.MApp;
import com.h2m.goal.R;
import com.h2m.goal.container.listener.MainListClickListener;
import com.h2m.goal.manager.DBManager;
import com.h2m.goal.manager.DataManager;
import com.h2m.goal.manager.Definition;
import com.h2m.goal.model.Common.CheckData;
import com.h2m.goal.model.Common.DayData;
import com.h2m.goal.model.Common.GoalData;
import com.h2m.goal.view.popup.PopupAddCancel;
import com.h2m.goal.view.popup.PopupAddCheck;
import com.h2m.goal.view.popup.PopupAddCount;
import com.h2m.goal.view.popup.PopupAddNum;
import com.h2m.goal.view.popup.PopupAddTime;
import com.h2m.goal.view.popup.PopupComplete;
import com.h2m.goal.view.popup.PopupFailed;
import com.h2m.goal.view.popup.PopupGoalMenu;
import com.h2m.goal.view.popup.PopupSelection;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Works on the goal held in the static DataManager.goalData and on the round in
 * DataManager.selected_repeat. It changes goal_repeat and goal_complete on that same object, so
 * the new values are already on it when the screen exits.
 */
public class GoalDetailsActivity extends NoActionDetailsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 현재 회차의 상세 화면 (super.onCreate reads selected_repeat)
        DataManager.selected_repeat = DataManager.goalData.goal_repeat;
        super.onCreate(savedInstanceState);

        // The menu and complete buttons are made visible only on this current-round screen. The
        // add button appears only for number and time goals, whose records carry a typed amount.
        // Count, check and calendar goals add through the grid, the check button and the calendar
        // cells.
        btnMenu.setVisibility(View.VISIBLE);
        btnComplete.setVisibility(View.VISIBLE);
        if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_NUM || DataManager.goalData.goal_type == Definition.GOAL_TYPE_TIME)
            btnAdd.setVisibility(View.VISIBLE);

        setActionListener();
    }

    /**
     * Joins the buttons and replaces the read-only list listeners. The holders are created at the
     * first layout, after onCreate, so they all get these listeners.
     */
    private void setActionListener() {
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks the popup by type; any other type would do nothing, though the button is
                // shown only for these two.
                if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_NUM)
                    moveToPopup(PopupAddNum.class, Definition.REQ_POPUP_ADD_NUM, false, null);
                else if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_TIME)
                    moveToPopup(PopupAddTime.class, Definition.REQ_POPUP_ADD_TIME, false, null);
            }
        });

        // 체크형: checked when the round's progress is above 0
        btnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // is_complete picks the pair. A checked round offers cancel, written as a -1
                // record under REQ_POPUP_CANCEL, and an unchecked one offers a check that writes
                // +1.
                if (is_complete)
                    moveToPopup(PopupAddCancel.class, Definition.REQ_POPUP_CANCEL, false, null);
                else
                    moveToPopup(PopupAddCheck.class, Definition.REQ_POPUP_ADD_CHECK, false, null);
            }
        });

        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calendar goals always get PopupComplete; other types get it only once
                // is_complete holds, and PopupFailed otherwise. Both share REQ_POPUP_COMPLETE, so
                // the result handler does not tell them apart.
                if (is_complete || DataManager.goalData.goal_type == Definition.GOAL_TYPE_CALENDAR)
                    moveToPopup(PopupComplete.class, Definition.REQ_POPUP_COMPLETE, false, null);
                else
                    moveToPopup(PopupFailed.class, Definition.REQ_POPUP_COMPLETE, false, null);
            }
        });

        btnMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToPopup(PopupGoalMenu.class, Definition.REQ_POPUP_GOAL_MENU, false, null);
            }
        });

        // 기록 수정
        completeListAdapter.clickListener = new MainListClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // The tapped record is kept in selectedCompleteData because the modify cases in
                // onActivityResult need its complete_id and progress after the popup returns. It
                // is also placed on DataManager.completeData for the popup.
                selectedCompleteData = completeListAdapter.getItem(position);
                DataManager.completeData = selectedCompleteData;
                switch (DataManager.goalData.goal_type) {
                    case Definition.GOAL_TYPE_NUM:
                        moveToPopup(PopupAddNum.class, Definition.REQ_POPUP_MODIFY_NUM, true, null);
                        break;
                    case Definition.GOAL_TYPE_TIME:
                        moveToPopup(PopupAddTime.class, Definition.REQ_POPUP_MODIFY_TIME, true, null);
                        break;
                    case Definition.GOAL_TYPE_COUNT:
                        moveToPopup(PopupAddCount.class, Definition.REQ_POPUP_MODIFY_COUNT, true, null);
                        break;
                    // Check and calendar records, and any type not listed above, are edited
                    // through PopupAddCheck.
                    default:
                        moveToPopup(PopupAddCheck.class, Definition.REQ_POPUP_MODIFY_CHECK, true, null);
                        break;
                }
            }
        };

        // 횟수형: the current cell adds one, a done cell cancels one
        if (checkListAdapter != null) {
            checkListAdapter.clickListener = new MainListClickListener() {
                @Override
                public void onItemClick(int position, View view) {
                    CheckData data = checkListAdapter.getItem(position);
                    // A check_state other than 2 or 1 falls through and opens nothing.
                    if (data.check_state == 2)
                        moveToPopup(PopupAddCount.class, Definition.REQ_POPUP_ADD_COUNT, false, null);
                    else if (data.check_state == 1)
                        moveToPopup(PopupAddCancel.class, Definition.REQ_POPUP_CANCEL, false, null);
                }
            };
        }

        // 달력형: a done day cancels, a past or present day adds
        if (calendarAdapter != null) {
            calendarAdapter.clickListener = new MainListClickListener() {
                @Override
                public void onItemClick(int position, View view) {
                    DayData data = calendarAdapter.getItem(position);
                    // Cells in state -1 return here, before data.day is parsed as a number.
                    if (data.state == -1)
                        return;

                    // Calendar.getInstance starts from now, so the result takes the shown page's
                    // year and month, the tapped day and the current clock time. For example, day
                    // "7" tapped at 14:05:30 gives the 7th of that page's month at 14:05:30.
                    Calendar selected = Calendar.getInstance();
                    selected.set(baseCalendar.calendar.get(Calendar.YEAR), baseCalendar.calendar.get(Calendar.MONTH), Integer.parseInt(data.day));
                    String selected_date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(selected.getTime());

                    // A day in state 3 cancels regardless of is_future; other days open the check
                    // popup only when they are not in the future, and future days do nothing.
                    if (data.state == 3)
                        moveToPopup(PopupAddCancel.class, Definition.REQ_POPUP_CANCEL_CALENDAR, false, selected_date);
                    else if (!data.is_future)
                        moveToPopup(PopupAddCheck.class, Definition.REQ_POPUP_ADD_CALENDAR, false, selected_date);
                }
            };
        }
    }

    /**
     * Opens a popup with the fade-in animation; "ModifyRecord" and "SelectedDate" are put only
     * when given.
     */
    public void moveToPopup(Class c, int code, boolean modify, String selected_date) {
        Intent intent = new Intent(this, c);
        // With SINGLE_TOP and CLEAR_TOP, an instance of the popup already in the task is brought
        // up again rather than stacked a second time.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (modify)
            intent.putExtra(MODIFY_RECORD, true);
        if (selected_date != null)
            intent.putExtra("SelectedDate", selected_date);
        // The request code is the only thing onActivityResult uses to choose how the returned
        // extras are written.
        startActivityForResult(intent, code);
        // The popup fades in with no exit animation, so this screen stays in place behind it.
        overridePendingTransition(R.anim.fade_in, 0);
    }

    /**
     * Opens a two-button popup; the first button returns PopupSelectResult true.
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

    /**
     * Reloads everything after a record change. The check grid goes first because it hides the
     * guide, which loadCompleteData then sets for the shown tab.
     */
    public void refreshDetails() {
        // Set before reloading, so any later exitDetails returns RESULT_OK.
        is_refresh = true;
        if (DataManager.goalData.goal_type == Definition.GOAL_TYPE_COUNT)
            loadCheckData();
        loadCompleteData();
        setGoalData();
    }

    @Override
    protected void onActivityResult(int code, int result, Intent intent) {
        super.onActivityResult(code, result, intent);
        // Cancelled popups and results without data write nothing, and the screen stays as it was.
        if (result != RESULT_OK || intent == null)
            return;

        DBManager db = MApp.getMAppContext().getDatabase();
        GoalData goal = DataManager.goalData;
        // The record popups return their chosen date and memo under these keys, and they are
        // passed straight to the DBManager writes below.
        String date = intent.getStringExtra("PopupResultDate");
        String memo = intent.getStringExtra("PopupResultMemo");
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());

        switch (code) {
            // 기록 추가
            case Definition.REQ_POPUP_ADD_NUM:
                // Number records store the float amount from PopupAddNum for the round being
                // shown.
                db.createComplete(goal.goal_id, DataManager.selected_repeat, intent.getFloatExtra("PopupResultProgress", 0), memo, date);
                refreshDetails();
                break;
            case Definition.REQ_POPUP_ADD_TIME:
                // PopupAddTime returns whole minutes as an int
                db.createComplete(goal.goal_id, DataManager.selected_repeat, intent.getIntExtra("PopupResultProgress", 0), memo, date);
                refreshDetails();
                break;
            case Definition.REQ_POPUP_ADD_COUNT:
                // Each count tap writes one step in the goal's direction: indecr 1 writes +1 and
                // any other indecr writes -1. For example, three taps on a goal with indecr 0
                // write three -1 records.
                db.createComplete(goal.goal_id, DataManager.selected_repeat, goal.indecr == 1 ? 1f : -1f, memo, date);
                refreshDetails();
                break;
            case Definition.REQ_POPUP_ADD_CHECK:
            case Definition.REQ_POPUP_ADD_CALENDAR:
                // Check and calendar adds write the same +1. For calendar goals the date is
                // whatever the popup returns, and the popup was opened with the tapped day as
                // SelectedDate.
                db.createComplete(goal.goal_id, DataManager.selected_repeat, 1f, memo, date);
                refreshDetails();
                break;
            // 취소: a record of the opposite sign
            case Definition.REQ_POPUP_CANCEL:
                // A cancel writes the opposite of the add. Count goals with indecr other than 1
                // cancel with +1 against their -1 adds; every other case, including counting-up
                // count goals and check goals, cancels with -1.
                if (goal.goal_type == Definition.GOAL_TYPE_COUNT && goal.indecr != 1)
                    db.createComplete(goal.goal_id, DataManager.selected_repeat, 1f, memo, date);
                else
                    db.createComplete(goal.goal_id, DataManager.selected_repeat, -1f, memo, date);
                refreshDetails();
                break;
            case Definition.REQ_POPUP_CANCEL_CALENDAR:
                // A calendar cancel writes -1 with the date the popup returns; the popup was
                // opened with the tapped day.
                db.createComplete(goal.goal_id, DataManager.selected_repeat, -1f, memo, date);
                refreshDetails();
                break;

            // 기록 수정
            case Definition.REQ_POPUP_MODIFY_NUM:
                // Edits the record tapped in the list by its complete_id; the new amount, memo and
                // date come from the popup.
                db.updateComplete(selectedCompleteData.complete_id, -1, -1, intent.getFloatExtra("PopupResultProgress", 0), memo, date);
                refreshDetails();
                break;
            case Definition.REQ_POPUP_MODIFY_TIME:
                // Time edits read the amount as an int, as the add case does.
                db.updateComplete(selectedCompleteData.complete_id, -1, -1, intent.getIntExtra("PopupResultProgress", 0), memo, date);
                refreshDetails();
                break;
            case Definition.REQ_POPUP_MODIFY_COUNT:
            case Definition.REQ_POPUP_MODIFY_CHECK:
                // updateComplete always writes Progress, so the old value is passed on
                db.updateComplete(selectedCompleteData.complete_id, -1, -1, selectedCompleteData.progress, memo, date);
                refreshDetails();
                break;

            // 목표 완료: PopupComplete / PopupFailed return true for their second button
            case Definition.REQ_POPUP_COMPLETE:
                // A false or missing PopupSelectResult leaves the goal untouched and the screen
                // open.
                if (intent.getBooleanExtra("PopupSelectResult", false)) {
                    // Making goal_complete equal to goal_repeat marks the current round finished,
                    // and AlarmReceiver posts no reminder for a goal in that state.
                    goal.goal_complete = goal.goal_repeat;
                    db.updateGoal(goal.goal_id, -1, -1, goal.goal_complete, null, -1, -1, -1, -1, -1, null, null, null, null, -1, null, -1, null, now);
                    is_refresh = true;
                    exitDetails();
                }
                break;

            // 메뉴
            case Definition.REQ_POPUP_GOAL_MENU:
                // A missing POPUP_MENU_RESULT reads as -1, which matches no case, so nothing
                // happens.
                switch (intent.getIntExtra(PopupGoalMenu.POPUP_MENU_RESULT, -1)) {
                    case PopupGoalMenu.POPUP_DELETE_FAILED:
                        // Deleting the whole goal needs a yes in PopupSelection, and that answer
                        // comes back under REQ_POPUP_GOAL_DELETE_TOTAL.
                        moveToPopupActivity(getString(R.string.goal_menu_delete), getString(R.string.goal_menu_delete_warning), getString(R.string.yes), getString(R.string.no), Definition.REQ_POPUP_GOAL_DELETE_TOTAL);
                        break;
                    case PopupGoalMenu.POPUP_DELETE_THIS:
                        // Round 1 has no earlier round to fall back to, so deleting it alone is
                        // refused with a toast.
                        if (goal.goal_repeat == 1)
                            Toast.makeText(this, getString(R.string.goal_menu_delete_this_failed), Toast.LENGTH_SHORT).show();
                        else
                            moveToPopupActivity(getString(R.string.goal_menu_delete_this), getString(R.string.goal_menu_delete_this_warning), getString(R.string.yes), getString(R.string.no), Definition.REQ_POPUP_GOAL_DELETE_THIS);
                        break;
                    case PopupGoalMenu.POPUP_RESTART:
                        // 현재 회차 기록 초기화
                        db.deleteAllComplete(goal.goal_id, goal.goal_repeat);
                        refreshDetails();
                        break;
                }
                break;

            case Definition.REQ_POPUP_GOAL_DELETE_TOTAL:
                if (intent.getBooleanExtra("PopupSelectResult", false)) {
                    // The goal is deleted with the current time; the popup's date and memo play no
                    // part here.
                    db.deleteGoal(goal.goal_id, now);
                    Toast.makeText(this, getString(R.string.goal_menu_delete_complete), Toast.LENGTH_SHORT).show();
                    is_refresh = true;
                    exitDetails();
                }
                break;

            case Definition.REQ_POPUP_GOAL_DELETE_THIS:
                if (intent.getBooleanExtra("PopupSelectResult", false)) {
                    // The current round goes away and the previous, finished round is current again.
                    db.deleteAllComplete(goal.goal_id, goal.goal_repeat);
                    // Example: on round 3, that round's records are removed and goal_repeat and
                    // goal_complete both become 2. Round 2 is then the current round and is
                    // already finished.
                    goal.goal_repeat -= 1;
                    goal.goal_complete = goal.goal_repeat;
                    // Saves the lowered round and completion; this call passes null where the
                    // completion case passes now.
                    db.updateGoal(goal.goal_id, -1, goal.goal_repeat, goal.goal_complete, null, -1, -1, -1, -1, -1, null, null, null, null, -1, null, -1, null, null);
                    Toast.makeText(this, getString(R.string.goal_menu_delete_complete), Toast.LENGTH_SHORT).show();
                    is_refresh = true;
                    exitDetails();
                }
                break;
        }
    }
}
