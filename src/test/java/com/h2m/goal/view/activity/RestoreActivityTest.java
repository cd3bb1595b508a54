/*
 * Drives the deleted-goals screen against a real database. deletedGoal seeds a goal with one
 * completion record per round and then deletes it, and state reads the goal's state back. Each
 * test opens RestoreActivity through the base-class helpers, clicks, and checks list rows, toasts
 * and stored state. The first test then opens MainActivity to confirm that the restored goal
 * reaches the home list. The second answers the confirmation popup with each of its two buttons in
 * turn.
 */
package com.h2m.goal.view.activity;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.h2m.goal.R;
import com.h2m.goal.container.list.GoalListAdapter;
import com.h2m.goal.view.popup.PopupSelection;
import com.h2m.goal.view.popup.PopupTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Deleted goals: restoring one, and deleting them all for good. */
public class RestoreActivityTest extends PopupTestBase {

    /**
     * Counts deletedGoal calls in this test instance so each deletion gets a later day:
     * 2024-02-01, then 2024-02-02, and so on. The date string stays a one-digit day only for up to
     * nine calls per test.
     */
    private int deleted;

    private int deletedGoal(int categoryId, String title, int repeat) {
        int id = (int) db.createGoal(categoryId, title, 0, 1, 1, 0f, 3f, "", "x", "2024-01-01", "", 0, "", db.getNextGoalOrder(), "2024-01-01 09:00:00");
        // Only the second argument carries a value, the caller's repeat; every other slot is
        // passed -1 or null.
        db.updateGoal(id, -1, repeat, -1, null, -1, -1, -1, -1, -1, null, null, null, null, -1, null, -1, null, null);
        for (int r = 1; r <= repeat; r++) {
            // One completion per round, dated 2024-01-0r; with repeat 2 the records fall on
            // 2024-01-01 and 2024-01-02, and the second test expects both gone after a final
            // delete.
            db.createComplete(id, r, 1f, "", "2024-01-0" + r + " 10:00:00");
        }
        // Later deletions are listed first.
        db.deleteGoal(id, "2024-02-0" + (++deleted) + " 10:00:00");
        return id;
    }

    /** GoalState of the goal, or -1 when its row is gone. */
    private int state(int id) {
        Cursor c = db.fetchGoal(id);
        // An empty cursor means the row is gone, giving -1; the cursor is closed before returning
        // in both cases.
        int s = c.moveToFirst() ? c.getInt(16) : -1;
        c.close();
        return s;
    }

    @Test
    public void restoringAGoalPutsItBackInTheHomeListOnlyWhileItsCategoryIsActive() {
        int health = category("Health");
        int old = category("Old");
        int run = deletedGoal(health, "Run", 1);
        int swim = deletedGoal(health, "Swim", 1);
        int read = deletedGoal(old, "Read", 1);
        db.deleteCategory(old);

        RestoreActivity restore = open(RestoreActivity.class);
        // Goals of a deleted category are not offered.
        assertEquals(2, rows(restore, R.id.listMemo));
        // Later deletions come first, so row 0 is Swim and row 1 is Run; this restores Run, whose
        // state becomes 1.
        child(row(restore, R.id.listMemo, 1), R.id.btnRestore).performClick();
        assertEquals(restore.getString(R.string.restore_complete), ShadowToast.getTextOfLatestToast());
        assertEquals(1, state(run));
        assertEquals(1, rows(restore, R.id.listMemo));

        // Its category no longer active, the goal stays deleted and listed.
        db.updateCategory(health, null, -1, 9);
        child(row(restore, R.id.listMemo, 0), R.id.btnRestore).performClick();
        assertEquals(9, state(swim));
        assertEquals(9, state(read));
        assertEquals(1, rows(restore, R.id.listMemo));
        back(restore);
        finishedWith(restore, Activity.RESULT_OK);

        // Reactivating the category before opening the home list lets Run show there; Swim is
        // still deleted, so there is exactly one item.
        db.updateCategory(health, null, -1, 1);
        MainActivity main = open(MainActivity.class);
        GoalListAdapter home = (GoalListAdapter) ((RecyclerView) main.findViewById(R.id.listGoal)).getAdapter();
        assertEquals(1, home.getItemCount());
        assertEquals(run, home.getItem(0).goal_id);
    }

    @Test
    public void deletingAllAsksFirstAndRemovesTheGoalsWithTheirRecords() {
        int health = category("Health");
        int old = category("Old");
        int run = deletedGoal(health, "Run", 2);
        int swim = deletedGoal(health, "Swim", 1);
        int read = deletedGoal(old, "Read", 1);
        db.deleteCategory(old);

        RestoreActivity restore = open(RestoreActivity.class);
        click(restore, R.id.btnDelete);
        // Answering the confirmation popup (request 1063) with its second button changes nothing:
        // Run stays at 9 and both rows remain.
        DoneActivityTest.pass(restore, PopupSelection.class, 1063, R.id.btnPopupSecond);
        assertEquals(9, state(run));
        assertEquals(2, rows(restore, R.id.listMemo));

        click(restore, R.id.btnDelete);
        // The first button deletes for good, so both listed goals lose their rows and their
        // completion records.
        DoneActivityTest.pass(restore, PopupSelection.class, 1063, R.id.btnPopupFirst);
        assertEquals(-1, state(run));
        assertEquals(-1, state(swim));
        // Read belongs to the deleted category, so it was never listed; it keeps its state and its
        // record of 1.
        assertEquals(9, state(read));
        assertEquals(0, db.getProgressForGoal(run, 1) + db.getProgressForGoal(run, 2) + db.getProgressForGoal(swim, 1), 0f);
        assertEquals(1f, db.getProgressForGoal(read, 1), 0f);
        assertEquals(0, rows(restore, R.id.listMemo));
        // With the list empty, the guide text shows and the screen stays open.
        assertEquals(View.VISIBLE, restore.findViewById(R.id.textGuide).getVisibility());
        assertFalse(restore.isFinishing());
    }
}
