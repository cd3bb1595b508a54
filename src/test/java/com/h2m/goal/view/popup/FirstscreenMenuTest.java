/*
 * Drives the first screen's side menu under Robolectric, either opened on its own or started by
 * the first screen, then clicks its rows and checks the saved preferences, the check icons and the
 * result it hands back. menuOf and close make a round trip: menuOf clicks the first screen's menu
 * button and captures the start-for-result intent, the test opens the menu with that same intent,
 * and close presses back and feeds the menu's result into the first screen. The good-word test
 * runs against StubServer, which is started and stopped around its body.
 */
package com.h2m.goal.view.popup;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.h2m.goal.R;
import com.h2m.goal.StubServer;
import com.h2m.goal.view.activity.BackgroundActivity;
import com.h2m.goal.view.activity.FirstscreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The first screen's side menu: opened from the first screen, its toggles, share, category and
 * background rows, and what the first screen does with its answer.
 */
public class FirstscreenMenuTest extends PopupTestBase {

    @Before
    public void setUp() {
        app.getDataManager().setPrefInteger("lockscreen_guide", 2);
        app.getDataManager().setPrefString("server_url", "http://127.0.0.1:9/");
    }

    /**
     * Reads which drawable resource the icon was created from; any image other than the two check
     * drawables fails the test, so false means exactly the unchecked image.
     */
    private static boolean checked(Activity a, int id) {
        int res = shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
        assertTrue(res == R.drawable.todo_input_check || res == R.drawable.todo_input_uncheck);
        return res == R.drawable.todo_input_check;
    }

    /**
     * Callers pass the opposite of the value they expect as the default, so a key that was never
     * written fails the assertion instead of passing by accident.
     */
    private boolean pref(String key, boolean def) {
        return app.getDataManager().getPrefBoolean(key, def);
    }

    /** Opens the menu from the first screen; returns the intent it was started with. */
    private static Intent menuOf(FirstscreenActivity first) {
        click(first, R.id.btnMenu);
        // The menu must have been started for a result with request code 3020; the returned intent
        // is what the test opens the menu with and later answers.
        return started(first, PopupFirstscreenMenu.class, 3020);
    }

    /** Closes the menu by back and hands its own result to the first screen. */
    private static void close(FirstscreenActivity first, Intent started, PopupFirstscreenMenu menu) {
        back(menu);
        // Idling the main looper runs any posted or delayed work before isFinishing is checked.
        idle(1000);
        assertTrue(menu.isFinishing());
        // Robolectric does not pass results between activities by itself, so the menu's code and
        // data are delivered to the first screen's onActivityResult here by hand.
        shadowOf(first).receiveResult(started, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
    }

    @Test
    public void togglesAreSavedAndShown() {
        PopupFirstscreenMenu menu = open(PopupFirstscreenMenu.class);
        // With fresh preferences the lock screen starts checked, the other two toggles unchecked,
        // and the good-word row hidden.
        assertTrue(checked(menu, R.id.btnLockscreen));
        assertFalse(checked(menu, R.id.btnFront));
        assertFalse(checked(menu, R.id.btnLockscreenTmp));
        assertEquals(View.GONE, menu.findViewById(R.id.layoutGoodWord).getVisibility());

        click(menu, R.id.layoutLockscreen);
        assertFalse(pref("lockscreen", true));
        assertFalse(checked(menu, R.id.btnLockscreen));
        // Showing over the lock screen turns the lock screen back on.
        click(menu, R.id.layoutFront);
        assertTrue(pref("lockscreen_front", false));
        assertTrue(pref("lockscreen", false));
        assertTrue(checked(menu, R.id.btnFront));
        assertTrue(checked(menu, R.id.btnLockscreen));
        click(menu, R.id.layoutLockscreenTmp);
        // The temporary toggle stores today's date in yyyy-MM-dd form rather than a boolean, which
        // is why a stored date from any other day reads as unchecked below.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        assertEquals(today, app.getDataManager().getPrefString("lockscreen_tmp", ""));
        assertTrue(checked(menu, R.id.btnLockscreenTmp));

        // Another day's date reads as off.
        app.getDataManager().setPrefString("lockscreen_tmp", "2000-01-01");
        // Reopening builds the icons from the saved preferences, not from the previous instance's
        // views.
        menu = open(PopupFirstscreenMenu.class);
        assertTrue(checked(menu, R.id.btnFront));
        assertTrue(checked(menu, R.id.btnLockscreen));
        assertFalse(checked(menu, R.id.btnLockscreenTmp));
        // Turning front off leaves the lock screen itself on.
        click(menu, R.id.layoutFront);
        assertFalse(pref("lockscreen_front", true));
        assertTrue(pref("lockscreen", false));

        // None of these needs the first screen to refresh.
        back(menu);
        idle(1000);
        finishedWith(menu, Activity.RESULT_CANCELED);
    }

    @Test
    @Config(qualifiers = "ko")
    public void goodWordToggleHidesAndBringsBackTheRowOnTheFirstScreen() throws Exception {
        StubServer.start();
        try {
            StubServer.use(StubServer.url());
            FirstscreenActivity first = open(FirstscreenActivity.class);
            // The first screen fetches its good word in the background, so the test waits until
            // the text arrives before opening the menu.
            waitForGoodWord(first);

            Intent started = menuOf(first);
            // Opened with the intent the first screen started it with, the menu shows the
            // good-word row, checked.
            PopupFirstscreenMenu menu = open(PopupFirstscreenMenu.class, started);
            assertEquals(View.VISIBLE, menu.findViewById(R.id.layoutGoodWord).getVisibility());
            assertTrue(checked(menu, R.id.btnGoodWord));
            click(menu, R.id.layoutGoodWord);
            assertFalse(pref("good_word", true));
            assertFalse(checked(menu, R.id.btnGoodWord));
            close(first, started, menu);
            // After the good-word toggle the menu returns SideMenuResult 1; on receiving it the
            // first screen hides both the good-word row and its line.
            assertEquals(1, shadowOf(menu).getResultIntent().getIntExtra("SideMenuResult", -1));
            assertEquals(View.GONE, first.findViewById(R.id.layoutGoodWord).getVisibility());
            assertEquals(View.GONE, first.findViewById(R.id.lineGoodWord).getVisibility());

            started = menuOf(first);
            menu = open(PopupFirstscreenMenu.class, started);
            assertFalse(checked(menu, R.id.btnGoodWord));
            click(menu, R.id.layoutGoodWord);
            ((TextView) first.findViewById(R.id.textGoodWord)).setText("");
            close(first, started, menu);
            assertTrue(pref("good_word", false));
            waitForGoodWord(first);
        } finally {
            StubServer.stop();
        }
    }

    private static void waitForGoodWord(Activity first) throws InterruptedException {
        // Polls for up to ten seconds: each pass sleeps 50 ms of real time so the background work
        // can progress, then idles the main looper 10 ms so posted UI updates run; the assertions
        // after the loop fail if the text never came.
        long end = System.currentTimeMillis() + 10000;
        while (text(first, R.id.textGoodWord).isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            idle(10);
        }
        assertFalse(text(first, R.id.textGoodWord).isEmpty());
        assertEquals(View.VISIBLE, first.findViewById(R.id.layoutGoodWord).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.lineGoodWord).getVisibility());
    }

    @Test
    public void categoryRowPicksTheCategoryShownOnTheFirstScreen() {
        // The first screen starts on Health while the only goal is filed under Work.
        category("Health");
        int work = category("Work");
        db.createGoal(work, "Read", 0, 1, 1, 0f, 10f, "", "books", "2024-01-01", "", 0, "", db.getNextGoalOrder(), "2024-01-01 09:00:00");
        FirstscreenActivity first = open(FirstscreenActivity.class);
        assertEquals("Health", text(first, R.id.textCategory));

        Intent started = menuOf(first);
        PopupFirstscreenMenu menu = open(PopupFirstscreenMenu.class, started);
        click(menu, R.id.layoutCategory);
        // The category row opens PopupCategorySelect for a result with request code 1051 and
        // PopupAddFlag 0.
        Intent pick = started(menu, PopupCategorySelect.class, 1051);
        assertEquals(0, pick.getIntExtra("PopupAddFlag", -1));
        PopupCategorySelect select = open(PopupCategorySelect.class, pick);
        // The row at adapter position 2 is the one that yields Work, as the final assertion
        // checks; its result goes to the menu by hand, the same way close does for the first
        // screen.
        row(select, R.id.listEdit, 2).itemView.performClick();
        shadowOf(menu).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

        close(first, started, menu);
        // After the round trip the first screen shows Work and its goal list holds the one goal
        // created under it.
        assertEquals("Work", text(first, R.id.textCategory));
        assertEquals(1, rows(first, R.id.listGoal));
    }

    @Test
    public void backgroundRowOpensThePicker() {
        FirstscreenActivity first = open(FirstscreenActivity.class);
        Intent started = menuOf(first);
        PopupFirstscreenMenu menu = open(PopupFirstscreenMenu.class, started);
        click(menu, R.id.layoutBackground);
        idle(1000);
        // The background row finishes the menu at once with RESULT_OK and SideMenuResult 0,
        // leaving the picker to the first screen.
        Intent result = finishedWith(menu, Activity.RESULT_OK);
        assertEquals(0, result.getIntExtra("SideMenuResult", -1));

        shadowOf(first).receiveResult(started, Activity.RESULT_OK, result);
        // Given that result, the first screen starts BackgroundActivity with request code 1012.
        started(first, BackgroundActivity.class, 1012);
    }

    @Test
    public void guideRowShowsTheMenuGuide() {
        PopupFirstscreenMenu menu = open(PopupFirstscreenMenu.class);
        click(menu, R.id.layoutGuide);
        // The guide row starts PopupNotice with request code 0, showing the second first-screen
        // guide title and message.
        PopupNotice shown = open(PopupNotice.class, started(menu, PopupNotice.class, 0));
        assertEquals(menu.getString(R.string.firstscreen_guide2_title), text(shown, R.id.textNoticeTitle));
        assertEquals(menu.getString(R.string.firstscreen_guide2), text(shown, R.id.textNoticeMessage));
    }

    @Test
    public void friendRowSharesTheApp() {
        PopupFirstscreenMenu menu = open(PopupFirstscreenMenu.class);
        click(menu, R.id.layoutFriend);
        // Share goes through a system chooser that wraps an ACTION_SEND intent whose text is the
        // recommend text followed by the recommend URL; the menu stays open afterwards.
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(menu.getString(R.string.recommend_text) + menu.getString(R.string.recommend_url),
                send.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(menu.isFinishing());
    }
}
