/*
 * Exercises FirstscreenActivity under Robolectric, with StubServer started once for the whole
 * class to answer the good-word call. setUp builds two categories with one 100 km goal each, gives
 * Run a 25 km record and selects Health. Most tests therefore start on a screen with one row at
 * 25%. Tests open the screen directly or through GoalService's screen-off handling, then check
 * views, preferences, started intents and the broadcasts sent to the widget.
 */
package com.h2m.goal.view.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.h2m.goal.R;
import com.h2m.goal.StubServer;
import com.h2m.goal.manager.BaseCalendar;
import com.h2m.goal.manager.DataManager;
import com.h2m.goal.service.GoalService;
import com.h2m.goal.view.popup.PopupCategorySelect;
import com.h2m.goal.view.popup.PopupFirstscreenMenu;
import com.h2m.goal.view.popup.PopupNotice;
import com.h2m.goal.view.popup.PopupTestBase;
import com.h2m.goal.view.widget.GoalWidget;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The first screen as the service opens it when the screen goes off: date, goals, background,
 * good word, its buttons and the popups it opens.
 */
public class FirstscreenActivityTest extends PopupTestBase {

    /**
     * Ids written by setUp before each test.
     */
    private int health, work, run, read;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        StubServer.stop();
    }

    @Before
    public void setUp() {
        health = category("Health");
        work = category("Work");
        run = goal(health, "Run 100 km");
        // 25 of 100 km, which shows as progress "25" and "(25.00%)".
        db.createComplete(run, 1, 25f, "", "2024-01-02 08:00:00");
        read = goal(work, "Read");
        app.getDataManager().setPrefInteger("selected_category", health);
        // Value 2 means the second guide was already shown, so no notice popup is started on open
        // (see secondGuideNoticeShowsOnce).
        app.getDataManager().setPrefInteger("lockscreen_guide", 2);
        // No server unless a test points at the stand-in: calls fail at once.
        app.getDataManager().setPrefString("server_url", "http://127.0.0.1:9/");
    }

    private int goal(int category, String title) {
        // Type 0 goal with a target of 100 in km.
        return (int) db.createGoal(category, title, 0, 0, 1, 0f, 100f, "", "km", "2024-01-01", "", 0, "", db.getNextGoalOrder(), "2024-01-01 09:00:00");
    }

    /**
     * Polls for up to 10 seconds, idling the main looper on each pass so that results posted back
     * to it are handled. Fails if the condition never holds.
     */
    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private Intent screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(10);
        // Returns the next activity the app started, or null when the broadcast started none.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void screenOffOpensTheFirstScreenWhileTheMenuLeavesItOn() {
        // Only create() runs, and that is enough for screen-off to open the first screen.
        ServiceController<GoalService> service = Robolectric.buildService(GoalService.class).create();
        Intent first = screenOff();
        assertEquals(FirstscreenActivity.class.getName(), first.getComponent().getClassName());
        // NEW_TASK is needed because the start does not come from an activity.
        assertTrue((first.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        PopupFirstscreenMenu menu = open(PopupFirstscreenMenu.class);
        // layoutLockscreenTmp stops the launch on the first click and restores it on the second;
        // layoutLockscreen does the same and is clicked twice to leave it on.
        click(menu, R.id.layoutLockscreenTmp);
        assertNull(screenOff());
        click(menu, R.id.layoutLockscreenTmp);
        assertEquals(FirstscreenActivity.class.getName(), screenOff().getComponent().getClassName());
        click(menu, R.id.layoutLockscreen);
        assertNull(screenOff());
        click(menu, R.id.layoutLockscreen);

        service.destroy();
        // Once the service is destroyed, screen-off starts nothing.
        assertNull(screenOff());
    }

    @Test
    public void showsTodayAndTheGoalsOfTheSelectedCategoryWithProgress() {
        FirstscreenActivity a = open(FirstscreenActivity.class);
        Date now = new Date();
        assertEquals(new SimpleDateFormat("MMM d", Locale.ENGLISH).format(now), text(a, R.id.textDate));
        assertEquals(new SimpleDateFormat("EEEE", Locale.ENGLISH).format(now), text(a, R.id.textWeekday));
        // Opening the screen also starts GoalService.
        assertEquals(GoalService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        assertEquals("Health", text(a, R.id.textCategory));
        assertEquals(1, rows(a, R.id.listGoal));
        RecyclerView.ViewHolder row = row(a, R.id.listGoal, 0);
        assertEquals("Run 100 km", ((TextView) child(row, R.id.textTitle)).getText().toString());
        assertEquals("25", ((TextView) child(row, R.id.textProgress)).getText().toString());
        assertEquals("(25.00%)", ((TextView) child(row, R.id.textGoal)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.textGuide).getVisibility());
        // The good word is for Korean only.
        assertEquals(View.GONE, a.findViewById(R.id.layoutGoodWord).getVisibility());

        // "All" lists every category; a category without goals shows the guide.
        app.getDataManager().setPrefInteger("selected_category", 0);
        a = open(FirstscreenActivity.class);
        assertEquals(a.getString(R.string.category_total), text(a, R.id.textCategory));
        assertEquals(2, rows(a, R.id.listGoal));
        app.getDataManager().setPrefInteger("selected_category", category("Empty"));
        a = open(FirstscreenActivity.class);
        assertEquals(0, rows(a, R.id.listGoal));
        assertEquals(a.getString(R.string.firstscreen_no_habit), text(a, R.id.textGuide));
    }

    @Test
    public void aCalendarGoalFromLateDecemberCountsEveryDayOfJanuary() {
        int days = category("Days");
        // A calendar goal (type 2) that starts late in December.
        db.createGoal(days, "Gym", 0, 2, 1, 0f, 0f, "*", "", "2025-12-28", "", 0, "", db.getNextGoalOrder(), "2025-12-28 09:00:00");
        app.getDataManager().setPrefInteger("selected_category", days);
        FirstscreenActivity a = open(FirstscreenActivity.class);
        RecyclerView list = a.findViewById(R.id.listGoal);
        // baseCalendar is private to the adapter and is reached by reflection to set its month.
        BaseCalendar month = ReflectionHelpers.getField(list.getAdapter(), "baseCalendar");
        month.calendar.set(2025, Calendar.DECEMBER, 1);
        month.changeToNextMonth();
        list.getAdapter().notifyDataSetChanged();
        // After moving from December to January, the row counts all 31 days of January, not only
        // the days after the start.
        assertEquals("/ 31", ((TextView) child(row(a, R.id.listGoal, 0), R.id.textGoal)).getText().toString());
    }

    @Test
    public void aUserBackgroundWhoseFileIsGoneFallsBackToRandom() {
        // USER_BG asks for a user image; no such file exists here, so the screen rewrites the
        // preference to #BG_RANDOM.
        app.getDataManager().setPrefString("background_bg", "USER_BG");
        open(FirstscreenActivity.class);
        assertEquals("#BG_RANDOM", app.getDataManager().getPrefString("background_bg", ""));
    }

    @Test
    @Config(qualifiers = "ko")
    public void goodWordComesFromTheServerInKorean() throws Exception {
        StubServer.use(StubServer.url());
        FirstscreenActivity a = open(FirstscreenActivity.class);
        waitFor(() -> text(a, R.id.textGoodWord).length() > 0);
        // The word shown must be one of the lines of good_words.txt.
        assertTrue(Files.readAllLines(new File("stubs/server/good_words.txt").toPath(), StandardCharsets.UTF_8)
                .contains(text(a, R.id.textGoodWord)));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutGoodWord).getVisibility());

        // A server error (here an unknown call) hides the row.
        StubServer.use(StubServer.url() + "none/");
        FirstscreenActivity b = open(FirstscreenActivity.class);
        waitFor(() -> b.findViewById(R.id.layoutGoodWord).getVisibility() == View.GONE);
        assertEquals(View.GONE, b.findViewById(R.id.lineGoodWord).getVisibility());
    }

    @Test
    public void homeOpensTheAppReleaseAndBackClose() {
        FirstscreenActivity a = open(FirstscreenActivity.class);
        click(a, R.id.layoutHome);
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Home opens MainActivity on a fresh task, with NEW_TASK and CLEAR_TASK, and closes this
        // screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                home.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(a.isFinishing());

        a = open(FirstscreenActivity.class);
        click(a, R.id.layoutRelease);
        assertTrue(a.isFinishing());
        a = open(FirstscreenActivity.class);
        back(a);
        assertTrue(a.isFinishing());
        // Nothing changed: the widget is left alone.
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void categoryTitlePicksTheCategoryAndTheWidgetFollows() {
        // Run has ended; Read, shown next in the same row, has days left.
        db.updateGoal(run, -1, -1, -1, null, -1, -1, -1, -1, -1, null, null, null, "2000-01-01", -1, null, -1, null, null);
        // Read's end date lies far ahead.
        db.updateGoal(read, -1, -1, -1, null, -1, -1, -1, -1, -1, null, null, null, "2100-01-01", -1, null, -1, null, null);
        FirstscreenActivity a = open(FirstscreenActivity.class);
        click(a, R.id.textCategory);
        Intent pick = started(a, PopupCategorySelect.class, 1051);
        // The picker is launched with PopupAddFlag 0.
        assertEquals(0, pick.getIntExtra("PopupAddFlag", -1));
        PopupCategorySelect popup = open(PopupCategorySelect.class, pick);
        row(popup, R.id.listEdit, 2).itemView.performClick();
        shadowOf(a).receiveResult(pick, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());

        assertEquals("Work", text(a, R.id.textCategory));
        assertEquals(1, rows(a, R.id.listGoal));
        assertEquals("Read", ((TextView) child(row(a, R.id.listGoal, 0), R.id.textTitle)).getText().toString());
        // Read's time text is drawn in yellow.
        assertEquals(a.getColor(R.color.color_yellow), ((TextView) child(row(a, R.id.listGoal, 0), R.id.textTime)).getCurrentTextColor());

        click(a, R.id.layoutRelease);
        // Release after a category change sends the widget LIST_REFRESH_LOAD; the untouched
        // release in homeOpensTheAppReleaseAndBackClose sends nothing.
        Intent refresh = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(GoalWidget.class.getName(), refresh.getComponent().getClassName());
        assertEquals("com.h2m.goal.LIST_REFRESH_LOAD", refresh.getAction());
    }

    @Test
    public void aGoalOpensItsDetailsAndAChangeThereReachesTheWidget() {
        FirstscreenActivity a = open(FirstscreenActivity.class);
        row(a, R.id.listGoal, 0).itemView.performClick();
        Intent details = started(a, GoalDetailsActivity.class, 1005);
        // The tap stores the goal in DataManager.goalData before opening the details.
        assertEquals(run, DataManager.goalData.goal_id);
        assertEquals("Run 100 km", text(open(GoalDetailsActivity.class, details), R.id.textTitle));

        // The details screen answers RESULT_OK after a change; leaving by back sends the refresh.
        answer(a, details, new Intent());
        back(a);
        assertEquals("com.h2m.goal.LIST_REFRESH_LOAD", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void bannerIsAskedForOnlyAfterFiftyOpensWithAdsOn() {
        app.getDataManager().setPrefInteger("ad_enable", 1);
        app.getDataManager().setPrefInteger("app_open_num", 50);
        FirstscreenActivity a = open(FirstscreenActivity.class);
        // With ads on, this open raises the count from 50 to 51 but shows no banner.
        assertEquals(51, app.getDataManager().getPrefInteger("app_open_num", 0));
        assertEquals(View.GONE, a.findViewById(R.id.layoutAdBottomView).getVisibility());

        // The banner is requested; no ad fills here, so the area is hidden again.
        a = open(FirstscreenActivity.class);
        android.view.ViewGroup ad = a.findViewById(R.id.layoutAdBottomView);
        assertEquals(1, ad.getChildCount());
        // The second open requests the banner and leaves the count at 51.
        assertEquals(51, app.getDataManager().getPrefInteger("app_open_num", 0));
        idle(10);
        assertEquals(View.GONE, ad.getVisibility());
    }

    @Test
    public void secondGuideNoticeShowsOnce() {
        app.getDataManager().setPrefInteger("lockscreen_guide", 1);
        FirstscreenActivity a = open(FirstscreenActivity.class);
        // Value 1 opens the second guide notice and moves the preference to 2, so the next open
        // starts nothing.
        Intent notice = started(a, PopupNotice.class, 0);
        assertEquals(a.getString(R.string.firstscreen_guide2_title), notice.getStringExtra("PopupTitle"));
        assertEquals(2, app.getDataManager().getPrefInteger("lockscreen_guide", 0));

        a = open(FirstscreenActivity.class);
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }
}
