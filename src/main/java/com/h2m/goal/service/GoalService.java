package com.h2m.goal.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.h2m.goal.MApp;
import com.h2m.goal.view.activity.FirstscreenActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Started on resume by MainActivity and FirstscreenActivity. While it runs it listens for the
 * screen turning off (a broadcast that can only be registered at runtime) and then opens
 * FirstscreenActivity, so it is the first screen seen when the device is turned on again. The
 * pref "lockscreen" (default true) turns this off, and "lockscreen_tmp" equal to today's date
 * ("yyyy-MM-dd") skips it for today.
 */
public class GoalService extends Service {

    BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!Intent.ACTION_SCREEN_OFF.equals(intent.getAction()))
                return;
            if (!MApp.getMAppContext().getDataManager().getPrefBoolean("lockscreen", true))
                return;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            if (MApp.getMAppContext().getDataManager().getPrefString("lockscreen_tmp", "").contentEquals(sdf.format(new Date())))
                return;

            Intent firstIntent = new Intent(context, FirstscreenActivity.class);
            firstIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(firstIntent);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Restarted by the system after being killed, so the receiver comes back.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenOffReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
