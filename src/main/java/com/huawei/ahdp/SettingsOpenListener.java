/*
 * Dialog button listener that opens the system Settings screen.
 */
package com.huawei.ahdp;

import android.content.DialogInterface;
import android.content.Intent;

final class SettingsOpenListener implements DialogInterface.OnClickListener {
    private MainActivity activity = null;

    SettingsOpenListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Starts the system settings action without closing the dialog or the activity.
        this.activity.startActivity(new Intent("android.settings.SETTINGS"));
    }
}
