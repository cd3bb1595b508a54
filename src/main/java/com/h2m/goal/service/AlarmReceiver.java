package com.h2m.goal.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.h2m.goal.MApp;
import com.h2m.goal.R;
import com.h2m.goal.manager.Definition;
import com.h2m.goal.view.activity.MainActivity;
import com.h2m.goal.view.widget.GoalWidget;

/**
 * Receives GoalAddActivity's daily alarm (extras "GoalID" and "Title") and posts a reminder for
 * the goal. Nothing cancels the alarm when a goal is deleted or finished, so the reminder is only
 * posted while the goal still exists, is not deleted (GoalState 1) and its current round is not
 * finished. Tapping it opens the goal's details through MainActivity's LIST_ACTION, as the
 * widget's rows do.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int goal_id = intent.getIntExtra("GoalID", 0);
        String title = intent.getStringExtra("Title");

        // GoalRepeat (5), GoalComplete (6), GoalState (16)
        Cursor cursor = MApp.getMAppContext().getDatabase().fetchGoal(goal_id);
        boolean is_active = false;
        if (cursor.moveToFirst()) {
            is_active = cursor.getInt(16) == 1 && cursor.getInt(5) != cursor.getInt(6);
            title = cursor.getString(2);
        }
        cursor.close();
        if (!is_active)
            return;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(Definition.NOTIFICATION_CHANNEL, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        Intent listIntent = new Intent(context, MainActivity.class);
        listIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        listIntent.setAction(GoalWidget.LIST_ACTION);
        listIntent.putExtra(GoalWidget.LIST_GOAL_ID, goal_id);
        // One pending intent per goal, like the alarm itself.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, goal_id, listIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, Definition.NOTIFICATION_CHANNEL)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(title)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        // Each goal keeps its own notification.
        notificationManager.notify(Definition.NOTIFICATION_ID + goal_id, builder.build());
    }
}
