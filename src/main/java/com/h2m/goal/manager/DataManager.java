/*
 * Keeps one shared instance that holds an Android context and reads and writes typed values in a
 * private SharedPreferences file named by the app_label string resource. Each getter and setter
 * looks that file up again on every call, so setContext must run before the first preference call.
 * The public static fields hold process-wide values that any code can read or replace without
 * going through the instance.
 */
package com.h2m.goal.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.h2m.goal.R;
import com.h2m.goal.model.Common.CategoryData;
import com.h2m.goal.model.Common.CompleteData;
import com.h2m.goal.model.Common.GoalData;

public class DataManager {

    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static DataManager m_instance;
    /**
     * Stays null until setContext runs; every preference method dereferences it and fails with a
     * NullPointerException before then.
     */
    private Context m_context;

    /**
     * These statics belong to the class, not the instance, so they are shared across the whole
     * process.
     */
    public static float screenSize;
    public static GoalData goalData;
    public static CategoryData categoryData;
    public static CompleteData completeData;
    public static int selected_repeat;

    private DataManager() {}

    public static DataManager getInstance() {
        if(m_instance == null) {
            m_instance = new DataManager();
        }

        return m_instance;
    }

    public Context getContext() {
        return m_context;
    }

    public void setContext(Context ctx) {
        this.m_context = ctx;
    }

    /**
     * Returns def when the key is absent; if the key holds a value of another type,
     * SharedPreferences throws ClassCastException.
     */
    public String getPrefString(String key, String def){
        SharedPreferences prefs = getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
        return prefs.getString(key, def);
    }

    public boolean getPrefBoolean(String key, boolean def){
        SharedPreferences prefs = getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
        return prefs.getBoolean(key, def);
    }

    public int getPrefInteger(String key, int def){
        SharedPreferences prefs = getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
        return prefs.getInt(key, def);
    }

    public long getPrefLong(String key, long def){
        SharedPreferences prefs = getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
        return prefs.getLong(key, def);
    }

    public void setPrefBoolean(String key, boolean value){
        SharedPreferences prefs = getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after this call already sees the new value.
        edit.apply();
    }

    public void setPrefInteger(String key, int value){
        SharedPreferences prefs = getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(key, value);
        edit.apply();
    }

    public void setPrefLong(String key, long value){
        SharedPreferences prefs = getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(key, value);
        edit.apply();
    }

    public void setPrefString(String key, String value){
        SharedPreferences prefs = getContext().getSharedPreferences(m_context.getString(R.string.app_label), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(key, value);
        edit.apply();
    }
}
