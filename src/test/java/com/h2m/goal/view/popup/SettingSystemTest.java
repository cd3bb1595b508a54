/*
 * Tests the settings popup as the side menu opens it. Backup and restore run against Documents, a
 * content provider registered before each test, together with stream suppliers on Robolectric's
 * ShadowContentResolver, so when the picker intent is answered with a document Uri the settings
 * read and write real files in a cache folder. backUp walks the whole backup path, from the side
 * menu through the confirmation popup and the create-document picker, and the restore tests reuse
 * the bytes it returns. The remaining tests check the lock-screen toggles across reopening and the
 * notice, guide, mail and share intents.
 */
package com.h2m.goal.view.popup;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.widget.ImageView;

import com.h2m.goal.R;
import com.h2m.goal.manager.Definition;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings popup as the side menu opens it: the lock-screen toggles, backup to and restore from
 * a document the picker hands back, the agreements, the guide, the question mail and the share.
 */
public class SettingSystemTest extends PopupTestBase {

    /**
     * The document picker's side: documents are files in one folder, named by the Uri's last
     * segment; the provider answers the name query and the resolver hands out the files' streams.
     */
    public static class Documents extends ContentProvider {
        /**
         * Must match the authority in the Uris that document builds, so the name and size queries
         * reach this provider.
         */
        static final String AUTHORITY = "com.h2m.goal.test.documents";

        static File file(Uri uri) {
            // Maps a document Uri to a file named by its last segment in one cache folder,
            // creating the folder first; Uris with the same last segment share one file.
            File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "documents");
            dir.mkdirs();
            return new File(dir, uri.getLastPathSegment());
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Answers only the display-name and size columns whatever projection is asked; a file
            // not yet written reports size 0, since File.length returns 0 for a missing file.
            MatrixCursor c = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            c.addRow(new Object[]{uri.getLastPathSegment(), file(uri).length()});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "application/octet-stream";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Reads and writes go through the registered stream suppliers, so insert, delete and
            // update change nothing.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private Uri document(String name) {
        Uri uri = Uri.parse("content://" + Documents.AUTHORITY + "/" + name);
        File file = Documents.file(uri);
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        // Each open creates a fresh stream on the file; FileOutputStream truncates it, so a later
        // write replaces the document's bytes.
        resolver.registerOutputStreamSupplier(uri, () -> {
            try {
                return new FileOutputStream(file);
            } catch (IOException e) {
                // The supplier cannot throw checked exceptions, so a failure to open the file is
                // rethrown unchecked.
                throw new UncheckedIOException(e);
            }
        });
        resolver.registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
        return uri;
    }

    /** Opens the settings as the side menu does. */
    private static PopupSettingSystem openSettings() {
        PopupSideMenu menu = open(PopupSideMenu.class);
        click(menu, R.id.layoutSetting);
        // The side menu starts the settings with request code 2061; opening with that intent
        // launches the settings exactly as the menu would.
        return open(PopupSettingSystem.class, started(menu, PopupSettingSystem.class, 2061));
    }

    /** Answers the confirmation popup the settings opened, by clicking one of its buttons. */
    private static void confirm(Activity settings, int requestCode, int button) {
        // The settings ask before a backup or restore through PopupSelection; the clicked button
        // finishes it with RESULT_OK, and its data is handed back to the settings, which then
        // proceed or stop.
        Intent asked = started(settings, PopupSelection.class, requestCode);
        PopupSelection popup = open(PopupSelection.class, asked);
        click(popup, button);
        answer(settings, asked, finishedWith(popup, Activity.RESULT_OK));
    }

    /** The system picker the settings asked for, checked by action and request code. */
    private static Intent picker(Activity settings, String action, int requestCode) {
        // Unlike started, system pickers are checked by intent action, since their intents name no
        // component class.
        ShadowActivity.IntentForResult next = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(action, next.intent.getAction());
        assertEquals(requestCode, next.requestCode);
        return next.intent;
    }

    private static int icon(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private List<String> goalTitles() {
        List<String> titles = new ArrayList<>();
        // Column 2 of the cursor is read as the title; the cursor is closed once every row is
        // read.
        Cursor c = app.getDatabase().fetchAllGoal(0);
        while (c.moveToNext()) {
            titles.add(c.getString(2));
        }
        c.close();
        return titles;
    }

    private void goal(String title) {
        // Each call creates a new Health category for its goal, so categories accumulate within a
        // test.
        db.createGoal(category("Health"), title, 0, 4, 1, 0f, 1f, "*", "", "2024-01-01", "", 0, "", db.getNextGoalOrder(), "2024-01-01 09:00:00");
    }

    /** Backs up through the popup into the named document and returns what was written there. */
    private byte[] backUp() throws Exception {
        PopupSettingSystem settings = openSettings();
        click(settings, R.id.layoutDataBackup);
        // The first button on the confirmation started with 1009 goes ahead, after which the
        // settings ask for a document to create with request code 1008.
        confirm(settings, 1009, R.id.btnPopupFirst);
        Intent create = picker(settings, Intent.ACTION_CREATE_DOCUMENT, 1008);
        String name = create.getStringExtra(Intent.EXTRA_TITLE);
        // The suggested title is GoalLog_ followed by eight digits, an underscore, six digits and
        // .db; the test uses it as the document's name.
        assertTrue(name, name.matches("GoalLog_\\d{8}_\\d{6}\\.db"));
        answer(settings, create, new Intent().setData(document(name)));
        assertEquals("Backup saved.", ShadowToast.getTextOfLatestToast());
        // document is called again only to rebuild the same Uri and find the file the settings
        // wrote.
        return Files.readAllBytes(Documents.file(document(name)).toPath());
    }

    @Test
    public void togglesAreSavedAndShownAgain() {
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        PopupSettingSystem settings = openSettings();
        assertEquals(R.drawable.todo_input_check, icon(settings, R.id.btnLockscreen));
        assertEquals(R.drawable.todo_input_uncheck, icon(settings, R.id.btnFront));
        assertEquals(R.drawable.todo_input_uncheck, icon(settings, R.id.btnLockscreenTmp));

        click(settings, R.id.layoutLockscreen);
        assertFalse(app.getDataManager().getPrefBoolean("lockscreen", true));
        assertEquals(R.drawable.todo_input_uncheck, icon(settings, R.id.btnLockscreen));

        // Showing over the lock screen turns the lock screen back on.
        click(settings, R.id.layoutFront);
        assertTrue(app.getDataManager().getPrefBoolean("lockscreen_front", false));
        assertTrue(app.getDataManager().getPrefBoolean("lockscreen", false));
        assertEquals(R.drawable.todo_input_check, icon(settings, R.id.btnLockscreen));

        click(settings, R.id.layoutLockscreenTmp);
        assertEquals(today, app.getDataManager().getPrefString("lockscreen_tmp", ""));
        // A second click clears the stored date to an empty string; the third sets today again so
        // the reopened settings show it checked.
        click(settings, R.id.layoutLockscreenTmp);
        assertEquals("", app.getDataManager().getPrefString("lockscreen_tmp", ""));
        click(settings, R.id.layoutLockscreenTmp);
        click(settings, R.id.btnBack);
        // Leaving by the back button, and below by the back key, finishes with RESULT_OK and no
        // data.
        assertNull(finishedWith(settings, Activity.RESULT_OK));

        settings = openSettings();
        // Reopening reads all three toggles back from the saved preferences.
        assertEquals(R.drawable.todo_input_check, icon(settings, R.id.btnFront));
        assertEquals(R.drawable.todo_input_check, icon(settings, R.id.btnLockscreen));
        assertEquals(R.drawable.todo_input_check, icon(settings, R.id.btnLockscreenTmp));

        // The day off counts only on the day it was set.
        app.getDataManager().setPrefString("lockscreen_tmp", "2000-01-01");
        click(settings, R.id.layoutFront);
        back(settings);
        assertNull(finishedWith(settings, Activity.RESULT_OK));
        settings = openSettings();
        // With the stored day in the past, the temporary toggle shows unchecked, and clicking
        // front turned it off, so front reads unchecked as well.
        assertEquals(R.drawable.todo_input_uncheck, icon(settings, R.id.btnFront));
        assertEquals(R.drawable.todo_input_uncheck, icon(settings, R.id.btnLockscreenTmp));
        assertFalse(app.getDataManager().getPrefBoolean("lockscreen_front", true));
    }

    @Test
    public void backupWritesTheDatabaseIntoTheNamedDocument() throws Exception {
        goal("Read a book");
        byte[] written = backUp();
        byte[] database = Files.readAllBytes(app.getDatabasePath(Definition.DB_NAME).toPath());
        assertTrue(written.length > 0);
        // The document holds, byte for byte, the database file named by Definition.DB_NAME.
        assertArrayEquals(database, written);

        PopupSettingSystem settings = openSettings();
        click(settings, R.id.layoutDataBackup);
        confirm(settings, 1009, R.id.btnPopupSecond);
        // The second button cancels with a toast and starts no picker.
        assertEquals("Backup cancelled.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(settings).getNextStartedActivityForResult());
    }

    @Test
    public void restoreBringsBackTheGoalsOfTheBackup() throws Exception {
        goal("Read a book");
        byte[] backup = backUp();
        // This goal, added after the backup, must be gone after the restore.
        goal("Run 5 km");
        assertEquals(2, goalTitles().size());

        String name = "GoalLog_20240101_120000.db";
        // The backup bytes go into a document whose name follows the backup pattern; restore opens
        // it through the picker with request code 1006 and confirms with 1007.
        Files.write(Documents.file(document(name)).toPath(), backup);
        PopupSettingSystem settings = openSettings();
        click(settings, R.id.layoutDataRestore);
        answer(settings, picker(settings, Intent.ACTION_OPEN_DOCUMENT, 1006), new Intent().setData(document(name)));
        confirm(settings, 1007, R.id.btnPopupFirst);
        assertEquals("Data restored.", ShadowToast.getTextOfLatestToast());
        // Only the goal saved in the backup remains.
        assertEquals(Arrays.asList("Read a book"), goalTitles());
    }

    @Test
    public void restoreRefusesOtherFilesAndAsksFirst() throws Exception {
        goal("Read a book");
        Files.write(Documents.file(document("notes.db")).toPath(), new byte[]{1, 2, 3});
        PopupSettingSystem settings = openSettings();
        click(settings, R.id.layoutDataRestore);
        answer(settings, picker(settings, Intent.ACTION_OPEN_DOCUMENT, 1006), new Intent().setData(document("notes.db")));
        assertEquals("This is not a backup file of this app.", ShadowToast.getTextOfLatestToast());
        // With the same three bytes, notes.db is refused before any question while the GoalLog
        // name reaches the confirmation, so the early check rests on the name alone.
        assertNull(shadowOf(settings).getNextStartedActivityForResult());

        // "No" on the confirmation leaves the database as it is.
        String name = "GoalLog_20240101_120000.db";
        Files.write(Documents.file(document(name)).toPath(), new byte[]{1, 2, 3});
        click(settings, R.id.layoutDataRestore);
        answer(settings, picker(settings, Intent.ACTION_OPEN_DOCUMENT, 1006), new Intent().setData(document(name)));
        confirm(settings, 1007, R.id.btnPopupSecond);
        assertEquals("Restore cancelled.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Read a book"), goalTitles());

        // A document whose reading fails midway leaves the database as it was.
        Uri broken = document(name);
        // The first read returns zeros from a 4096-byte buffer and every later read throws, so the
        // restore fails partway through copying.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(broken, () -> new FilterInputStream(new ByteArrayInputStream(new byte[4096])) {
            int reads;

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                if (reads++ > 0) throw new IOException("gone");
                return super.read(b, off, len);
            }
        });
        click(settings, R.id.layoutDataRestore);
        answer(settings, picker(settings, Intent.ACTION_OPEN_DOCUMENT, 1006), new Intent().setData(broken));
        confirm(settings, 1007, R.id.btnPopupFirst);
        assertEquals(settings.getString(R.string.system_menu_restore_failed), ShadowToast.getTextOfLatestToast());
        // After the failure the failure message shows and the goal list is as before.
        assertEquals(Arrays.asList("Read a book"), goalTitles());
    }

    @Test
    public void agreementsGuideMailAndShare() {
        PopupSettingSystem settings = openSettings();
        click(settings, R.id.layoutService);
        Intent notice = started(settings, PopupNotice.class, 0);
        // The service row starts PopupNotice with request code 0, carrying the agreement text as
        // PopupMessage.
        assertEquals(settings.getString(R.string.agreement_service), notice.getStringExtra("PopupMessage"));
        PopupNotice shown = open(PopupNotice.class, notice);
        assertEquals(settings.getString(R.string.system_menu_service_agreement), text(shown, R.id.textNoticeTitle));
        click(shown, R.id.btnNoticeConfirm);
        // Confirming the notice returns RESULT_OK, and the settings stay open after receiving it.
        answer(settings, notice, finishedWith(shown, Activity.RESULT_OK));
        assertFalse(settings.isFinishing());

        click(settings, R.id.layoutGuide);
        shown = open(PopupNotice.class, started(settings, PopupNotice.class, 0));
        assertEquals(settings.getString(R.string.firstscreen_guide_title), text(shown, R.id.textNoticeTitle));
        assertEquals(settings.getString(R.string.firstscreen_guide), text(shown, R.id.textNoticeMessage));

        click(settings, R.id.layoutQnA);
        // Mail and share each go through a chooser; the ACTION_SEND intent inside is read from its
        // EXTRA_INTENT.
        Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@contact.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The mail body carries the app's version string.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("1.0.0"));

        click(settings, R.id.layoutFriend);
        Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(settings.getString(R.string.recommend_text) + settings.getString(R.string.recommend_url), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Before
    public void registerDocuments() {
        // Registers the Documents provider under its authority before each test so queries on the
        // document Uris reach it.
        Robolectric.setupContentProvider(Documents.class, Documents.AUTHORITY);
    }
}
