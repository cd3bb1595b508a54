/*
 * Drives the finished-goal list and its round detail screen under Robolectric, using the
 * PopupTestBase helpers and the shared db. Each test writes categories, goals and round records
 * straight into the database. It then opens DoneActivity, or DoneDetailActivity through detail().
 * Popup results are handed back to the caller by hand with shadowOf(...).receiveResult, so the
 * test controls when each result arrives. Assertions check both the views and the stored goal row,
 * read through goalRow and records, so each menu action is verified on screen and in storage.
 */
package com.h2m.goal.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.h2m.goal.R;
import com.h2m.goal.container.list.DoneDetailListAdapter;
import com.h2m.goal.container.list.GoalCalendarAdapter;
import com.h2m.goal.manager.DataManager;
import com.h2m.goal.view.popup.PopupCategorySelect;
import com.h2m.goal.view.popup.PopupDoneMenu;
import com.h2m.goal.view.popup.PopupSelection;
import com.h2m.goal.view.popup.PopupTestBase;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finished goals (DoneActivity) and their rounds (DoneDetailActivity). */
public class DoneActivityTest extends PopupTestBase {

    /**
     * Every goal made here uses the unit "x", which is why progress texts read like "+ 5x".
     */
    private int goal(int categoryId, String title, int type, float goalNum, int repeat, int complete) {
        return goal(categoryId, title, type, "x", goalNum, repeat, complete);
    }

    private int goal(int categoryId, String title, int type, String unit, float goalNum, int repeat, int complete) {
        // The goal is created first, and its round and finished-round counts are then written with
        // updateGoal. Tests read repeat as the current round and complete as the number of
        // finished rounds, so goal(..., 2, 1) is a goal whose round 2 still runs.
        int id = (int) db.createGoal(categoryId, title, 0, type, 1, 0f, goalNum, "*", unit, "2024-01-01", "", 0, "", db.getNextGoalOrder(), "2024-01-01 09:00:00");
        db.updateGoal(id, -1, repeat, complete, null, -1, -1, -1, -1, -1, null, null, null, null, -1, null, -1, null, null);
        return id;
    }

    /** Opens the popup a asked for, clicks buttonId in it and hands its own result back to a. */
    static Activity pass(Activity a, Class<? extends Activity> popup, int code, int buttonId) {
        // The popup is opened from the very intent a launched, so any extras a put on it reach the
        // popup.
        Intent started = started(a, popup, code);
        Activity p = open(popup, started);
        click(p, buttonId);
        // The click must close the popup, or the result replayed next would not be the one it
        // chose.
        assertTrue(p.isFinishing());
        // Feeds the popup's own result code and data into a, as the answer to the request that
        // started it.
        shadowOf(a).receiveResult(started, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        return p;
    }

    /** {GoalRepeat, GoalComplete, GoalState} of the goal. */
    private int[] goalRow(int id) {
        Cursor c = db.fetchGoal(id);
        c.moveToFirst();
        // Reads columns by position, so these indexes must match the goal table's column order.
        int[] r = {c.getInt(5), c.getInt(6), c.getInt(16)};
        c.close();
        return r;
    }

    /**
     * Counts the stored records of one round of the goal, used to check which rounds a cancel or
     * reset removed.
     */
    private int records(int id, int repeat) {
        Cursor c = db.fetchAllComplete(id, repeat);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** Opens the done list on all categories, taps the only goal and opens its detail screen. */
    private DoneDetailActivity detail() {
        // Set before the activity opens so its first load already uses it.
        app.getDataManager().setPrefInteger("selected_category", 0);
        DoneActivity done = open(DoneActivity.class);
        // The tap launches the detail with request 1006; the detail is opened from that same
        // intent.
        row(done, R.id.listGoal, 0).itemView.performClick();
        return open(DoneDetailActivity.class, started(done, DoneDetailActivity.class, 1006));
    }

    @Test
    public void doneListShowsTheChosenCategorysFinishedGoalsAndItsCount() {
        int health = category("Health");
        int work = category("Work");
        // Swim has complete 0, so Health has one finished goal and Work has two; with every
        // category selected the count is 1 + 2 = 3.
        goal(health, "Run", 1, 3f, 1, 1);
        goal(health, "Swim", 1, 3f, 1, 0);
        goal(work, "Read", 1, 3f, 2, 1);
        goal(work, "Write", 1, 3f, 1, 1);

        // No category has been picked in this test, yet the screen starts on Health, as the
        // assertions show.
        DoneActivity done = open(DoneActivity.class);
        assertEquals("Health", text(done, R.id.textGoal));
        assertEquals(1, rows(done, R.id.listGoal));
        assertEquals("1", text(done, R.id.textCompleteNum));

        click(done, R.id.textGoal);
        Intent started = started(done, PopupCategorySelect.class, 1051);
        PopupCategorySelect popup = open(PopupCategorySelect.class, started);
        // Row index 2 lands on Work, as the title asserted below shows.
        row(popup, R.id.listEdit, 2).itemView.performClick();
        shadowOf(done).receiveResult(started, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        assertEquals("Work", text(done, R.id.textGoal));
        assertEquals("2", text(done, R.id.textCompleteNum));

        // refreshData rereads the preference, so the changed category shows without reopening the
        // screen.
        app.getDataManager().setPrefInteger("selected_category", 0);
        done.refreshData();
        assertEquals("3", text(done, R.id.textCompleteNum));

        // A category with no finished goal shows the guide.
        int empty = category("Empty");
        app.getDataManager().setPrefInteger("selected_category", empty);
        done.refreshData();
        assertEquals("0", text(done, R.id.textCompleteNum));
        assertEquals(View.VISIBLE, done.findViewById(R.id.textGuide).getVisibility());
    }

    @Test
    public void tappingAGoalOpensItsDetailAndBackRefreshesTheList() {
        int id = goal(category("Health"), "Run", 1, 3f, 1, 1);
        app.getDataManager().setPrefInteger("selected_category", 0);
        DoneActivity done = open(DoneActivity.class);
        row(done, R.id.listGoal, 0).itemView.performClick();
        Intent started = started(done, DoneDetailActivity.class, 1006);
        // Before launching, the tap stores the chosen goal in the static DataManager.goalData.
        assertEquals(id, DataManager.goalData.goal_id);

        DoneDetailActivity d = open(DoneDetailActivity.class, started);
        assertEquals("Run", text(d, R.id.textTitle));
        back(d);
        // Back does not cancel; it finishes with RESULT_OK and GOAL_REFRESH, so the list reloads
        // on return.
        Intent result = finishedWith(d, Activity.RESULT_OK);
        assertEquals(DoneDetailActivity.GOAL_REFRESH, result.getIntExtra(DoneActivity.DONE_MENU_RESULT, -1));
        shadowOf(done).receiveResult(started, Activity.RESULT_OK, result);
        assertEquals(1, rows(done, R.id.listGoal));

        // Edit from the detail menu: the detail screen closes and the list opens the goal form.
        row(done, R.id.listGoal, 0).itemView.performClick();
        started = started(done, DoneDetailActivity.class, 1006);
        d = open(DoneDetailActivity.class, started);
        click(d, R.id.btnMenu);
        // The Edit choice closes d with a result that makes the list open GoalAddActivity with
        // request 1003.
        pass(d, PopupDoneMenu.class, 1073, R.id.btnEdit);
        result = finishedWith(d, Activity.RESULT_OK);
        shadowOf(done).receiveResult(started, Activity.RESULT_OK, result);
        started = started(done, GoalAddActivity.class, 1003);
        assertEquals(id, DataManager.goalData.goal_id);
        GoalAddActivity edit = open(GoalAddActivity.class, started);
        type(edit, R.id.editGoal, "Run far");
        click(edit, R.id.btnConfirm);
        // The form's result goes to the list, which must reload so the new title shows in row 0.
        shadowOf(done).receiveResult(started, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("Run far", ((TextView) child(row(done, R.id.listGoal, 0), R.id.textTitle)).getText().toString());

        back(done);
        // Leaving the list reports DONE_REFRESH to whatever screen opened it.
        assertEquals(DoneActivity.DONE_REFRESH, finishedWith(done, Activity.RESULT_OK).getIntExtra(DoneActivity.DONE_MENU_RESULT, -1));
    }

    @Test
    public void roundsShowTheirStateAndProgressAndOpenReadOnly() {
        // Target 3 per round, now in round 3 with 2 rounds done. Round 1 totals 1 + 2 = 3, round 2
        // totals 1 and round 3 totals 1. All records add up to 5, which gives "+ 5x".
        int id = goal(category("Health"), "Pushups", 1, 3f, 3, 2);
        db.createComplete(id, 1, 1f, "", "2024-01-02 10:00:00");
        db.createComplete(id, 1, 2f, "", "2024-01-03 10:00:00");
        db.createComplete(id, 2, 1f, "", "2024-02-02 10:00:00");
        db.createComplete(id, 3, 1f, "", "2024-03-02 10:00:00");

        DoneDetailActivity d = detail();
        // btnComplete stays hidden while the current round (3) is ahead of the complete count (2).
        assertEquals(View.GONE, d.findViewById(R.id.btnComplete).getVisibility());
        assertEquals("+ 5x", text(d, R.id.textProgress));
        DoneDetailListAdapter list = (DoneDetailListAdapter) ((RecyclerView) d.findViewById(R.id.listDetail)).getAdapter();
        for (int i = 0; i < 3; i++) {
            // Round 1, which reached its target, has state 1 and the complete label. Round 2 comes
            // out 0 and the current round 2.
            assertEquals(i == 0 ? 1 : i == 1 ? 0 : 2, list.getItem(i).state);
        }
        RecyclerView.ViewHolder first = row(d, R.id.listDetail, 0);
        assertEquals(d.getString(R.string.done_details_state_complete), ((TextView) child(first, R.id.textState)).getText().toString());
        assertEquals("+ 3x", ((TextView) child(first, R.id.textRecord)).getText().toString());
        // The date span runs from the round's first record to its last.
        assertEquals("2024-01-02 ~ 2024-01-03", ((TextView) child(first, R.id.textDate)).getText().toString());

        row(d, R.id.listDetail, 0).itemView.performClick();
        // Tapping a round stores its number in DataManager.selected_repeat for the read-only
        // screen.
        assertEquals(1, DataManager.selected_repeat);
        NoActionDetailsActivity n = open(NoActionDetailsActivity.class, started(d, NoActionDetailsActivity.class, 1005));
        assertEquals(3, rows(n, R.id.listCheck));
        // The check list has 3 rows and the record list holds round 1's two records; btnAdd is
        // hidden because nothing can be added here.
        assertEquals(View.GONE, n.findViewById(R.id.btnAdd).getVisibility());
        click(n, R.id.layoutRecord);
        assertEquals(View.VISIBLE, n.findViewById(R.id.listRecord).getVisibility());
        assertEquals(2, rows(n, R.id.listRecord));
        click(n, R.id.layoutCheck);
        assertEquals(View.VISIBLE, n.findViewById(R.id.listCheck).getVisibility());
        back(n);
        // Back finishes with RESULT_CANCELED, since nothing was changed.
        finishedWith(n, Activity.RESULT_CANCELED);
    }

    @Test
    public void aTimeRoundShortOfItsTargetInHoursFailed() {
        // Type 3 with the hour unit and a target of 2.
        int id = goal(category("Study"), "Study", 3, app.getString(R.string.goal_add_goal_type_time_unit_hour), 2f, 1, 1);
        db.createComplete(id, 1, 5f, "", "2024-01-02 10:00:00");

        DoneDetailActivity d = detail();
        // A single record of 5 against a target of 2 is still shown as failed.
        assertEquals(d.getString(R.string.done_details_state_failed), ((TextView) child(row(d, R.id.listDetail, 0), R.id.textState)).getText().toString());
    }

    @Test
    public void aCalendarRoundOpensWithWorkingMonthArrows() {
        // Records are dated from today because the calendar opens on the current month.
        int id = goal(category("Health"), "Stretch", 2, 0f, 1, 1);
        Calendar c = Calendar.getInstance();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // One record on the 1st of this month and two on the 2nd and 3rd of last month, so 1 day
        // is marked now and 2 after one step back.
        c.set(Calendar.DAY_OF_MONTH, 1);
        db.createComplete(id, 1, 1f, "", f.format(c.getTime()));
        c.add(Calendar.MONTH, -1);
        c.set(Calendar.DAY_OF_MONTH, 2);
        db.createComplete(id, 1, 1f, "", f.format(c.getTime()));
        c.set(Calendar.DAY_OF_MONTH, 3);
        db.createComplete(id, 1, 1f, "", f.format(c.getTime()));
        // Taken after c moved to last month, so it matches the label after one left arrow.
        String previous = new SimpleDateFormat("MMM, yyyy", Locale.getDefault()).format(c.getTime());

        DoneDetailActivity d = detail();
        row(d, R.id.listDetail, 0).itemView.performClick();
        NoActionDetailsActivity n = open(NoActionDetailsActivity.class, started(d, NoActionDetailsActivity.class, 1005));
        assertEquals(View.VISIBLE, n.findViewById(R.id.layoutCalendar).getVisibility());
        assertEquals(1, marked(n));
        click(n, R.id.btnMonthLeft);
        assertEquals(previous, text(n, R.id.textMonthLabel));
        assertEquals(2, marked(n));
        click(n, R.id.btnMonthRight);
        assertEquals(1, marked(n));
        click(n, R.id.layoutRecord);
        // The record list is not limited to the shown month; all 3 records of the round appear.
        assertEquals(3, rows(n, R.id.listRecord));
    }

    /**
     * Counts calendar cells whose state is 3, the value these tests treat as a marked day.
     */
    private static int marked(NoActionDetailsActivity n) {
        GoalCalendarAdapter cal = (GoalCalendarAdapter) ((RecyclerView) n.findViewById(R.id.listCalendar)).getAdapter();
        int marked = 0;
        for (int i = 0; i < cal.getItemCount(); i++) {
            if (cal.getItem(i).state == 3) marked++;
        }
        return marked;
    }

    @Test
    public void completingAndStartingANewRound() {
        // Round 2 still runs: mark it complete from the menu, then start round 3.
        int id = goal(category("Work"), "Read", 1, 3f, 2, 1);
        DoneDetailActivity d = detail();
        click(d, R.id.btnMenu);
        // Completing from the menu raises complete to 2 while repeat stays 2; with the two equal,
        // btnComplete appears.
        pass(d, PopupDoneMenu.class, 1073, R.id.btnComplete);
        assertEquals(2, goalRow(id)[1]);
        assertEquals(View.VISIBLE, d.findViewById(R.id.btnComplete).getVisibility());

        // Starting a new round moves repeat to 3 and adds a third row with state 2, the same state
        // the running round had in the round-state test.
        click(d, R.id.btnComplete);
        assertEquals(3, goalRow(id)[0]);
        assertEquals(2, goalRow(id)[1]);
        assertEquals(3, rows(d, R.id.listDetail));
        assertEquals(View.GONE, d.findViewById(R.id.btnComplete).getVisibility());
        DoneDetailListAdapter list = (DoneDetailListAdapter) ((RecyclerView) d.findViewById(R.id.listDetail)).getAdapter();
        assertEquals(2, list.getItem(2).state);
    }

    @Test
    public void cancellingACompletionDeletesTheRoundButNotTheOnlyOne() {
        // Both rounds are finished; each has one record.
        int id = goal(category("Health"), "Run", 1, 3f, 2, 2);
        db.createComplete(id, 1, 3f, "", "2024-01-02 10:00:00");
        db.createComplete(id, 2, 1f, "", "2024-02-02 10:00:00");
        DoneDetailActivity d = detail();

        click(d, R.id.btnMenu);
        pass(d, PopupDoneMenu.class, 1073, R.id.btnCancelComplete);
        // The second button declines the confirmation, so repeat stays 2.
        pass(d, PopupSelection.class, 1075, R.id.btnPopupSecond);
        assertEquals(2, goalRow(id)[0]);

        click(d, R.id.btnMenu);
        pass(d, PopupDoneMenu.class, 1073, R.id.btnCancelComplete);
        // Confirming drops round 2: repeat and complete both fall to 1, round 2's records are
        // deleted and round 1's remain.
        pass(d, PopupSelection.class, 1075, R.id.btnPopupFirst);
        assertEquals(1, goalRow(id)[0]);
        assertEquals(1, goalRow(id)[1]);
        assertEquals(0, records(id, 2));
        assertEquals(1, records(id, 1));
        assertEquals(1, rows(d, R.id.listDetail));

        click(d, R.id.btnMenu);
        // With a single round left, the cancel is refused and repeat stays 1.
        pass(d, PopupDoneMenu.class, 1073, R.id.btnCancelComplete);
        assertRefused(d, R.string.goal_menu_delete_this_failed);
        assertEquals(1, goalRow(id)[0]);
    }

    @Test
    public void cancellingACompletionThenResettingLeavesTheGoalOnTheHomeListOnly() {
        int id = goal(category("Health"), "Run", 1, 3f, 2, 2);
        db.createComplete(id, 1, 3f, "", "2024-01-02 10:00:00");
        db.createComplete(id, 2, 3f, "", "2024-02-02 10:00:00");
        DoneDetailActivity d = detail();
        click(d, R.id.btnMenu);
        pass(d, PopupDoneMenu.class, 1073, R.id.btnCancelComplete);
        pass(d, PopupSelection.class, 1075, R.id.btnPopupFirst);
        click(d, R.id.btnMenu);
        // After the cancel, a reset of the remaining round takes the goal off the done list, while
        // it still appears on the home list.
        pass(d, PopupDoneMenu.class, 1073, R.id.btnReset);

        assertEquals(0, rows(open(DoneActivity.class), R.id.listGoal));
        app.getDataManager().setPrefInteger("lockscreen_guide", 1);
        assertEquals(1, rows(open(MainActivity.class), R.id.listGoal));
    }

    @Test
    public void resettingTheRoundDropsItsRecordsAndDeletingTheGoalAsksFirst() {
        int id = goal(category("Health"), "Run", 1, 3f, 2, 2);
        db.createComplete(id, 1, 3f, "", "2024-01-02 10:00:00");
        db.createComplete(id, 2, 3f, "", "2024-02-02 10:00:00");
        DoneDetailActivity d = detail();

        click(d, R.id.btnMenu);
        // The reset clears round 2 only: repeat stays 2, complete falls to 1, and progress shows
        // round 1's remaining 3.
        pass(d, PopupDoneMenu.class, 1073, R.id.btnReset);
        assertEquals(2, goalRow(id)[0]);
        assertEquals(1, goalRow(id)[1]);
        assertEquals(0, records(id, 2));
        assertEquals(1, records(id, 1));
        assertEquals("+ 3x", text(d, R.id.textProgress));

        click(d, R.id.btnMenu);
        pass(d, PopupDoneMenu.class, 1073, R.id.btnDelete);
        // Declining leaves GoalState at 1 and the screen open.
        pass(d, PopupSelection.class, 1074, R.id.btnPopupSecond);
        assertEquals(1, goalRow(id)[2]);
        assertTrue(!d.isFinishing());

        click(d, R.id.btnMenu);
        pass(d, PopupDoneMenu.class, 1073, R.id.btnDelete);
        pass(d, PopupSelection.class, 1074, R.id.btnPopupFirst);
        // Confirming sets GoalState to 9 and closes the detail with GOAL_DELETE.
        assertEquals(9, goalRow(id)[2]);
        assertEquals(DoneDetailActivity.GOAL_DELETE, finishedWith(d, Activity.RESULT_OK).getIntExtra(DoneDetailActivity.GOAL_DETAIL_MENU_RESULT, -1));
    }
}
