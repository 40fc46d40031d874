/*
 * Permission callback for log export. Once the permission is granted it shows progress and starts
 * the zip task; ActivityMessageHandler hides that progress on message 2000. If the permission is
 * denied, a short toast says it is missing.
 */
package com.huawei.ahdp.settings;

import android.content.Context;
import android.widget.Toast;

import com.chinatelecom.ctworkspace.R;
import com.huawei.ahdp.permission.PermissionCallback;

import java.util.ArrayList;

final class LogPermissionListener extends PermissionCallback {
    private HelperActivity activity;

    private LogPermissionListener(HelperActivity act) {
        activity = act;
    }
    
    /**
     * The byte argument is ignored; it only selects this package-visible constructor.
     */
    LogPermissionListener(HelperActivity act, byte b) {
        this(act);
    }

    @Override
    public final void onPermissionGranted() {
        activity.showProgress();
        HelperActivity.startZipLogTask(activity);
    }

    @Override
    public final void onPermissionDenied(Context context, ArrayList<String> requestedPermissions) {
        Toast.makeText(activity, activity.getString(R.string.logfile_permission_lack_warning), Toast.LENGTH_SHORT)
                .show();
    }
}
