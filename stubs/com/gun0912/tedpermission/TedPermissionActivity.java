// Stand-in for TedPermission 2.x's com.gun0912.tedpermission.TedPermissionActivity: a small
// (translucent) activity that asks the platform for the permissions TedPermission found missing and
// reports the answer to the listener TedPermission handed over. SYSTEM_ALERT_WINDOW is not a
// runtime permission: as in the real library it is asked on the system's overlay settings screen
// and counts as granted when Settings.canDrawOverlays is true.
package com.gun0912.tedpermission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;

public class TedPermissionActivity extends Activity {

    static final String EXTRA_PERMISSIONS = "permissions";

    private static final int REQ_CODE_PERMISSION_REQUEST = 10;
    private static final int REQ_CODE_SYSTEM_ALERT_WINDOW_PERMISSION_REQUEST = 30;

    // Handed over by TedPermission.check(); taken back when the answer is reported.
    static PermissionListener listener;

    private String[] permissions;

    /**
     * Returns the permissions of the list that are not held. Before Android 6.0 every permission
     * is granted at install time.
     */
    static ArrayList<String> getDeniedPermissions(Context context, String[] permissions) {
        ArrayList<String> deniedPermissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return deniedPermissions;
        }
        for (String permission : permissions) {
            if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
                if (!Settings.canDrawOverlays(context)) {
                    deniedPermissions.add(permission);
                }
            } else if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        // When recreated while the platform is asking, its answer comes to this new instance.
        if (savedInstanceState != null) {
            return;
        }
        if (getDeniedPermissions(this, permissions).contains(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, REQ_CODE_SYSTEM_ALERT_WINDOW_PERMISSION_REQUEST);
        } else {
            requestRuntimePermissions();
        }
    }

    private void requestRuntimePermissions() {
        ArrayList<String> deniedPermissions = getDeniedPermissions(this, permissions);
        deniedPermissions.remove(Manifest.permission.SYSTEM_ALERT_WINDOW);
        if (deniedPermissions.isEmpty()) {
            reportResult();
        } else {
            requestPermissions(deniedPermissions.toArray(new String[0]), REQ_CODE_PERMISSION_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_CODE_SYSTEM_ALERT_WINDOW_PERMISSION_REQUEST) {
            requestRuntimePermissions();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQ_CODE_PERMISSION_REQUEST) {
            reportResult();
        }
    }

    private void reportResult() {
        ArrayList<String> deniedPermissions = getDeniedPermissions(this, permissions);
        PermissionListener permissionListener = listener;
        listener = null;
        finish();
        overridePendingTransition(0, 0);
        if (permissionListener == null) {
            return;
        }
        if (deniedPermissions.isEmpty()) {
            permissionListener.onPermissionGranted();
        } else {
            permissionListener.onPermissionDenied(deniedPermissions);
        }
    }
}
