/*
 * Handles a dialog's continue button. It sets ID_ROOT to 1 in the MainActivityShared preferences
 * when the value is still 0, then resumes startup through MainActivity.checkSecurityAndStart.
 */
package com.huawei.ahdp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

final class RootWarningContinueListener implements DialogInterface.OnClickListener {
    private MainActivity activity = null;

    RootWarningContinueListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        SharedPreferences sharedPreferences = this.activity.getSharedPreferences("MainActivityShared", Context.MODE_PRIVATE);
        // ID_ROOT goes from 0 to 1 only once, so later clicks skip the write.
        if (sharedPreferences.getInt("ID_ROOT", 0) == 0) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putInt("ID_ROOT", 1);
            // commit is synchronous, so the flag is stored before checkSecurityAndStart runs.
            edit.commit();
        }
        // Runs on every click, whether or not the flag was written just now, so startup always
        // continues after this button.
        this.activity.checkSecurityAndStart();
    }
}
