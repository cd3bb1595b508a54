/*
 * Base for activities that locks each subclass to portrait in onCreate. Orientation requests skip
 * API level 26 (Android 8.0), and any IllegalStateException from the platform call is swallowed.
 */
package com.h2m.goal.view.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

public class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        try {
            if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                super.setRequestedOrientation(requestedOrientation);
            }
        } catch (IllegalStateException e) {}
    }
}
