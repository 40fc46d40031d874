/*
 * Cancel handler that has PermissionsActivity dispatch its result when the dialog is cancelled
 * rather than answered.
 */
package com.huawei.ahdp.permission;

import android.content.DialogInterface;

/**
 * Class PermissionCancelListener
 */
final class PermissionCancelListener implements DialogInterface.OnCancelListener {
    private PermissionsActivity activity;

    PermissionCancelListener(PermissionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.dispatchResult();
    }
}
