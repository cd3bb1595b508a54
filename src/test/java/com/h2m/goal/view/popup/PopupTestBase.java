/*
 * Provides the shared Robolectric harness for the popup tests: it fetches the app and its database
 * before each test and, afterwards, closes the database and clears DataManager's static slots so
 * no state carries into the next test. Its helpers open an activity through its full lifecycle,
 * click and read views, press back, advance the main looper and read a finished activity's result.
 * started takes the next start-for-result intent an activity issued, so a test can open that popup
 * with it and pass an answer back through answer or receiveResult.
 */
package com.h2m.goal.view.popup;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.h2m.goal.MApp;
import com.h2m.goal.manager.DBManager;
import com.h2m.goal.manager.DataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opens popups as the screens do and reads what they hand back. Each test starts from the bundled
 * database, copied on first use as on a fresh install.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PopupTestBase {

    protected MApp app;
    protected DBManager db;

    @Before
    public void setUpDatabase() {
        app = (MApp) RuntimeEnvironment.getApplication();
        db = app.getDatabase();
    }

    @After
    public void tearDown() {
        // The static goal, category and complete data outlive activity instances, so they are
        // nulled along with closing the database to keep one test's inputs out of the next.
        app.closeDatabase();
        DataManager.goalData = null;
        DataManager.categoryData = null;
        DataManager.completeData = null;
    }

    protected static Intent intent(Class<?> popup) {
        return new Intent(RuntimeEnvironment.getApplication(), popup);
    }

    protected static <T extends Activity> T open(Class<T> popup) {
        return open(popup, intent(popup));
    }

    protected static <T extends Activity> T open(Class<T> popup, Intent intent) {
        // setup drives create, start, post-create, resume and visible, so views are laid out and
        // click listeners set by the time the activity is returned.
        return Robolectric.buildActivity(popup, intent).setup().get();
    }

    protected static void click(Activity a, int id) {
        // performClick runs the view's click listener synchronously, so its effects can be checked
        // on the next line.
        a.findViewById(id).performClick();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void back(Activity a) {
        // Calls onKeyDown directly, reaching the activity's back handling without going through a
        // window's key dispatch.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    protected static void idle(long millis) {
        // Advances the paused main looper's clock, running every posted or delayed runnable that
        // falls due within the given time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The result the popup finished with; its data, or null. */
    protected static Intent finishedWith(Activity a, int resultCode) {
        // Fails unless the activity has called finish and set exactly the expected result code;
        // the returned data may be null.
        assertTrue(a.isFinishing());
        assertEquals(resultCode, shadowOf(a).getResultCode());
        return shadowOf(a).getResultIntent();
    }

    protected static void assertRefused(Activity a, int messageId) {
        // A refusal means the popup stays open and the latest toast shows the given string
        // resource.
        assertFalse(a.isFinishing());
        assertEquals(a.getString(messageId), ShadowToast.getTextOfLatestToast());
    }

    protected static RecyclerView.ViewHolder row(Activity a, int listId, int position) {
        // Idles first so the list can lay out its rows; findViewHolderForAdapterPosition returns
        // null for a position that is not laid out.
        idle(100);
        RecyclerView list = a.findViewById(listId);
        return list.findViewHolderForAdapterPosition(position);
    }

    protected static int rows(Activity a, int listId) {
        // Counts adapter items, including any that are not on screen.
        return ((RecyclerView) a.findViewById(listId)).getAdapter().getItemCount();
    }

    /** The popup that a was asked to open next, checked by class and request code. */
    protected static Intent started(Activity a, Class<?> popup, int requestCode) {
        // Each call takes the next queued start-for-result, so successive calls check successive
        // starts in order.
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(popup.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        return next.intent;
    }

    protected static void answer(Activity a, Intent started, Intent data) {
        // Delivers a RESULT_OK answer to the activity's onActivityResult as if the started popup
        // had returned it.
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, data);
    }

    protected int category(String name) {
        // Places the category after the existing ones by taking the next order, and returns its
        // new row id narrowed to int.
        return (int) db.createCategory(name, db.getNextCategoryOrder(), "2024-01-05 10:00:00");
    }

    protected static View child(RecyclerView.ViewHolder holder, int id) {
        return holder.itemView.findViewById(id);
    }
}
