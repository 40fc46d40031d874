/*
 * Cancelling the rationale dialog dispatches the result, the same way as a non-positive button.
 */
package com.huawei.ahdp.permission;

import android.content.DialogInterface;

/**
 * Class RationaleCancelListener
 */
final class RationaleCancelListener implements DialogInterface.OnCancelListener {
    private PermissionsActivity activity;

    RationaleCancelListener(PermissionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.dispatchResult();
    }
}
