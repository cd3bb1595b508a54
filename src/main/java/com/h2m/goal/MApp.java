package com.h2m.goal;

import android.app.Application;
import android.graphics.Typeface;
import android.widget.TextView;

import com.h2m.goal.manager.DBManager;
import com.h2m.goal.manager.DataManager;
import com.h2m.goal.manager.Definition;

/**
 * The Application: gives every screen, receiver and widget the preferences, the open database and
 * the app's three typefaces.
 */
public class MApp extends Application {

    private static MApp mAppContext;

    private DBManager database = null;

    private Typeface normalFont;
    private Typeface boldFont;
    private Typeface thinFont;

    @Override
    public void onCreate() {
        super.onCreate();
        mAppContext = this;

        DataManager.getInstance().setContext(getApplicationContext());

        normalFont = Typeface.createFromAsset(getAssets(), Definition.FONT_NOTO_REGULAR);
        boldFont = Typeface.createFromAsset(getAssets(), Definition.FONT_NOTO_BOLD);
        thinFont = Typeface.createFromAsset(getAssets(), Definition.FONT_ROBOTO_ITALIC);
    }

    public static MApp getMAppContext() {
        return mAppContext;
    }

    public DataManager getDataManager() {
        return DataManager.getInstance();
    }

    /**
     * Opens the database on first use and again on the first use after closeDatabase; DBManager
     * copies the bundled file from the assets on a fresh install.
     */
    public DBManager getDatabase() {
        if (database == null) {
            database = DBManager.getInstance(getApplicationContext());
            database.open();
        }

        return database;
    }

    public void closeDatabase() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    public void setNormalFontToView(TextView... views) {
        for (TextView view : views) {
            view.setTypeface(normalFont);
        }
    }

    public void setBoldFontToView(TextView... views) {
        for (TextView view : views) {
            view.setTypeface(boldFont);
        }
    }

    // Thin face for numbers.
    public void setThinFontToView(TextView... views) {
        for (TextView view : views) {
            view.setTypeface(thinFont);
        }
    }
}
