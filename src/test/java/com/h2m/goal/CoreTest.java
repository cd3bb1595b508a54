/*
 * Exercises the database layer through the DBManager that MApp hands out: categories, goals,
 * progress sums, soft delete and restore. It also checks the BaseCalendar month grid and a boolean
 * preference. setUp takes the database from the application before each test and tearDown closes
 * it. Robolectric builds a new application for each test, so each one reopens from the bundled
 * copy. The helpers write rows with fixed timestamps and return the new ids as int, and count
 * closes every cursor it measures.
 */
package com.h2m.goal;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;

import com.h2m.goal.manager.BaseCalendar;
import com.h2m.goal.manager.DBManager;
import com.h2m.goal.manager.Definition;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The data jobs every screen rests on, through MApp and DBManager as the screens call them. Each
 * test starts from the bundled database, copied on first use as on a fresh install.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    private MApp app;
    private DBManager db;

    @Before
    public void setUp() {
        app = (MApp) RuntimeEnvironment.getApplication();
        db = app.getDatabase();
    }

    @After
    public void tearDown() {
        app.closeDatabase();
    }

    private int category(String name) {
        return (int) db.createCategory(name, db.getNextCategoryOrder(), "2024-01-05 10:00:00");
    }

    private int goal(int categoryId, String title) {
        // Every other argument is fixed, so the goals in a test differ only by category, title and
        // order.
        return (int) db.createGoal(categoryId, title, 0, 0, 1, 0f, 10f, "*", "km", "2024-01-01", "", 0, "", db.getNextGoalOrder(), "2024-01-01 09:00:00");
    }

    private int count(Cursor c) {
        // The count is read before close, because a closed cursor can no longer be queried.
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void aFailedFirstCopyIsReportedAndDoneAgainOnTheNextStart() {
        // Closing and then deleting the file means the next open has to copy the database again,
        // as on a fresh install.
        app.closeDatabase();
        app.deleteDatabase(Definition.DB_NAME);
        // A start whose assets lack the bundled database.
        DBManager first = DBManager.getInstance(new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        });
        boolean opened;
        try {
            opened = first.open();
        } catch (Error copyFailed) {
            opened = false;
        } finally {
            // Closed in every case, before the app's own getDatabase opens the database again.
            first.close();
        }
        assertFalse(opened);

        // With the real assets the next start copies again; a category query that succeeds with
        // zero rows shows the database was copied and opened.
        db = app.getDatabase();
        assertEquals(0, count(db.fetchAllCategory()));
    }

    @Test
    public void categoryIsCreatedAndListed() {
        int id = category("Health");

        Cursor c = db.fetchAllCategory();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(id, c.getInt(0));
        assertEquals("Health", c.getString(1));
        assertEquals(1, c.getInt(2));
        c.close();
    }

    @Test
    public void goalIsListedInItsCategoryAndUnderAll() {
        int health = category("Health");
        int work = category("Work");
        int id = goal(health, "Run");

        // Passing 0 to fetchAllGoal lists the goals of every category. So Run is found once under
        // "all" and not at all under Work.
        assertEquals(0, count(db.fetchAllGoal(work)));
        assertEquals(1, count(db.fetchAllGoal(0)));
        Cursor c = db.fetchAllGoal(health);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(id, c.getInt(0));
        assertEquals("Run", c.getString(2));
        assertEquals(1, c.getInt(5));   // GoalRepeat
        assertEquals(0, c.getInt(6));   // GoalComplete
        assertEquals(1, c.getInt(16));  // GoalState
        c.close();
    }

    @Test
    public void recordsAreSummedForTheGoalAndForAMonth() {
        int id = goal(category("Health"), "Run");
        db.createComplete(id, 1, 2.5f, "", "2024-01-05 08:00:00");
        db.createComplete(id, 1, 1.0f, "", "2024-01-20 08:00:00");
        db.createComplete(id, 1, 4.0f, "", "2024-02-01 08:00:00");

        // All three records were made with 1 as the second argument: 2.5 + 1.0 + 4.0 = 7.5 in
        // total. The month filter keeps the first two, 2.5 + 1.0 = 3.5. Asking with 2 matches no
        // record and sums to 0.
        assertEquals(7.5f, db.getProgressForGoal(id, 1), 0.001f);
        assertEquals(3.5f, db.getProgressForGoalMonth(id, 1, "2024-01"), 0.001f);
        assertEquals(0f, db.getProgressForGoal(id, 2), 0.001f);
    }

    @Test
    public void goalIsSoftDeletedAndRestored() {
        int id = goal(category("Health"), "Run");

        // A soft delete moves the goal from fetchAllGoal to fetchDeletedGoals; the row itself is
        // kept.
        db.deleteGoal(id, "2024-02-01 10:00:00");
        assertEquals(0, count(db.fetchAllGoal(0)));
        Cursor c = db.fetchDeletedGoals();
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(id, c.getInt(0));
        c.close();

        // Restoring with 1 puts the goal back in the active list and empties the deleted list.
        db.restoreGoal(id, 1);
        assertEquals(1, count(db.fetchAllGoal(0)));
        assertEquals(0, count(db.fetchDeletedGoals()));
    }

    @Test
    public void categoryIsDeletedWithItsGoals() {
        int health = category("Health");
        int work = category("Work");
        goal(health, "Run");
        goal(health, "Swim");
        goal(work, "Read");

        // The category is hidden, and its state reads back as 9. Both of its goals move to the
        // deleted list, while Work's goal stays listed.
        db.deleteCategory(health);

        assertEquals(1, count(db.fetchAllCategory()));
        assertEquals(9, db.getCategoryState(health));
        assertEquals(1, count(db.fetchAllGoal(0)));
        assertEquals(2, count(db.fetchDeletedGoals()));
    }

    @Test
    public void calendarGridStartsOnSunday() {
        BaseCalendar baseCalendar = new BaseCalendar();
        baseCalendar.initBaseCalendar();
        // May 2024 starts on a Wednesday.
        baseCalendar.calendar.set(2024, Calendar.JUNE, 10);
        // The month before has 42 cells here. It starts on a Wednesday, so 3 cells come from the
        // end of the previous 30-day month (28, 29, 30). Day 1 sits at index 3 and day 31 at 3 +
        // 30 = 33. The next month's 1 follows at 34.
        baseCalendar.changeToPrevMonth();

        assertEquals(Calendar.MAY, baseCalendar.calendar.get(Calendar.MONTH));
        assertEquals(3, baseCalendar.prevMonthTailOffset);
        assertEquals(31, baseCalendar.currentMonthMaxDate);
        assertEquals(42, baseCalendar.data.size());
        assertEquals(28, (int) baseCalendar.data.get(0));   // April 28
        assertEquals(1, (int) baseCalendar.data.get(3));
        assertEquals(31, (int) baseCalendar.data.get(33));
        assertEquals(1, (int) baseCalendar.data.get(34));   // June 1
    }

    @Test
    public void calendarStepsAcrossTheYearEnd() {
        BaseCalendar baseCalendar = new BaseCalendar();
        baseCalendar.initBaseCalendar();
        baseCalendar.calendar.set(2024, Calendar.DECEMBER, 31);

        // Stepping forward from the year's last month rolls both year and month. That new month
        // starts on a Wednesday, so its grid opens with 29, 30, 31 of the 31-day month before.
        baseCalendar.changeToNextMonth();
        assertEquals(2025, baseCalendar.calendar.get(Calendar.YEAR));
        assertEquals(Calendar.JANUARY, baseCalendar.calendar.get(Calendar.MONTH));
        assertEquals(3, baseCalendar.prevMonthTailOffset);
        assertEquals(29, (int) baseCalendar.data.get(0));   // December 29

        // Stepping back undoes the roll; that month starts on a Sunday, so it has no leading
        // cells.
        baseCalendar.changeToPrevMonth();
        assertEquals(2024, baseCalendar.calendar.get(Calendar.YEAR));
        assertEquals(Calendar.DECEMBER, baseCalendar.calendar.get(Calendar.MONTH));
        assertEquals(0, baseCalendar.prevMonthTailOffset);
        assertEquals(31, baseCalendar.currentMonthMaxDate);
    }

    @Test
    public void booleanSettingSavedFalseReadsFalse() {
        // Stored false must be returned even though the read's default is true.
        app.getDataManager().setPrefBoolean("inapp_purchased", false);

        assertFalse(app.getDataManager().getPrefBoolean("inapp_purchased", true));
    }
}
