/*
 * On click, opens the system application-details settings screen for the hosting app's package,
 * started for result from PermissionsActivity, so the outcome returns to that activity under
 * request code 6739.
 */
package com.huawei.ahdp.permission;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Class OpenSettingsListener
 */
final class OpenSettingsListener implements DialogInterface.OnClickListener {
    private PermissionsActivity activity;

    OpenSettingsListener(PermissionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Uri.fromParts builds a "package:" URI with the app's package name and no fragment.
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", activity.getPackageName(), null));

        activity.startActivityForResult(intent, 6739);
    }
}
