/*
 * Builds and refreshes the home-screen goal widget. Each rebuild wires two buttons that open
 * MainActivity, a list fed by GoalRemoteViewsService whose item clicks fill in a MainActivity
 * template, and a guide text shown only when no goal row qualifies. Both onUpdate and a
 * LIST_REFRESH_LOAD broadcast go through updateAllWidget, which rebuilds every instance of this
 * provider via updateAppWidget.
 */
package com.h2m.goal.view.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.RemoteViews;

import com.h2m.goal.MApp;
import com.h2m.goal.R;
import com.h2m.goal.manager.UtilManager;
import com.h2m.goal.view.activity.MainActivity;

/**
 * Implementation of App Widget functionality.
 */
public class GoalWidget extends AppWidgetProvider {

    /**
     * Action strings set on launch intents; LIST_REFRESH_LOAD is instead a broadcast action that
     * onReceive handles by rebuilding all widgets.
     */
    public static final String LIST_ACTION = "com.h2m.goal.LIST_ACTION";
    public static final String ADD_ACTION = "com.h2m.goal.ADD_ACTION";
    public static final String LIST_REFRESH_LOAD = "com.h2m.goal.LIST_REFRESH_LOAD";

    public static final String LIST_GOAL_ID = "com.h2m.goal.LIST_GOAL_ID";

    /**
     * Rebuilds one widget instance from scratch and pushes it to the manager, reading goal rows
     * from the app database each time.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_lifeplan);

        Intent intentGoal = new Intent(context, MainActivity.class);
        intentGoal.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntentGoal = PendingIntent.getActivity(context, 0, intentGoal, 0);
        views.setOnClickPendingIntent(R.id.btnHome, pendingIntentGoal);

        Intent intentAdd = new Intent(context, MainActivity.class);
        intentAdd.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        intentAdd.setAction(ADD_ACTION);
        // This shares request code 0 with the other two PendingIntents, but they stay separate
        // because their actions differ (none, ADD_ACTION, LIST_ACTION).
        PendingIntent pendingIntentAdd = PendingIntent.getActivity(context, 0, intentAdd, 0);
        views.setOnClickPendingIntent(R.id.btnAdd, pendingIntentAdd);

        Intent intentLoad = new Intent(context, GoalRemoteViewsService.class);
        views.setRemoteAdapter(R.id.listGoal, intentLoad);

        Intent intentList = new Intent(context, MainActivity.class);
        intentList.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
        intentList.setAction(LIST_ACTION);
        PendingIntent pendingIntentList = PendingIntent.getActivity(context, 0, intentList, 0);

        // Row views supply fill-in intents that are merged into this template, so a row click
        // opens MainActivity with LIST_ACTION.
        views.setPendingIntentTemplate(R.id.listGoal, pendingIntentList);

        // Makes the list's remote factory reload its data, so a refresh broadcast also updates the
        // list rows.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.listGoal);

        Cursor cursor = MApp.getMAppContext().getDatabase().fetchAllGoal(0);
        int count = cursor.getCount();
        // For example, 3 rows where only one has equal columns 5 and 6 give visible = 2, so
        // textGuide is hidden.
        int visible = 0;

        // Count goals whose columns 5 and 6 differ
        for(int i=0; i<count; i++){
            // The cursor starts before the first row, so the first moveToNext lands on row 0.
            cursor.moveToNext();
            if(cursor.getInt(5) != cursor.getInt(6)){
                visible++;
            }
        }
        cursor.close();

        if(visible == 0){
            views.setViewVisibility(R.id.textGuide, View.VISIBLE);
        } else {
            views.setViewVisibility(R.id.textGuide, View.GONE);
        }

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        UtilManager.ELog("GoalWidget", "onReceive:" + intent.getAction());
        // Returns early on a null action, because equals cannot be called on null.
        if(intent.getAction() == null){
            super.onReceive(context, intent);
            return;
        }
        if (intent.getAction().equals(LIST_REFRESH_LOAD)) {
            updateAllWidget(context);
        }
        // The base class still dispatches standard widget broadcasts, such as update, to onUpdate.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        UtilManager.ELog("GoalWidget", "onUpdate");
        updateAllWidget(context);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Collects the ids of every placed instance of this provider, not only the ids passed to
     * onUpdate.
     */
    public void updateAllWidget(Context context){
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, GoalWidget.class));

        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

}
