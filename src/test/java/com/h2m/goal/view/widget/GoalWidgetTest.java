/*
 * Robolectric tests that drive the home-screen widget the way a launcher would.
 * ShadowAppWidgetManager creates the widget and renders its views. GoalRemoteViewsService supplies
 * the factory whose rows are applied as list items, and MainActivity is built from the intents the
 * widget sends. Goals and completions are written straight through DBManager, so the tests call
 * onDataSetChanged before reading rows again. setUp makes one "Health" category for all goals, and
 * tearDown resets the static DataManager.goalData.
 */
package com.h2m.goal.view.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.h2m.goal.MApp;
import com.h2m.goal.R;
import com.h2m.goal.manager.DBManager;
import com.h2m.goal.manager.DataManager;
import com.h2m.goal.view.activity.GoalAddActivity;
import com.h2m.goal.view.activity.GoalDetailsActivity;
import com.h2m.goal.view.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home-screen widget as the launcher drives it: update, the rows its list service supplies,
 * the app's refresh broadcast, and the intents that lead back into MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class GoalWidgetTest {

    private MApp app;
    private DBManager db;
    /**
     * Id of the "Health" category that goal() puts every goal in; row 0 shows this name as its
     * category.
     */
    private int categoryId;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = (MApp) RuntimeEnvironment.getApplication();
        db = app.getDatabase();
        // The id returned is narrowed to int because the other DBManager calls here take int ids.
        categoryId = (int) db.createCategory("Health", db.getNextCategoryOrder(), "2024-01-05 10:00:00");
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    @After
    public void tearDown() {
        app.closeDatabase();
        // goalData is static. Without this reset, the goal that the last test opens would still be
        // set when the next test asserts null.
        DataManager.goalData = null;
    }

    /**
     * Type codes as the assertions below use them: 0 shows a percent of target, 1 a count (with
     * indecr 0 it counts down from start), 2 days this month, 3 time, 4 done or not done.
     */
    private int goal(String title, int type, int indecr, float start, float target, String unit) {
        return (int) db.createGoal(categoryId, title, 0, type, indecr, start, target, "*", unit, "2024-01-01", "", 0, "", db.getNextGoalOrder(), "2024-01-01 09:00:00");
    }

    private void finish(int goalId) {
        // Only the second and third ints are set; the other arguments are passed as -1 or null,
        // the same pattern endDate uses. The first test relies on such a goal being left out of
        // the widget's rows.
        db.updateGoal(goalId, -1, 1, 1, null, -1, -1, -1, -1f, -1f, null, null, null, null, -1, null, -1, null, null);
    }

    private void endDate(int goalId, String date) {
        // A date equal to today shows "D-Day" on the row; a past date shows "Ended".
        db.updateGoal(goalId, -1, -1, -1, null, -1, -1, -1, -1f, -1f, null, null, null, date, -1, null, -1, null, null);
    }

    /** The row source the widget's list asks its service for. */
    private GoalRemoteViewFactory factory() {
        GoalRemoteViewFactory factory = (GoalRemoteViewFactory) Robolectric.setupService(GoalRemoteViewsService.class)
                .onGetViewFactory(new Intent(app, GoalRemoteViewsService.class));
        // A launcher calls onCreate before asking for rows, and the factory is used directly here,
        // so the call is made by hand.
        factory.onCreate();
        return factory;
    }

    private void progress(int goalId, float amount, String date) {
        db.createComplete(goalId, 1, amount, "", date);
    }

    /** A row as the launcher shows it: the factory's views applied inside the widget's list. */
    private View row(GoalRemoteViewFactory factory, int position) {
        RemoteViews views = factory.getViewAt(position);
        // Without this flag, apply does not store the row's fill-in response in the fillInIntent
        // tag that the last test reads.
        views.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        return views.apply(app, new FrameLayout(app));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int guide(View widget) {
        return widget.findViewById(R.id.textGuide).getVisibility();
    }

    /** The request MainActivity made with the given code, skipping its other start-up requests. */
    private static Intent requested(MainActivity main, int requestCode) {
        ShadowActivity.IntentForResult next;
        // This drains the queue of requests, so a second call on the same activity won't see the
        // requests consumed here.
        while ((next = shadowOf(main).getNextStartedActivityForResult()) != null) {
            if (next.requestCode == requestCode) {
                return next.intent;
            }
        }
        return null;
    }

    @Test
    public void updateShowsTheGuideUntilAGoalIsOpenAndTheRefreshReloadsIt() {
        // A finished goal on its own leaves the guide visible and gives the list no rows.
        finish(goal("Done already", 4, 1, 0f, 1f, ""));
        int id = widgets.createWidget(GoalWidget.class, R.layout.widget_lifeplan);
        assertEquals(View.VISIBLE, guide(widgets.getViewFor(id)));
        GoalRemoteViewFactory factory = factory();
        assertEquals(0, factory.getCount());

        // A goal added in the app reaches the widget when the user leaves the home screen.
        goal("Read a book", 4, 1, 0f, 1f, "");
        Robolectric.buildActivity(MainActivity.class).setup().userLeaving();
        // Delivery of the refresh broadcast is queued on the main looper and runs only when the
        // looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, guide(widgets.getViewFor(id)));
        // The test holds the factory itself, so it must reload the data the way the launcher would
        // after a refresh.
        factory.onDataSetChanged();
        assertEquals(1, factory.getCount());
        assertEquals("Read a book", text(row(factory, 0), R.id.textTitle));
    }

    @Test
    public void rowsShowTheProgressOfEachGoalType() {
        String today = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        int check = goal("Meditate", 4, 1, 0f, 1f, "");
        int days = goal("Gym", 2, 1, 0f, 0f, "");
        int left = goal("Smoke less", 1, 0, 10f, 0f, "cigs");
        int count = goal("Push-ups", 1, 1, 0f, 10f, "sets");
        int time = goal("Study", 3, 1, 0f, 10f, "hr");
        int number = goal("Run", 0, 1, 0f, 100f, "km");
        // The first 10 characters, yyyy-MM-dd, put the end date on today.
        endDate(number, today.substring(0, 10));
        endDate(time, "2000-01-01");
        progress(number, 25f, today);
        progress(time, 120f, today);
        progress(count, 3f, today);
        progress(left, -3f, today);
        progress(days, 1f, today);
        progress(days, 1f, today);

        GoalRemoteViewFactory factory = factory();
        // Rows come out in reverse order of creation: Run, made last, is row 0, and Meditate, made
        // first, is row 5.
        assertEquals(6, factory.getCount());

        View row = row(factory, 0);
        assertEquals("Health", text(row, R.id.textCategory));
        assertEquals("Run", text(row, R.id.textTitle));
        // 25 of a target of 100 gives "25" and 25.00%.
        assertEquals("25", text(row, R.id.textProgress));
        assertEquals("km", text(row, R.id.textGoalUnit));
        assertEquals("(25.00%)", text(row, R.id.textGoal));
        assertEquals("D-Day", text(row, R.id.textTime));

        row = row(factory, 1);
        // 120 recorded shows as 2 hr, and 2 of 10 gives 20.00%.
        assertEquals("2", text(row, R.id.textProgress));
        assertEquals("hr", text(row, R.id.textGoalUnit));
        assertEquals("(20.00%)", text(row, R.id.textGoal));
        assertEquals("Ended", text(row, R.id.textTime));

        row = row(factory, 2);
        assertEquals("3", text(row, R.id.textProgress));
        assertEquals("sets", text(row, R.id.textGoalUnit));
        assertEquals("/ 10", text(row, R.id.textGoal));

        row = row(factory, 3);
        // Counting down from 10 with a completion of -3 leaves 7; the parentheses show the
        // starting 10.
        assertEquals("7", text(row, R.id.textProgress));
        assertEquals("left", text(row, R.id.textGoalUnit));
        assertEquals("(10 cigs)", text(row, R.id.textGoal));

        // A calendar goal counts this month's days out of the month's scheduled days.
        row = row(factory, 4);
        // The two completions logged today count as 2 days.
        assertEquals("2", text(row, R.id.textProgress));
        assertEquals("days", text(row, R.id.textGoalUnit));
        assertEquals("/ " + Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH), text(row, R.id.textGoal));

        row = row(factory, 5);
        assertEquals(View.VISIBLE, row.findViewById(R.id.textComplete).getVisibility());
        assertEquals("Not done", text(row, R.id.textComplete));
        progress(check, 1f, today);
        // Row 5 is built again after the reload, because the view taken earlier still shows the
        // old state.
        factory.onDataSetChanged();
        assertEquals("Done", text(row(factory, 5), R.id.textComplete));
    }

    @Test
    public void aCalendarGoalFromLateDecemberCountsEveryDayOfJanuary() {
        int gym = goal("Gym", 2, 1, 0f, 0f, "");
        // Sets the date in the argument just before the one endDate sets.
        db.updateGoal(gym, -1, -1, -1, null, -1, -1, -1, -1f, -1f, null, null, "2025-12-28", null, -1, null, -1, null, null);
        GoalRemoteViewFactory factory = factory();
        factory.baseCalendar.calendar.set(2025, Calendar.DECEMBER, 1);
        // December 2025 moves to January 2026. The goal's date of 2025-12-28 lies before that
        // month, so all 31 days are scheduled.
        factory.baseCalendar.changeToNextMonth();
        assertEquals("/ 31", text(row(factory, 0), R.id.textGoal));
    }

    @Test
    public void homeAddAndRowOpenMainActivityAsItExpects() {
        int goalId = goal("Read a book", 4, 1, 0f, 1f, "");
        int id = widgets.createWidget(GoalWidget.class, R.layout.widget_lifeplan);
        View widget = widgets.getViewFor(id);

        widget.findViewById(R.id.btnAdd).performClick();
        Intent add = shadowOf(app).getNextStartedActivity();
        assertEquals(GoalWidget.ADD_ACTION, add.getAction());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, add).setup().get();
        // Code 1003 carries the GoalAddActivity request; adding a goal selects no goal.
        assertEquals(GoalAddActivity.class.getName(), requested(main, 1003).getComponent().getClassName());
        assertNull(DataManager.goalData);

        widget.findViewById(R.id.btnHome).performClick();
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The home button opens MainActivity without the add request.
        assertNull(requested(main, 1003));

        // A tapped row's fill-in intent is merged into the list's template.
        PendingIntent template = (PendingIntent) widget.findViewById(R.id.listGoal).getTag();
        Intent open = new Intent(shadowOf(template).getSavedIntent());
        assertEquals(GoalWidget.LIST_ACTION, open.getAction());
        GoalRemoteViewFactory factory = factory();
        Object response = row(factory, 0).getTag(com.android.internal.R.id.fillInIntent);
        // The fill-in intent sits in a field of the tagged response object, so it is read through
        // reflection.
        Intent fillIn = ReflectionHelpers.getField(response, "mFillIntent");
        open.fillIn(fillIn, 0);
        assertEquals(goalId, open.getIntExtra(GoalWidget.LIST_GOAL_ID, 0));
        main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        // A row intent makes MainActivity request GoalDetailsActivity with code 1005 and select
        // the tapped goal.
        assertEquals(GoalDetailsActivity.class.getName(), requested(main, 1005).getComponent().getClassName());
        assertEquals(goalId, DataManager.goalData.goal_id);
    }
}
