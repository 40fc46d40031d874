/*
 * Permission callback for certificate import. Once the permission is granted it opens the file
 * dialog on the SSL help activity; if it is denied, a short toast says the permission is missing.
 */
package com.huawei.ahdp.settings;

import android.content.Context;
import android.widget.Toast;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.permission.PermissionCallback;

import java.util.ArrayList;

final class CertPermissionListener extends PermissionCallback {
    private SSLHelpActivity activity;

    private CertPermissionListener(SSLHelpActivity act) {
        activity = act;
    }

    /**
     * The byte argument is ignored; this package-visible constructor only forwards to the private
     * one.
     */
    CertPermissionListener(SSLHelpActivity act, byte b) {
        this(act);
    }

    @Override
    public final void onPermissionGranted() {
        SSLHelpActivity.openFileDialog(activity);
    }

    @Override
    public final void onPermissionDenied(Context context, ArrayList<String> requestedPermissions) {
        Toast.makeText(activity, activity.getString(R.string.logfile_permission_lack_warning), Toast.LENGTH_SHORT)
                .show();
    }
}
