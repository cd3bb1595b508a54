package com.h2m.goal.manager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.h2m.goal.MApp;
import com.h2m.goal.R;
import com.h2m.goal.view.activity.MainActivity;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

/**
 * Static helpers for colours, logging and dates, plus a singleton for the app-level jobs
 * (version, launcher shortcut, user background file).
 */
public class UtilManager {

    private static UtilManager m_instance;

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    private static final String BG_FOLDER = "background";
    private static final String BG_FILE = "user_bg.png";

    private UtilManager() {}

    public static UtilManager getInstance() {
        if (m_instance == null) {
            m_instance = new UtilManager();
        }

        return m_instance;
    }

    // Logs only while Definition.DEBUG_MODE is on.
    public static void ELog(String tag, String msg) {
        if (Definition.DEBUG_MODE) {
            Log.e(tag, msg);
        }
    }

    // colorRes is an R.color resource.
    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static int getYear(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.YEAR);
    }

    // 1-based: January is 1.
    public static int getMonth(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.MONTH) + 1;
    }

    public static int getDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.DAY_OF_MONTH);
    }

    // 0-23.
    public static int getHour(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    public static int getMin(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.MINUTE);
    }

    // Milliseconds from "from" to "to"; negative when "to" is earlier.
    public static long getDiffDate(Date from, Date to) {
        return to.getTime() - from.getTime();
    }

    /**
     * Whole days in a difference of two local midnights. Rounded, so a day of 23 or 25 hours at a
     * daylight-saving change still counts as one.
     */
    public static int getDiffDay(long diffMillis) {
        return (int) Math.round((double) diffMillis / DAY_MILLIS);
    }

    public String getAppVersionString(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    // A timestamp in milliseconds, as a string.
    public String createSecretKey() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Asks the launcher for a shortcut to the home screen and records in shortcut_icon that it was
     * asked, so it is asked only once.
     */
    public void addShortcut(Context context) {
        Intent shortcutIntent = new Intent(context, MainActivity.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        String name = context.getString(R.string.app_name);
        int icon = context.getApplicationInfo().icon;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
            if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()) {
                ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(context, Definition.SHORTCUT_ICON)
                        .setIntent(shortcutIntent)
                        .setShortLabel(name)
                        .setIcon(Icon.createWithResource(context, icon))
                        .build();
                shortcutManager.requestPinShortcut(shortcutInfo, null);
            }
        } else {
            // Before Android 8 launchers take the request as a broadcast.
            Intent addIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, icon));
            context.sendBroadcast(addIntent);
        }

        MApp.getMAppContext().getDataManager().setPrefBoolean(Definition.SHORTCUT_ICON, true);
    }

    // Folder of the user background image, in the app's files directory.
    public String getBGFolderPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator + BG_FOLDER;
    }

    public String getBGFilePath(Context context) {
        return getBGFolderPath(context) + File.separator + BG_FILE;
    }
}
