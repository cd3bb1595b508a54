/*
 * Runs GoalDetailsActivity on goals written straight into db. goal makes a category and a goal of
 * a given type, direction, start and target; load reads the row into a GoalData; and details puts
 * that in DataManager.goalData before opening, which is where the screen takes its goal from.
 * Records go through the add, count, check, cancel and time popups with record and the helpers
 * reused from GoalAddActivityTest. The tests then compare round 1's progress in db with the texts
 * the screen shows. The last tests reach the screen from MainActivity and drive its complete,
 * failed and goal-menu popups.
 */
package com.h2m.goal.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;

import com.h2m.goal.R;
import com.h2m.goal.manager.DataManager;
import com.h2m.goal.model.Common.GoalData;
import com.h2m.goal.view.popup.PopupAddCancel;
import com.h2m.goal.view.popup.PopupAddCheck;
import com.h2m.goal.view.popup.PopupAddCount;
import com.h2m.goal.view.popup.PopupAddNum;
import com.h2m.goal.view.popup.PopupAddTime;
import com.h2m.goal.view.popup.PopupComplete;
import com.h2m.goal.view.popup.PopupFailed;
import com.h2m.goal.view.popup.PopupGoalMenu;
import com.h2m.goal.view.popup.PopupMainMenu;
import com.h2m.goal.view.popup.PopupNumberPad;
import com.h2m.goal.view.popup.PopupNumberPadFloat;
import com.h2m.goal.view.popup.PopupSelection;
import com.h2m.goal.view.popup.PopupTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static com.h2m.goal.view.activity.GoalAddActivityTest.number;
import static com.h2m.goal.view.activity.GoalAddActivityTest.pad;
import static com.h2m.goal.view.activity.GoalAddActivityTest.popup;
import static com.h2m.goal.view.activity.GoalAddActivityTest.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Records added, cancelled and edited on the details of a running goal, a round finished through
 * the complete / failed popup, and the goal menu.
 */
public class GoalDetailsActivityTest extends PopupTestBase {

    private int goal(int type, int indecr, float start, float target, String unit) {
        int c = category("Health");
        // Every goal repeats on all days ("*"), starts 2024-01-01, has no end date and no alarm,
        // and is placed last by getNextGoalOrder.
        return (int) db.createGoal(c, "Goal", 0, type, indecr, start, target, "*", unit, "2024-01-01", "", 0, "", db.getNextGoalOrder(), "2024-01-01 09:00:00");
    }

    private GoalData load(int id) {
        // Only the fields read here are set; any other GoalData field keeps its default.
        Cursor c = db.fetchGoal(id);
        c.moveToFirst();
        GoalData g = new GoalData();
        g.goal_id = id;
        g.category_id = c.getInt(1);
        g.title = c.getString(2);
        g.goal_type = c.getInt(4);
        g.goal_repeat = c.getInt(5);
        g.goal_complete = c.getInt(6);
        g.indecr = c.getInt(7);
        g.start_num = c.getFloat(8);
        g.goal_num = c.getFloat(9);
        g.weekday = c.getString(10);
        g.goal_unit = c.getString(11);
        g.start_date = c.getString(12);
        g.end_date = c.getString(13);
        c.close();
        return g;
    }

    private GoalDetailsActivity details(int id) {
        // Must be set before open, since the screen reads its goal from DataManager.goalData as it
        // starts.
        DataManager.goalData = load(id);
        return open(GoalDetailsActivity.class);
    }

    /** Opens the record popup a asked for, confirms it with a memo and hands its result back. */
    private static void record(Activity a, Class<? extends Activity> popupClass, int code, String memo) {
        Activity p = popup(a, popupClass, code);
        // The memo is typed before confirm so that it is part of the popup's result.
        type(p, R.id.editMemo, memo);
        click(p, R.id.btnConfirm);
        reply(a, p);
    }

    /** Taps a cell of the month grid (the screen is tall enough to lay all of it out). */
    private static void tapDay(GoalDetailsActivity a, int cell) {
        row(a, R.id.listCalendar, cell).itemView.performClick();
    }

    private float progress(int id) {
        // Round 1 only; the round-2 progress is read directly where needed.
        return db.getProgressForGoal(id, 1);
    }

    @Test
    public void numberAndTimeAmountsAreAddedAndEdited() {
        // Number goal, increasing from 0 to 10 km: adding 2.5 gives 25.00 %.
        int id = goal(0, 1, 0f, 10f, "km");
        GoalDetailsActivity a = details(id);
        click(a, R.id.btnAdd);
        PopupAddNum add = popup(a, PopupAddNum.class, 1066);
        number(add, R.id.btnNum, PopupNumberPadFloat.class, 1996, "2.5");
        type(add, R.id.editMemo, "park");
        click(add, R.id.btnConfirm);
        reply(a, add);
        assertEquals(2.5f, progress(id), 0f);
        assertEquals("+ 2.5km", text(a, R.id.textProgressNum));
        assertEquals("25.00 %", text(a, R.id.textCompleteRate));
        assertEquals(1, rows(a, R.id.listRecord));

        row(a, R.id.listRecord, 0).itemView.performClick();
        // Tapping an existing record opens the same popup with request code 1995 to edit it.
        PopupAddNum edit = popup(a, PopupAddNum.class, 1995);
        // The pad opens at 2.5, so three deletes clear its three characters before 4 is typed. The
        // edit replaces the amount, giving 40.00 % and still one row.
        number(edit, R.id.btnNum, PopupNumberPadFloat.class, 1996, "<<<4");
        click(edit, R.id.btnConfirm);
        reply(a, edit);
        assertEquals(4f, progress(id), 0f);
        assertEquals("40.00 %", text(a, R.id.textCompleteRate));
        assertEquals(1, rows(a, R.id.listRecord));

        id = goal(3, 1, 0f, 5f, a.getString(R.string.goal_add_goal_type_time_unit_hour));
        a = details(id);
        click(a, R.id.btnAdd);
        PopupAddTime time = popup(a, PopupAddTime.class, 1067);
        // 2 hours and 30 minutes are stored as 150 minutes, which against a 5-hour target is 50.00
        // %.
        number(time, R.id.btnHour, PopupNumberPad.class, 1061, "2");
        number(time, R.id.btnMin, PopupNumberPad.class, 1062, "30");
        click(time, R.id.btnConfirm);
        reply(a, time);
        assertEquals(150f, progress(id), 0f);
        assertEquals("+ 2hr 30min", text(a, R.id.textProgressNum));
        assertEquals("50.00 %", text(a, R.id.textCompleteRate));
    }

    @Test
    public void countStepsAreAddedAndCancelledEitherWay() {
        int id = goal(1, 1, 0f, 3f, "times");
        GoalDetailsActivity a = details(id);
        // A count goal with target 3 lays out three step cells.
        assertEquals(3, rows(a, R.id.listCheck));
        row(a, R.id.listCheck, 0).itemView.performClick();
        record(a, PopupAddCount.class, 1068, "one");
        row(a, R.id.listCheck, 1).itemView.performClick();
        record(a, PopupAddCount.class, 1068, "two");
        assertEquals(2f, progress(id), 0f);
        assertEquals("2times", text(a, R.id.textProgressNum));
        // A done cell opens the cancel popup instead of the count popup, and the cancel takes
        // progress from 2 back to 1.
        row(a, R.id.listCheck, 0).itemView.performClick();
        record(a, PopupAddCancel.class, 1071, "undo");
        assertEquals(1f, progress(id), 0f);
        assertEquals(2, a.checkListAdapter.getItem(1).check_state);
        // Pending cells open nothing.
        row(a, R.id.listCheck, 2).itemView.performClick();
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        // Decreasing from 3 to 0: each step records -1, and the screen shows the count left, 3 - 1
        // = 2.
        id = goal(1, 0, 3f, 0f, "times");
        a = details(id);
        row(a, R.id.listCheck, 0).itemView.performClick();
        record(a, PopupAddCount.class, 1068, "");
        assertEquals(-1f, progress(id), 0f);
        assertEquals("2times", text(a, R.id.textProgressNum));
        row(a, R.id.listCheck, 0).itemView.performClick();
        record(a, PopupAddCancel.class, 1071, "");
        assertEquals(0f, progress(id), 0f);
    }

    @Test
    @Config(qualifiers = "h1600dp")
    public void checkAndCalendarDaysAreMarkedCancelledAndTheirMemoEdited() {
        int id = goal(4, 1, 0f, 0f, "times");
        GoalDetailsActivity a = details(id);
        // A check goal records 1 for done and shows the complete text.
        click(a, R.id.btnCheck);
        record(a, PopupAddCheck.class, 1070, "done");
        assertEquals(1f, progress(id), 0f);
        assertEquals(a.getString(R.string.goal_details_check_complete), text(a, R.id.textProgressNum));

        // Switches to the record list, where tapping the entry edits it with code 3010: the value
        // stays 1 and only the memo changes.
        click(a, R.id.layoutRecord);
        row(a, R.id.listRecord, 0).itemView.performClick();
        record(a, PopupAddCheck.class, 3010, "edited");
        Cursor c = db.fetchAllComplete(id, 1);
        c.moveToFirst();
        assertEquals(1f, c.getFloat(3), 0f);
        assertEquals("edited", c.getString(4));
        c.close();

        click(a, R.id.layoutCheck);
        click(a, R.id.btnCheck);
        // From the check tab the same button now cancels, bringing progress to 0 and showing the
        // failed text.
        record(a, PopupAddCancel.class, 1071, "not yet");
        assertEquals(0f, progress(id), 0f);
        assertEquals(a.getString(R.string.goal_details_check_failed), text(a, R.id.textProgressNum));

        id = goal(2, 1, 0f, 0f, "");
        a = details(id);
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // The grid begins with the previous month's trailing days, so today's cell is offset + day
        // - 1; an offset of 3 and the 10th give cell 12.
        int cell = a.baseCalendar.prevMonthTailOffset + today - 1;
        tapDay(a, cell);
        // peek leaves the intent queued, so record still finds it.
        Intent started = shadowOf(a).peekNextStartedActivityForResult().intent;
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        assertTrue(started.getStringExtra("SelectedDate").startsWith(day));
        record(a, PopupAddCheck.class, 1076, "");
        assertEquals(3, a.calendarAdapter.getItem(cell).state);
        c = db.fetchAllComplete(id, 1);
        c.moveToFirst();
        assertTrue(c.getString(5).startsWith(day));
        c.close();

        tapDay(a, cell);
        record(a, PopupAddCancel.class, 1077, "");
        assertEquals(1, a.calendarAdapter.getItem(cell).state);
        // A future day opens nothing; the check is skipped on the month's last day, when there is
        // no next cell.
        if (today < a.baseCalendar.currentMonthMaxDate) {
            tapDay(a, cell + 1);
            assertNull(shadowOf(a).getNextStartedActivityForResult());
        }
    }

    @Test
    public void aRecordMadeWhereDigitsAreNotLatinShowsInTheCalendar() {
        Locale before = Locale.getDefault();
        // The fa default locale formats numbers with non-Latin digits; finally restores the
        // earlier locale so later tests are not affected.
        Locale.setDefault(new Locale("fa"));
        try {
            GoalDetailsActivity a = details(goal(4, 1, 0f, 0f, "times"));
            click(a, R.id.btnCheck);
            record(a, PopupAddCheck.class, 1070, "");
            CalendarActivity cal = open(CalendarActivity.class);
            assertEquals(1, CalendarActivityTest.marks(cal));
            assertEquals(1, rows(cal, R.id.listGoal));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void roundFinishedFromTheHomeMenuMovesToTheDoneList() {
        int id = goal(0, 1, 0f, 10f, "km");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        while (shadowOf(main).getNextStartedActivityForResult() != null) ;
        row(main, R.id.listGoal, 0).itemView.performClick();
        PopupMainMenu menu = popup(main, PopupMainMenu.class, 1052);
        click(menu, R.id.btnDetails);
        reply(main, menu);
        GoalDetailsActivity a = popup(main, GoalDetailsActivity.class, 1005);

        // Not reached: the failed popup; its first button keeps the round going.
        click(a, R.id.btnComplete);
        // The failed and complete popups share request code 2060; which one opens follows from the
        // progress, 0 of 10 here and 10 of 10 later.
        PopupFailed failed = popup(a, PopupFailed.class, 2060);
        click(failed, R.id.btnPopupFirst);
        reply(a, failed);
        assertEquals(1, rows(main, R.id.listGoal));

        click(a, R.id.btnAdd);
        PopupAddNum add = popup(a, PopupAddNum.class, 1066);
        number(add, R.id.btnNum, PopupNumberPadFloat.class, 1996, "10");
        click(add, R.id.btnConfirm);
        reply(a, add);
        click(a, R.id.btnComplete);
        PopupComplete complete = popup(a, PopupComplete.class, 2060);
        // The complete popup's second button ends the round, so the details screen finishes OK and
        // the home list drops the goal.
        click(complete, R.id.btnPopupSecond);
        reply(a, complete);
        finishedWith(a, Activity.RESULT_OK);
        reply(main, a);

        assertEquals(0, rows(main, R.id.listGoal));
        Cursor c = db.fetchCompleteGoal(0);
        assertTrue(c.moveToFirst());
        assertEquals(id, c.getInt(0));
        // The goal shows up in fetchCompleteGoal(0) with 1 in column 6.
        assertEquals(1, c.getInt(6));
        assertNotNull(c.getString(20));
        c.close();
    }

    /** Opens the goal menu, clicks a choice and hands it back. */
    private static void menu(Activity a, int choice) {
        // Goal menu is request code 1073; the choice's follow-up runs when reply delivers its
        // result.
        click(a, R.id.btnMenu);
        PopupGoalMenu menu = popup(a, PopupGoalMenu.class, 1073);
        click(menu, choice);
        reply(a, menu);
    }

    private static void confirm(Activity a, int code) {
        // The first button of the selection popup confirms.
        PopupSelection yes = popup(a, PopupSelection.class, code);
        click(yes, R.id.btnPopupFirst);
        reply(a, yes);
    }

    @Test
    public void goalMenuRestartsOrDeletesTheRoundOrDeletesTheGoal() {
        int id = goal(0, 1, 0f, 10f, "km");
        db.createComplete(id, 1, 3f, "", "2024-01-02 10:00:00");
        GoalDetailsActivity a = details(id);
        // With only round 1, deleting the round is refused with a message.
        menu(a, R.id.btnDeleteThis);
        assertRefused(a, R.string.goal_menu_delete_this_failed);
        // Restart clears round 1's records, so progress and the record list are empty.
        menu(a, R.id.btnRestartThis);
        assertEquals(0f, progress(id), 0f);
        assertEquals(0, rows(a, R.id.listRecord));
        back(a);
        finishedWith(a, Activity.RESULT_OK);

        // Round 2 after a finished round 1: deleting it makes round 1 current and finished again.
        db.updateGoal(id, -1, 2, 1, null, -1, -1, -1, -1, -1, null, null, null, null, -1, null, -1, null, null);
        db.createComplete(id, 1, 10f, "", "2024-01-02 10:00:00");
        db.createComplete(id, 2, 4f, "", "2024-02-02 10:00:00");
        a = details(id);
        // Round 2 has its own record of 4 while round 1 holds 10.
        assertEquals(4f, db.getProgressForGoal(id, 2), 0f);
        menu(a, R.id.btnDeleteThis);
        // Confirmed with code 1075: round 2 and its records go, and the goal is back at round 1,
        // complete, with 10.
        confirm(a, 1075);
        finishedWith(a, Activity.RESULT_OK);
        GoalData g = load(id);
        assertEquals(1, g.goal_repeat);
        assertEquals(1, g.goal_complete);
        assertEquals(0, db.fetchAllComplete(id, 2).getCount());
        assertEquals(10f, progress(id), 0f);

        a = details(id);
        menu(a, R.id.btnDeleteFailed);
        // Deleting the goal, confirmed with code 1074, moves it to fetchDeletedGoals.
        confirm(a, 1074);
        finishedWith(a, Activity.RESULT_OK);
        assertEquals(1, db.fetchDeletedGoals().getCount());
    }
}
