// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId (the old getToken() API).
// No push service is used: the token is made once for this install and kept in SharedPreferences;
// when it is made, the app's FirebaseInstanceIdService for INSTANCE_ID_EVENT is started, as the
// push service would. The application context comes from FirebaseInitProvider at process start,
// as in the real library, since getInstance() takes none.
package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final String PREFS_NAME = "com.google.android.gms.appid";
    private static final String KEY_TOKEN = "token";

    private static FirebaseInstanceId instance;

    // Handed over by FirebaseInitProvider when the app process starts.
    private static Context applicationContext;

    private String token;

    private FirebaseInstanceId() {
    }

    /**
     * Not in the real API: FirebaseInitProvider hands the application context over through this
     * when the process starts, and the install's token is read or, the first time, made.
     */
    public static synchronized void setApplicationContext(Context context) {
        applicationContext = context;
        instance = null;
        getInstance().getToken();
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * Returns this install's token, making and storing it on first use. Without the provider's
     * context (e.g. the provider is not in the manifest) the token lasts only for the process.
     */
    public synchronized String getToken() {
        if (token == null) {
            if (applicationContext == null) {
                token = UUID.randomUUID().toString();
            } else {
                SharedPreferences prefs = applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                token = prefs.getString(KEY_TOKEN, null);
                if (token == null) {
                    token = UUID.randomUUID().toString();
                    prefs.edit().putString(KEY_TOKEN, token).apply();
                    Intent event = new Intent(FirebaseInstanceIdService.ACTION_TOKEN_REFRESH).setPackage(applicationContext.getPackageName());
                    ResolveInfo service = applicationContext.getPackageManager().resolveService(event, 0);
                    if (service != null) {
                        applicationContext.startService(event.setClassName(service.serviceInfo.packageName, service.serviceInfo.name));
                    }
                }
            }
        }
        return token;
    }
}
