/*
 * Handles the rationale dialog: the positive button asks the system again for the activity's
 * deniedPermissions with request code 6937, and any other button dispatches the result at once.
 */
package com.huawei.ahdp.permission;

import android.content.DialogInterface;
import android.os.Build;

/**
 * Class PositiveClickListener
 */
final class PositiveClickListener implements DialogInterface.OnClickListener {
    private PermissionsActivity activity;

    PositiveClickListener(PermissionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which != DialogInterface.BUTTON_POSITIVE) {
            activity.dispatchResult();
            return;
        }
        // Below API 23 a positive click neither requests nor dispatches anything.
        if (Build.VERSION.SDK_INT >= 23) {
            String[] permissions = activity.deniedPermissions.toArray(new String[0]);
            activity.requestPermissions(permissions, 6937);
        }
    }
}
