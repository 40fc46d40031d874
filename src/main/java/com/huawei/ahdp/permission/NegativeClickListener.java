/*
 * Dialog button handler that ends the permission flow by having PermissionsActivity dispatch its
 * result, whichever button was pressed.
 */
package com.huawei.ahdp.permission;

import android.content.DialogInterface;

/**
 * Class NegativeClickListener
 */
final class NegativeClickListener implements DialogInterface.OnClickListener {
    private PermissionsActivity activity;

    NegativeClickListener(PermissionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.dispatchResult();
    }
}
