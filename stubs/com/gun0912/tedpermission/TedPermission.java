// Stand-in for TedPermission 2.x's com.gun0912.tedpermission.TedPermission (with(Context) and its
// Builder). check() reports granted at once when every permission is held; otherwise
// TedPermissionActivity asks the platform and reports the answer when it comes. The rationale and
// denied dialogs of the real library are not shown.
package com.gun0912.tedpermission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class TedPermission {

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {

        private final Context context;
        private PermissionListener listener;
        private String[] permissions = new String[0];

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        // The stand-in shows no rationale dialog; the message is not used.
        public Builder setRationaleMessage(String rationaleMessage) {
            return this;
        }

        // The stand-in shows no denied dialog; the message is not used.
        public Builder setDeniedMessage(String deniedMessage) {
            return this;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public void check() {
            ArrayList<String> deniedPermissions = TedPermissionActivity.getDeniedPermissions(context, permissions);
            if (deniedPermissions.isEmpty()) {
                listener.onPermissionGranted();
                return;
            }
            // The answer comes later, from TedPermissionActivity, never from inside check().
            TedPermissionActivity.listener = listener;
            Intent intent = new Intent(context, TedPermissionActivity.class);
            intent.putExtra(TedPermissionActivity.EXTRA_PERMISSIONS, permissions);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }
}
