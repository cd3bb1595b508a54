/*
 * Smoke-tests the app's screens under Robolectric. setUp seeds one category and one goal through
 * the application's database, and tearDown closes that database after each test. One test builds
 * MainActivity and checks that its goal adapter holds exactly the seeded goal. The other builds
 * each listed activity and asserts that a key view exists, first setting the static
 * DataManager.goalData and selected_repeat for the screens that read them.
 */
package com.h2m.goal.view.activity;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.h2m.goal.MApp;
import com.h2m.goal.R;
import com.h2m.goal.container.list.GoalListAdapter;
import com.h2m.goal.manager.DBManager;
import com.h2m.goal.manager.DataManager;
import com.h2m.goal.model.Common.GoalData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The app starts on its launcher screen with the goals of the database, and every screen opens
 * with its layout.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private MApp app;
    private DBManager db;
    /**
     * Row id of the seeded goal, cast from createGoal's long result; goal() copies it so the
     * details screens refer to a stored goal.
     */
    private int goalId;

    @Before
    public void setUp() {
        app = (MApp) RuntimeEnvironment.getApplication();
        db = app.getDatabase();
        int categoryId = (int) db.createCategory("Health", db.getNextCategoryOrder(), "2024-01-05 10:00:00");
        goalId = (int) db.createGoal(categoryId, "Run 100 km", 0, 0, 1, 0f, 100f, "", "km", "2024-01-01", "", 0, "", db.getNextGoalOrder(), "2024-01-01 09:00:00");
    }

    @After
    public void tearDown() {
        // Runs after each test, whether it passed or failed, pairing with setUp's getDatabase.
        app.closeDatabase();
    }

    /**
     * Builds an in-memory GoalData with the seeded goal's id, title and unit, varying only
     * goal_type. Its goal_num of 10 differs from the stored 100, and nothing is written to the
     * database.
     */
    private GoalData goal(int type) {
        GoalData g = new GoalData();
        g.goal_id = goalId;
        g.title = "Run 100 km";
        g.goal_type = type;
        g.goal_repeat = 1;
        g.indecr = 1;
        g.goal_num = 10f;
        g.weekday = "*";
        g.goal_unit = "km";
        g.start_date = "2024-01-01";
        g.end_date = "";
        return g;
    }

    private void opens(Class<? extends Activity> c, int id) {
        // setup() takes the activity through create, start and resume, so the layout is inflated
        // before findViewById; the class name serves as the failure message.
        Activity activity = Robolectric.buildActivity(c).setup().get();
        assertNotNull(c.getSimpleName(), activity.findViewById(id));
    }

    @Test
    public void appStartsOnMainWithTheGoalsOfTheDatabase() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        RecyclerView list = main.findViewById(R.id.listGoal);
        GoalListAdapter adapter = (GoalListAdapter) list.getAdapter();
        assertEquals(1, adapter.getItemCount());
        assertEquals(goalId, adapter.getItem(0).goal_id);
        assertEquals("Run 100 km", adapter.getItem(0).title);
    }

    @Test
    public void everyScreenOpensWithItsLayout() {
        opens(MainActivity.class, R.id.listGoal);
        opens(FirstscreenActivity.class, R.id.listGoal);
        // The static field is shared across screens and tests, so it is cleared before
        // GoalAddActivity opens.
        DataManager.goalData = null;
        opens(GoalAddActivity.class, R.id.editGoal);
        opens(DoneActivity.class, R.id.listGoal);
        opens(CalendarActivity.class, R.id.listCalendar);
        opens(RestoreActivity.class, R.id.listMemo);
        opens(BackgroundActivity.class, R.id.listBG);
        // Types 0 through 4 each get a fresh GoalData, so the details screen is opened five times.
        for (int type = 0; type <= 4; type++) {
            DataManager.goalData = goal(type);
            opens(GoalDetailsActivity.class, R.id.listRecord);
        }
        // Set after the loop so both remaining screens see type 0 and round 1.
        DataManager.goalData = goal(0);
        DataManager.selected_repeat = 1;
        opens(NoActionDetailsActivity.class, R.id.listRecord);
        opens(DoneDetailActivity.class, R.id.listDetail);
    }
}
