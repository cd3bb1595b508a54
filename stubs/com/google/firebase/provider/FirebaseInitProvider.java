// Stand-in for Firebase's com.google.firebase.provider.FirebaseInitProvider: a content provider
// that only runs at process start-up (before Application.onCreate) to hand the application
// context to the FirebaseInstanceId stand-in. It serves no data. Declared in the manifest as
// <provider android:name="com.google.firebase.provider.FirebaseInitProvider"
//     android:authorities="com.h2m.goal.firebaseinitprovider" android:exported="false"/>.
package com.google.firebase.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseInitProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        FirebaseInstanceId.setApplicationContext(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
