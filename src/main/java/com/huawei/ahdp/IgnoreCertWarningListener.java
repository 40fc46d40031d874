/*
 * Dialog button listener that accepts a certificate warning: it turns warnings off, stores the
 * choice on the current server and repeats the version check.
 */
package com.huawei.ahdp;

import android.content.DialogInterface;

import com.huawei.ahdp.utils.Log;

final class IgnoreCertWarningListener implements DialogInterface.OnClickListener {
    private MainActivity activity = null;

    IgnoreCertWarningListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Log.w("MainActivity", "Warning: Ingore the warning of certificate. ");
        this.activity.ignoreCert = true;
        this.activity.certWarningEnabled = false;
        // Every entry whose id matches currentUserId gets 1, duplicates included.
        for (ServerEntry serverEntry : this.activity.serverList) {
            if (this.activity.currentUserId == serverEntry.id) {
                serverEntry.ignoreCert = this.activity.ignoreCert ? 1 : 0;
            }
        }
        // With ignoreCert now set, the repeated check proceeds past the warning.
        this.activity.checkServerVersion();
    }
}
