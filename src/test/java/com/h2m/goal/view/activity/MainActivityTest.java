/*
 * Before each test, builds a fixed home state: Health and Work categories, active goals Run, Read
 * and Ship, a finished goal, 50 km recorded on Run, and Health selected. It then launches
 * MainActivity with Robolectric and checks the list, the popups and screens started for results,
 * and the preferences the screen updates. home gathers every intent a launch started, so the tests
 * can see launch-time popups, and choose and answer drive a popup and hand its result back.
 * StubServer starts once per class on a temp folder holding data.properties; the network tests
 * poll the main looper until its answer turns up as a notice.
 */
package com.h2m.goal.view.activity;

import android.app.Activity;
import android.app.Service;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.gun0912.tedpermission.TedPermissionActivity;
import com.h2m.goal.R;
import com.h2m.goal.StubServer;
import com.h2m.goal.container.list.GoalListAdapter;
import com.h2m.goal.manager.BaseCalendar;
import com.h2m.goal.manager.DataManager;
import com.h2m.goal.model.Common.GoalData;
import com.h2m.goal.view.popup.PopupMainMenu;
import com.h2m.goal.view.popup.PopupNotice;
import com.h2m.goal.view.popup.PopupSelection;
import com.h2m.goal.view.popup.PopupSettingSystem;
import com.h2m.goal.view.popup.PopupSideMenu;
import com.h2m.goal.view.popup.PopupTestBase;
import com.h2m.goal.view.widget.GoalWidget;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen's jobs, run through MainActivity and the popups and screens it opens.
 */
public class MainActivityTest extends PopupTestBase {

    /**
     * Temp folder given to StubServer. The token test reads tokens.txt back from the same
     * stubs/server folder.
     */
    private static Path serverDir;
    private static String serverUrl;

    private DataManager prefs;
    /**
     * Category and goal ids set in setUp for the tests to compare with.
     */
    private int health, work, runId, readId, workId;

    /** The server stand-in with data of its own: ads off, a notice on, latest version 1.0.0. */
    @BeforeClass
    public static void startServer() throws Exception {
        // The properties file must sit under stubs/server in that folder; its values are what the
        // network tests expect to see, such as the notice message and latest version 1.0.0.
        serverDir = Files.createTempDirectory("home-server");
        Path dir = Files.createDirectories(serverDir.resolve("stubs/server"));
        Files.write(dir.resolve("data.properties"), ("goallog.latest_version=1.0.0\ngoallog.update_msg=Update please\n"
                + "goallog.update_url=market://x\ngoallog.ad_enable=0\ngoallog.notice_enable=1\ngoallog.notice_msg=Server notice\n")
                .getBytes(StandardCharsets.UTF_8));
        serverUrl = StubServer.start(serverDir.toFile());
    }

    @AfterClass
    public static void stopServer() throws Exception {
        // Runs once after the class, so each test shares the one server.
        StubServer.stop();
    }

    @Before
    public void setUp() {
        prefs = app.getDataManager();
        // Past the first-run guide, and today's app info already fetched, unless a test says otherwise.
        prefs.setPrefInteger("lockscreen_guide", 1);
        // Today's date in yyyy.MM.dd counts as already fetched; the network tests clear it to
        // force a request.
        prefs.setPrefString("access_date", day(0, "yyyy.MM.dd"));
        health = category("Health");
        work = category("Work");
        // Run ends ten days from today, which its row shows as D-10.
        runId = goal(health, "Run", 0, "km", day(10, "yyyy-MM-dd"));
        readId = goal(health, "Read", 1, "books", "");
        // Ship is the only goal in Work and is a check goal (type 4).
        workId = goal(work, "Ship", 4, "", "");
        // Completion 1 keeps this goal out of every active list below.
        round(goal(health, "Finished", 4, "", ""), -1, 1);
        // 50 of Run's 100 target gives the 50 and 50.00% checked in the first test.
        db.createComplete(runId, 1, 50f, "", "2024-01-02 10:00:00");
        prefs.setPrefInteger("selected_category", health);
    }

    private int goal(int category, String title, int type, String unit, String end) {
        // Every goal here increases from 0 to 100 on all days; Finished, Run, Read and Ship are
        // ordered by creation through getNextGoalOrder.
        return (int) db.createGoal(category, title, 0, type, 1, 0f, 100f, "*", unit, "2024-01-01", end, 0, "", db.getNextGoalOrder(), "2024-01-01 09:00:00");
    }

    private void round(int goalId, int repeat, int complete) {
        // Passes -1 or null for all other fields, so only the round and completion are given.
        db.updateGoal(goalId, -1, repeat, complete, null, -1, -1, -1, -1, -1, null, null, null, null, -1, null, -1, null, null);
    }

    private static String day(int days, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        // Formats today plus days in the default locale; day(10, "yyyy-MM-dd") is ten days ahead.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(c.getTime());
    }

    /** The home screen as launched; what it opened on the way in goes into opened. */
    private static MainActivity home(Intent intent, List<Intent> opened) {
        // setup runs create, start and resume, and the loop then drains every started-for-result
        // intent in order, so later lookups start empty.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        for (IntentForResult next; (next = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            opened.add(next.intent);
        }
        return main;
    }

    private static MainActivity home() {
        return home(intent(MainActivity.class), new ArrayList<Intent>());
    }

    private static String titles(MainActivity main) {
        // Joins the adapter's titles in list order, for example "Read,Run".
        GoalListAdapter adapter = (GoalListAdapter) ((RecyclerView) main.findViewById(R.id.listGoal)).getAdapter();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            titles.append(i > 0 ? "," : "").append(adapter.getItem(i).title);
        }
        return titles.toString();
    }

    private static void tapRow(Activity a, int listId, int position) {
        row(a, listId, position).itemView.performClick();
    }

    /** Clicks in the popup the screen opened and hands the popup's own result back. */
    private static void choose(Activity screen, Class<? extends Activity> popup, int code, int buttonId) {
        // The intent the screen started is the request the result must match in receiveResult.
        Intent started = started(screen, popup, code);
        Activity p = open(popup, started);
        click(p, buttonId);
        shadowOf(screen).receiveResult(started, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
    }

    private int goalState(int goalId) {
        Cursor c = db.fetchGoal(goalId);
        // moveToNext on a new cursor moves to the first row.
        c.moveToNext();
        int state = c.getInt(16);
        c.close();
        return state;
    }

    private static String text(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) child(holder, id)).getText().toString();
    }

    @Test
    public void startShowsTheCategorysActiveGoalsNewestFirstWithProgress() {
        // Guide 0 makes the launch show the first-run guide.
        prefs.setPrefInteger("lockscreen_guide", 0);
        List<Intent> opened = new ArrayList<>();
        MainActivity main = home(intent(MainActivity.class), opened);

        assertEquals("Health", text(main, R.id.textCategory));
        // Newest first: Read before Run. Ship is in Work and Finished is complete, so neither
        // shows.
        assertEquals("Read,Run", titles(main));
        RecyclerView.ViewHolder run = row(main, R.id.listGoal, 1);
        // Run's row joins progress 50, rate 50.00% of 100, unit km, and D-10.
        assertEquals("50 (50.00%) km D-10", text(run, R.id.textProgress) + " " + text(run, R.id.textGoal) + " "
                + text(run, R.id.textGoalUnit) + " " + text(run, R.id.textTime));
        // The full bar is screenSize dp in pixels; half of it for 50 of 100, truncated to int, is
        // the expected width.
        float half = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DataManager.screenSize, main.getResources().getDisplayMetrics()) * 0.5f;
        assertEquals((int) half, child(run, R.id.bgBar).getLayoutParams().width);
        assertEquals(View.GONE, main.findViewById(R.id.textGuide).getVisibility());

        // The first-run guide and the permission request; launches counted; no ads.
        assertEquals(2, opened.size());
        assertEquals(main.getString(R.string.firstscreen_guide), opened.get(0).getStringExtra("PopupMessage"));
        assertEquals(TedPermissionActivity.class.getName(), opened.get(1).getComponent().getClassName());
        assertEquals(1, prefs.getPrefInteger("app_open_num", 0));
        assertEquals(View.GONE, main.findViewById(R.id.layoutAdBottomView).getVisibility());
        opened.clear();
        // The second launch starts one intent instead of two, and the launch count goes to 2.
        home(intent(MainActivity.class), opened);
        assertEquals(1, opened.size());
        assertEquals(2, prefs.getPrefInteger("app_open_num", 0));

        // "All" lists every category's active goals; a category without goals shows the guide.
        prefs.setPrefInteger("selected_category", 0);
        // Under "all" the order is newest first across categories, so Ship leads.
        assertEquals("Ship,Read,Run", titles(home()));
        prefs.setPrefInteger("selected_category", category("Empty"));
        main = home();
        assertEquals("", titles(main));
        assertEquals(main.getString(R.string.home_no_goal_guide), text(main, R.id.textGuide));
        assertEquals(View.VISIBLE, main.findViewById(R.id.textGuide).getVisibility());
    }

    @Test
    public void aCalendarGoalFromLateDecemberCountsEveryDayOfJanuary() {
        int gym = goal(work, "Gym", 2, "", "");
        // Moves Gym's start to 2025-12-28, before all of January.
        db.updateGoal(gym, -1, -1, -1, null, -1, -1, -1, -1, -1, null, null, "2025-12-28", null, -1, null, -1, null, null);
        prefs.setPrefInteger("selected_category", work);
        MainActivity main = home();
        RecyclerView list = main.findViewById(R.id.listGoal);
        BaseCalendar month = ReflectionHelpers.getField(list.getAdapter(), "baseCalendar");
        // Sets the adapter's calendar to December 2025 and moves it one month on, so the row
        // counts January 2026: "/ 31" means every day of it.
        month.calendar.set(2025, Calendar.DECEMBER, 1);
        month.changeToNextMonth();
        list.getAdapter().notifyDataSetChanged();
        assertEquals("/ 31", text(row(main, R.id.listGoal, 0), R.id.textGoal));
    }

    @Test
    public void bannerLoadsOnlyAfter50LaunchesWithAdsOnAndNoPurchase() {
        prefs.setPrefInteger("ad_enable", 1);
        // 51 earlier launches become 52 with this one, past the threshold.
        prefs.setPrefInteger("app_open_num", 51);
        MainActivity main = home();
        assertEquals(52, prefs.getPrefInteger("app_open_num", 0));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutRemoveAds).getVisibility());
        // The banner is asked for; the ad stand-in loads nothing, so the ad area hides.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.layoutAdBottomView)).getChildCount());
        assertEquals(View.GONE, main.findViewById(R.id.layoutAdBottomView).getVisibility());

        // With a purchase recorded, no banner view is added at all.
        prefs.setPrefBoolean("inapp_purchased", true);
        main = home();
        assertEquals(53, prefs.getPrefInteger("app_open_num", 0));
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.layoutAdBottomView)).getChildCount());
    }

    @Test
    public void goalMenuOpensDetailsAndEditAndDeletes() {
        MainActivity main = home();
        tapRow(main, R.id.listGoal, 1);
        // Tapping a row puts its goal in DataManager.goalData before the menu opens; row 1 is Run.
        assertEquals(runId, DataManager.goalData.goal_id);
        choose(main, PopupMainMenu.class, 1052, R.id.btnDetails);
        started(main, GoalDetailsActivity.class, 1005);

        tapRow(main, R.id.listGoal, 0);
        choose(main, PopupMainMenu.class, 1052, R.id.btnEdit);
        // Under a category, the edit screen gets the selected category, Health.
        assertEquals(health, DataManager.categoryData.category_id);
        Intent editing = started(main, GoalAddActivity.class, 1016);
        Activity edit = open(GoalAddActivity.class, editing);
        type(edit, R.id.editGoal, "Read more");
        click(edit, R.id.btnConfirm);
        // The list reloads on the OK result, showing the new title.
        answer(main, editing, finishedWith(edit, Activity.RESULT_OK));
        assertEquals("Read more,Run", titles(main));

        // Under "all" the edit screen gets the goal's own category.
        prefs.setPrefInteger("selected_category", 0);
        main = home();
        tapRow(main, R.id.listGoal, 0);
        choose(main, PopupMainMenu.class, 1052, R.id.btnEdit);
        assertEquals(work, DataManager.categoryData.category_id);
        started(main, GoalAddActivity.class, 1016);

        tapRow(main, R.id.listGoal, 0);
        choose(main, PopupMainMenu.class, 1052, R.id.btnDelete);
        // The second button declines, and the list is unchanged.
        choose(main, PopupSelection.class, 1057, R.id.btnPopupSecond);
        assertEquals("Ship,Read more,Run", titles(main));
        tapRow(main, R.id.listGoal, 0);
        choose(main, PopupMainMenu.class, 1052, R.id.btnDelete);
        choose(main, PopupSelection.class, 1057, R.id.btnPopupFirst);
        // Confirming sets Ship's state column to 9, shows the toast and drops the row.
        assertEquals(9, goalState(workId));
        assertEquals(main.getString(R.string.goal_menu_delete_complete), ShadowToast.getTextOfLatestToast());
        assertEquals("Read more,Run", titles(main));
    }

    @Test
    public void longPressDragSavesTheNewOrder() {
        MainActivity main = home();
        RecyclerView list = main.findViewById(R.id.listGoal);
        View first = row(main, R.id.listGoal, 0).itemView;
        // The drag starts at the centre of the first row.
        float x = first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        first.performLongClick();
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 15% of a row each (1.5 rows in all), idling between them so the list
            // can run the drag, carry the first row past the second.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + first.getHeight() * 0.15f * i, 0));
            idle(20);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y + first.getHeight() * 1.5f, 0));
        idle(500);

        assertEquals("Run,Read", titles(main));
        // A fresh launch shows the same order, so the move was saved to db.
        assertEquals("Run,Read", titles(home()));
    }

    @Test
    public void sideMenuPicksACategoryOpensSettingsAndDeletedGoals() {
        MainActivity main = home();
        click(main, R.id.layoutCategoryMenu);
        Intent side = started(main, PopupSideMenu.class, 3020);
        Activity menu = open(PopupSideMenu.class, side);
        tapRow(menu, R.id.listCategory, 2); // "all", Health, Work
        answer(main, side, finishedWith(menu, Activity.RESULT_OK));
        assertEquals("Work", text(main, R.id.textCategory));
        assertEquals("Ship", titles(main));

        click(main, R.id.layoutCategoryMenu);
        side = started(main, PopupSideMenu.class, 3020);
        menu = open(PopupSideMenu.class, side);
        click(menu, R.id.layoutSetting);
        // The settings popup is answered with a null result.
        answer(menu, started(menu, PopupSettingSystem.class, 2061), null);
        // Ship is deleted directly in db while the menu is open; returning from the menu reloads
        // the list, now empty for Work.
        db.deleteGoal(workId, "2024-01-03 10:00:00");
        answer(main, side, finishedWith(menu, Activity.RESULT_OK));
        assertEquals("", titles(main));

        // The deleted goal comes back through the deleted-goals screen.
        click(main, R.id.layoutCategoryMenu);
        choose(main, PopupSideMenu.class, 3020, R.id.layoutRestore);
        Intent restore = started(main, RestoreActivity.class, 1013);
        Activity r = open(RestoreActivity.class, restore);
        // Restores the one deleted goal, and the list shows it again after the screen returns OK.
        child(row(r, R.id.listMemo, 0), R.id.btnRestore).performClick();
        click(r, R.id.btnBack);
        answer(main, restore, finishedWith(r, Activity.RESULT_OK));
        assertEquals("Ship", titles(main));
    }

    @Test
    public void addCalendarAndDoneOpenTheirScreensAndChangesShowOnReturn() {
        MainActivity main = home();
        // Non-null so the assertion can show that the add button clears it.
        DataManager.goalData = new GoalData();
        click(main, R.id.layoutAdd);
        assertNull(DataManager.goalData);
        Intent add = started(main, GoalAddActivity.class, 1003);
        Activity a = open(GoalAddActivity.class, add);
        type(a, R.id.editGoal, "Swim");
        click(a, R.id.layoutTypeCheck);
        click(a, R.id.btnConfirm);
        answer(main, add, finishedWith(a, Activity.RESULT_OK));
        assertEquals("Swim,Read,Run", titles(main));

        click(main, R.id.btnCalendar);
        started(main, CalendarActivity.class, 1011);
        click(main, R.id.btnComplete);
        Intent done = started(main, DoneActivity.class, 1010);
        // Read is completed while the done screen is open; its return reloads the list without
        // Read.
        round(readId, -1, 1);
        answer(main, done, null);
        assertEquals("Swim,Run", titles(main));
    }

    @Test
    public void backCountsExitsAndAsksForAReviewOrARecommendation() {
        // From 9, back asks for a review with code 1054; accepting sets the count to 20 and opens
        // app_url.
        prefs.setPrefInteger("review_count", 9);
        MainActivity main = home();
        back(main);
        // The first back also broadcasts LIST_REFRESH_LOAD to GoalWidget.
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        Intent refresh = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.h2m.goal.LIST_REFRESH_LOAD", refresh.getAction());
        assertEquals(GoalWidget.class.getName(), refresh.getComponent().getClassName());
        choose(main, PopupSelection.class, 1054, R.id.btnPopupFirst);
        assertEquals(20, prefs.getPrefInteger("review_count", 0));
        Intent review = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, review.getAction());
        assertEquals(main.getString(R.string.app_url), review.getDataString());
        assertTrue(main.isFinishing());

        // Leaving by Home tells the widget once; nothing changed since, so back does not.
        prefs.setPrefInteger("review_count", 14);
        main = home();
        // onUserLeaveHint sends the second broadcast; back adds none, and the count on the shadow
        // app covers both launches.
        main.onUserLeaveHint();
        back(main);
        assertEquals(2, shadowOf(app).getBroadcastIntents().size());
        // From 14, back offers sharing instead, with code 1055; accepting opens a chooser wrapping
        // the screen's message.
        choose(main, PopupSelection.class, 1055, R.id.btnPopupFirst);
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(main.getMessage(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(main.isFinishing());

        // At the cap of 40 back just leaves.
        prefs.setPrefInteger("review_count", 40);
        main = home();
        back(main);
        assertTrue(main.isFinishing());
        assertEquals(40, prefs.getPrefInteger("review_count", 0));
    }

    @Test
    public void widgetIntentsOpenTheAddScreenOrTheGoalsDetails() {
        DataManager.goalData = new GoalData();
        List<Intent> opened = new ArrayList<>();
        // ADD_ACTION clears DataManager.goalData and opens the add screen first.
        home(intent(MainActivity.class).setAction("com.h2m.goal.ADD_ACTION"), opened);
        assertNull(DataManager.goalData);
        assertEquals(GoalAddActivity.class.getName(), opened.get(0).getComponent().getClassName());

        opened.clear();
        // LIST_ACTION loads the goal with the given id into DataManager.goalData and opens its
        // details.
        home(intent(MainActivity.class).setAction("com.h2m.goal.LIST_ACTION").putExtra("com.h2m.goal.LIST_GOAL_ID", runId), opened);
        assertEquals("Run", DataManager.goalData.title);
        assertEquals(GoalDetailsActivity.class.getName(), opened.get(0).getComponent().getClassName());
    }

    /** Waits for a notice opened on the server's answer, running the main looper meanwhile. */
    private static IntentForResult awaitNotice(Activity a) throws InterruptedException {
        // Gives the answer 20 seconds. Started intents that are not PopupNotice are consumed and
        // skipped.
        long end = System.currentTimeMillis() + 20000;
        IntentForResult next;
        while ((next = shadowOf(a).getNextStartedActivityForResult()) == null || !next.intent.getComponent().getClassName().equals(PopupNotice.class.getName())) {
            assertTrue("no notice in time", System.currentTimeMillis() < end);
            // The sleep lets the request's thread finish, and idle(0) runs what it posted to the
            // main looper.
            Thread.sleep(20);
            idle(0);
        }
        return next;
    }

    @Test
    public void resumeFetchesAppInfoOnceADayAndSendsTheNewInstallsToken() throws Exception {
        StubServer.use(serverUrl);
        // An empty access date forces the app-info fetch, and ad_enable 1 lets the test see the
        // server's 0 saved.
        prefs.setPrefString("access_date", "");
        prefs.setPrefInteger("ad_enable", 1);
        // The process start creates the manifest's providers (Robolectric doesn't): the install's
        // token is made then, and the service registered for it is started.
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
        }
        // Starts the service that the provider setup asked for, so the token exists before the
        // home screen resumes.
        Intent event = shadowOf(app).getNextStartedService();
        Robolectric.buildService(Class.forName(event.getComponent().getClassName()).asSubclass(Service.class), event).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent(MainActivity.class)).setup();
        IntentForResult notice = awaitNotice(controller.get());
        // The server notice is started with request code 0.
        assertEquals(0, notice.requestCode);
        assertEquals("Server notice", notice.intent.getStringExtra("PopupMessage"));
        assertEquals(0, prefs.getPrefInteger("ad_enable", 1));
        // fcm_registration is read with a default of true and goes false once the token is sent;
        // the loop waits for that, then the server's token file must contain the token.
        for (long end = System.currentTimeMillis() + 20000; prefs.getPrefBoolean("fcm_registration", true); Thread.sleep(20)) {
            assertTrue("token not registered in time", System.currentTimeMillis() < end);
        }
        assertTrue(new String(Files.readAllBytes(serverDir.resolve("stubs/server/tokens.txt")), StandardCharsets.UTF_8).contains(token));

        // Later the same day nothing is asked again.
        while (shadowOf(controller.get()).getNextStartedActivityForResult() != null) { }
        // After draining, pause and resume; a second of sleep and a looper run give any new
        // request the chance to show up, and none must.
        controller.pause().resume();
        Thread.sleep(1000);
        idle(0);
        assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
    }

    @Test
    public void aNewerVersionShowsTheUpdateNoticeWhichOpensTheStore() throws Exception {
        StubServer.use(serverUrl);
        // Installed 0.9.0 is older than the server's 1.0.0, and the saved 0.0.1 is older still.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9.0";
        prefs.setPrefString("update_version", "0.0.1");
        prefs.setPrefString("access_date", "");

        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent(MainActivity.class)).setup().get();
        IntentForResult notice = awaitNotice(main);
        // The update notice uses code 1053, and the newer version is saved.
        assertEquals(1053, notice.requestCode);
        assertEquals("Update please", notice.intent.getStringExtra("PopupMessage"));
        assertEquals("1.0.0", prefs.getPrefString("update_version", ""));
        Activity p = open(PopupNotice.class, notice.intent);
        click(p, R.id.btnNoticeConfirm);
        shadowOf(main).receiveResult(notice.intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        // Confirming opens the update link and finishes the home screen.
        assertEquals("market://x", shadowOf(main).getNextStartedActivityForResult().intent.getDataString());
        assertTrue(main.isFinishing());

        // The saved update is shown on the next start without asking the server.
        List<Intent> opened = new ArrayList<>();
        // access_date is now today, so the first intent of this launch is the saved update notice.
        home(intent(MainActivity.class), opened);
        assertEquals("Update please", opened.get(0).getStringExtra("PopupMessage"));

        // Installed 1.10.0 is newer than a saved 1.9.0: no notice.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.10.0";
        prefs.setPrefString("update_version", "1.9.0");
        opened.clear();
        home(intent(MainActivity.class), opened);
        // No intent from the launch carries a notice message.
        for (Intent i : opened) assertNull(i.getStringExtra("PopupMessage"));
    }
}
