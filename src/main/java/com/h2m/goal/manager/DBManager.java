/*
 * A singleton data-access layer for a goal tracker's SQLite store: on first open it copies a
 * prebuilt database from the app assets, then runs inserts, soft and hard deletes, queries and
 * sparse updates over category, goal and completion tables. The nested helper owns the file and a
 * cached read-write handle, which every data method reads directly through mDbHelper.myDataBase.
 * Call order matters: getInstance, then open, then data calls. Before open mDbHelper is null and
 * every data method fails with a NullPointerException. After close the singleton is dropped and
 * the next getInstance builds a fresh manager and helper. Active rows are marked by state 1, and
 * state 9 marks soft-deleted ones.
 */
package com.h2m.goal.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DBManager {
    /**
     * Shared instance, created lazily by getInstance and set back to null by close.
     */
    private static DBManager database = null;
    /**
     * Stays null until open() runs; every query and update dereferences it without a check.
     */
    private DatabaseHelper mDbHelper = null;
    private Context mContext = null;

    /**
     * Wraps SQLiteOpenHelper only to place and reach the database file. The schema and data come
     * from the copied asset rather than from onCreate.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Cached read-write handle set by openDataBase. It is separate from any handle that
         * getReadableDatabase opens inside the helper.
         */
        public SQLiteDatabase myDataBase;
        private final Context myContext;

        public DatabaseHelper(Context context) {
            // Name and version passed here matter only to SQLiteOpenHelper's own handles, such as
            // the one opened in createDataBase.
            super(context, Definition.DB_NAME, null, Definition.DB_VERSION);
            this.myContext = context;
        }

        /**
         * Only checks that the file exists; a failed copy deletes its file, so the next start
         * copies again.
         */
        private boolean checkDataBase() {
            try {
                return this.myContext.getDatabasePath(Definition.DB_NAME).exists();
            } catch (SQLiteException e) {
                return false;
            }
        }

        // Copies the prebuilt database bundled in the assets over the app's database file.
        private void copyDataBase() throws IOException {
            // Any exception here, including a missing asset, is printed, deletes the partial file
            // and reaches createDataBase as an IOException. The streams are closed on every path.
            try (InputStream myInput = this.myContext.getAssets().open("database/" + Definition.DB_NAME);
                 FileOutputStream myOutput = new FileOutputStream(this.myContext.getDatabasePath(Definition.DB_NAME).toString())) {
                byte[] buffer = new byte[1024];
                // read returns -1 at end of stream and never 0 with this 1024-byte buffer, so the
                // else branch is reached only once all bytes are written.
                while (true) {
                    int length = myInput.read(buffer);
                    if (length > 0) {
                        myOutput.write(buffer, 0, length);
                    } else {
                        myOutput.flush();
                        myOutput.close();
                        myInput.close();
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Removing the partial file makes checkDataBase report false again, so a later
                // open retries the copy instead of using a truncated database.
                this.myContext.deleteDatabase(Definition.DB_NAME);
                throw new IOException(e);
            }
        }

        @Override
        public synchronized void close() {
            // Closes the cached handle first, then lets the superclass close whatever handle
            // getReadableDatabase opened.
            if (this.myDataBase != null) {
                this.myDataBase.close();
            }
            super.close();
        }

        public void createDataBase() {
            if (!checkDataBase()) {
                // Opening through the helper makes SQLiteOpenHelper create the databases directory
                // and an empty file, so the FileOutputStream in copyDataBase has a location to
                // write. close() then releases that handle before the file is overwritten.
                getReadableDatabase();
                close();
                try {
                    copyDataBase();
                } catch (IOException e) {
                    e.printStackTrace();
                    // An Error is unchecked, so a failed copy is not caught here and travels up
                    // through DBManager.open to its caller.
                    throw new Error("Error copying database");
                }
            }
        }

        /**
         * Left empty because the tables arrive with the copied asset file.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
        }

        /**
         * Reached only through the helper's own handles. The data methods use the handle from
         * SQLiteDatabase.openDatabase, which bypasses the helper's version check.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /**
         * Opens read-write on first call and caches the handle; later calls return the
         * cached one without reopening.
         */
        public boolean openDataBase() throws SQLException {
            String myPath = this.myContext.getDatabasePath(Definition.DB_NAME).toString();
            if (this.myDataBase == null) {
                this.myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
            }
            // The result is the open state of the cached handle, which can be a handle opened by
            // an earlier call.
            return this.myDataBase.isOpen();
        }
    }

    private DBManager(Context context) {
        this.mContext = context;
    }

    /**
     * The Context from the first call is kept. Contexts passed in later calls are ignored until
     * close() clears the instance.
     */
    public static DBManager getInstance(Context context) {
        if (database == null) {
            database = new DBManager(context);
        }
        return database;
    }

    public void close() {
        // Requires a prior open(), since mDbHelper is still null before it. Clearing database
        // means the next getInstance returns a new manager.
        this.mDbHelper.close();
        database = null;
    }

    /**
     * Reads column 0 of the first row, or gives 0 for a null or empty cursor. The cursor is closed
     * on every non-null path. If the first value is 7, it returns 7.
     */
    public int closeCursorAndReturn(Cursor c) {
        int result = 0;
        if (c != null) {
            if (c.getCount() == 0) {
                c.close();
            } else {
                c.moveToFirst();
                result = c.getInt(0);
                c.close();
            }
        }
        return result;
    }

    public float closeCursorAndReturnF(Cursor c) {
        float result = 0.0f;
        if (c != null) {
            if (c.getCount() == 0) {
                c.close();
            } else {
                c.moveToFirst();
                result = c.getFloat(0);
                c.close();
            }
        }
        return result;
    }

    /**
     * Like closeCursorAndReturn, but a missing row yields -1. That keeps "no such row" apart from
     * a stored 0.
     */
    public int closeCursorAndReturnM1(Cursor c) {
        if (c == null) {
            return -1;
        }
        if (c.getCount() == 0) {
            c.close();
            return -1;
        }
        c.moveToFirst();
        int ret = c.getInt(0);
        c.close();
        return ret;
    }

    /**
     * Returns the row id from SQLiteDatabase.insert, which is -1 on failure. CategoryState is not
     * written here, so the new category shows in fetchAllCategory only if the stored column
     * default is 1.
     */
    public long createCategory(String categoryName, int categoryOrder, String categoryDate) {
        ContentValues cv = new ContentValues();
        cv.put("CategoryName", categoryName);
        cv.put("CategoryOrder", categoryOrder);
        cv.put("CategoryDate", categoryDate);
        return this.mDbHelper.myDataBase.insert(Definition.DATABASE_CATEGORY_TABLE, null, cv);
    }

    public long createComplete(int goal_id, int goal_repeat, float progress, String memo, String date) {
        ContentValues cv = new ContentValues();
        cv.put("GoalID", goal_id);
        cv.put("GoalRepeat", goal_repeat);
        cv.put("Progress", progress);
        cv.put("Memo", memo);
        cv.put("CompleteDate", date);
        return this.mDbHelper.myDataBase.insert(Definition.DATABASE_COMPLETE_TABLE, null, cv);
    }

    /**
     * GoalState, GoalRepeat and GoalComplete are not written here, so their initial values come
     * from the table's column defaults. fetchAllGoal lists the goal only if GoalState ends up 1.
     */
    public long createGoal(int c_id, String title, int color, int goal_type, int indecr, float start_num, float goal_num, String weekday, String goal_unit, String start_date, String end_date, int alarm_flag, String alarm_time, int goal_order, String create_date) {
        ContentValues cv = new ContentValues();
        cv.put("CategoryID", c_id);
        cv.put("Title", title);
        cv.put("GoalColor", color);
        cv.put("GoalType", goal_type);
        cv.put("Indecr", indecr);
        cv.put("StartNum", start_num);
        cv.put("GoalNum", goal_num);
        cv.put("Weekday", weekday);
        cv.put("GoalUnit", goal_unit);
        cv.put("StartDate", start_date);
        cv.put("EndDate", end_date);
        cv.put("AlarmFlag", alarm_flag);
        cv.put("AlarmTime", alarm_time);
        cv.put("GoalOrder", goal_order);
        cv.put("CreateDate", create_date);
        return this.mDbHelper.myDataBase.insert(Definition.DATABASE_GOAL_TABLE, null, cv);
    }

    /**
     * Removes every completion of one repeat of a goal. It returns false both on failure and when
     * there was nothing to remove.
     */
    public boolean deleteAllComplete(int goal_id, int goal_repeat) {
        if (this.mDbHelper.myDataBase.delete(Definition.DATABASE_COMPLETE_TABLE, "GoalID=" + goal_id + " AND GoalRepeat=" + goal_repeat, null) > 0) {
            return true;
        }
        return false;
    }

    // Marks every goal of the category as deleted, then marks the category itself as deleted (state 9).
    public boolean deleteCategory(int category_id) {
        // One timestamp is formatted once and shared, so every goal in the category gets the same
        // DeleteDate.
        SimpleDateFormat dateForm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date curDate = new Date();
        // fetchAllGoal returns only goals in state 1, so goals already deleted keep their earlier
        // DeleteDate. An id of 0 would select the active goals of every category.
        Cursor cursor = fetchAllGoal(category_id);
        int cursorCount = cursor.getCount();
        for (int i = 0; i < cursorCount; i++) {
            cursor.moveToNext();
            // Column 0 of the goal query is GoalID. Each goal is updated in its own statement
            // before the category row is changed.
            deleteGoal(cursor.getInt(0), dateForm.format(curDate));
        }
        cursor.close();
        ContentValues cv = new ContentValues();
        cv.put("CategoryState", 9);
        if (this.mDbHelper.myDataBase.update(Definition.DATABASE_CATEGORY_TABLE, cv, "CategoryID=" + category_id, null) > 0) {
            return true;
        }
        return false;
    }

    public boolean deleteComplete(int completeId) {
        if (this.mDbHelper.myDataBase.delete(Definition.DATABASE_COMPLETE_TABLE, "CompleteID=" + completeId, null) > 0) {
            return true;
        }
        return false;
    }

    // Soft delete: sets the goal state to 9 and records the deletion date.
    public boolean deleteGoal(int goal_id, String delDate) {
        ContentValues cv = new ContentValues();
        cv.put("DeleteDate", delDate);
        cv.put("GoalState", 9);
        if (this.mDbHelper.myDataBase.update(Definition.DATABASE_GOAL_TABLE, cv, "GoalID=" + goal_id, null) > 0) {
            return true;
        }
        return false;
    }

    /**
     * Hard delete of the goal row. This method issues no delete on the completion table;
     * deleteAllComplete does that per repeat.
     */
    public boolean deleteGoalCompletely(int goal_id) {
        if (this.mDbHelper.myDataBase.delete(Definition.DATABASE_GOAL_TABLE, "GoalID=" + goal_id, null) > 0) {
            return true;
        }
        return false;
    }

    public Cursor fetchAllCategory() {
        // Only active categories, in ascending display order.
        return this.mDbHelper.myDataBase.query(Definition.DATABASE_CATEGORY_TABLE, new String[]{"CategoryID", "CategoryName", "CategoryOrder", "CategoryDate", "CategoryState"}, "CategoryState=1", null, null, null, "CategoryOrder ASC");
    }

    public Cursor fetchAllComplete(int goal_id, int goal_repeat) {
        // Completions of one goal repeat, sorted by CompleteDate as text, so they come out in time
        // order only if the stored strings sort that way.
        return this.mDbHelper.myDataBase.query(Definition.DATABASE_COMPLETE_TABLE, new String[]{"CompleteID", "GoalID", "GoalRepeat", "Progress", "Memo", "CompleteDate"}, "GoalID=" + goal_id + " AND GoalRepeat=" + goal_repeat, null, null, null, "CompleteDate ASC");
    }

    public Cursor fetchAllGoal(int category_id) {
        // Category id 0 means every category, here and in fetchCompleteForDay,
        // fetchCompleteForMonth and fetchCompleteGoal. Every goal query selects the same 21
        // columns in the same order, so index 0 is always GoalID.
        if (category_id == 0) {
            return this.mDbHelper.myDataBase.query(Definition.DATABASE_GOAL_TABLE, new String[]{"GoalID", "CategoryID", "Title", "GoalColor", "GoalType", "GoalRepeat", "GoalComplete", "Indecr", "StartNum", "GoalNum", "Weekday", "GoalUnit", "StartDate", "EndDate", "AlarmFlag", "AlarmTime", "GoalState", "GoalOrder", "CreateDate", "DeleteDate", "CompleteDate"}, "GoalState=1", null, null, null, "GoalOrder DESC");
        }
        return this.mDbHelper.myDataBase.query(Definition.DATABASE_GOAL_TABLE, new String[]{"GoalID", "CategoryID", "Title", "GoalColor", "GoalType", "GoalRepeat", "GoalComplete", "Indecr", "StartNum", "GoalNum", "Weekday", "GoalUnit", "StartDate", "EndDate", "AlarmFlag", "AlarmTime", "GoalState", "GoalOrder", "CreateDate", "DeleteDate", "CompleteDate"}, "CategoryID=" + category_id + " AND GoalState=1", null, null, null, "GoalOrder DESC");
    }

    public Cursor fetchCategory(int category_id) {
        return this.mDbHelper.myDataBase.query(Definition.DATABASE_CATEGORY_TABLE, new String[]{"CategoryID", "CategoryName", "CategoryOrder", "CategoryDate", "CategoryState"}, "CategoryState=1 AND CategoryID=" + category_id, null, null, null, "CategoryOrder ASC");
    }

    public Cursor fetchCompleteForDay(int category_id, String date) {
        Cursor mCursor;
        if (category_id == 0) {
            // Result columns by index: 0 Title, 1 GoalColor, 2 Progress, 3 GoalUnit, 4
            // CompleteDate, 5 GoalType. The date is bound with a trailing %, so it matches any
            // CompleteDate that begins with that text. The GoalState=1 filter hides completions of
            // soft-deleted goals.
            mCursor = this.mDbHelper.myDataBase.rawQuery("SELECT " + Definition.DATABASE_GOAL_TABLE + ".'Title'," + Definition.DATABASE_GOAL_TABLE + ".'GoalColor'," + Definition.DATABASE_COMPLETE_TABLE + ".'Progress'," + Definition.DATABASE_GOAL_TABLE + ".'GoalUnit'," + Definition.DATABASE_COMPLETE_TABLE + ".'CompleteDate'," + Definition.DATABASE_GOAL_TABLE + ".'GoalType' FROM " + Definition.DATABASE_COMPLETE_TABLE + " JOIN " + Definition.DATABASE_GOAL_TABLE + " ON " + Definition.DATABASE_GOAL_TABLE + ".'GoalID' = " + Definition.DATABASE_COMPLETE_TABLE + ".'GoalID' WHERE " + Definition.DATABASE_COMPLETE_TABLE + ".'CompleteDate' LIKE ? AND GoalState=1", new String[]{date + "%"});
        } else {
            mCursor = this.mDbHelper.myDataBase.rawQuery("SELECT " + Definition.DATABASE_GOAL_TABLE + ".'Title'," + Definition.DATABASE_GOAL_TABLE + ".'GoalColor'," + Definition.DATABASE_COMPLETE_TABLE + ".'Progress'," + Definition.DATABASE_GOAL_TABLE + ".'GoalUnit'," + Definition.DATABASE_COMPLETE_TABLE + ".'CompleteDate'," + Definition.DATABASE_GOAL_TABLE + ".'GoalType' FROM " + Definition.DATABASE_COMPLETE_TABLE + " JOIN " + Definition.DATABASE_GOAL_TABLE + " ON " + Definition.DATABASE_GOAL_TABLE + ".'GoalID' = " + Definition.DATABASE_COMPLETE_TABLE + ".'GoalID' WHERE " + Definition.DATABASE_COMPLETE_TABLE + ".'CompleteDate' LIKE ? AND CategoryID=" + category_id + " AND GoalState=1", new String[]{date + "%"});
        }
        return mCursor;
    }

    public Cursor fetchCompleteForMonth(int category_id, String month) {
        Cursor mCursor;
        // Returns one CompleteDate row per completion and does not collapse duplicates, so a day
        // with two completions appears twice.
        if (category_id == 0) {
            mCursor = this.mDbHelper.myDataBase.rawQuery("SELECT " + Definition.DATABASE_COMPLETE_TABLE + ".'CompleteDate' FROM " + Definition.DATABASE_COMPLETE_TABLE + " JOIN " + Definition.DATABASE_GOAL_TABLE + " ON " + Definition.DATABASE_GOAL_TABLE + ".'GoalID' = " + Definition.DATABASE_COMPLETE_TABLE + ".'GoalID' WHERE " + Definition.DATABASE_COMPLETE_TABLE + ".'CompleteDate' LIKE ? AND GoalState=1", new String[]{month + "%"});
        } else {
            mCursor = this.mDbHelper.myDataBase.rawQuery("SELECT " + Definition.DATABASE_COMPLETE_TABLE + ".'CompleteDate' FROM " + Definition.DATABASE_COMPLETE_TABLE + " JOIN " + Definition.DATABASE_GOAL_TABLE + " ON " + Definition.DATABASE_GOAL_TABLE + ".'GoalID' = " + Definition.DATABASE_COMPLETE_TABLE + ".'GoalID' WHERE " + Definition.DATABASE_COMPLETE_TABLE + ".'CompleteDate' LIKE ? AND CategoryID=" + category_id + " AND GoalState=1", new String[]{month + "%"});
        }
        return mCursor;
    }

    public Cursor fetchCompleteGoal(int category_id) {
        if (category_id == 0) {
            // Active goals with GoalComplete above 0, with the most recent CompleteDate first.
            return this.mDbHelper.myDataBase.query(Definition.DATABASE_GOAL_TABLE, new String[]{"GoalID", "CategoryID", "Title", "GoalColor", "GoalType", "GoalRepeat", "GoalComplete", "Indecr", "StartNum", "GoalNum", "Weekday", "GoalUnit", "StartDate", "EndDate", "AlarmFlag", "AlarmTime", "GoalState", "GoalOrder", "CreateDate", "DeleteDate", "CompleteDate"}, "GoalState=1 AND GoalComplete>0", null, null, null, "CompleteDate DESC");
        }
        return this.mDbHelper.myDataBase.query(Definition.DATABASE_GOAL_TABLE, new String[]{"GoalID", "CategoryID", "Title", "GoalColor", "GoalType", "GoalRepeat", "GoalComplete", "Indecr", "StartNum", "GoalNum", "Weekday", "GoalUnit", "StartDate", "EndDate", "AlarmFlag", "AlarmTime", "GoalState", "GoalOrder", "CreateDate", "DeleteDate", "CompleteDate"}, "CategoryID=" + category_id + " AND GoalState=1 AND GoalComplete>0", null, null, null, "CompleteDate DESC");
    }

    public Cursor fetchDeletedGoals() {
        // Soft-deleted goals of every category, with the latest DeleteDate first.
        return this.mDbHelper.myDataBase.query(Definition.DATABASE_GOAL_TABLE, new String[]{"GoalID", "CategoryID", "Title", "GoalColor", "GoalType", "GoalRepeat", "GoalComplete", "Indecr", "StartNum", "GoalNum", "Weekday", "GoalUnit", "StartDate", "EndDate", "AlarmFlag", "AlarmTime", "GoalState", "GoalOrder", "CreateDate", "DeleteDate", "CompleteDate"}, "GoalState=9", null, null, null, "DeleteDate DESC");
    }

    public Cursor fetchGoal(int goal_id) {
        // There is no state filter here, so a soft-deleted goal is returned as well.
        return this.mDbHelper.myDataBase.query(Definition.DATABASE_GOAL_TABLE, new String[]{"GoalID", "CategoryID", "Title", "GoalColor", "GoalType", "GoalRepeat", "GoalComplete", "Indecr", "StartNum", "GoalNum", "Weekday", "GoalUnit", "StartDate", "EndDate", "AlarmFlag", "AlarmTime", "GoalState", "GoalOrder", "CreateDate", "DeleteDate", "CompleteDate"}, "GoalID=" + goal_id, null, null, null, null);
    }

    public Cursor fetchGoalCompleteForMonth(int goal_id, int repeat, String month) {
        // Queries the completion table alone, with no join to goals, so completions of deleted
        // goals are included. Columns are 0 CompleteDate and 1 Progress.
        return this.mDbHelper.myDataBase.rawQuery("SELECT CompleteDate,Progress FROM " + Definition.DATABASE_COMPLETE_TABLE + " WHERE CompleteDate LIKE ? AND GoalID=" + goal_id + " AND GoalRepeat=" + repeat, new String[]{month + "%"});
    }

    public String getCategoryName(int category_id) {
        String category_name = "";
        // There is no state filter, so deleted categories still resolve to a name. An unknown id
        // yields the empty string.
        Cursor c = this.mDbHelper.myDataBase.query(Definition.DATABASE_CATEGORY_TABLE, new String[]{"CategoryName"}, "CategoryID=" + category_id, null, null, null, null);
        if (c != null) {
            if (c.getCount() == 0) {
                c.close();
            } else {
                c.moveToFirst();
                category_name = c.getString(0);
                c.close();
            }
        }
        return category_name;
    }

    public int getCategoryState(int category_id) {
        // Returns the stored state, for example 9 for a deleted category, or -1 when no row has
        // that id.
        return closeCursorAndReturnM1(this.mDbHelper.myDataBase.query(Definition.DATABASE_CATEGORY_TABLE, new String[]{"CategoryState"}, "CategoryID=" + category_id, null, null, null, null));
    }

    public Cursor getCompleteDate(int goal_id, int goal_repeat) {
        // A single row with the earliest and latest CompleteDate, compared as text. Both are NULL
        // when the repeat has no completions.
        return this.mDbHelper.myDataBase.rawQuery("SELECT MIN(CompleteDate), MAX(CompleteDate) FROM " + Definition.DATABASE_COMPLETE_TABLE + " WHERE GoalID=" + goal_id + " AND GoalRepeat=" + goal_repeat, null);
    }

    public int getNextCategoryOrder() {
        // Only active categories count. If the active orders are 1, 2 and 5, MAX is 5 and the
        // result is 6.
        return closeCursorAndReturn(this.mDbHelper.myDataBase.rawQuery("SELECT MAX(CategoryOrder) FROM " + Definition.DATABASE_CATEGORY_TABLE + " WHERE CategoryState=1", null)) + 1;
    }

    public int getNextGoalOrder() {
        // Unlike the category version this has no state filter, so deleted goals still push the
        // next order up.
        return closeCursorAndReturn(this.mDbHelper.myDataBase.rawQuery("SELECT MAX(GoalOrder) FROM " + Definition.DATABASE_GOAL_TABLE, null)) + 1;
    }

    public float getProgressForGoal(int GoalID, int GoalRepeat) {
        // Sums Progress over one goal repeat. The join keeps only completions whose goal row still
        // exists. For progress entries 1.5 and 2.0 it returns 3.5.
        return closeCursorAndReturnF(this.mDbHelper.myDataBase.rawQuery("SELECT SUM(" + Definition.DATABASE_COMPLETE_TABLE + ".'Progress') FROM " + Definition.DATABASE_COMPLETE_TABLE + " JOIN " + Definition.DATABASE_GOAL_TABLE + " ON " + Definition.DATABASE_GOAL_TABLE + ".'GoalID' = " + Definition.DATABASE_COMPLETE_TABLE + ".'GoalID' WHERE " + Definition.DATABASE_COMPLETE_TABLE + ".'GoalID'=" + GoalID + " AND " + Definition.DATABASE_COMPLETE_TABLE + ".'GoalRepeat'=" + GoalRepeat, null));
    }

    public float getProgressForGoalMonth(int GoalID, int GoalRepeat, String month) {
        // The same sum restricted to completion dates that begin with the bound month text.
        return closeCursorAndReturnF(this.mDbHelper.myDataBase.rawQuery("SELECT SUM(" + Definition.DATABASE_COMPLETE_TABLE + ".'Progress') FROM " + Definition.DATABASE_COMPLETE_TABLE + " JOIN " + Definition.DATABASE_GOAL_TABLE + " ON " + Definition.DATABASE_GOAL_TABLE + ".'GoalID' = " + Definition.DATABASE_COMPLETE_TABLE + ".'GoalID' WHERE " + Definition.DATABASE_COMPLETE_TABLE + ".'GoalID'=" + GoalID + " AND " + Definition.DATABASE_COMPLETE_TABLE + ".'GoalRepeat'=" + GoalRepeat + " AND " + Definition.DATABASE_COMPLETE_TABLE + ".'CompleteDate' LIKE ?", new String[]{month + "%"}));
    }

    public boolean open() {
        // The helper is built once per manager and reused on later calls.
        if (this.mDbHelper == null) {
            this.mDbHelper = new DatabaseHelper(this.mContext);
        }
        // Runs on every open but copies only when the database file is missing.
        this.mDbHelper.createDataBase();
        // A true result means the cached handle is open and the data methods can run.
        if (this.mDbHelper.openDataBase()) {
            return true;
        }
        return false;
    }

    // Sets the goal state (e.g. back to active); -1 leaves it unchanged.
    public boolean restoreGoal(int goal_id, int goal_state) {
        ContentValues cv = new ContentValues();
        if (goal_state != -1) {
            cv.put("GoalState", goal_state);
        }
        // DeleteDate is not touched, so a restored goal keeps the date written by deleteGoal.
        if (this.mDbHelper.myDataBase.update(Definition.DATABASE_GOAL_TABLE, cv, "GoalID=" + goal_id, null) > 0) {
            return true;
        }
        return false;
    }

    /**
     * A null name or -1 order or state leaves that column unchanged. Unlike updateGoal there is no
     * empty check, so at least one field must be given, because Android's SQLiteDatabase.update
     * throws on empty values.
     */
    public boolean updateCategory(int category_id, String category_name, int category_order, int category_state) {
        ContentValues cv = new ContentValues();
        if (category_name != null) {
            cv.put("CategoryName", category_name);
        }
        if (category_order != -1) {
            cv.put("CategoryOrder", category_order);
        }
        if (category_state != -1) {
            cv.put("CategoryState", category_state);
        }
        if (this.mDbHelper.myDataBase.update(Definition.DATABASE_CATEGORY_TABLE, cv, "CategoryID=" + category_id, null) > 0) {
            return true;
        }
        return false;
    }

    public boolean updateComplete(int complete_id, int goal_id, int goal_repeat, float progress, String memo, String date) {
        boolean updated = true;
        ContentValues cv = new ContentValues();
        if (goal_id != -1) {
            cv.put("GoalID", goal_id);
        }
        if (goal_repeat != -1) {
            cv.put("GoalRepeat", goal_repeat);
        }
        // Progress is always written, so a caller that wants to keep it must pass the current
        // value. It also means cv is never empty at the size check.
        cv.put("Progress", progress);
        if (memo != null) {
            cv.put("Memo", memo);
        }
        if (date != null) {
            cv.put("CompleteDate", date);
        }
        if (cv.size() == 0) {
            return false;
        }
        if (this.mDbHelper.myDataBase.update(Definition.DATABASE_COMPLETE_TABLE, cv, "CompleteID=" + complete_id, null) <= 0) {
            updated = false;
        }
        return updated;
    }

    // Arguments of -1 (numbers) or null (strings) leave the corresponding column unchanged.
    public boolean updateGoal(int goal_id, int category_id, int goal_repeat, int goal_complete, String title, int color, int goal_type, int indecr, float start_num, float goal_num, String weekday, String unit, String start_date, String end_date, int alarm_flag, String alarm_time, int goal_order, String create_date, String complete_date) {
        // updateGoal cannot change GoalState or DeleteDate; deleteGoal and restoreGoal handle
        // those.
        ContentValues cv = new ContentValues();
        if (category_id != -1) {
            cv.put("CategoryID", category_id);
        }
        if (goal_repeat != -1) {
            cv.put("GoalRepeat", goal_repeat);
        }
        if (goal_complete != -1) {
            cv.put("GoalComplete", goal_complete);
        }
        if (title != null) {
            cv.put("Title", title);
        }
        // Because -1 means "unchanged", the value -1 can never be stored for any of these int
        // columns through this method.
        if (color != -1) {
            cv.put("GoalColor", color);
        }
        if (goal_type != -1) {
            cv.put("GoalType", goal_type);
        }
        if (indecr != -1) {
            cv.put("Indecr", indecr);
        }
        // Floats use the same rule: a start or goal number of exactly -1.0 is skipped and cannot
        // be written.
        if (start_num != -1.0f) {
            cv.put("StartNum", start_num);
        }
        if (goal_num != -1.0f) {
            cv.put("GoalNum", goal_num);
        }
        if (weekday != null) {
            cv.put("Weekday", weekday);
        }
        if (unit != null) {
            cv.put("GoalUnit", unit);
        }
        if (start_date != null) {
            cv.put("StartDate", start_date);
        }
        if (end_date != null) {
            cv.put("EndDate", end_date);
        }
        if (alarm_flag != -1) {
            cv.put("AlarmFlag", alarm_flag);
        }
        if (alarm_time != null) {
            cv.put("AlarmTime", alarm_time);
        }
        if (goal_order != -1) {
            cv.put("GoalOrder", goal_order);
        }
        if (create_date != null) {
            cv.put("CreateDate", create_date);
        }
        if (complete_date != null) {
            cv.put("CompleteDate", complete_date);
        }
        if (cv.size() == 0) {
            return false;
        }
        // Returns false both when no row has this GoalID and when every argument was a skip value.
        if (this.mDbHelper.myDataBase.update(Definition.DATABASE_GOAL_TABLE, cv, "GoalID=" + goal_id, null) > 0) {
            return true;
        }
        return false;
    }
}
